/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable). The served library decodes
 * GIFs in native code that does not load on this machine, so this stand-in shows the first frame,
 * decoded by the platform, and does not animate.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super(null, firstFrame(bytes));
    }

    private static Bitmap firstFrame(byte[] bytes) throws IOException {
        Bitmap frame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame == null) {
            throw new IOException("GIF data could not be decoded");
        }
        return frame;
    }
}
