// Stand-in for the district web service (tikamgarh/web.php), which can't be had here.
// It answers methodName=getteldirectory with contacts.json and methodName=getevents with events.json,
// each wrapped as {"dataResponse":{"succ_msg":true,"response_msg":[...]}}.
// Start it from the project's root: java stubs/WebService.java [port]   (port 8080 unless given)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WebService {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tikamgarh/web.php", WebService::answer);
        server.start();
        System.out.println("web service stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String file = query.contains("methodName=getteldirectory") ? "contacts.json"
                : query.contains("methodName=getevents") ? "events.json" : null;
        int status = 404;
        String body = "{\"dataResponse\":{\"succ_msg\":false,\"response_msg\":[]}}";
        if (file != null) {
            status = 200;
            body = "{\"dataResponse\":{\"succ_msg\":true,\"response_msg\":"
                    + new String(Files.readAllBytes(Paths.get("stubs", file)), StandardCharsets.UTF_8) + "}}";
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
