/*
 * Stand-in for the broker's home-page configuration service (replaces the web service that
 * tells the app which functions its home grid and "more" page show, which news columns the home
 * page lists, and the home adverts). Everything is built from stubs/data/home/functions.json:
 * the version ("vs") is a checksum of that file, so a client's cached copy is current exactly
 * while the file is unchanged; links point back at this HTTP server.
 */
package stubs.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class HomeConfig {
    private final JsonObject data;
    private final String version;

    public HomeConfig(byte[] json) {
        this.data = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        CRC32 crc = new CRC32();
        crc.update(json);
        this.version = Long.toHexString(crc.getValue());
    }

    static HomeConfig load() throws IOException {
        Path file = Paths.get("stubs/data/home/functions.json");
        return new HomeConfig(Files.readAllBytes(file));
    }

    public String getVersion() {
        return version;
    }

    /** [{header:{error, vs}, data}]: the envelope every answer of this service has. */
    private String envelope(JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("error", "0");
        header.addProperty("vs", version);
        JsonObject item = new JsonObject();
        item.add("header", header);
        item.add("data", body);
        JsonArray all = new JsonArray();
        all.add(item);
        return all.toString();
    }

    /** One function as the app reads it; a page path becomes a link to this server. */
    private static JsonObject function(JsonObject f, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("funid", f.get("funid").getAsString());
        o.addProperty("funname", f.get("funname").getAsString());
        o.addProperty("compversion", "0");
        o.addProperty("sgamer", "");
        String link = f.get("linkurl").getAsString();
        o.addProperty("linkurl", link.startsWith("/") ? base + link : link);
        // one placeholder icon for every function (stubs/data/http/home/icon.png)
        o.addProperty("imgurl", "http://" + base + "/home/icon.png");
        o.addProperty("linktype", f.get("linktype").getAsString());
        return o;
    }

    private List<JsonObject> sections() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sections")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The home page: columnMap (the functions marked home, in catalogue order) and newsMap. */
    public String homePage(String host) {
        JsonArray columns = new JsonArray();
        for (JsonObject section : sections()) {
            for (JsonElement f : section.getAsJsonArray("functions")) {
                if (f.getAsJsonObject().get("home").getAsBoolean()) {
                    columns.add(function(f.getAsJsonObject(), host));
                }
            }
        }
        JsonObject news = new JsonObject();
        news.addProperty("type", 1);
        news.addProperty("name", "要闻");
        news.addProperty("url", "http://" + host + "/home/news.json");
        JsonObject body = new JsonObject();
        body.add("columnMap", columns);
        body.add("newsMap", news);
        return envelope(body);
    }

    /** The function catalogue: one array of functions per section, keyed by the section name. */
    public String appList(String host) {
        JsonObject body = new JsonObject();
        for (JsonObject section : sections()) {
            JsonArray functions = new JsonArray();
            for (JsonElement f : section.getAsJsonArray("functions")) {
                functions.add(function(f.getAsJsonObject(), host));
            }
            body.add(section.get("name").getAsString(), functions);
        }
        return envelope(body);
    }

    /** The news columns: name, a "more" link and the items, newest first, each with its page. */
    public String homeNews(String host) {
        JsonObject body = new JsonObject();
        JsonObject columns = data.getAsJsonObject("news");
        for (String key : columns.keySet()) {
            JsonObject column = columns.getAsJsonObject(key);
            List<JsonObject> items = items(column);
            JsonArray list = new JsonArray();
            for (JsonObject item : items) {
                JsonObject o = new JsonObject();
                o.addProperty("title", item.get("title").getAsString());
                o.addProperty("summary", item.get("summary").getAsString());
                o.addProperty("otime", item.get("otime").getAsString());
                o.addProperty("url", "http://" + host + "/home/news.html?column=" + key + "&id=" + item.get("id").getAsInt());
                o.addProperty("img", "");
                list.add(o);
            }
            JsonObject c = new JsonObject();
            c.addProperty("name", column.get("name").getAsString());
            c.addProperty("moreurl", "http://" + host + "/home/more.json?column=" + key);
            c.add("data", list);
            body.add(key, c);
        }
        return envelope(body);
    }

    /**
     * A column's whole list (its "more" link) as the app's news lists read it: {header:{totalpage},
     * news}, one page, each item an article (type "0") on its page; null for an unknown column.
     */
    public String moreNews(String column, String host) {
        JsonObject columns = data.getAsJsonObject("news");
        if (column == null || !columns.has(column)) {
            return null;
        }
        JsonArray news = new JsonArray();
        for (JsonObject item : items(columns.getAsJsonObject(column))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", column + item.get("id").getAsInt());
            o.addProperty("title", item.get("title").getAsString());
            o.addProperty("summary", item.get("summary").getAsString());
            o.addProperty("otime", item.get("otime").getAsString());
            o.addProperty("type", "0");
            o.addProperty("url", "http://" + host + "/home/news.html?column=" + column + "&id=" + item.get("id").getAsInt());
            news.add(o);
        }
        JsonObject header = new JsonObject();
        header.addProperty("totalpage", "1");
        JsonObject all = new JsonObject();
        all.add("header", header);
        all.add("news", news);
        return all.toString();
    }

    /** A column's items numbered in file order (the id), then sorted newest first. */
    private static List<JsonObject> items(JsonObject column) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray array = column.getAsJsonArray("items");
        for (int i = 0; i < array.size(); i++) {
            JsonObject item = array.get(i).getAsJsonObject().deepCopy();
            item.addProperty("id", i);
            items.add(item);
        }
        items.sort((a, b) -> b.get("otime").getAsString().compareTo(a.get("otime").getAsString()));
        return items;
    }

    /** The adverts, group "201", each linking to a page of this server. */
    public String adverts(String host) {
        JsonArray ads = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", ad.get("title").getAsString());
            o.addProperty("url", "http://" + host + ad.get("url").getAsString());
            o.addProperty("img", "");
            ads.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("201", ads);
        return envelope(body);
    }

    /**
     * A news page: with id, that item (title, time, summary); with a column only, its titles
     * newest first; with neither, every column. Null for an unknown column or id.
     */
    public String newsPage(String column, String id) {
        JsonObject columns = data.getAsJsonObject("news");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (String key : columns.keySet()) {
            if (column != null && !column.equals(key)) {
                continue;
            }
            JsonObject c = columns.getAsJsonObject(key);
            List<JsonObject> items = items(c);
            if (id != null) {
                for (JsonObject item : items) {
                    if (String.valueOf(item.get("id").getAsInt()).equals(id)) {
                        return html.append("<h3>").append(item.get("title").getAsString()).append("</h3><p>")
                                .append(item.get("otime").getAsString()).append("</p><p>")
                                .append(item.get("summary").getAsString()).append("</p></body></html>").toString();
                    }
                }
                return null;
            }
            html.append("<h3>").append(c.get("name").getAsString()).append("</h3><ul>");
            for (JsonObject item : items) {
                html.append("<li>").append(item.get("title").getAsString()).append("</li>");
            }
            html.append("</ul>");
        }
        if (column != null && !columns.has(column)) {
            return null;
        }
        return html.append("</body></html>").toString();
    }
}
