/*
 * Receives success or failure of an operation, tagged with the client id.
 */
package app.mqtt;

public interface ClientListener {
    void onSuccess(String clientId);
    void onFailure(Throwable tr, String clientId);
}
