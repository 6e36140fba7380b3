/*
 * Stand-in for the WS-I Monitor: a man in the middle that listens on a port, forwards each request
 * to the target service and the answer back, and writes each exchange (method, URI, status, the
 * headers that the analyzer checks, and both bodies) to the log, which stays a complete XML
 * document after each exchange.
 *
 * Run: java stubs/WsiMonitor.java PORT TARGET_URL LOG_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class WsiMonitor {

    static String target;
    static Path log;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        target = args[1];
        log = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WsiMonitor::forward);
        server.start();
        System.out.println("WS-I monitor on port " + port + " for " + target + ", logging to " + log);
    }

    static void forward(HttpExchange exchange) throws java.io.IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        HttpURLConnection connection = (HttpURLConnection) new URL(target + exchange.getRequestURI()).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        exchange.getRequestHeaders().forEach((name, values) -> {
            if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length"))
                connection.setRequestProperty(name, String.join(", ", values));
        });
        if (request.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        byte[] response = in == null ? new byte[0] : in.readAllBytes();
        StringBuilder entry = new StringBuilder("  <exchange>\n    <request method=\"" + exchange.getRequestMethod()
                + "\" uri=\"" + escape(exchange.getRequestURI().toString()) + "\">\n");
        // The log keeps only the request's Content-Type and SOAPAction and the response's
        // Content-Type, with no timestamps, while the WS-I Monitor logs every HTTP header of each
        // message it intercepts.
        header(entry, "Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
        header(entry, "SOAPAction", exchange.getRequestHeaders().getFirst("SOAPAction"));
        entry.append("      <body>").append(escape(new String(request, StandardCharsets.UTF_8))).append("</body>\n    </request>\n");
        entry.append("    <response status=\"").append(status).append("\">\n");
        header(entry, "Content-Type", connection.getContentType());
        entry.append("      <body>").append(escape(new String(response, StandardCharsets.UTF_8))).append("</body>\n    </response>\n  </exchange>\n");
        append(entry.toString());
        if (connection.getContentType() != null)
            exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
        exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    static void header(StringBuilder entry, String name, String value) {
        if (value != null)
            entry.append("      <header name=\"").append(name).append("\">").append(escape(value)).append("</header>\n");
    }

    //Inserts the exchange before the closing tag of the log
    static synchronized void append(String entry) throws java.io.IOException {
        String text = Files.exists(log) ? Files.readString(log) : "<log>\n</log>\n";
        int end = text.lastIndexOf("</log>");
        Files.createDirectories(log.toAbsolutePath().getParent());
        Files.writeString(log, text.substring(0, end) + entry + text.substring(end));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
