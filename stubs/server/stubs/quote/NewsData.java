/*
 * Stand-in for the broker's news service (replaces the news web server behind the app's 资讯 tab:
 * the column list, the paged news lists and feeds, the article pages and their pictures).
 * Everything is built from stubs/data/news/news.json: the column list's version ("vs") is a
 * checksum of that file; lists are the articles of a column (the feed: all of them), newest
 * first, PAGE_SIZE a page; a stock's news (/wap/data/ipad/stock/, the minute chart's 资讯) the
 * articles whose "stocks" name it; links point back at this HTTP server.
 */
package stubs.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class NewsData {
    public static final int PAGE_SIZE = 10;

    private final JsonObject data;
    private final String version;

    public NewsData(byte[] json) {
        this.data = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        CRC32 crc = new CRC32();
        crc.update(json);
        this.version = Long.toHexString(crc.getValue());
    }

    static NewsData load() throws IOException {
        return new NewsData(Files.readAllBytes(Paths.get("stubs/data/news/news.json")));
    }

    /** The answer for a /news/ path, or null where this service has none. */
    public byte[] answer(String path, String query, String host) {
        String base = "http://" + host + "/news/";
        if (path.startsWith("/news/navigat/") && path.endsWith(".json")) {
            return utf8(columns(base));
        }
        if (path.equals("/news/personalized.json")) {
            return utf8(page(articles(null), page(query), base));
        }
        if (path.startsWith("/news/list/") && path.endsWith(".json")) {
            String key = name(path, "/news/list/", ".json");
            return column(key) == null ? null : utf8(page(articles(key), page(query), base));
        }
        if (path.startsWith("/news/detail/") && path.endsWith(".html")) {
            JsonObject a = article(name(path, "/news/detail/", ".html"));
            return a == null ? null : utf8(detailPage(a));
        }
        if (path.startsWith("/news/web/") && path.endsWith(".html")) {
            JsonObject c = column(name(path, "/news/web/", ".html"));
            return c == null ? null : utf8(columnPage(c, base));
        }
        if (path.startsWith("/wap/data/ipad/stock/") && path.contains("/list/") && path.endsWith(".json")) {
            // a stock's news (the minute chart's 资讯): .../SH/00/600000/list/1.json, page 1 first
            String[] parts = path.substring("/wap/data/ipad/stock/".length()).split("/");
            if (parts.length != 5) {
                return null;
            }
            String code = parts[0] + parts[2];
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : articles(null)) {
                if (a.has("stocks") && a.getAsJsonArray("stocks").contains(new com.google.gson.JsonPrimitive(code))) {
                    list.add(a);
                }
            }
            return utf8(page(list, Integer.parseInt(parts[4].replace(".json", "")), base));
        }
        if (path.startsWith("/news/img/") && path.endsWith(".png")) {
            return article(name(path, "/news/img/", ".png")) == null ? null : picture();
        }
        return null;
    }

    /** {header:{vs}, config:{nodelist}}: one node a column; a feed has no link of its own. */
    String columns(String base) {
        JsonArray nodes = new JsonArray();
        int countid = 1;
        for (JsonElement e : data.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject();
            String kind = c.get("kind").getAsString();
            String key = c.get("key").getAsString();
            JsonObject n = new JsonObject();
            n.addProperty("navigationname", c.get("name").getAsString());
            n.addProperty("navigationtype", c.get("type").getAsInt());
            n.addProperty("linkurl", kind.equals("feed") ? "" : base + (kind.equals("web") ? "web/" + key + ".html" : "list/" + key + ".json"));
            n.addProperty("countid", countid++);
            n.addProperty("menuflag", c.has("menuflag") ? c.get("menuflag").getAsInt() : 0);
            nodes.add(n);
        }
        JsonObject header = new JsonObject();
        header.addProperty("vs", version);
        JsonObject config = new JsonObject();
        config.add("nodelist", nodes);
        JsonObject all = new JsonObject();
        all.add("header", header);
        all.add("config", config);
        return all.toString();
    }

    /** {header:{totalpage, bigImgNews}, news}: page p (from 1) of the list; past the end, none. */
    String page(List<JsonObject> list, int p, String base) {
        JsonArray news = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), p * PAGE_SIZE); i++) {
            news.add(item(list.get(i), base));
        }
        JsonArray big = new JsonArray();
        for (JsonObject a : list) {
            if (p == 1 && a.has("big") && a.get("big").getAsBoolean()) {
                JsonObject b = item(a, base);
                b.addProperty("img", base + "img/" + a.get("id").getAsString() + ".png");
                big.add(b);
            }
        }
        JsonObject header = new JsonObject();
        header.addProperty("totalpage", String.valueOf(Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
        header.add("bigImgNews", big);
        JsonObject all = new JsonObject();
        all.add("header", header);
        all.add("news", news);
        return all.toString();
    }

    /** An article as a list item: type "0" opens the article page. */
    private static JsonObject item(JsonObject a, String base) {
        String id = a.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("summary", a.get("summary").getAsString());
        o.addProperty("source", a.get("source").getAsString());
        o.addProperty("otime", a.get("otime").getAsString());
        o.addProperty("type", "0");
        o.addProperty("url", base + "detail/" + id + ".html");
        o.addProperty("countid", Integer.parseInt(id));
        return o;
    }

    private String detailPage(JsonObject a) {
        return "<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString() + "</title></head><body>"
                + "<h2>" + a.get("title").getAsString() + "</h2><p>" + a.get("source").getAsString() + " "
                + a.get("otime").getAsString() + "</p><p>" + a.get("content").getAsString() + "</p></body></html>";
    }

    private String columnPage(JsonObject c, String base) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(c.get("name").getAsString()).append("</title></head><body><ul>");
        for (JsonObject a : articles(c.get("key").getAsString())) {
            sb.append("<li><a href=\"").append(base).append("detail/").append(a.get("id").getAsString()).append(".html\">")
                    .append(a.get("title").getAsString()).append("</a> ").append(a.get("otime").getAsString()).append("</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    /** A plain picture for a big-image article: one solid colour. */
    private static byte[] picture() {
        BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x29, 0x46, 0x83));
        g.fillRect(0, 0, 640, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The articles of a column (null: all), newest first. */
    private List<JsonObject> articles(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (key == null || key.equals(a.get("column").getAsString())) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing((JsonObject a) -> a.get("otime").getAsString()).reversed());
        return out;
    }

    private JsonObject column(String key) {
        for (JsonElement e : data.getAsJsonArray("columns")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject article(String id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int page(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("page=")) {
                    try {
                        return Integer.parseInt(pair.substring(5));
                    } catch (NumberFormatException e) {
                        return 1;
                    }
                }
            }
        }
        return 1;
    }

    private static String name(String path, String prefix, String suffix) {
        return path.substring(prefix.length(), path.length() - suffix.length());
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
