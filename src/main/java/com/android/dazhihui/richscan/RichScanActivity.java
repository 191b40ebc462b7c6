/*
 * Base QR-scanner screen. It opens the camera through CameraManager once the preview surface
 * exists and the activity is resumed, then hands frames to a CaptureHandler. Decoded results come
 * back through handleDecode, which gives feedback and passes the text to the subclass's
 * onResultText. hasSurface ties the surface callbacks to the lifecycle: onResume opens the camera
 * at once if the surface survived, and otherwise waits for surfaceCreated. onPause stops the
 * handler and closes the driver, so each resume builds a fresh handler. A failed camera open shows
 * a dialog whose dismissal finishes the activity.
 */
package com.android.dazhihui.richscan;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import com.android.dazhihui.richscan.camera.CameraManager;
import com.android.dazhihui.richscan.decoding.CaptureHandler;
import com.android.dazhihui.richscan.decoding.FinishListener;
import com.android.dazhihui.richscan.decoding.InactivityTimer;
import com.android.dazhihui.richscan.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public abstract class RichScanActivity extends FragmentActivity implements SurfaceHolder.Callback {
    private static final String TAG = RichScanActivity.class.getSimpleName();
    private CaptureHandler captureHandler;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether the
     * camera can be opened right away.
     */
    private boolean hasSurface;
    /**
     * This and characterSet are only ever set to null in onResume, so the CaptureHandler is built
     * with null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * Defaults to true and is overridden by the "lightOn" extra. It is passed to openDriver on
     * every camera open.
     */
    private boolean lightOn = true;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private ViewfinderView viewfinderView;
    private boolean vibrate;
    /**
     * Rewinds the beep after each play so the next start begins from the start of the clip.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };

    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.richscan_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    private void initBeepSound() {
        // Creates the player at most once. If the data source or prepare fails, mediaPlayer is
        // reset to null and scans proceed without a beep.
        if (this.playBeep && this.mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor beepFile = getResources().openRawResourceFd(R.raw.beep);
            try {
                this.mediaPlayer.setDataSource(beepFile.getFileDescriptor(), beepFile.getStartOffset(), beepFile.getLength());
                beepFile.close();
                // Plays at one tenth of the stream volume on both channels.
                this.mediaPlayer.setVolume(0.1F, 0.1F);
                this.mediaPlayer.prepare();
                return;
            } catch (IOException e) {
                this.mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if ((this.playBeep) && (this.mediaPlayer != null)) {
            this.mediaPlayer.start();
        }
        // Vibrates for 200 ms on each decode while vibrate is set, which onResume does every time.
        if (this.vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
        }
    }

    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    /**
     * Returns null before the camera has opened, after onPause, or after a failed open.
     */
    public Handler getCaptureHandler() {
        return this.captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * The inactivity timer is reset first. The decoded frame is then drawn over the viewfinder,
     * and feedback is given before the subclass acts on the text.
     */
    public void handleDecode(Result result, Bitmap bitmap) {
        this.inactivityTimer.onActivity();
        this.viewfinderView.drawResultBitmap(bitmap);
        playBeepAndVibrate();
        onResultText(result.getText());
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Guards against a second open when onResume and surfaceCreated both reach this.
        if (CameraManager.get().isOpen()) {
            return;
        }
        // Both runtime and I/O failures show the error dialog and return early, so no
        // CaptureHandler is created.
        try {
            CameraManager.get().openDriver(surfaceHolder, this.lightOn);
        } catch (RuntimeException e) {
            showCameraErrorDialog();
            return;
        } catch (IOException e) {
            showCameraErrorDialog();
            return;
        }
        // The handler is built only after the driver is open, and it is given this activity.
        if (this.captureHandler == null) {
            this.captureHandler = new CaptureHandler(this, this.decodeFormats, this.characterSet);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.richscan);
        // Must run before any CameraManager.get() call in later lifecycle callbacks.
        CameraManager.init(getApplication());
        this.viewfinderView = ((ViewfinderView) findViewById(R.id.viewfinder_view));
        ((ImageView) findViewById(R.id.head_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichScanActivity.this.finish();
            }
        });
        // Created once per activity and shut down in onDestroy.
        this.inactivityTimer = new InactivityTimer(this);
        this.hasSurface = false;
        Intent intent = getIntent();
        if (intent != null) {
            this.lightOn = intent.getBooleanExtra("lightOn", true);
        }
    }

    @Override
    protected void onDestroy() {
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    protected abstract void onResultText(String resultText);

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the driver closes, and nulling it lets initCamera create a
        // new one on the next resume.
        if (this.captureHandler != null) {
            this.captureHandler.quit();
            this.captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (this.hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // The camera opens later, in surfaceCreated, once the surface exists.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeep = false;
        if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeep = false;
        }
        initBeepSound();
        // Vibration is switched back on at each resume.
        this.vibrate = true;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation after a destroy opens the camera.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Closing here frees the camera, so the next surfaceCreated can open it again.
        this.hasSurface = false;
        CameraManager.get().closeDriver();
    }
}
