/*
 * Saves and loads Java-serialized objects in files under the app's cache directory, logging and
 * swallowing every failure.
 */
package com.android.dazhihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class FileCache {
    public static Object readObject(Context context, String path) {
        try {
            // The name is appended to the directory path with no separator, so callers pass it
            // with a leading slash; for example, "/quotes" becomes "<cacheDir>/quotes".
            path = context.getCacheDir().getAbsolutePath() + path;
            if (new File(path).exists()) {
                FileInputStream fis = new FileInputStream(path);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object object = ois.readObject();
                ois.close();
                fis.close();
                return object;
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
        // null means the file is absent or reading and deserialising it failed.
        return null;
    }

    public static void writeObject(Context context, String fileName, LinkedHashMap<?, ?> obj) {
        try {
            String path = context.getCacheDir().getAbsolutePath() + fileName;
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            // Opening the stream truncates any existing file, so each write replaces the whole
            // previous map.
            FileOutputStream fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
            fos.close();
        } catch (Exception e) {
            Functions.logException(e);
        }
    }
}
