/*
 * Drives the scan loop across the main thread and a decode worker thread. The constructor
 * configures the ZXing reader, starts the preview and asks for the first frame. The camera posts
 * each frame as FRAME to decodeHandler, and decode runs on the worker and posts DECODED or FAILED
 * back to this main-thread handler. FAILED schedules another frame after a delay, while DECODED
 * hands the result to the activity and requests nothing more. quit must be called to end the
 * worker thread.
 */
package com.android.dazhihui.richscan.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.richscan.RichScanActivity;
import com.android.dazhihui.richscan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: starts the camera preview, decodes each preview frame on a worker thread with
 * ZXing (QR codes unless other formats are asked), hands a decoded result to the activity and
 * otherwise asks the camera for the next frame.
 */
public final class CaptureHandler extends Handler {
    /**
     * FRAME is handled by decodeHandler on the worker; DECODED and FAILED are handled here on the
     * main thread.
     */
    private static final int FRAME = 1;
    private static final int DECODED = 2;
    private static final int FAILED = 3;
    private static final long RETRY_DELAY_MS = 200L;

    private final RichScanActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureHandler(RichScanActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        // The main looper makes handleMessage and the activity callbacks run on the UI thread,
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Vector<BarcodeFormat> wanted = formats;
        // A null or empty format list falls back to QR codes only.
        if (wanted == null || wanted.isEmpty()) {
            wanted = new Vector<>();
            wanted.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        // The character-set hint is added only when one is given; otherwise the reader keeps its
        // default.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("richscan-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == FRAME) {
                    decode((Bitmap) msg.obj);
                }
            }
        };
        // The preview must be running first, because CameraManager.requestPreviewFrame sends
        // nothing unless it is previewing.
        CameraManager.get().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        if (running) {
            CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
            activity.drawViewfinder();
        }
    }

    private void decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // There is one int per pixel, so a 640×480 frame needs 307200 entries, read row by row
        // with the frame width as the stride.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // decodeWithState reuses the hints set once in the constructor. The reset in finally
            // clears the reader between frames whether or not decoding succeeded.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            // The result and the frame travel together in an Object[], so the activity also gets
            // the picture that was decoded.
            obtainMessage(DECODED, new Object[]{result, frame}).sendToTarget();
        } catch (ReaderException e) {
            // ReaderException covers a frame with no readable code; the main thread answers by
            // asking for the next frame.
            obtainMessage(FAILED).sendToTarget();
        } finally {
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // This also drops DECODED or FAILED messages that the worker posts after quit.
        if (!running) {
            return;
        }
        if (msg.what == DECODED) {
            Object[] decoded = (Object[]) msg.obj;
            // No further frame is requested after a success, so the loop stops here.
            activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
        } else if (msg.what == FAILED) {
            // After a failure the next frame is asked for only 200 ms later, which caps how often
            // frames are decoded.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            }, RETRY_DELAY_MS);
        }
    }

    /** Stops the preview and the decoding; no result is handed on after this. */
    public void quit() {
        // The flag is cleared first so that late posts from the worker are ignored. Then queued
        // messages and callbacks are removed, and the worker looper is ended.
        running = false;
        CameraManager.get().stopPreview();
        removeCallbacksAndMessages(null);
        decodeThread.quit();
    }
}
