package com.android.dazhihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按天记的运行日志：每天一个文件（files/log/yyyy-MM-dd.log），每条一行"时:分:秒 标签 内容"；
 * 记录时删去早于 keepDays 天的文件。
 */
public class LogRecorder {
    private final File dir;

    public LogRecorder(Context context) {
        dir = new File(context.getFilesDir(), "log");
    }

    public synchronized void record(String day, String tag, String message, int keepDays) {
        dir.mkdirs();
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        try (FileOutputStream out = new FileOutputStream(new File(dir, day + ".log"), true)) {
            out.write((time + " " + tag + " " + message + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Functions.log(e);
        }
        String oldest = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - keepDays * 24L * 3600 * 1000));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().compareTo(oldest) < 0) {
                    f.delete();
                }
            }
        }
    }
}
