// Stand-in for the SDK's operations server (DES-encrypted XML commands) and its file download host.
package com.iflytek.ops;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /ops?t=yyyyMMddHHmmss[&cmd=...]: the body is DES/ECB with the key the client derives from t
 * (five zero bytes and the last three characters of t); with cmd it holds an 8-digit XML length,
 * the XML and extra bytes. The reply is XML encrypted with the same key.
 * GET /files/NAME serves putFile bytes with Content-Length and Range, or redirects a moveFile name;
 * cutNextDownload cuts one body;
 * with fileChunkDelayMs a whole body goes in 4 KiB pieces, that long apart.
 */
public class OpsServer {
    public String latestVersion = "2.0";
    public volatile int delayMs;
    public volatile int fileChunkDelayMs;
    public volatile String lastCommand;
    public volatile String lastRequestXml;
    public volatile byte[] lastExtraData;
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> moved = new HashMap<String, String>();
    private volatile int cutAfter = -1;
    private final HttpServer server;

    private OpsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ops", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleOperation(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
        server.start();
    }

    public static OpsServer start(int port) throws IOException {
        return new OpsServer(port);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** A request for the old name is redirected (302) to the new one. */
    public void moveFile(String oldName, String newName) {
        moved.put(oldName, newName);
    }

    /** The next download sends its full Content-Length but only this many bytes. */
    public void cutNextDownload(int bytes) {
        cutAfter = bytes;
    }

    private void handleOperation(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String t = param(query, "t");
        byte[] key = new byte[8];
        for (int i = 0; i < 3; i++) {
            key[5 + i] = (byte) t.charAt(t.length() - 3 + i);
        }
        byte[] body = des(Cipher.DECRYPT_MODE, key, readAll(exchange.getRequestBody()));
        byte[] extra = null;
        if (param(query, "cmd") != null) {
            int xmlLength = Integer.parseInt(new String(body, 0, 8, "utf-8"));
            extra = new byte[body.length - 8 - xmlLength];
            System.arraycopy(body, 8 + xmlLength, extra, 0, extra.length);
            body = copy(body, 8, xmlLength);
        }
        String xml = new String(body, "utf-8");
        String cmd = field(xml, "cmd");
        lastCommand = cmd;
        lastRequestXml = xml;
        lastExtraData = extra;
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                return;
            }
        }
        byte[] reply = des(Cipher.ENCRYPT_MODE, key,
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>" + answer(cmd, xml) + "</response>")
                        .getBytes("utf-8"));
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The reply elements of each command, computed from the request. */
    private String answer(String cmd, String xml) {
        String ok = "<status>success</status><descinfo>" + cmd + " ok</descinfo>";
        String user = field(xml, "username");
        if (cmd.equals("register")) {
            synchronized (users) {
                if (users.containsKey(user)) {
                    return "<status>failed</status><descinfo>user exists</descinfo>";
                }
                users.put(user, field(xml, "password"));
            }
            return ok;
        } else if (cmd.equals("login")) {
            String password;
            synchronized (users) {
                password = users.get(user);
            }
            if (password == null || !password.equals(field(xml, "password"))) {
                return "<status>failed</status><descinfo>wrong user or password</descinfo>";
            }
            return ok + "<sid>sid-" + user + "</sid>";
        } else if (cmd.equals("version") || cmd.equals("config")) {
            String sent = field(xml, "version");
            String update = compareVersions(sent, latestVersion) < 0
                    ? "<needupdate>1</needupdate><updateversion>" + latestVersion + "</updateversion>"
                    + "<updateinfo>from " + sent + "</updateinfo><downloadurl>" + url("/files/app.apk")
                    + "</downloadurl>" : "<needupdate>0</needupdate>";
            return ok + update + (cmd.equals("config") ? "<sid>cfg-sid</sid><uid>cfg-uid</uid><sysmsg>hi</sysmsg>" : "");
        } else if (cmd.equals("getabout")) {
            return ok + "<time>" + field(xml, "time") + "</time><abouttitle>About (" + field(xml, "language")
                    + ")</abouttitle><linkurl>" + url("/about") + "</linkurl>";
        } else if (cmd.equals("getskin")) {
            if (number(field(xml, "skinid")) > 2) {
                return "<status>failed</status><descinfo>no such skin</descinfo>";
            }
            StringBuilder sb = new StringBuilder(ok + "<count>2</count>");
            for (int i = 1; i <= 2; i++) {
                sb.append("<skin><id>").append(i).append("</id><filename>skin").append(i)
                        .append(".zip</filename><name>Skin ").append(i).append("</name><author>ops</author><desc>")
                        .append(field(xml, "resolution")).append("</desc><imglinkurl>").append(url("/files/skin" + i + ".png"))
                        .append("</imglinkurl><linkurl>").append(url("/files/skin" + i + ".zip"))
                        .append("</linkurl><version>1.").append(i).append("</version></skin>");
            }
            return sb.toString();
        } else if (cmd.equals("getnews") || cmd.equals("getmarknews")) {
            boolean content = "1".equals(field(xml, "isshowcontent"));
            StringBuilder sb = new StringBuilder(ok);
            for (String category : field(xml, "categoryids").split(",")) {
                sb.append("<news><title>News of ").append(category).append("</title><source>src-").append(category)
                        .append("</source><newsid>").append(category).append("-1</newsid>")
                        .append(content ? "<content>Body of " + category + "</content>" : "").append("</news>");
            }
            return sb.toString();
        } else if (cmd.equals("getnewscategory")) {
            return ok + "<newscategory><name>Top</name><categoryid>" + field(xml, "categoryid") + "1</categoryid></newscategory>";
        }
        // feedback, logs, dictionaries and the other link-type commands.
        return ok + "<linkurl>" + url("/files/" + cmd) + "</linkurl><dicturl>" + url("/files/dict")
                + "</dicturl><time>" + field(xml, "time") + "</time>";
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        if (moved.containsKey(name)) {
            exchange.getResponseHeaders().add("Location", "/files/" + moved.get(name));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] data = files.get(name);
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
        int cut = cutAfter;
        cutAfter = -1;
        OutputStream out = exchange.getResponseBody();
        while (cut < 0 && fileChunkDelayMs > 0 && from < data.length) {
            int n = Math.min(4096, data.length - from);
            out.write(data, from, n);
            out.flush();
            from += n;
            try {
                Thread.sleep(fileChunkDelayMs);
            } catch (InterruptedException e) {
                return;
            }
        }
        out.write(data, from, cut >= 0 ? cut : data.length - from);
        out.flush();
        if (cut >= 0) {
            // Closes the connection with the body short of its Content-Length.
            exchange.close();
            return;
        }
        out.close();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "") - number(i < y.length ? y[i] : "");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "utf-8");
            }
        }
        return null;
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] copy(byte[] data, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, from, out, 0, length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
