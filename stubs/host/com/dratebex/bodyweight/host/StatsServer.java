// Stand-in for the stats server, which can't be had here: a small HTTP server on this machine
// (the JDK's own). The promoted apps are the icons it holds, one PNG a package, named
// <package>.png in its icon folder.
//   GET /stats?pkg=..&id=..&key=..   records the report and answers in plain text: the host that
//                                    serves the icons (the one the request reached), then one
//                                    package a line.
//   GET /ic/<size>/<package with '.' as '_'>.png   the icon of that package (any size).
// Run alone: java ... com.dratebex.bodyweight.host.StatsServer [port [icon folder]]
package com.dratebex.bodyweight.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatsServer {
    public static final File ICONS = new File("stubs/host/icons");

    private final HttpServer server;
    private final File icons;
    /** The query of each report received, oldest first. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public StatsServer(int port, File icons) throws IOException {
        this.icons = icons;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stats", this::answer);
        server.createContext("/ic/", this::icon);
    }

    public StatsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The packages whose icons this server holds, sorted. */
    public List<String> packages() {
        List<String> packages = new ArrayList<>();
        File[] files = icons.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".png")) {
                    packages.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        Collections.sort(packages);
        return packages;
    }

    private void answer(HttpExchange exchange) throws IOException {
        reports.add(exchange.getRequestURI().getRawQuery());
        StringBuilder body = new StringBuilder(exchange.getRequestHeaders().getFirst("Host")).append('\n');
        for (String pkg : packages()) {
            body.append(pkg).append('\n');
        }
        send(exchange, 200, "text/plain; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String name = parts.length == 4 ? parts[3] : "";
        for (String pkg : packages()) {
            if ((pkg.replace('.', '_') + ".png").equals(name)) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(icons, pkg + ".png").toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File icons = args.length > 1 ? new File(args[1]) : ICONS;
        new StatsServer(port, icons).start();
        System.out.println("stats server on 127.0.0.1:" + port + " with " + icons);
    }
}
