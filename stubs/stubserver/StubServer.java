// Stand-in for the app's servers, which can't be had here (the feed API, the media and thumbnails
// it points to, and the tracking records): a small HTTP server on this machine. It builds the feed
// from its data folder (feed.json with media/ and thumbs/), serves those files honouring Range,
// and accepts the tracking posts. Point the app at it with -Dwelvilor.server=<its address>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    private final HttpServer server;
    private final File dataDir;
    public final AtomicInteger trackingPosts = new AtomicInteger();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/feeds", exchange -> send(exchange, 200, "application/json", feed()));
        server.createContext("/media/", exchange -> sendFile(exchange, "media", "video/mp4"));
        server.createContext("/thumbs/", exchange -> sendFile(exchange, "thumbs", "image/png"));
        server.createContext("/v1/log/client/records", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                while (body.read(new byte[4096]) != -1) {
                    // drained; the records stay encrypted
                }
            }
            trackingPosts.incrementAndGet();
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        stub.start();
        System.out.println("Stub server at " + stub.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private byte[] feed() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "feed.json").toPath()), StandardCharsets.UTF_8);
        JsonArray videos = new JsonArray();
        for (JsonElement element : new JsonParser().parse(text).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject video = new JsonObject();
            String src = url() + "/media/" + entry.get("file").getAsString();
            video.add("id", entry.get("id"));
            video.addProperty("src", src);
            video.addProperty("origin_src", src);
            video.addProperty("thumbnail", url() + "/thumbs/" + entry.get("thumbnail").getAsString());
            video.add("title", entry.get("title"));
            video.add("description", entry.get("description"));
            video.add("length", entry.get("length"));
            video.add("ratio", entry.get("ratio"));
            videos.add(video);
        }
        JsonObject feed = new JsonObject();
        feed.add("videos", videos);
        return feed.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void sendFile(HttpExchange exchange, String folder, String type) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(dataDir, folder), name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, data);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0]);
        int end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(data, start, part, 0, part.length);
        send(exchange, 206, type, part);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
