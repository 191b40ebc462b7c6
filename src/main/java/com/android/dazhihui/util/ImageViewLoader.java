/*
 * Shows a placeholder in an ImageView at once, then fetches the image bytes through ImageLoader
 * and draws them when they arrive. Decoded bitmaps and placeholders are kept in one static map of
 * weak references keyed by descriptive strings. A bitmap is reused while something else still
 * holds it and decoded again after it is collected. Data starting with a GIF header becomes an
 * animated GifDrawable; anything else becomes a Bitmap. Only GifImageView targets get the
 * downloaded image drawn, while the caller's callback gets the raw bytes for any view.
 */
package com.android.dazhihui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageViewLoader {
    /**
     * Keys look like "image:url=...&height=...&width=..." or "loadingImage:width=...&height=...";
     * a value may read as null once its bitmap has been garbage collected.
     */
    private static final Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap();

    private static void displayBytes(final byte[] imageBytes, final GifImageView imageView, final int width, final int height, final String url) {
        // Fewer than six bytes draws nothing and leaves the placeholder.
        if (imageBytes.length >= 6) {
            // The first six bytes hold the image header, e.g. "GIF89a"
            String str = "";
            for (int i = 0; i < 6; i++) {
                str = str + (char) imageBytes[i];
            }
            // Each byte is cast to one char, so only the first three need to read GIF for the
            // animated path.
            if (str.startsWith("GIF")) {
                try {
                    imageView.setImageDrawable(new GifDrawable(imageBytes));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            Bitmap bitmap = null;
            if (TextUtils.isEmpty(url)) {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            } else {
                // Size is part of the key even though decoding ignores it; for example, url
                // "a.png" at 200 wide and 100 high gives "image:url=a.png&height=100&width=200".
                str = String.format(Locale.getDefault(), "image:url=%s&height=%d&width=%d", new Object[]{url, Integer.valueOf(height), Integer.valueOf(width)});
                WeakReference<Bitmap> weakBitmap = bitmapCache.get(str);
                if (weakBitmap != null) {
                    bitmap = weakBitmap.get();
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bitmap != null) {
                        bitmapCache.put(str, new WeakReference(bitmap));
                    }
                }
            }
            // A failed decode passes null, which clears the view's image.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * False only for CENTER, CENTER_CROP and CENTER_INSIDE; the FIT modes and MATRIX return true.
     */
    private static boolean isScaleAdjustable(ImageView imageView) {
        ImageView.ScaleType scaleType = imageView.getScaleType();
        return (scaleType == ImageView.ScaleType.CENTER || scaleType == ImageView.ScaleType.CENTER_CROP || scaleType == ImageView.ScaleType.CENTER_INSIDE) ? false : true;
    }

    public static void loadImage(final String url, int holderRes, final ImageView imageView, final int width, final int height, final ImageLoader.LoadCallback callback) {
        if (imageView != null) {
            if (isScaleAdjustable(imageView)) {
                // Lets the view resize its bounds to the drawable's aspect ratio for the scale
                // types that fit the image.
                imageView.setAdjustViewBounds(true);
            }
            String str;
            WeakReference<Bitmap> weakBitmap;
            Bitmap bitmap;
            // Without a positive size, the placeholder is decoded from the raw resource holderRes
            // and cached per resource id.
            if (width <= 0 || height <= 0) {
                if (holderRes != 0) {
                    str = String.format(Locale.getDefault(), "loadingImage:resourceId=%d", new Object[]{Integer.valueOf(holderRes)});
                    weakBitmap = bitmapCache.get(str);
                    bitmap = weakBitmap != null ? weakBitmap.get() : null;
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeStream(DzhApplication.getInstance().getResources().openRawResource(holderRes));
                        if (bitmap != null) {
                            bitmapCache.put(str, new WeakReference(bitmap));
                        }
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    // With neither a size nor a resource, the view keeps whatever it showed
                    // before.
                    Functions.log("AdvertView", "ImageView has no loading drawable");
                }
            } else {
                str = String.format(Locale.getDefault(), "loadingImage:width=%d&height=%d", new Object[]{Integer.valueOf(width), Integer.valueOf(height)});
                weakBitmap = bitmapCache.get(str);
                bitmap = weakBitmap != null ? weakBitmap.get() : null;
                if (bitmap == null) {
                    // A blank ARGB_8888 bitmap of the requested size holds the space; for example,
                    // 300 by 200 uses 300 × 200 × 4 = 240,000 bytes and is reused for other views
                    // of that size while still referenced.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmapCache.put(str, new WeakReference(bitmap));
                }
                imageView.setImageBitmap(bitmap);
            }
            ImageLoader.LoadCallback loadCallback = new ImageLoader.LoadCallback() {
                public void loadOver(String imageId, byte[] imageBytes) {
                    // A null result ends the load silently; the caller's callback is not told of
                    // the failure.
                    if (imageBytes != null) {
                        if (imageView instanceof GifImageView) {
                            // The image id passed back by the loader, not the original url,
                            // becomes the cache key.
                            ImageViewLoader.displayBytes(imageBytes, (GifImageView) imageView, width, height, imageId);
                        }
                        if (callback != null) {
                            callback.loadOver(imageId, imageBytes);
                        }
                    }
                }
            };
            ImageLoader.getInstance(DzhApplication.getInstance()).load(url, loadCallback);
        }
    }

    public static void loadImageWithResource(String url, ImageView imageView, int holderRes, ImageLoader.LoadCallback callback) {
        loadImage(url, holderRes, imageView, 0, 0, callback);
    }

    public static void loadImageWithSize(ImageView imageView, String[] pair, ImageLoader.LoadCallback callback) {
        // pair holds the url, width and height as strings; fewer than three entries or a
        // non-numeric size throws.
        loadImage(pair[0], 0, imageView, Integer.parseInt(pair[1]), Integer.parseInt(pair[2]), callback);
    }

    public static void setImageResourceIfValid(ImageView imageView, int res) {
        // Resource id 0 means none, so the call is skipped.
        if (imageView != null && res != 0) {
            imageView.setImageResource(res);
        }
    }

    /**
     * Decodes like displayBytes but keys the cache by url alone, then resizes the view height to
     * match the bitmap's proportions.
     */
    public static void showBytes(final byte[] imageBytes, final GifImageView imageView, final String url) {
        if (imageBytes.length >= 6) {
            String str = "";
            for (int i = 0; i < 6; i++) {
                str = str + (char) imageBytes[i];
            }
            if (str.startsWith("GIF")) {
                try {
                    imageView.setImageDrawable(new GifDrawable(imageBytes));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            Bitmap bitmap = null;
            if (TextUtils.isEmpty(url)) {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            } else {
                // This key carries no size, unlike the displayBytes keys, so the same url can sit
                // in the map once for each method.
                str = "image:url=" + url;
                WeakReference<Bitmap> weakBitmap = bitmapCache.get(str);
                if (weakBitmap != null) {
                    bitmap = weakBitmap.get();
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bitmap != null) {
                        bitmapCache.put(str, new WeakReference(bitmap));
                    }
                }
            }
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                final Bitmap decoded = bitmap;
                // Once laid out, resize the view height to keep the bitmap's aspect ratio
                imageView.post(new Runnable() {
                    public void run() {
                        if (decoded.getWidth() != 0) {
                            // Example: a 400×300 bitmap in a view 800 wide gives 300 × 800 / 400 =
                            // 600 as the new height.
                            int newHeight = (decoded.getHeight() * imageView.getWidth()) / decoded.getWidth();
                            // Skipped when the view has no width yet, so the height works out to
                            // 0, or when the bitmap's width already equals the view's.
                            if (newHeight > 0 && decoded.getWidth() != imageView.getWidth()) {
                                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                if (lp != null) {
                                    lp.height = newHeight;
                                    imageView.setLayoutParams(lp);
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
