/*
 * Stand-in for the game's config server (getConfig_queen.php, not rebuilt here): an HTTP server on
 * the host and port of the config URL (127.0.0.1 in tests and the start) that answers every
 * request with the JSON config read from a file, and keeps the last query it was asked.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class ConfigServer {
    private final HttpServer server;
    public volatile String lastQuery;

    public ConfigServer(String configUrl, final File configFile) throws IOException {
        URL url = new URL(configUrl);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastQuery = exchange.getRequestURI().getRawQuery();
                byte[] body = Files.readAllBytes(configFile.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
