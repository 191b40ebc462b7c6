/*
 * Drives a QuoteSubscription against a local PushBroker. It connects, subscribes two codes and
 * then drops one of them. It then publishes on the dropped code's topic and polls until that code
 * leaves subscribedCodes, and finally closes the connection. setUp initialises ServerIpManager
 * with the Robolectric application and starts the broker before each test, and tearDown stops the
 * broker after it.
 */
package com.drateto.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.drateto.PushBroker;

/** A market's push connection subscribes the codes wanted and forgets a code no longer wanted. */
@RunWith(RobolectricTestRunner.class)
public class QuoteSubscriptionTest {
    private PushBroker broker;

    @Before
    public void setUp() throws Exception {
        ServerIpManager.getInstance().init(RuntimeEnvironment.getApplication());
        broker = new PushBroker();
        // The test takes the broker's address from url() afterwards rather than fixing a port.
        broker.start(0);
    }

    @After
    public void tearDown() {
        broker.stop();
    }

    @Test
    public void subscribesWantedCodesAndDropsOnesNoLongerWanted() throws Exception {
        QuoteSubscription sub = new QuoteSubscription(broker.url(), "token");
        // connect2 is expected to answer 0 when the connection succeeds.
        assertEquals(0, sub.connect2());
        assertTrue(sub.isConnected());

        sub.doSubscribe(new String[]{"600000.sh", "600519.sh"});
        sub.subscribe2();
        assertTrue(sub.subscribedCodes.containsAll(Arrays.asList("600000.sh", "600519.sh")));

        sub.removeSymbols(Arrays.asList("600519.sh"));
        MqttClient publisher = new MqttClient(broker.url(), "publisher", new MemoryPersistence());
        publisher.connect();
        publisher.publish("600519.sh", new MqttMessage(new byte[]{1}));
        // Removal is checked by polling every 50 ms for up to 5000 ms until 600519.sh leaves
        // subscribedCodes; if the deadline passes first, the assertion after the loop fails.
        long end = System.currentTimeMillis() + 5000;
        while (sub.subscribedCodes.contains("600519.sh") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        publisher.disconnect();
        assertFalse(sub.subscribedCodes.contains("600519.sh"));
        assertTrue(sub.subscribedCodes.contains("600000.sh"));

        sub.close();
        assertFalse(sub.isConnected());
    }
}
