/*
 * Runs a small BaseActivity subclass under Robolectric to check what the base class does around
 * it. The header built from createTitleObj shows the title and the back button, and the resumed
 * screen becomes AppContext's current activity. A look face set globally in AppConfig is applied
 * on resume. Replies to a registered request reach the screen and close its loading dialog, but
 * only while the activity is alive. TitledScreen records its changeLookFace, handleResponse and
 * handleTimeout calls in events for the assertions.
 */
package com.android.dazhihui.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.RequestHandler;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A minimal screen whose callbacks only log, so the tests can see which ones the base class
     * reached.
     */
    public static class TitledScreen extends BaseActivity implements DzhHeader.ChildClickListener {
        final List<String> events = new ArrayList<>();
        DzhHeader header;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place before any content view is
            // created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            header = new DzhHeader(this);
            setContentView(header);
            // The header gets this screen as both context and ChildClickListener, so it takes its
            // style and title from createTitleObj below.
            header.setup(this, this);
        }

        @Override
        protected void changeLookFace(LookFace lookFace) {
            super.changeLookFace(lookFace);
            events.add("look " + lookFace);
        }

        @Override
        public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
            // The back flag is what makes head_left visible in the first test. The title flag
            // shows config.title in head_title.
            config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
            config.title = "委托查询";
        }

        @Override
        public void getTitle(DzhHeader h) {
        }

        @Override
        public void handleResponse(NetRequest request, NetResponse response) {
            events.add("response");
        }

        @Override
        public void handleTimeout(NetRequest request) {
            events.add("timeout");
        }
    }

    /**
     * Keeps the listener the screen registers, so the test can call it directly, as a network
     * reply would.
     */
    private static class Request implements NetRequest {
        ResponseListener listener;

        public RequestHandler getNextHandler() { return null; }
        public Object getResult() { return null; }
        public Object getTag() { return null; }
        public boolean isSuspended() { return false; }
        public void passToNext(Object obj) { }
        public void setFinished(boolean finished) { }
        public void setListener(ResponseListener l) { listener = l; }
        public void setTag(Object obj) { }
    }

    @Test
    public void theScreenShowsItsHeaderTitleAndTakesTheGlobalLookOnResume() {
        ActivityController<TitledScreen> controller = Robolectric.buildActivity(TitledScreen.class).setup();
        TitledScreen screen = controller.get();
        TextView title = screen.findViewById(R.id.head_title);
        assertEquals("委托查询", title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.head_left).getVisibility());
        assertSame(screen, AppContext.getInstance().getCurrentActivity());

        // Picks whichever look face the screen is not using, so the resume has to actually change
        // it.
        LookFace other = screen.mLookFace == LookFace.BLACK ? LookFace.WHITE : LookFace.BLACK;
        AppConfig.getInstance().setLookFace(other);
        // Pausing and resuming is what makes the screen take the new global look, so the last
        // logged event must be that change.
        controller.pause().resume();
        assertEquals("look " + other, screen.events.get(screen.events.size() - 1));
        // Puts BLACK back in the AppConfig singleton so the changed look does not carry into other
        // tests.
        AppConfig.getInstance().setLookFace(LookFace.BLACK);
    }

    @Test
    public void aReplyReachesTheScreenAndClosesTheLoadingDialogButNotAfterDestroy() {
        ActivityController<TitledScreen> controller = Robolectric.buildActivity(TitledScreen.class).setup();
        TitledScreen screen = controller.get();
        Request request = new Request();
        screen.registRequestListener(request);
        screen.getLoadingDialog().show();
        request.listener.handleResponse(request, new NetResponse() { });
        assertTrue(screen.events.contains("response"));
        // The reply alone closes the loading dialog shown just before it.
        assertFalse(screen.getLoadingDialog().isShowing());

        controller.pause().stop().destroy();
        // The test still holds the listener after destroy, but the timeout must no longer reach
        // the screen's handleTimeout.
        request.listener.handleTimeout(request);
        assertFalse(screen.events.contains("timeout"));
    }
}
