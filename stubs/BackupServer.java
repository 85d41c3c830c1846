/*
 * Keeps each backup in an in-memory map keyed by the token at the end of the POST path, and
 * returns it for a GET whose token query value matches, or a status message, with code 200, when
 * none is stored.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backup server that the app's BackupManager talks to, which can't be had here.
 * It keeps each posted backup in memory under its token and gives it back on restore.
 * Run it with: java stubs/BackupServer.java PORT
 */
public class BackupServer {
    static final String BACKUP = "/backup/api/1.0/backup/";
    static final String RESTORE = "/backup/api/1.0/restore";

    private final HttpServer server;
    private final Map<String, String> backups = new ConcurrentHashMap<>();

    public BackupServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BACKUP, this::backup);
        server.createContext(RESTORE, this::restore);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** POST .../backup/TOKEN with the backup as JSON. */
    private void backup(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestURI().getPath().substring(BACKUP.length());
        if (!"POST".equals(exchange.getRequestMethod()) || token.isEmpty()) {
            reply(exchange, 400, "{\"status\": \"POST a backup to " + BACKUP + "TOKEN\"}");
            return;
        }
        backups.put(token, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        reply(exchange, 200, "{\"token\": \"" + token + "\"}");
    }

    /** GET .../restore?token=TOKEN&package=...&versionCode=...&channelId=... */
    private void restore(HttpExchange exchange) throws IOException {
        String token = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("token=")) {
                token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        String backup = backups.get(token);
        reply(exchange, 200, backup != null ? backup : "{\"status\": \"No backup for this sync key and PIN\"}");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BackupServer server = new BackupServer(Integer.parseInt(args[0]));
        System.out.println("Backup server at " + server.url());
    }
}
