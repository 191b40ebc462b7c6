/*
 * Base handler for incoming messages by topic and for errors per client id.
 */
package app.mqtt;

public abstract class MessageCallback {
    public MessageCallback(String clientId){

    }
    public abstract void onMessage(String topic, byte[] msg);
    public abstract void onError(Throwable tr, String clientId);
}
