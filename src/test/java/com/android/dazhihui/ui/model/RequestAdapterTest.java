/*
 * Tests RequestAdapter through an anonymous subclass whose three Ex hooks each log one word into
 * the shared events list. One test checks that replies reach those hooks only for requests
 * registered with the adapter, and only until clearRequest. The other test advances the main
 * looper on Robolectric's clock to count how often the periodic auto request is sent. It also
 * checks that stop, and a null auto request, halt that sending. JUnit builds a new instance for
 * each test, so events starts empty each time.
 */
package com.android.dazhihui.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.RequestHandler;
import com.android.dazhihui.network.protocol.ResponseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestAdapterTest {
    /**
     * Holds the callbacks the adapter passed on, in order. The first test compares the whole list,
     * so each forwarded callback must add exactly one entry.
     */
    private final List<String> events = new ArrayList<>();

    /** A request that only records being sent (NetworkManager marks it unfinished on send). */
    private static class CountingRequest implements NetRequest {
        int sends;
        ResponseListener listener;

        public RequestHandler getNextHandler() { return null; }
        public Object getResult() { return null; }
        public Object getTag() { return null; }
        public boolean isSuspended() { return false; }
        public void passToNext(Object obj) { }
        /**
         * Only setFinished(false) is counted, so sends rises once per send and completions leave
         * it unchanged.
         */
        public void setFinished(boolean finished) { if (!finished) sends++; }
        public void setListener(ResponseListener l) { listener = l; }
        public void setTag(Object obj) { }
    }

    private final RequestAdapter adapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(NetRequest request, NetResponse response) {
            events.add("response");
        }

        @Override
        public void handleTimeoutEx(NetRequest request) {
            events.add("timeout");
        }

        @Override
        public void netExceptionEx(NetRequest request, Exception exception) {
            events.add("exception");
        }
    };

    @Test
    public void onlyRegisteredRequestsReachThePageAndClearingDropsLateReplies() {
        CountingRequest request = new CountingRequest();
        adapter.registRequestListener(request);
        assertSame(adapter, request.listener);
        request.listener.handleResponse(request, new NetResponse() { });
        request.listener.handleTimeout(request);
        // This request was never registered, so its reply must not be logged. The final comparison
        // shows this by holding only two entries.
        adapter.handleResponse(new CountingRequest(), new NetResponse() { });
        adapter.clearRequest();
        // After clearRequest even the registered request is ignored, so neither this exception nor
        // the response after it adds to events.
        request.listener.netException(request, new Exception("late"));
        request.listener.handleResponse(request, new NetResponse() { });
        assertEquals(List.of("response", "timeout"), events);
    }

    @Test
    public void theAutoRequestIsResentEachPeriodUntilStopped() {
        CountingRequest request = new CountingRequest();
        adapter.setAutoRequest(request);
        adapter.setAutoRequestPeriod(5000);
        // Three periods of 5000 ms fit into 15100 ms, which gives the count of three asserted
        // next. The extra 100 ms keeps the last period from ending exactly at the limit.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15100));
        assertEquals(3, request.sends);

        adapter.stop();
        assertFalse(adapter.isAutoSend());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(3, request.sends);

        // Restarting the period and then clearing the auto request must still send nothing, so the
        // count stays at three.
        adapter.startAutoRequestPeriod();
        adapter.setAutoRequest(null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(3, request.sends);
    }
}
