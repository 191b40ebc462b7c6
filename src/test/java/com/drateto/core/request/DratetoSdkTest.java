/*
 * Runs the SDK's register, broker-list and search requests against a local DratetoHttpServer.
 * setUp starts the server and sets static fields on DeviceInfo and ServerIpManager, so that auth
 * and the pb market both resolve to it. The test registers first, because the later requests use
 * the token it stores. It waits for each asynchronous callback through a latch and an
 * AtomicReference. Both callback paths count the latch down, and errors are stored as a
 * code-and-message string so that a failed assertion prints them.
 */
package com.drateto.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.TickEntrustData;
import com.drateto.core.bean.TickEntrustItem;
import com.drateto.core.config.ConfigBuilder;
import com.drateto.core.config.ConfigManager;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.BooleanResponse;
import com.drateto.core.response.MapResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.SearchResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.drateto.DratetoHttpServer;

/** The quote SDK registers with its servers (echo, auth, ping) and then fetches data with the token. */
@RunWith(RobolectricTestRunner.class)
public class DratetoSdkTest {
    private DratetoHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new DratetoHttpServer(null);
        server.start(0);
        // The settings that point the SDK at this machine instead of the addresses it names.
        DeviceInfo.legacyFlag = true;
        ServerIpManager.overrideAuthIps = server.baseUrl();
        // JSON that maps market pb to a list of ip objects; its one entry is this server's base
        // URL.
        ServerIpManager.extraServerIps = "{\"pb\":[{\"ip\":\"" + server.baseUrl() + "\"}]}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits at most 20 seconds and fails with no answer if neither callback fires; otherwise it
     * returns what the callback stored, a response or an error string.
     */
    private static <T> T await(CountDownLatch latch, AtomicReference<T> result) throws InterruptedException {
        assertTrue("no answer", latch.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void registersThenFetchesBrokersAndSearchesWithItsToken() throws Exception {
        // Applied before registering so that the auth request carries the key; the server keeps
        // the last auth request for the check below.
        ConfigManager.applyConfig(new ConfigBuilder().setContext(RuntimeEnvironment.getApplication()).setAppKey("app-key"));

        CountDownLatch registered = new CountDownLatch(1);
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RegisterRequest().register(new ResponseCallback() {
            @Override
            public void onResponse(BaseResponse response) {
                outcome.set(response);
                registered.countDown();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                outcome.set(errCode + " " + errMsg);
                registered.countDown();
            }
        });
        Object result = await(registered, outcome);
        // String.valueOf(result) is the failure message, so an error callback shows its code and
        // text.
        assertTrue(String.valueOf(result), result instanceof BooleanResponse && ((BooleanResponse) result).success);
        assertEquals("app-key", server.lastAuthRequest.getString("appkey"));
        // The stored token is the one this server issued, and this server prefixes its tokens with
        // stub-.
        assertTrue(SettingsStore.getInstance().getToken().startsWith("stub-"));

        CountDownLatch fetched = new CountDownLatch(1);
        AtomicReference<Object> brokers = new AtomicReference<>();
        new HkParticipantRequest().requestHkParticipant(new ResponseCallback() {
            @Override
            public void onResponse(BaseResponse response) {
                brokers.set(response);
                fetched.countDown();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                brokers.set(errCode + " " + errMsg);
                fetched.countDown();
            }
        });
        Object answer = await(fetched, brokers);
        // The broker list comes back as a map from broker number to name.
        assertTrue(String.valueOf(answer), answer instanceof MapResponse);
        MapResponse map = (MapResponse) answer;
        assertNotNull(map.map);
        assertEquals("本地经纪", map.map.get("1001"));
        assertEquals("示例证券", map.map.get("2000"));

        CountDownLatch searched = new CountDownLatch(1);
        AtomicReference<Object> found = new AtomicReference<>();
        // Two results are expected: the first with its stock id and name, the second in market sz.
        new SearchRequest().search("银行", null, 10, new ResponseCallback() {
            @Override
            public void onResponse(BaseResponse response) {
                found.set(response);
                searched.countDown();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                found.set(errCode + " " + errMsg);
                searched.countDown();
            }
        });
        Object hits = await(searched, found);
        assertTrue(String.valueOf(hits), hits instanceof SearchResponse);
        SearchResponse search = (SearchResponse) hits;
        assertEquals(2, search.results.size());
        assertEquals("600000.sh", search.results.get(0).stockId);
        assertEquals("浦发银行", search.results.get(0).name);
        assertEquals("sz", search.results.get(1).market);
    }

    @Test
    public void entrustDataBoundsAreTheFirstAndLastSerials() {
        TickEntrustItem first = new TickEntrustItem();
        first.sn = "101";
        TickEntrustItem last = new TickEntrustItem();
        last.sn = "105";
        // create takes startIndex from the first item's sn and endIndex from the last item's, here
        // 101 and 105.
        TickEntrustData data = TickEntrustData.create("600000.sh", Arrays.asList(first, last));
        assertEquals("101", data.startIndex);
        assertEquals("105", data.endIndex);
    }
}
