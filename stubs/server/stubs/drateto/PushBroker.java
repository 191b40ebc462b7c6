/*
 * Stand-in for the com.drateto quote SDK's MQTT push server: the served Moquette broker
 * (io.moquette:moquette-broker), on 127.0.0.1, anonymous, in memory, telemetry off. Clients
 * publish quote pushes to topics named by the quote code; subscribers get them at QoS 0.
 */
package stubs.drateto;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

public class PushBroker {
    private final Server server = new Server();
    private int port;

    /** Starts on the given port; 0 picks a free one. */
    public void start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        this.port = port;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(p));
    }

    public int getPort() {
        return port;
    }

    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    public void stop() {
        server.stopServer();
    }
}
