/*
 * Stand-in for the broker's HTTP services (replaces the dispatch service and the configuration
 * web server the app fetches at start). /dispatch answers the dispatch JSON pointing at the local
 * quote server; the home page's configuration, news and adverts come from HomeConfig; the news
 * tab's columns, lists and articles (/news/) from NewsData; the trade assistant's advisor
 * service (/Api/) from AdvisorService; any other
 * path is served from stubs/data/http/ (404 when the file is absent).
 * Built on the JDK's com.sun.net.httpserver.
 */
package stubs.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HttpStub {
    private final Path root;
    private final String quoteHost;
    private final int quotePort;
    private HttpServer server;
    /** The app release on offer (version, notes, time published); null while none is published. */
    private volatile String[] release;
    public final AdvisorService advisor = new AdvisorService();

    public HttpStub(Path root, String quoteHost, int quotePort) {
        this.root = root;
        this.quoteHost = quoteHost;
        this.quotePort = quotePort;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Publishes an app release: from now on, for 30 days, the dispatch offers it to the clients
     * (tip.android: version sjbb, notes sjnr, package address xzdz, prompt ts 1, not forced).
     */
    public void publishRelease(String version, String notes) {
        release = new String[]{version, notes, String.valueOf(System.currentTimeMillis())};
    }

    /**
     * [{dddz:[{dspip, dspport, dspname}], xdddz:[], feedbackurl, tip}] with the local quote server;
     * tip only once a release is published.
     */
    String dispatchJson() {
        JsonObject addr = new JsonObject();
        addr.addProperty("dspip", quoteHost);
        addr.addProperty("dspport", String.valueOf(quotePort));
        addr.addProperty("dspname", "本机行情");
        JsonArray list = new JsonArray();
        list.add(addr);
        JsonObject task = new JsonObject();
        task.add("dddz", list);
        task.add("xdddz", new JsonArray());
        task.addProperty("feedbackurl", "http://127.0.0.1:" + getPort() + "/web/feedback.html");
        String[] r = release;
        if (r != null) {
            java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long published = Long.parseLong(r[2]);
            JsonObject android = new JsonObject();
            android.addProperty("sjbb", r[0]);
            android.addProperty("sjnr", r[1]);
            android.addProperty("xzdz", "http://127.0.0.1:" + getPort() + "/release/app-" + r[0] + ".apk");
            android.addProperty("ts", 1);
            android.addProperty("qz", 0);
            android.addProperty("stime", time.format(new java.util.Date(published - 60000)));
            android.addProperty("etime", time.format(new java.util.Date(published + 30L * 24 * 3600 * 1000)));
            JsonObject tip = new JsonObject();
            tip.add("android", android);
            task.add("tip", tip);
        }
        JsonArray all = new JsonArray();
        all.add(task);
        return all.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String home = null;
        if (path.startsWith("/home/") || path.equals("/config/applist.json") || path.equals("/config/adimages.json")) {
            home = homeAnswer(path, ex.getRequestURI().getQuery());
        }
        byte[] news = path.startsWith("/news/") || path.startsWith("/wap/data/ipad/stock/")
                ? NewsData.load().answer(path, ex.getRequestURI().getQuery(), "127.0.0.1:" + getPort()) : null;
        String advisorAnswer = path.startsWith("/Api/")
                ? advisor.answer(path, ex.getRequestBody().readAllBytes()) : null;
        if (path.equals("/dispatch")) {
            body = dispatchJson().getBytes(StandardCharsets.UTF_8);
        } else if (advisorAnswer != null) {
            body = advisorAnswer.getBytes(StandardCharsets.UTF_8);
        } else if (news != null) {
            body = news;
            if (path.endsWith(".html")) {
                type = "text/html; charset=utf-8";
            } else if (path.endsWith(".png")) {
                type = "image/png";
            }
        } else if (home != null) {
            body = home.getBytes(StandardCharsets.UTF_8);
            if (path.endsWith(".html")) {
                type = "text/html; charset=utf-8";
            }
        } else {
            Path file = root.resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (path.endsWith(".html")) {
                    type = "text/html; charset=utf-8";
                } else if (path.endsWith(".png")) {
                    type = "image/png";
                }
            } else {
                status = 404;
                body = ("{\"error\":\"not found: " + path + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The home-page configuration service (HomeConfig); null where it has no answer. */
    private String homeAnswer(String path, String query) throws IOException {
        HomeConfig config = HomeConfig.load();
        String host = "127.0.0.1:" + getPort();
        switch (path) {
            case "/home/index.html":
                return config.homePage(host);
            case "/home/news.json":
                return config.homeNews(host);
            case "/home/news.html":
                return config.newsPage(queryValue(query, "column"), queryValue(query, "id"));
            case "/home/more.json":
                return config.moreNews(queryValue(query, "column"), host);
            case "/config/applist.json":
                return config.appList(host);
            case "/config/adimages.json":
                return config.adverts(host);
            default:
                return null;
        }
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    static Path defaultRoot() {
        return Paths.get("stubs/data/http").toAbsolutePath().normalize();
    }
}
