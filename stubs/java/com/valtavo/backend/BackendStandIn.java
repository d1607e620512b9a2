// Stand-in for the app's backend (not served): a local HTTP server on 127.0.0.1 serving connection configs from
// the data file named by system property backend.stub.data (default stubs/data/backend/configs.json; the app
// config and the nearby servers come from app-config.json and nearby.json beside it, the service images from the
// folder images-services beside it), and refusing every code activation (a licence check).
package com.valtavo.backend;

import com.google.gson.JsonElement;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BackendStandIn {

    private static final String[] PROTOCOLS = {"openvpn", "shadowsocks", "wireguard"};

    private final HttpServer server;

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given port of 127.0.0.1; 0 picks any free port. */
    public static BackendStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/config", BackendStandIn::config);
        server.createContext("/api/app-config", exchange -> send(exchange, 200, readJson(dataFile().resolveSibling("app-config.json")).toString()));
        server.createContext("/api/activate", exchange -> send(exchange, 403, error("invalid_code")));
        server.createContext("/api/nearby", exchange -> send(exchange, 200, readJson(dataFile().resolveSibling("nearby.json")).toString()));
        server.createContext("/api/ping", exchange -> send(exchange, 200, "ok"));
        server.createContext("/images-services/", BackendStandIn::image);
        server.start();
        return new BackendStandIn(server);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /api/config?ip=..&protocol=0|1|2 -> {"config": text}; an unknown server or protocol gives 404. */
    private static void config(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject configs = readJson(dataFile()).getAsJsonObject();
        JsonElement forServer = configs.get(String.valueOf(query.get("ip")));
        String protocol = protocolName(query.get("protocol"));
        if (forServer == null || protocol == null || !forServer.getAsJsonObject().has(protocol)) {
            send(exchange, 404, error("server_not_found"));
            return;
        }
        JsonObject body = new JsonObject();
        body.add("config", forServer.getAsJsonObject().get(protocol));
        send(exchange, 200, body.toString());
    }

    /** GET /images-services/<key>[_dark].png -> the placeholder PNG of that name; an unknown one gives 404. */
    private static void image(HttpExchange exchange) throws IOException {
        Path file = dataFile().resolveSibling("images-services")
                .resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, error("image_not_found"));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static String protocolName(String index) {
        for (int i = 0; i < PROTOCOLS.length; i++) {
            if (String.valueOf(i).equals(index)) {
                return PROTOCOLS[i];
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        if (rawQuery == null) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Path dataFile() {
        return Path.of(System.getProperty("backend.stub.data", "stubs/data/backend/configs.json"));
    }

    private static JsonElement readJson(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static String error(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return body.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Command line: BackendStandIn [port] (default 8080); runs until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.getBaseUrl());
    }
}
