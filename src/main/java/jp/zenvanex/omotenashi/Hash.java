/*
 * Computes MD5 digests of strings or byte arrays and renders them as lowercase hexadecimal. If the
 * MD5 algorithm is unavailable, it logs an error and returns an empty string.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

    @NonNull
    private static String getStringFromByteArray(@NonNull byte[] bytedata) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte content : bytedata) {
            // Masking with 0xFF turns the signed byte into a value from 0 to 255. Values below
            // 0x10 get a leading zero, so every byte yields exactly two characters: 0x0A becomes
            // "0a", not "a". This keeps an MD5 result at 32 characters.
            if ((content & 0xFF) < 0x10) {
                stringBuilder.append("0").append(Integer.toHexString(0xFF & content));
            } else {
                stringBuilder.append(Integer.toHexString(0xFF & content));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * @param key 文字列
     * @return MD5 ハッシュ値
     */
    @NonNull
    public static String string2MD5(@NonNull String key) {
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            OmoteLog.e("Failed to convert '%s' to MD5.", key);
            return "";
        }
        // The string's bytes come from the platform default charset, and that charset decides the
        // digest for non-ASCII keys.
        md5.update(key.getBytes());

        return getStringFromByteArray(md5.digest());
    }

    /**
     * @param bytedata バイト配列
     * @return MD5 ハッシュ値
     */
    @NonNull
    public static String getMD5StringFromByteArray(@NonNull byte[] bytedata) {
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            OmoteLog.e("Failed to convert to MD5.");
            return "";
        }
        md5.update(bytedata);
        return getStringFromByteArray(md5.digest());
    }

}
