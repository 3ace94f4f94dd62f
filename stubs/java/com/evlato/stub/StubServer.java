// Stands for the app's web servers (channel rank API, action files, thumbnails) on this machine; ApiClient reaches it through the evlato.server system property.
package com.evlato.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * A local HTTP server answering under /{original host}/{original path}. Start it, then set
 * System.setProperty("evlato.server", "http://127.0.0.1:" + server.port()).
 */
public class StubServer {

    /** Channels per category of the rank API. */
    public static final int RANK_SIZE = 45;
    /** versionCode of ActionCheckupdate.json. */
    public static volatile int updateVersionCode = 1;
    /** Body of ActionChannelList.json; null serves the app's asset. */
    public static volatile String channelList = null;

    private static final String[] CATALOGUE = {"新闻早知道", "科技前沿", "财经观察", "MIUI 专题", "文学经典", "历史故事", "健康生活", "体育快讯"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/webapp.browser.miui.com/api/v6/categories/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                rank(exchange);
            }
        });
        route("/apps.example/AppsJson/master/2_ListenBook/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                action(exchange);
            }
        });
        route("/thumb/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", PNG);
            }
        });
        // routes
        route("/nlp.xiaoi.com/ask", new ChatBotHandler());
        OcrHandler.register(this);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    /**
     * .../categories/{category}/rank?offset=&length=: the category's part of the catalogue in
     * the shape ChannelParser reads ({"data":{"apps":{"data":[...]}}}).
     */
    private void rank(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String category = parts[parts.length - 2];
        int offset = intParam(exchange, "offset", 0);
        int length = intParam(exchange, "length", 20);
        try {
            JSONArray items = new JSONArray();
            for (int i = offset; i < Math.min(offset + length, RANK_SIZE); i++) {
                String name = category + "-" + (i + 1);
                JSONObject item = new JSONObject();
                item.put("title", CATALOGUE[i % CATALOGUE.length] + " " + name);
                item.put("description", "频道 " + name + " 的简介");
                item.put("author", "stub");
                item.put("url", "https://channel" + name + ".example/");
                item.put("thumb", "http://127.0.0.1:" + port() + "/thumb/" + name + ".png");
                items.put(item);
            }
            JSONObject body = new JSONObject().put("data", new JSONObject().put("apps", new JSONObject().put("data", items)));
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void action(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.endsWith("/ActionChannelList.json")) {
            body = channelList != null ? channelList
                    : new String(Files.readAllBytes(Paths.get("src/main/assets/ActionChannelList.json")), StandardCharsets.UTF_8);
        } else if (path.endsWith("/ActionCheckupdate.json")) {
            body = "{\"versionCode\":" + updateVersionCode + ",\"versionName\":\"" + updateVersionCode + ".0\","
                    + "\"updateTitle\":\"新版本\",\"updateMsg\":\"修复了一些问题\",\"fileSize\":\"1M\","
                    + "\"downloadUrl\":\"http://127.0.0.1:" + port() + "/apps.example/app.apk\",\"fileName\":\"app.apk\"}";
        } else if (path.endsWith("/ActionMainData.json")) {
            body = "{\"data\":{}}";
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static int intParam(HttpExchange exchange, String name, int defValue) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return Integer.parseInt(pair.substring(name.length() + 1));
                }
            }
        }
        return defValue;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
