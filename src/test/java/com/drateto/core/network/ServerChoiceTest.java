/*
 * Tests the ServerIpManager singleton's per-market address lists, DefaultServerIpMode's failover
 * on them and the ChartDataManager cache per chart type. Because the manager is one shared
 * instance, setUp clears serverIpsByName before each test, so lists added by one test cannot leak
 * into the next.
 */
package com.drateto.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drateto.core.model.ChartDataManager;
import com.drateto.core.serverip.DefaultServerIpMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ConcurrentHashMap;

/** Which server a market's requests go to, how a failed one is dropped, and the chart caches. */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {
    private final ServerIpManager ips = ServerIpManager.getInstance();

    @Before
    public void setUp() {
        ips.init(RuntimeEnvironment.getApplication());
        ips.serverIpsByName.clear();
    }

    @Test
    public void addressesSplitIntoHttpAndTcpAndLevelTwoFallsBackToTheMarket() {
        // http addresses stay under the market name in input order, and tcp ones go under the name
        // prefixed with tcp. getServerAddress joins the first http address with the version, using
        // v1 when the version is null. shl2 has no list of its own here, yet it still resolves to
        // the sh address.
        ips.addServerIps("sh", new String[]{"http://127.0.0.1:1", "tcp://127.0.0.1:2", "http://127.0.0.1:3"});

        assertArrayEquals(new String[]{"http://127.0.0.1:1", "http://127.0.0.1:3"}, ips.serverIpsByName.get("sh"));
        assertArrayEquals(new String[]{"tcp://127.0.0.1:2"}, ips.serverIpsByName.get("tcpsh"));
        assertEquals("http://127.0.0.1:1/v2", ips.getServerAddress("sh", "v2"));
        assertEquals("http://127.0.0.1:1/v1", ips.getServerAddress("shl2", null));
        assertEquals("tcp://127.0.0.1:2", ips.getServerAddress("tcpsh", "v2"));
    }

    @Test
    public void aFailedFirstServerIsDroppedWhileOthersRemain() {
        ips.addServerIps("sz", new String[]{"http://127.0.0.1:1", "http://127.0.0.1:3"});
        DefaultServerIpMode mode = new DefaultServerIpMode();

        // a failure of an address that is no longer first changes nothing
        mode.changeServerIp("sz", "http://127.0.0.1:3/v2");
        assertEquals("http://127.0.0.1:1/v2", ips.getServerAddress("sz", "v2"));

        // Failing the address that is currently first removes it, so the next one, port 3, becomes
        // the answer.
        mode.changeServerIp("sz", "http://127.0.0.1:1/v2");
        assertEquals("http://127.0.0.1:3/v2", ips.getServerAddress("sz", "v2"));
        // "INDEX" types stand for the market's level-two list
        ips.addServerIps("shl2", new String[]{"http://127.0.0.1:5", "http://127.0.0.1:6"});
        // Type shINDEX acts on list shl2: its first entry, port 5, is removed, leaving only port
        // 6.
        mode.changeServerIp("shINDEX", "http://127.0.0.1:5/v2");
        assertArrayEquals(new String[]{"http://127.0.0.1:6"}, ips.serverIpsByName.get("shl2"));
    }

    @Test
    public void chartCachesAreKeptPerChartType() {
        ChartDataManager charts = ChartDataManager.getInstance();
        ConcurrentHashMap<String, String> oneDay = new ConcurrentHashMap<>();
        oneDay.put("20240102", "10.50");
        charts.saveMap("ChartTypeOneDay", "600000.sh", oneDay);

        assertEquals("10.50", charts.getStringMap("ChartTypeOneDay", "600000.sh").get("20240102"));
        assertNull(charts.getStringMap("ChartTypeFiveDay", "600000.sh"));
        // Month, with nothing saved, answers an empty map while FiveDay answers null, so absence
        // looks different per chart type.
        assertEquals(0, charts.getStringMap("ChartTypeMonth", "600000.sh").size());

        charts.removeData("ChartTypeOneDay", "600000.sh");
        assertNull(charts.getStringMap("ChartTypeOneDay", "600000.sh"));
    }
}
