// Stand-in for the print-hub server (not to be had here): a small local HTTP server with the
// endpoints the app calls. It prints every request it gets and keeps them in requests.
//   java -cp target/classes printhub.PrintHubServer PORT IMAGE_FOLDER [ANDROID_ID=RESTAURANT_ID ...]
package printhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintHubServer {
    private static final String OK = "{\"error\":\"0\",\"status\":\"200\"}";

    /** Known devices: android id -> restaurant id. Logout forgets one. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** "METHOD /path?query body" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File images;
    private final HttpServer server;

    public PrintHubServer(int port, File images) throws IOException {
        this.images = images;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body;
        requests.add(line);
        System.out.println("print-hub: " + line);

        String type = "application/json";
        byte[] reply = OK.getBytes("UTF-8");
        int code = 200;
        if (path.equals("/printer/v1/node/register")) {
            String id = query != null && query.startsWith("android_id=") ? query.substring(11) : "";
            reply = devices.getOrDefault(id, "").getBytes("UTF-8");
            type = "text/plain";
        } else if (path.equals("/printer/v1/node/logout")) {
            for (String id : devices.keySet()) {
                if (body.contains("\"android_id\":\"" + id + "\"")) {
                    devices.remove(id);
                }
            }
        } else if (path.equals("/pos") || path.startsWith("/printer/v3/logs/")) {
            reply = ("<html><body>" + path + "</body></html>").getBytes("UTF-8");
            type = "text/html";
        } else if (path.startsWith("/images/")) {
            File file = new File(images, path.substring(8));
            if (file.isFile() && file.getParentFile().equals(images)) {
                reply = Files.readAllBytes(file.toPath());
                type = "image/png";
            } else {
                reply = new byte[0];
                code = 404;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        PrintHubServer server = new PrintHubServer(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            server.devices.put(pair[0], pair[1]);
        }
        System.out.println("print-hub: listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
