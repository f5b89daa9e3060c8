/*
 * Stand-in for the current-weather service, for runs and tests on this machine; not the real service.
 * A JDK HttpServer on the loopback address that answers GET <any path>?id=<city id>&units=metric with
 * {"id":…,"name":…,"weather":[{"id":<condition code>}],"main":{"temp":…}}, read from an observations
 * file of one city a line: id,name,condition code,temperature (Celsius). An id the file lacks gets 404.
 * Start: java stubs/WeatherServer.java <port> <observations file>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class WeatherServer {

    private WeatherServer() {}

    /** Starts the server on the port (0 for a free one) and returns it; its address gives the port. */
    public static HttpServer start(int port, Path observations) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String id = null;
            String query = exchange.getRequestURI().getQuery();
            // Only id is read: units is ignored and temperatures leave as written, while the real
            // service converts them to the units asked.
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("id=")) id = param.substring(3);
            }
            String body = null;
            for (String line : Files.readAllLines(observations)) {
                String[] f = line.split(",");
                if (f.length == 4 && f[0].trim().equals(id)) {
                    body = "{\"id\":" + f[0].trim() + ",\"name\":\"" + f[1].trim() + "\",\"weather\":[{\"id\":"
                            + f[2].trim() + "}],\"main\":{\"temp\":" + f[3].trim() + "}}";
                }
            }
            int status = body == null ? 404 : 200;
            byte[] bytes = (body == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : body)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
