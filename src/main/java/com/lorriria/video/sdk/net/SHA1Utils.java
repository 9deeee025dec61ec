/*
 * Hashes a file's contents with SHA-1 by streaming them through a fixed 8 KB buffer, so a file of
 * any size is hashed without being loaded whole.
 */
package com.lorriria.video.sdk.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Utils
{
    /**
     * Lowercase hex SHA-1 of the file's bytes.
     */
    public static String getFileSHA1(String path) throws IOException
    {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending, and each byte gives
                // exactly two hex digits, so the result is always 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
