// Stand-in for the app store, which cannot be reached here: a small HTTP server on 127.0.0.1 that
// answers /store/apps/details?id=<package> with a page whose element "Current Version" has one
// sibling holding that package's version, from the package-to-version data it was started with.
// A package that it does not know gets 404. The app finds it through the store.url setting.
package store;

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
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class StoreServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> versions;
    private final AtomicInteger requests = new AtomicInteger();

    /** Serves versions (package name to version) on port, or on a free port when port is 0. */
    public StoreServer(int port, Map<String, String> versions) throws IOException {
        this.versions = versions;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/store/apps/details", this::answer);
        server.start();
    }

    /** The value for the app's store.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many store pages were asked for. */
    public int requests() {
        return requests.get();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String id = null;
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String version = versions.get(id);
        String page = version == null ? "No such app"
                : "<html><body><div><span>Current Version</span><span>" + version + "</span></div></body></html>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Usage: StoreServer PORT VERSIONS.properties, a line package=version for each app it knows. */
    public static void main(String[] args) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[1]))) {
            properties.load(reader);
        }
        Map<String, String> versions = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            versions.put(name, properties.getProperty(name));
        }
        System.out.println("Store stand-in at " + new StoreServer(Integer.parseInt(args[0]), versions).url());
    }
}
