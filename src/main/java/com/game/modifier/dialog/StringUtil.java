/*
 * Provides string helpers: two MD5 hex digests that differ in how characters become bytes, a blank
 * check, and the collapsing of double slashes after the first.
 */
package com.game.modifier.dialog;

import java.security.MessageDigest;

public final class StringUtil {
    public static String md5(String raw) {
        if (raw == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // here than in md5Chars.
            md.update(raw.getBytes());
            byte[] md5Bytes = md.digest();
            if (md5Bytes != null && md5Bytes.length > 0) {
                StringBuilder md5StrBuff = new StringBuilder(md5Bytes.length * 2);
                for (byte b : md5Bytes) {
                    // Each byte becomes two lowercase hex digits, with values below 16 padded by a
                    // leading zero, so byte 0x0a gives 0a.
                    md5StrBuff.append(Integer.toHexString(b & 255).length() < 2 ? "0" : "").append(Integer.toHexString(b & 255));
                }
                return md5StrBuff.toString();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Collapses every "//" after the first one into a single slash.
    public static String removeDoubleSlashes(String target) {
        if (target == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(target);
        for (int index = sb.indexOf("//", sb.indexOf("//") + 2); index != -1; index = sb.indexOf("//", index)) {
            sb.deleteCharAt(index + 1);
        }
        return sb.toString();
    }

    public static boolean isBlank(String target) {
        return target == null || target.trim().length() <= 0;
    }

    public static String md5Chars(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            if (s == null) {
                return "";
            }
        } catch (Exception e) {
            Logger.error("StringUtil", e);
            return "";
        }
        // Each char keeps only its low byte, so characters above 255 lose their high bits; for
        // ASCII input the digest equals md5's.
        char[] charArray = s.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = digest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (byte b : md5Bytes) {
            int val = b & 255;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
