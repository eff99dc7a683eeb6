/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, using static
 * tables built once at class load. encode packs each 3 bytes into 4 characters and pads a 1- or
 * 2-byte tail. decode drops whitespace, requires a multiple of 4 characters and returns null for
 * characters or padding it rejects.
 */
package org.solriro.security;

/**
 * BASE64算法的编解码实现
 */

public final class Base64Codec {
	
	private final static char[] encodeTable = new char[64];
	/**
	 * Indexed by char code below 128; -1 marks characters outside the alphabet, which isBase64Char
	 * relies on.
	 */
	private final static byte[] decodeTable = new byte[128];
	
    static {
    	for (int i = 'A'; i <= 'Z'; ++i) {
    		encodeTable[i - 'A'] = (char) i;
    	}
        for (int i = 'a'; i <= 'z'; ++i) {
        	encodeTable[26 + (i - 'a')] = (char) i;
        }
        for (int i = '0'; i <= '9'; ++i) {
        	encodeTable[52 + (i - '0')] = (char) i;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';

        for (int i = 0; i < 128; ++i) {
        	decodeTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
        	decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; ++i) {
        	decodeTable[i] = (byte) (26 + (i - 'a'));
        }
        for (int i = '0'; i <= '9'; ++i) {
        	decodeTable[i] = (byte) (52 + (i - '0'));
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

	private final static boolean isBase64Char(char c) {
		return (c < 128) && (decodeTable[c] != -1);
	}

	private final static boolean isPadding(char c) {
		return (c == '=');
	}
	
    /**
     * 编码
     */
	public final static String encode(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}
		final int numBits = binaryData.length * 8;
		if (numBits == 0) {
			return "";
		}
		final int numRemainderBits = numBits % 24;
		final int numTripletBits = numBits / 24;
		// Output length is 4 characters per started 3-byte group, e.g. 5 bytes: one triplet plus a
		// 16-bit remainder gives 8 characters.
		int n = numTripletBits * 4;
		if (numRemainderBits != 0) {
			n += 4;
		}
		final char[] b = new char[n];
		byte b0, b1, b2, b3;
		byte tmp;
		int idx = 0, i = 0;
		for (; i < numTripletBits; i++) {
			b0 = binaryData[idx++];
			b1 = binaryData[idx++];
			b2 = binaryData[idx++];
			b3 = (byte) (b1 & 0xf);
			tmp = (byte) (b0 & 0x03);

			// Java's >> copies the sign bit, so for negative bytes the XOR clears the copied high
			// bits, e.g. 0xFF >> 2 gives 0xFF, and XOR 0xC0 leaves 0x3F = 63.
			byte val0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
			byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0);
			byte val2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ 0xfc);
			// Example: "Man" (77, 97, 110) gives indices 19, 22, 5, 46, i.e. "TWFu".
			b[4 * i + 0] = encodeTable[val0];
			// Character 2 puts the low 2 bits of b0 above the high 4 bits of b1; character 3 puts
			// the low 4 bits of b1 above the top 2 bits of b2.
			b[4 * i + 1] = encodeTable[val1 | (tmp << 4)];
			b[4 * i + 2] = encodeTable[val2 | (b3 << 2)];
			b[4 * i + 3] = encodeTable[b2 & 0x3f];
		}
		switch (numRemainderBits) {
			case 8:{ // 剩余一个字节时末尾补两个"="
				b0 = binaryData[idx];
				tmp = (byte) (b0 & 0x03);
				// One leftover byte, e.g. 77 ('M'), yields indices 19 and 16, so "TQ==".
				b0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
				b[4 * i] = encodeTable[b0];
				b[4 * i + 1] = encodeTable[tmp << 4];
				b[4 * i + 2] = '=';
				b[4 * i + 3] = '=';
				break;
			}
			case 16: {// 剩余两个字节时末尾补一个"="
				b0 = binaryData[idx++];
				b1 = binaryData[idx];
				tmp = (byte) (b1 & 0x0f);
				b3 = (byte) (b0 & 0x03);
				b0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
				b1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0);
				b[4 * i] = encodeTable[b0];
				b[4 * i + 1] = encodeTable[b1 | (b3 << 4)];
				b[4 * i + 2] = encodeTable[tmp << 2];
				b[4 * i + 3] = '=';
				break;
			}
		}
		return new String(b);
	}

    /**
     * 解码
     */
	public final static byte[] decode(String base64String) {
		if (base64String == null) {
			return null;
		}
		final char[] b = base64String.toCharArray();
		int numberOfNonBase64Characters = 0;
		// Strips space, CR, LF and tab by shifting later characters left in place; the stale tail
		// beyond the compacted length is never read.
		for (int i = 0, length = b.length; i < length; i++) {
			if (b[i] == ' ' || b[i] == '\r' || b[i] == '\n' || b[i] == '\t')
			{
				++numberOfNonBase64Characters;
				continue;
			}
			b[i - numberOfNonBase64Characters] = b[i];
		}
		final int numberQuadruple = (b.length - numberOfNonBase64Characters) / 4;
		// A length after stripping that is not a multiple of 4 fails with null; whitespace-only
		// input yields an empty array.
		if (numberQuadruple * 4 != (b.length - numberOfNonBase64Characters))
			return null;
		if (numberQuadruple == 0) {
			return new byte[0];
		}
		char d1, d2, d3, d4;
		int i = 0, j = 0;
		final byte[] binaryData = new byte[numberQuadruple * 3];
		// Every group but the last must be four alphabet characters, so padding anywhere earlier
		// returns null.
		for (i = 0; i < numberQuadruple - 1; i++) {
			d1 = b[j++];
			d2 = b[j++];
			d3 = b[j++];
			d4 = b[j++];
			if (!isBase64Char(d1) || !isBase64Char(d2) || !isBase64Char(d3) || !isBase64Char(d4)) {
				return null;
			}
			byte a1 = decodeTable[d1],
			a2 = decodeTable[d2],
			a3 = decodeTable[d3],
			a4 = decodeTable[d4];
			int k = 3 * i;
			// Reverses the encoder: indices 19, 22, 5, 46 rebuild 77, 97, 110.
			binaryData[k] = (byte) (a1 << 2 | a2 >> 4);
			++k;
			binaryData[k] = (byte) ((a2 & 0xf) << 4 | ((a3 >> 2) & 0xf));
			++k;
			binaryData[k] = (byte) (a3 << 6 | a4);
		}
		d1 = b[j++];
		d2 = b[j++];
		if (!isBase64Char(d1) || !isBase64Char(d2)) {
			return null;
		}
		byte a1 = decodeTable[d1], a2 = decodeTable[d2];
		d3 = b[j++];
		d4 = b[j++];
		// The last group decides the output length: "xx==" gives one byte, "xxx=" two, and four
		// alphabet characters three.
		if (!isBase64Char(d3) || !isBase64Char(d4)) {// Check if they are PAD characters
			if (isPadding(d3) && isPadding(d4)) { // Two PAD e.g. 3c[Pad][Pad]
				// Rejects text whose unused bits are set, which a standard encoder never produces.
				if ((a2 & 0xf) != 0) { // last 4 bits should be zero
					return null;
				}
				final byte[] buffer = new byte[i * 3 + 1];
				System.arraycopy(binaryData, 0, buffer, 0, i * 3);
				buffer[i * 3] = (byte) (a1 << 2 | a2 >> 4);
				return buffer;
			} else if (!isPadding(d3) && isPadding(d4)) { // One PAD e.g. 3cQ[Pad]
				final byte b3 = decodeTable[d3];
				if ((b3 & 3) != 0) { // last 2 bits should be zero
					return null;
				}
				final byte[] buffer = new byte[i * 3 + 2];
				System.arraycopy(binaryData, 0, buffer, 0, i * 3);
				buffer[i * 3] = (byte) (a1 << 2 | a2 >> 4);
				buffer[i * 3 + 1] = (byte) ((a2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
				return buffer;
			} else {
				return null;
			}
		} else { // No PAD e.g 3cQl
			byte a3 = decodeTable[d3], a4 = decodeTable[d4];
			int k = 3 * i;
			binaryData[k] = (byte) (a1 << 2 | a2 >> 4);
			++k;
			binaryData[k] = (byte) ((a2 & 0xf) << 4 | ((a3 >> 2) & 0xf));
			++k;
			binaryData[k] = (byte) (a3 << 6 | a4);
		}
		return binaryData;
	}
}
