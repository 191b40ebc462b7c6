package com.android.dazhihui.richscan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the camera device the scanner drives (no camera here): opening, closing and the
 * preview keep their states, and a requested preview frame is the picture set with
 * {@link #setScene(Bitmap)} (what the camera would see), delivered to the handler as a Bitmap.
 * Without a picture in front of it, no frame comes.
 */
public final class CameraManager {
    private static CameraManager instance;

    private boolean open;
    private boolean previewing;
    private boolean lightOn;
    private Bitmap scene;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        init(null);
        return instance;
    }

    public boolean isOpen() {
        return open;
    }

    /** Opens the camera on the preview surface, with the torch on or off. */
    public void openDriver(SurfaceHolder holder, boolean lightOn) throws IOException {
        open = true;
        this.lightOn = lightOn;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
    }

    public void startPreview() {
        if (open) {
            previewing = true;
        }
    }

    public void stopPreview() {
        previewing = false;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    /** The picture in front of the camera (null: nothing to see). */
    public void setScene(Bitmap scene) {
        this.scene = scene;
    }

    /** Sends one preview frame to {@code handler} as message {@code what} (obj: the Bitmap) while previewing. */
    public void requestPreviewFrame(Handler handler, int what) {
        if (previewing && handler != null && scene != null) {
            handler.obtainMessage(what, scene).sendToTarget();
        }
    }
}
