// Stand-in for the app's config server (not available): answers queryConfigByKey from a local JSON file.
package configserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ConfigServer {

    private ConfigServer() {
    }

    /**
     * Starts serving {@code GET /api/queryConfigByKey?key=K} on the loopback {@code port} from {@code dataFile}, a JSON object
     * {@code {"<key>": {"<name>": "<value>", ...}}}, read again for each request.
     */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/queryConfigByKey", exchange -> answer(exchange, dataFile));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String key = queryParameter(exchange.getRequestURI().getRawQuery(), "key");
        JsonElement values = key == null ? null : data.get(key);
        JsonObject reply = new JsonObject();
        int status;
        if (values != null && values.isJsonObject()) {
            status = 200;
            reply.addProperty("code", 200);
            reply.addProperty("msg", "success");
            reply.add("obj", values);
        } else {
            status = 404;
            reply.addProperty("code", 404);
            reply.addProperty("msg", "no such key");
            reply.add("obj", JsonNull.INSTANCE);
        }
        byte[] body = new GsonBuilder().serializeNulls().create().toJson(reply)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Args: port (default 8585), data file (default stubs/configserver/config.json). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/configserver/config.json");
        start(port, dataFile);
        System.out.println("Config server on port " + port + " serving " + dataFile.toAbsolutePath());
    }
}
