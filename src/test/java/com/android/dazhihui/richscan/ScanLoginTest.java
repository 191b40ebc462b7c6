/*
 * Tests scan-to-login under Robolectric. The test sets CameraManager's scene to a generated QR
 * bitmap, starts the scanner activity, fires its preview surface callbacks by hand, and waits for
 * the confirmation activity the scanner launches. That intent then builds ConfirmLoginScreen,
 * whose login button must finish the screen and leave a toast. setUp points NetworkManager at a
 * StubServers quote port, and tearDown clears the camera scene so no later test sees this code.
 */
package com.android.dazhihui.richscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.richscan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * Scan-to-login. The scanner decodes the login QR code its camera sees, opens the
 * confirmation screen with the code's fields, and confirming sends 2972/175 to the quote server,
 * which accepts the login for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        CameraManager.get().setScene(null);
        servers.stop();
    }

    /**
     * Advances the main looper's clock by 50 ms and sleeps 50 ms per pass, for up to 30 seconds,
     * so both posted delays and background decoding get time; returns the condition's final value.
     */
    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The text of ToastMaker's toast (a TextView inside its own layout). */
    private static String toastText(android.view.ViewGroup view) {
        // Only direct children are searched, and the first TextView wins; null means the view
        // holds none.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof android.widget.TextView) {
                return ((android.widget.TextView) view.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The login QR code a PC client shows, as the camera would see it. */
    private static Bitmap qrCode(String text) throws Exception {
        // Asked for at 240 by 240 so each matrix cell maps to exactly one pixel of the bitmap
        // built below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Row-major index y*240+x, with BitMatrix.get taking the column first; set cells
                // become opaque black and all others opaque white.
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void scannedLoginCodeIsConfirmedOnTheServer() throws Exception {
        // The scene is set before the activity is built, so the first frames the camera returns
        // already hold the code; its uuid, push_id and product_id fields become the intent extras
        // asserted below.
        CameraManager.get().setScene(qrCode("uuid=7f3a&push_id=pc01&product_id=2&msg=PC"));
        ScanQRCodeLoginActivity scanner = Robolectric.buildActivity(ScanQRCodeLoginActivity.class).setup().get();
        // the preview surface comes up: the scanner opens the camera and decodes its frames
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so each registered callback is told it
        // exists; this is what starts the camera and decoding.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // peek leaves the intent queued, so the next line can take it with getNextStartedActivity.
        assertTrue("decoded", waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null));
        Intent confirm = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ConfirmLoginScreen.class.getName(), confirm.getComponent().getClassName());
        assertEquals("7f3a", confirm.getStringExtra("uuid"));
        assertEquals("pc01", confirm.getStringExtra("push_id"));
        assertEquals("2", confirm.getStringExtra("product_id"));
        // The scanner finishes itself once it has handed off the decoded fields.
        assertTrue(scanner.isFinishing());

        // A user name is set before the confirm screen is built, since the server accepts the
        // login for the signed-in user.
        UserManager.getInstance().setUserName("13800000000");
        ConfirmLoginScreen screen = Robolectric.buildActivity(ConfirmLoginScreen.class, confirm).setup().get();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.ll_tv).getVisibility());
        screen.findViewById(R.id.btn_login).performClick();
        // The server's reply arrives asynchronously; the screen finishing is the sign that the
        // reply was handled.
        assertTrue("confirmed", waitUntil(screen::isFinishing));
        assertEquals("登录成功", toastText((android.view.ViewGroup) ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void codeWithAnEmptyMessageStillOpensTheConfirmation() {
        ScanQRCodeLoginActivity scanner = Robolectric.buildActivity(ScanQRCodeLoginActivity.class).setup().get();
        // onResultText is called directly, skipping the camera, to show that an empty msg value
        // still leads to the hand-off.
        scanner.onResultText("uuid=7f3a&push_id=pc01&product_id=2&msg=");
        Intent confirm = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ConfirmLoginScreen.class.getName(), confirm.getComponent().getClassName());
        assertEquals("7f3a", confirm.getStringExtra("uuid"));
    }
}
