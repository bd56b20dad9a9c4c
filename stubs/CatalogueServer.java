/*
 * Stand-in for the catalogue server of the recommended-games list (the real one can't be had).
 * It serves the games in games.txt beside it (name, players, link, tab-separated), a page at a
 * time at /games?page=N&size=M (pages count from 1; past the end there are none), one game a line
 * as the list reads it: name, players, link and icon URL; and a blank icon at /icon.png.
 *
 * Run: java stubs/CatalogueServer.java PORT [DATA_FILE]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CatalogueServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String dataFile = args.length > 1 ? args[1] : Paths.get("stubs", "games.txt").toString();
        List<String> games = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        games.removeIf(line -> line.trim().isEmpty());
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", icon);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/games", exchange -> {
            Map<String, Integer> query = query(exchange.getRequestURI().getRawQuery());
            int size = query.getOrDefault("size", 10);
            int from = (query.getOrDefault("page", 1) - 1) * size;
            String iconUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icon.png";
            StringBuilder body = new StringBuilder();
            for (int i = Math.max(from, 0); from >= 0 && i < Math.min(from + size, games.size()); i++) {
                body.append(games.get(i)).append('\t').append(iconUrl).append('\n');
            }
            send(exchange, "text/plain; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icon.png", exchange -> send(exchange, "image/png", icon.toByteArray()));
        server.start();
        System.out.println("catalogue on http://localhost:" + port + "/games");
    }

    private static Map<String, Integer> query(String raw) {
        Map<String, Integer> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    values.put(kv[0], Integer.parseInt(kv[1]));
                } catch (RuntimeException e) {
                    // a value that is not a number is left out
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
