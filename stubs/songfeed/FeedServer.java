/*
 * Serves the posts and songs given to it before start from an HTTP server on a free local port,
 * chosen by binding port 0. Each feed entry has only a title and an HTML content, unlike a full
 * feed, whose entries also carry ids, links and dates.
 */
package songfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the song feed server and the song-info API (neither can be had here): a small HTTP
 * server on 127.0.0.1 that renders the posts it is given as the feed MainActivity reads, and answers
 * web_get_songinfo?songid=ID with one MusicInfoCallback(...) line for the songs it is given.
 */
public class FeedServer {

    private final List<String[]> posts = new ArrayList<>();
    private final Map<String, String> songs = new HashMap<>();
    private HttpServer server;

    /** A post: its title and its content, a JSON array of {title, imglink, link[, adlink]}. */
    public FeedServer post(String title, String content) {
        posts.add(new String[]{title, content});
        return this;
    }

    /** A song the song-info API knows: its id and the mp3Url it answers. */
    public FeedServer song(String id, String mp3Url) {
        songs.put(id, mp3Url);
        return this;
    }

    public FeedServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String feedUrl() {
        return baseUrl() + "/feeds/posts/default?alt=json&start-index=1&max-results=500";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        int status = 200;
        String body;
        try {
            if (exchange.getRequestURI().getPath().endsWith("/web_get_songinfo")) {
                String mp3Url = songs.get(query.get("songid"));
                if (mp3Url == null) {
                    status = 404;
                    body = "MusicInfoCallback({\"code\":404,\"msg\":\"unknown song\"})";
                } else {
                    body = "MusicInfoCallback(" + new JSONObject().put("songid", query.get("songid")).put("mp3Url", mp3Url) + ")";
                }
            } else {
                // Any path other than web_get_songinfo is answered with the feed, where a real
                // feed server would answer not found.
                body = feed(parse(query.get("start-index"), 1), parse(query.get("max-results"), 25));
            }
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int parse(String value, int otherwise) {
        return value == null ? otherwise : Integer.parseInt(value);
    }

    private String feed(int startIndex, int maxResults) throws JSONException {
        JSONArray entries = new JSONArray();
        for (int i = startIndex - 1; i >= 0 && i < posts.size() && i < startIndex - 1 + maxResults; i++) {
            entries.put(new JSONObject()
                    .put("title", new JSONObject().put("$t", posts.get(i)[0]))
                    .put("content", new JSONObject().put("type", "html").put("$t", escapeHtml(posts.get(i)[1]))));
        }
        return new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
