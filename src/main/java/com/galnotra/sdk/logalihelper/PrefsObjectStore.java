/*
 * Saves any Java-serializable object under a key in the private "login_data_save"
 * SharedPreferences file, stored as an uppercase hex string of its serialized bytes, and reads it
 * back by reversing both steps. writeObjectToPrefs serializes with ObjectOutputStream and
 * hex-encodes with bytesToHex. readObjectFromPrefs decodes with hexToBytes and deserializes with
 * ObjectInputStream, so the two hex helpers must stay exact inverses.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PrefsObjectStore {
    public static final String LOGIN_RESULT_DETAIL_KEY = "loginResult_detail";
    public static final String LOGIN_RESULT_KEY = "loginResult";
    public static final String PREFS_NAME = "login_data_save";

    /**
     * Returns null when the key is absent, when the stored string is empty, or when
     * deserialization throws one of the three caught exceptions.
     */
    public static Object readObjectFromPrefs(Context context, String prefKey) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs.contains(prefKey)) {
                String objectStr = prefs.getString(prefKey, "");
                if (TextUtils.isEmpty(objectStr)) {
                    return null;
                }
                byte[] bytes = hexToBytes(objectStr);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (ClassNotFoundException e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /**
     * Null input gives null and an empty array gives "", so the two cases stay distinct for
     * callers.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return "";
        }
        // The capacity is only a starting size; the buffer grows to two characters per byte.
        StringBuffer result = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns a signed byte such as -1 into 255, giving "ff" instead of a
            // negative value; single-digit results like "a" get a leading zero to become "0A".
            String s = Integer.toHexString(bytes[i] & 255);
            if (s.length() < 2) {
                result.append('0');
            }
            result.append(s.toUpperCase());
        }
        return result.toString();
    }

    public static void writeObjectToPrefs(Context context, String prefKey, Object object) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            byte[] buf = bos.toByteArray();
            edit.putString(prefKey, bytesToHex(buf));
            // commit writes synchronously, so the value is persisted before this method returns.
            edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses bytesToHex. Lowercase input is accepted because it is uppercased first, and
     * surrounding whitespace is trimmed. The method returns null on an odd length or on any
     * character outside 0-9 and A-F.
     */
    public static byte[] hexToBytes(String string) {
        String s = string.toUpperCase().trim();
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            int c0 = s.charAt(i);
            if (c0 >= '0' && c0 <= '9') {
                c0 -= '0';
            } else if (c0 < 'A' || c0 > 'F') {
                return null;
            } else {
                // 55 is 'A' minus 10, so 'A' maps to 10 and 'F' to 15.
                c0 -= 55;
            }
            int high = c0 * 16;
            int c1 = s.charAt(i + 1);
            if (c1 >= '0' && c1 <= '9') {
                c1 -= '0';
            } else if (c1 < 'A' || c1 > 'F') {
                return null;
            } else {
                c1 -= 55;
            }
            // For "7F" this gives 112 + 15 = 127. Sums above 127 wrap when cast, so "FF" becomes
            // the byte -1.
            bytes[i / 2] = (byte) (high + c1);
        }
        return bytes;
    }
}
