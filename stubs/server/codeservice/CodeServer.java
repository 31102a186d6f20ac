/*
 * Stand-in for the app's code service (obd.php, AllSynchronized.php, 00_All_Data.php), which
 * cannot be reached here. It answers on 127.0.0.1 from the data file stubs/server/codes.csv
 * (make;code;description;causes, make "all" for generic codes) and keeps what the app posts.
 *
 * Alone: java stubs/server/codeservice/CodeServer.java 8080 [codes.csv]
 * GET /obd.php?lang=en&code=P0133 answers the rows of that code as a JSON array ([] when unknown).
 * POST /AllSynchronized.php or /00_All_Data.php keeps the JSON body; a GET of the same path
 * answers the bodies kept so far, as a JSON array.
 */
package codeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeServer {

    private final HttpServer server;
    private final List<String[]> codes = new ArrayList<>();
    private final Map<String, List<String>> posts = new HashMap<>();

    public CodeServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                codes.add(line.split(";", 4));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON bodies posted to that page so far, oldest first. */
    public synchronized List<String> posts(String page) {
        return new ArrayList<>(posts.getOrDefault(page, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        String answer;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                posts.computeIfAbsent(page, k -> new ArrayList<>()).add(body);
            }
            answer = "{\"result\":\"ok\"}";
        } else if ("obd.php".equals(page)) {
            answer = lookUp(parameter(exchange.getRequestURI().getRawQuery(), "code"));
        } else if (posts.containsKey(page)) {
            answer = "[" + String.join(",", posts(page)) + "]";
        } else {
            status = 404;
            answer = "[]";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private String lookUp(String code) {
        List<String> rows = new ArrayList<>();
        for (String[] row : codes) {
            if (row[1].equalsIgnoreCase(code.trim())) {
                rows.add("{\"make\":" + quote(row[0]) + ",\"code\":" + quote(row[1]) + ",\"description\":"
                        + quote(row[2]) + ",\"causes\":" + quote(row[3]) + "}");
            }
        }
        return "[" + String.join(",", rows) + "]";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/codes.csv");
        CodeServer server = new CodeServer(port, data);
        System.out.println("Code service stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
