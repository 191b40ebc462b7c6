/*
 * Checks MqttClientWrapper against a local broker: connect, subscribe, receive, unsubscribe and
 * disconnect, each reported through a ClientListener. A second plain Paho client publishes the
 * quotes. The order of published messages is chosen so that each expected one can only arrive if
 * filtering by topic works.
 */
package app.mqtt;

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

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.drateto.PushBroker;

/** The push client connects to the broker, gets the quotes of the codes it subscribed, and lets go. */
@RunWith(RobolectricTestRunner.class)
public class MqttClientWrapperTest {
    private PushBroker broker;
    private MqttClient publisher;

    @Before
    public void setUp() throws Exception {
        broker = new PushBroker();
        broker.start(0);
        // The publisher is a separate client with in-memory persistence, so messages reach the
        // wrapper only through the broker.
        publisher = new MqttClient(broker.url(), "publisher", new MemoryPersistence());
        publisher.connect();
    }

    @After
    public void tearDown() throws Exception {
        publisher.disconnect();
        broker.stop();
    }

    /**
     * Each callback becomes a line of text in a queue, so a test can await one result at a time in
     * the order they came.
     */
    private static class Outcome implements ClientListener {
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(String clientId) {
            results.add("ok " + clientId);
        }

        @Override
        public void onFailure(Throwable tr, String clientId) {
            results.add("failed " + tr.getMessage());
        }
    }

    @Test
    public void subscribedCodesArriveUntilUnsubscribed() throws Exception {
        MqttClientWrapper client = new MqttClientWrapper("quote-client", broker.url());
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        client.setCallback(new MessageCallback("quote-client") {
            @Override
            public void onMessage(String topic, byte[] msg) {
                messages.add(topic + "=" + new String(msg, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(Throwable tr, String clientId) {
                // A lost connection adds "lost", which would then fail the next message
                // comparison.
                messages.add("lost");
            }
        });
        Outcome outcome = new Outcome();
        client.connect(outcome);
        // poll returns null on timeout, so a result that never arrives fails the assertion instead
        // of blocking the test.
        assertEquals("ok quote-client", outcome.results.poll(5, TimeUnit.SECONDS));
        assertTrue(client.isConnected());
        assertEquals(broker.url(), client.getHost());

        client.subscribe(new String[]{"600000.sh", "000001.sz"}, outcome);
        assertEquals("ok quote-client", outcome.results.poll(5, TimeUnit.SECONDS));
        publisher.publish("000001.sz", new MqttMessage("p=1050".getBytes(StandardCharsets.UTF_8)));
        // 600519.sh is not subscribed, so the first message taken must be the 000001.sz one.
        publisher.publish("600519.sh", new MqttMessage("p=9".getBytes(StandardCharsets.UTF_8)));
        assertEquals("000001.sz=p=1050", messages.poll(5, TimeUnit.SECONDS));

        client.unsubscribe(new String[]{"000001.sz"}, outcome);
        assertEquals("ok quote-client", outcome.results.poll(5, TimeUnit.SECONDS));
        // After the unsubscribe this message must not be delivered, so the next message in the
        // queue has to be the 600000.sh one.
        publisher.publish("000001.sz", new MqttMessage("p=1060".getBytes(StandardCharsets.UTF_8)));
        publisher.publish("600000.sh", new MqttMessage("p=720".getBytes(StandardCharsets.UTF_8)));
        assertEquals("600000.sh=p=720", messages.poll(5, TimeUnit.SECONDS));

        client.disconnect(outcome);
        assertEquals("ok quote-client", outcome.results.poll(5, TimeUnit.SECONDS));
        assertFalse(client.isConnected());
    }

    @Test
    public void anEmptySubscriptionFailsWithoutTheBroker() throws Exception {
        MqttClientWrapper client = new MqttClientWrapper("idle-client", broker.url());
        Outcome outcome = new Outcome();
        client.subscribe(new String[0], outcome);
        // The empty array is refused with this message within a second.
        assertEquals("failed empty subscribe array", outcome.results.poll(1, TimeUnit.SECONDS));
    }
}
