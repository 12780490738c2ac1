/*
 * Reads back an object written with Java serialization to a file named by its key in the app's
 * files directory. A missing file gives null without logging; a file that cannot be opened or
 * deserialized is logged and also gives null.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Objects that older SDK versions saved, serialized, one file per key in the app's files.
 */
public class ObjectSaveUtil {
    /** The object saved under key, or null where there is none or it can't be read. */
    public static Object readObject(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            LLog.e("ObjectSaveUtil", "read " + key + " fail", e);
            return null;
        }
    }
}
