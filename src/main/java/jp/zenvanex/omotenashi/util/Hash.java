/*
 * Turns a string into a lowercase 32-character hex MD5 digest, which the image cache uses as a
 * file name.
 */
package jp.zenvanex.omotenashi.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

	/**
	 * @param temp byte[]
	 * @return MD5ハッシュ
	 */
	private static String hashByte2MD5(byte[] temp) {
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < temp.length; i++) {
			// Bytes below 0x10 get a leading zero so every byte gives two digits, e.g. 0x0a
			// becomes "0a" not "a".
			if ((temp[i] & 0xff) < 0x10) {
				strbuf.append("0" + Integer.toHexString(temp[i] & 0xff));
			} else {
				strbuf.append(Integer.toHexString(temp[i] & 0xff));
			}
		}
		return strbuf.toString();
	}

	/**
	 * @param input 文字列
	 * @return inputのMD5ハッシュ
	 */
	public static String string2MD5(String input) {
		byte[] mdbytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			md.update(input.getBytes());
			mdbytes = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashByte2MD5(mdbytes);
	}

}
