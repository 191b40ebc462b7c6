/*
 * Stand-in for the HTTP servers the com.drateto quote SDK and the app's download queue talk to
 * (replaces the media file host that app.download.DownloadManager fetches from). GET /media/NAME
 * answers the file NAME of the folder it is given, with its Content-Length; a missing file is a
 * 404. Listens on 127.0.0.1; port 0 picks a free one. Built on the JDK's com.sun.net.httpserver.
 */
package stubs.drateto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class DratetoHttpServer {
    private final Path mediaRoot;
    private HttpServer server;

    public DratetoHttpServer(Path mediaRoot) {
        this.mediaRoot = mediaRoot;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/media/", this::media);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        Path file = mediaRoot.resolve(name).normalize();
        if (!file.startsWith(mediaRoot) || !Files.isRegularFile(file)) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, Files.readAllBytes(file));
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
