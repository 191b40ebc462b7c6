package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * A GIF picture view; GifDecoder keeps the decoded frames as its chained GifFrame list.
 */
public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }

    public static class GifFrame {
        public Bitmap bitmap;
        public int delay;
        public GifFrame nextFrame;

        public GifFrame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }
}
