/*
 * Shows a full-screen image fetched from the URL in the "url" extra, which launch() puts into the
 * intent. ImageLoader hands back the raw bytes; they are kept in imageData and decoded into a
 * zoomable TouchImageView. A tap closes the screen. A long press opens a one-item dialog whose
 * "save" text writes the kept bytes to a timestamped .jpg in a cache subdirectory and records that
 * path with MediaStore. The dialog is built on the first long press and reused after that.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.cache.CacheFileHelper;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TouchImageView;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;

import java.io.File;
import java.util.Date;

/**
 * 图片展示界面，长按保存到手机。
 */

public class ZoomImageScreen extends BaseActivity {
    /**
     * Raw bytes of the loaded image, null until a load returns data; the save action does nothing
     * while it is null.
     */
    private byte[] imageData;
    /**
     * Created on the first long press and then reused, so later long presses only show it again.
     */
    AlertDialog saveDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        final TouchImageView imageView = new TouchImageView(this);
        imageView.setId(imageView.hashCode());
        imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
        setContentView(imageView);

        String url = getIntent().getStringExtra("url");

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomImageScreen.this.finish();
            }
        });

        ImageLoader.getInstance(this).load(url, new ImageLoader.LoadCallback() {
            @Override
            public void loadOver(String loadUrl, byte[] data) {
                // A null result leaves the view empty and imageData null.
                if (data != null) {
                    imageData = data;
                    imageView.setVisibility(View.VISIBLE);
                    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which
                    // leaves the view without an image.
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            }
        });

        LinearLayout sub = new LinearLayout(this);
        sub.setOrientation(LinearLayout.VERTICAL);
        sub.setGravity(Gravity.CENTER);
        TextView t = new TextView(this);
        t.setText("保存到手机");
        t.setTextColor(Color.BLACK);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (imageData != null) {
                        // Files go into the "saveImage" cache subdirectory, named with the current
                        // time in milliseconds plus ".jpg", so each save gets its own file.
                        File parent = CacheFileHelper.getCacheSubDir(ZoomImageScreen.this, "saveImage");
                        final File file = new File(parent, new Date().getTime() + ".jpg");
                        showShortToast("图片已保存至" + parent.getAbsolutePath() + "文件夹");
                        // The bytes are written on a separate thread, while the MediaStore record
                        // below is inserted right away on the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                CacheFileHelper.writeBytes(file, imageData);
                            }
                        }.start();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                        // The "_data" column holds the file path that the media record points at.
                        values.put("_data", file.getAbsolutePath());
                        ZoomImageScreen.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // saveDialog is non-null here, because this text is only reachable inside
                        // that dialog.
                        saveDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any exception is only logged, and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // -2 is WRAP_CONTENT for the width, and the height is 150 pixels.
        sub.addView(t, -2, 150);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setView(sub);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (saveDialog == null) {
                    saveDialog = builder.show();
                    // A touch outside the dialog dismisses it without saving.
                    saveDialog.setCanceledOnTouchOutside(true);
                } else {
                    saveDialog.show();
                }
                // Returning true consumes the press so the click listener does not also fire.
                return true;
            }
        });
    }

    /**
     * Starts this screen from any context with the image URL stored under "url", which init reads
     * back.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, ZoomImageScreen.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
