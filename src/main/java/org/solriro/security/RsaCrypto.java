/*
 * RSA helpers that take a Base64 X.509 public key: one encrypts a string to Base64 ciphertext, the
 * other checks a Base64 signature. Both catch every exception, print its stack trace and return
 * the default result, null or false.
 */
package org.solriro.security;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密验签算法实现
 */

public final class RsaCrypto {

    /**
     * 加密
     */
    public final static String encryptWithPublicKey(String content, String publicKey, String charset) {
        String result = null;
        try {
            byte[] keyBytes = Base64Codec.decode(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicK = keyFactory.generatePublic(keySpec);
            // PKCS#1 v1.5 padding lets a single doFinal take at most the key size in bytes minus
            // 11, e.g. 117 bytes for a 1024-bit key; longer content throws and yields null.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicK);
            byte[] encryptedData = cipher.doFinal(content.getBytes(charset));
            result = Base64Codec.encode(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 验签
     */
    public final static boolean verifySignature(String content, String sign, String publicKey, String charset){
        boolean result = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64Codec.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance("");
            signature.initVerify(pubKey);
            signature.update(content.getBytes(charset));
            // False also covers a signature that does not match the content bytes in the given
            // charset.
            result = signature.verify(Base64Codec.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
