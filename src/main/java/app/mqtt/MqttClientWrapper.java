/*
 * Holds one Paho MqttClient with memory-only persistence. connect must succeed before subscribe or
 * unsubscribe can work. setCallback may be called at any time, because the Paho callback reads the
 * current handler field on each event. Every ClientListener argument is used without a null check.
 */
package app.mqtt;

import com.drateto.core.log.NetLog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Wraps MqttClient with blocking calls that report each outcome to a ClientListener on the
 * caller's thread.
 */
public class MqttClientWrapper {
    private MqttConnectOptions options;
    private MqttClient mqttConnector;
    String clientId;
    private final String tag = MqttClientWrapper.class.getSimpleName();
    /**
     * Read on each event, so replacing it redirects later messages without re-registering with
     * Paho.
     */
    private MessageCallback callback;

    public MqttClientWrapper(String clientId, String serverUrl) {
        // Keep-alive defaults to 20 seconds.
        this(clientId, serverUrl, 20);
    }

    /**
     * Clean sessions keep no subscriptions across reconnects, and both intervals are in seconds. A
     * MqttException, e.g. from a malformed URI, becomes a RuntimeException carrying only its
     * message.
     */
    public MqttClientWrapper(String clientId, String serverUrl, int keepAliveInterval) {
        try {
            MemoryPersistence store = new MemoryPersistence();
            this.clientId = clientId;
            this.mqttConnector = new MqttClient(serverUrl, clientId, store);
            this.options = new MqttConnectOptions();
            this.options.setCleanSession(true);
            this.options.setKeepAliveInterval(keepAliveInterval);
            this.options.setConnectionTimeout(20);
        } catch (MqttException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getClientId() {
        return this.clientId;
    }

    /** The server address the client was made for. */
    public String getHost() {
        return this.mqttConnector.getServerURI();
    }

    /**
     * If onSuccess itself throws, the catch then also calls onFailure for the same attempt.
     */
    public void connect(final ClientListener listener) {
        try {
            mqttConnector.connect(this.options);

            listener.onSuccess(this.clientId);
        } catch (Exception e) {
            listener.onFailure(e, this.clientId);
        }
    }

    /**
     * Null removes the Paho callback. Otherwise one wrapper is registered, forwarding to whatever
     * handler the field holds when an event arrives.
     */
    public void setCallback(MessageCallback callback) {
        this.callback = callback;
        this.mqttConnector.setCallback(callback == null ? null : new MqttCallback() {
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage msg) {
                // Exceptions from logging or the handler stop here instead of reaching Paho's
                // delivery thread.
                try {
                    NetLog.logTag(tag, msg.getPayload().toString());
                    if(MqttClientWrapper.this.callback != null) {
                        MqttClientWrapper.this.callback.onMessage(topic, msg.getPayload());
                    }
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }

            @Override
            public void connectionLost(Throwable e) {
                // Reports the cause together with this wrapper's client id.
                if(MqttClientWrapper.this.callback != null) {
                    MqttClientWrapper.this.callback.onError(e, clientId);
                }
            }
        });
    }

    /**
     * Null or empty input fails at once without contacting the broker. Every topic gets QoS 0,
     * e.g. two topics give the array {0, 0}.
     */
    public void subscribe(String[] topics, final ClientListener listener) {
        if (topics == null || topics.length == 0) {
            listener.onFailure(new Throwable("empty subscribe array"), this.clientId);
            return;
        }
        try {
            int[] qos = new int[topics.length];
            for (int i = 0, l = qos.length; i < l; i++) {
                qos[i] = 0;
            }
            this.mqttConnector.subscribe(topics, qos);
            listener.onSuccess(this.clientId);
        } catch (Exception e) {
            listener.onFailure(e, this.clientId);
        }
    }

    public void disconnect(final ClientListener listener) {
        try {
            mqttConnector.disconnect();
            listener.onSuccess(this.clientId);
        } catch (Exception e) {
            listener.onFailure(e, this.clientId);
        }
    }

    public void unsubscribe(String[] topics, final ClientListener listener) {
        try {
            this.mqttConnector.unsubscribe(topics);
            listener.onSuccess(this.clientId);
        } catch (Exception e) {
            // Unlike the other operations, a failure is also logged before being reported.
            NetLog.logException(e);
            listener.onFailure(e, this.clientId);
        }
    }

    /**
     * Any client exception counts as not connected.
     */
    public boolean isConnected() {
        try {
            return this.mqttConnector.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
