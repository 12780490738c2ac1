/*
 * Serializes a map to a JSON string and computes an uppercase hex MD5 digest of a byte array. The
 * digest is fed in slices of at most 8096 bytes and hex-encoded through
 * PrefsObjectStore.bytesToHex.
 */
package com.galnotra.sdk.logalihelper;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

public class Md5Utils {
    private static final long CHUNK_SIZE = 8096;

    public static String toJson(HashMap map) {
        try {
            JSONObject object = new JSONObject(map);
            return object.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static String computeMd5(byte[] bytes) {
        // Null or empty input returns null, while a digest failure returns the empty string, so
        // callers see two different "no hash" values.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int count = 0;
            while (true) {
                long start = CHUNK_SIZE * count;
                if (start >= bytes.length) {
                    return PrefsObjectStore.bytesToHex(digest.digest());
                }
                // Only the last slice is short: for 10000 bytes the second pass starts at 8096 and
                // takes 1904 bytes, then the third pass starts past the end and returns.
                long length = Math.min(CHUNK_SIZE, bytes.length - start);
                digest.update(ByteBuffer.wrap(bytes, (int) start, (int) length));
                count++;
            }
        } catch (Exception except) {
            except.printStackTrace();
            return "";
        }
    }
}
