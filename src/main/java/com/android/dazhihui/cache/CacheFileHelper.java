/*
 * Static helpers that store and load raw bytes or strings as files under the app cache directory,
 * either in its ".dzh" subdirectory or in a named subdirectory such as "files". Each directory
 * getter calls mkdirs before returning, so writers can open a file in it directly. writeBytes and
 * readBytes do the actual I/O and report failure by a false or null result instead of throwing.
 * Strings use the platform default charset on both write and read, so the pair round-trips on the
 * same device.
 */
package com.android.dazhihui.cache;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.util.DataUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class CacheFileHelper {
    /**
     * 获取app缓存目录下的.dzh目录（不存在时则会尝试创建目录）
     */
    public static File getDzhDir(Context context) {
        File dzhDir = new File(context.getCacheDir().getPath() + File.separator + ".dzh");
        // The mkdirs result is ignored: an existing directory and a failed creation both fall
        // through, and a later write then reports the failure.
        dzhDir.mkdirs();
        return dzhDir;
    }

    /**
     * 写bytes数据到files目录（不存在时则会尝试创建目录），同名文件则会被覆盖
     *
     * @param tag     文件标志（名称）
     */
    public static boolean writeStringToFilesDir(Context context, String tag, String content) {
        return writeBytes(new File(CacheFileHelper.getCacheSubDir(context, "files"), tag), content.getBytes());
    }

    /**
     * 获取缓存目录下的子目录（不存在时则会尝试创建目录）
     */
    public static File getCacheSubDir(Context context, String dirName) {
        String path = context.getCacheDir().getPath();
        File dir = null;
        // A null or empty dirName yields the cache root itself.
        if (!TextUtils.isEmpty(dirName)) {
            dir = new File(path + File.separator + dirName);
        } else {
            dir = new File(path);
        }

        dir.mkdirs();
        return dir;
    }

    public static File getOrCreateCacheDir(Context context, String dirName) {
        String path = context.getCacheDir().getPath();
        File dir = null;
        if (!TextUtils.isEmpty(dirName)) {
            dir = new File(path + File.separator + dirName);
        } else {
            dir = new File(path);
        }

        dir.mkdirs();
        return dir;
    }

    /**
     * 写bytes数据到app缓存目录下的.dzh目录（不存在时则会尝试创建目录）,同名的文件则会被覆盖
     *
     * @param tag     文件标志（名称）
     */
    public static boolean writeStringToDzhDir(Context context, String tag, String content) {
        return writeBytes(new File(getDzhDir(context), tag), content.getBytes());
    }

    public static byte[] readBytesFromDzhDir(Context context, String tag) {
        return readBytes(new File(getDzhDir(context), tag));
    }

    public static String readStringFromFilesDir(Context context, String tag) {
        byte[] bytes = readBytes(new File(getCacheSubDir(context, "files"), tag));
        if (bytes == null) return null;
        return new String(bytes);
    }

    public static boolean writeBytes(File file, byte[] data) {
        FileOutputStream fos = null;
        try {
            // Opening without append truncates an existing file, so the new data fully replaces
            // the old content.
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write removes the partial file, so later reads see no file rather than a
            // truncated one.
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static byte[] readBytes(File file) {
        // A missing file yields null, while an existing empty file yields a zero-length array, so
        // callers can tell the two apart.
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[100];
            ByteArrayBuffer bos = new ByteArrayBuffer(0);
            int len = 0;
            // Reads in 100-byte chunks into a buffer that grows as needed; a 250-byte file takes
            // reads of 100, 100 and 50 bytes before -1 ends the loop.
            while ((len = fis.read(buffer)) != -1) {
                bos.append(buffer, 0, len);
            }
            byte[] bytes = bos.toByteArray();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DataUtils.closeQuietly((Closeable) null);
            DataUtils.closeQuietly(fis);
        }

        return null;
    }
}
