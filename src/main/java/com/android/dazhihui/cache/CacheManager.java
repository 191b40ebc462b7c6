/*
 * Process-wide cache store that serializes objects to JSON files and appends timestamped log
 * entries under the app cache directory, keyed by a tag file name and an optional subdirectory.
 * Writers into a named subdirectory first trim it by deleting the oldest files by modification
 * time, using listFilesSortedByTime and collectFiles, so the subdirectory stays near a fixed file
 * count. Readers rebuild the same path from tag and subdirectory and return null for missing files
 * or parse and I/O errors. The single instance is created on the first getInstance call and keeps
 * that first Application context for every later call.
 */
package com.android.dazhihui.cache;

import android.app.Application;
import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.util.ByteArrayBuffer;

public final class CacheManager {
    private Context context;
    private static CacheManager instance;

    private CacheManager(Context context) {
        new LinkedBlockingDeque<>();
        this.context = context;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls build one instance; later calls ignore
     * their argument and return the instance bound to the first context.
     */
    public static synchronized CacheManager getInstance(Application context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * Gathers files recursively below dirPath, excluding directories, and orders them oldest first
     * by lastModified; a missing or non-directory path gives an empty list.
     */
    public static List<File> listFilesSortedByTime(String dirPath) {
        List<File> children = new ArrayList<>();
        children = collectFiles(dirPath, children);
        if (children.size() > 0) {
            Collections.sort(children, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // An explicit three-way comparison avoids casting the long timestamp
                    // difference to int.
                    if (o1.lastModified() < o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return children;
    }

    public void saveObject(String tag, Object object) {
        // With no dirName the file goes into the cache root, which is never trimmed.
        saveObjectToDir(tag, null, object);
    }

    /**
     * Deletes only the plain files directly inside the subdirectory, so nested directories and
     * their contents survive; if the path names a file, that file is deleted, and a null or empty
     * dirName targets the cache root.
     */
    public void deleteCacheFile(String dirName) {
        dirName = (dirName == null || dirName.isEmpty()) ? "" : dirName;
        File dir = null;
        if (context != null && context.getCacheDir() != null && context.getCacheDir().getAbsolutePath() != null) {
            dir = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator + dirName);
        }
        if (dir != null) {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    File[] children = dir.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            if (!child.isDirectory()) {
                                child.delete();
                            }
                        }
                    }
                } else {
                    dir.delete();
                }
            }
        }
    }

    /**
     * Appends a timestamp line followed by the content line to the tag file; reserveFileNum bounds
     * the file count of a named subdirectory, as saveObjectToDir does with 30.
     */
    public void appendLog(String tag, String dirName, String content, int reserveFileNum) {
        if (content == null) return;

        if (context == null
                || context.getCacheDir() == null
                || context.getCacheDir().getAbsolutePath() == null) return;

        String path = context.getCacheDir().getAbsolutePath();
        File dir;
        File tagFile;
        if (dirName == null || dirName.isEmpty()) {
            dir = new File(path);
            tagFile = new File(path + File.separator + tag);
        } else {//有目录名
            dir = new File(path + File.separator + dirName);
            tagFile = new File(path + File.separator + dirName + File.separator + tag);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //这里只清除目录下最早的文件，给最新的一条文件腾位置
        if (dirName != null && !dirName.isEmpty()) {
            // Trimming counts files in nested directories too, since collectFiles walks
            // recursively.
            String rootPath = dir.getAbsolutePath();
            trimFiles(rootPath, reserveFileNum);
        }

        BufferedWriter writer = null;
        PrintWriter pwt = null;
        try {
            if (!tagFile.exists()) {
                tagFile.createNewFile();
            }

            // FileWriter in append mode keeps earlier entries, unlike saveObjectToDir, which
            // replaces the file.
            writer = new BufferedWriter(new FileWriter(tagFile, true));
            pwt = new PrintWriter(writer);

            // Formatted in device local time, e.g. a line such as "2000-01-31 09:05:07" precedes
            // each entry.
            String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
            pwt.print(time + "\n");
            pwt.print(content + "\n");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(pwt);
        }
    }

    /**
     * Overwrites the tag file with the object's Gson JSON encoded as UTF-8; a null object writes
     * nothing.
     */
    public void saveObjectToDir(String tag, String dirName, Object object) {
        if (object == null) return;

        if (context == null
                || context.getCacheDir() == null
                || context.getCacheDir().getAbsolutePath() == null) return;

        String path = context.getCacheDir().getAbsolutePath();
        File dir;
        File tagFile;
        if (dirName == null || dirName.isEmpty()) {
            dir = new File(path);
            tagFile = new File(path + File.separator + tag);
        } else {//有目录名
            dir = new File(path + File.separator + dirName);
            tagFile = new File(path + File.separator + dirName + File.separator + tag);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //这里只清除目录下最早的文件，给最新的一条文件腾位置
        if (dirName != null && !dirName.isEmpty()) {
            String rootPath = dir.getAbsolutePath();
            // Trimming runs before the write so the new file fits within 30 files, as worked
            // through in trimFiles.
            trimFiles(rootPath, 30);
        }

        FileOutputStream os = null;
        try {
            if (!tagFile.exists()) {
                tagFile.createNewFile();
            }

            Gson mapper = new Gson();
            // A non-append stream truncates any earlier content, so the file always holds one JSON
            // document.
            os = new FileOutputStream(tagFile);
            os.write(mapper.toJson(object).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DataUtils.closeQuietly(os);
        }
    }

    /**
     * @param rootPath          根目录
     * @param reserveFileNumber 保留文件数量
     */
    private void trimFiles(String rootPath, int reserveFileNumber) {
        //排序后的所有文件（按时间从早到晚排序）
        List<File> files = listFilesSortedByTime(rootPath);

        // Deletes enough of the oldest files that adding one more leaves reserveFileNumber:
        // keeping 30 with 32 present removes 32 - 30 + 1 = 3, leaving 29, while 29 present removes
        // nothing.
        if (files.size() >= reserveFileNumber) {
            int numToDelete = files.size() - reserveFileNumber + 1;//要清除的文件数
            for (int i = 0; i < numToDelete; i++) {
                files.get(i).delete();
            }
        }
    }

    /**
     * Depth-first walk that adds every non-directory file under dirPath to the caller's list and
     * returns that same list.
     */
    public static List<File> collectFiles(String dirPath, List<File> files) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        collectFiles(child.getAbsolutePath(), files);
                    } else {
                        files.add(child);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Reads from the cache root; typeRef carries the full generic type, so parameterized types
     * such as lists survive Gson's type erasure.
     */
    public <T> T readObject(String tag, TypeToken<T> typeRef) {
        return readObjectFromDir(tag, null, typeRef);
    }

    public <T> T readObjectFromDir(String tag, String dirName, TypeToken<T> typeRef) {
        // The trailing separator lets the later concatenation produce cacheDir/dirName/tag, or
        // cacheDir/tag when dirName is empty.
        dirName = (dirName == null || dirName.isEmpty()) ? "" : dirName + File.separator;

        File file = null;
        if (context != null && context.getCacheDir() != null && context.getCacheDir().getAbsolutePath() != null) {
            file = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator + dirName + tag);
            if (!file.exists()) {
                return null;
            }
        }

        // file stays null only when the context or cache directory is unavailable, which also ends
        // in a null result.
        if (file != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] buffer = new byte[100];
                ByteArrayBuffer bos = new ByteArrayBuffer(0);
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    bos.append(buffer, 0, len);
                }
                // Decodes as UTF-8 to match the encoding saveObjectToDir writes.
                String json = new String(bos.toByteArray(), "UTF-8");
                bos.clear();
                Gson mapper = new Gson();
                // Malformed content raises JsonSyntaxException, which is caught below and yields
                // null just like a missing file.
                return (T) mapper.fromJson(json, typeRef.getType());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OptionalDataException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                DataUtils.closeQuietly(fis);
            }
        }
        return null;
    }
}
