/*
 * Hashes strings with a named MessageDigest algorithm, MD5 by default, and writes the digest as
 * lowercase hex. Failures are swallowed and come back as an empty string or null.
 */
package de.peltezo.lib.utils;

import java.security.MessageDigest;

final class MD5Hash {

    static String md5Hash(String aString) {
        return md5Hash(aString, "MD5");
    }

    static String md5Hash(String aString, String algorithm) {
        String hash = "";
        if (aString == null) {
            return hash;
        }
        // The bytes come from the platform default charset.
        byte[] data = md5Hash(aString.getBytes(), algorithm);

        // An unknown algorithm makes the byte version return null, which becomes an empty string
        // here.
        if (data == null) {
            return hash;
        }
        try {
            StringBuffer hexString = new StringBuffer();
            for (int count = 0; count < data.length; count++) {
                // Masking with 0xff maps a negative byte to 0..255, so -1 prints as ff. %02x pads
                // to two digits, so 5 prints as 05 and a 16-byte MD5 digest gives 32 characters.
                hexString.append(String.format("%02x", data[count] & 0x000000ff));
            }
            hash = hexString.toString();
        } catch (Exception e) {
            // Nothing to do
        }
        return hash;
    }

    static byte[] md5Hash(byte[] aByte, String algorithm) {
        byte[] hash = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
            md.update(aByte);
            hash = md.digest();
        } catch (Exception e) {
            // Nothing to do
        }
        return hash;
    }
}
