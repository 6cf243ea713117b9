/*
 * Stand-in for the game's server, which these machines cannot reach: a small HTTP server on
 * loopback serving the files in stubs/gameserver/data. /api/ad/config and /api/update answer in the
 * envelope {"code","message","data"}, the update info pointing back at this server; /game/ serves
 * the game files, and /game/packageless.json the MD5 of each of them; /apk/ serves the APKs.
 * A caller may replace the answer of a path with answer(); it keeps the last request to each path.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class GameServer {
    private static final String GAME = "/game/";
    private final File root;
    private final HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    public GameServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers path with this status and body from now on. */
    public void answer(String path, int status, String body) {
        statuses.put(path, status);
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The query or form body of the last request to path, or null. */
    public String lastRequest(String path) {
        return requests.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.put(path, body.isEmpty() ? String.valueOf(query) : body);
        int status = statuses.getOrDefault(path, 200);
        byte[] answer = answers.containsKey(path) ? answers.get(path) : read(path);
        if (answer == null) {
            status = 404;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] read(String path) throws IOException {
        switch (path) {
            case "/api/ad/config":
                return envelope(text("ad_config.json"));
            case "/api/update":
                return envelope(text("update_info.json").replace("{server}", getBaseUrl()).replace("{ws}", getBaseUrl().replace("http", "ws")));
            case GAME + "packageless.json":
                return md5List().getBytes(StandardCharsets.UTF_8);
            default:
                File file = new File(root, path);
                boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
                return inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] envelope(String data) {
        return ("{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** {"relative/path": "md5", ...} of every file under game/. */
    private String md5List() throws IOException {
        Path game = new File(root, GAME).toPath();
        Map<String, String> md5s = new TreeMap<>();
        try (Stream<Path> files = Files.walk(game)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                md5s.put(game.relativize(file).toString().replace(File.separatorChar, '/'), md5(Files.readAllBytes(file)));
            }
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : md5s.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"").append(entry.getValue()).append('"');
        }
        return json.append('}').toString();
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
