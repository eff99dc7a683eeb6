/*
 * Signs a string by appending the key and taking the MD5 of the result, returned as DigestUtils'
 * 32-character lowercase hex.
 */
package org.solriro.security;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5签名
 */

public final class Md5Util {

	public final static String sign(String content, String key ,String inputCharset) {
		content = content + key;
		return DigestUtils.md5Hex(getContentBytes(content, inputCharset));
	}

	private final static byte[] getContentBytes(String content, String charset) {
		byte[] bytes;
		// A null or empty charset falls back to the platform default encoding; an unsupported name
		// becomes an unchecked RuntimeException.
		if (charset == null || "".equals(charset)) {
			bytes = content.getBytes();
		} else {
			try {
				bytes = content.getBytes(charset);
			} catch(UnsupportedEncodingException e) {
				throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" 
							+ charset);
			}
		}
		return bytes;
	}

}
