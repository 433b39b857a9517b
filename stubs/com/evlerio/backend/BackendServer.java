/*
 * Stand-in for the app's backend and the ad servers, which can't be had here: a small HTTP server
 * on 127.0.0.1 that answers a GET or POST with the data file at the request's path under its data
 * folder (stubs/backend), trying the path with ".json", then ".html", added when the bare path is
 * no file, and with 404 when there is none. It keeps the requests it was sent.
 */
package com.evlerio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private static final String[] EXTENSIONS = {".json", ".html"};
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private BackendServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String path = new File(root, exchange.getRequestURI().getPath()).getPath();
                File file = new File(path);
                for (int i = 0; i < EXTENSIONS.length && !file.isFile(); i++) {
                    file = new File(path + EXTENSIONS[i]);
                }
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String name = file.getName();
                if (name.endsWith(".json") || name.endsWith(".html")) {
                    // A data file links to the files of this server as ${server}/path.
                    body = new String(body, StandardCharsets.UTF_8).replace("${server}", getUrl())
                            .getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json")
                        ? "application/json; charset=utf-8" : name.endsWith(".html")
                        ? "text/html; charset=utf-8" : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free port of this machine that serves the files under root.
     */
    public static BackendServer start(File root) throws IOException {
        return new BackendServer(root);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The requests answered so far: method, path with query, and body.
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
