// Stand-in for the image server behind R.string.serverUrl (serverUrl + "push/img/"), which cannot be reached here.
package imageserver;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 for the image download:
 * POST /push/img/ answers {"img":"5,7"}, the numbers of the img_N.jpg files in the folder;
 * GET /push/img/img_N.jpg answers that file (image/jpeg), 404 if absent.
 * It records each request as "METHOD path" for tests.
 */
public class ImageServer {
    private static final Pattern IMAGE_NAME = Pattern.compile("img_(\\d+)\\.jpg");

    private final int port;
    private final File folder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public ImageServer(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/img/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        exchange.getRequestBody().readAllBytes();
        String name = path.substring("/push/img/".length());
        if (name.isEmpty() && method.equals("POST")) {
            String json = "{\"img\":\"" + String.join(",", imageNumbers()) + "\"}";
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (IMAGE_NAME.matcher(name).matches() && new File(folder, name).isFile()) {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(folder, name).toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<String> imageNumbers() {
        List<Integer> numbers = new ArrayList<>();
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                Matcher m = IMAGE_NAME.matcher(name);
                if (m.matches()) {
                    numbers.add(Integer.parseInt(m.group(1)));
                }
            }
        }
        Collections.sort(numbers);
        List<String> result = new ArrayList<>();
        for (Integer n : numbers) {
            result.add(String.valueOf(n));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
