package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST server, which can't be had here. It keeps everything in memory and
 * answers the calls that the app makes at http://localhost:8808/.
 *
 * Start it with: mvn -q test-compile exec:java [-Dexec.args="CODE NAME SUPPORTED_CODE PACKAGE"]
 * where the optional arguments offer version CODE (NAME) of the package file PACKAGE, and make
 * every version below SUPPORTED_CODE update first.
 */
public class CardServer {
  public static final int PORT = 8808;

  private final ObjectMapper mapper = new ObjectMapper();
  private final HttpServer server;
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  private volatile Map<String, Object> update = new LinkedHashMap<>();

  public CardServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    offerUpdate(0, null, 0, null);
  }

  public CardServer start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public String url(String path) {
    return "http://localhost:" + server.getAddress().getPort() + "/" + path;
  }

  /** Offers version {@code code} ({@code name}) as the update; versions below {@code supported} must update. */
  public void offerUpdate(int code, String name, int supported, byte[] apk) {
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("newest_version_code", code);
    info.put("newest_version", name);
    info.put("supported_version_code", supported);
    if (apk != null) {
      files.put("update.apk", apk);
      info.put("update_url", url("files/update.apk"));
    }
    update = info;
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
      if (path[0].equals("update")) {
        json(exchange, update);
      } else if (path[0].equals("files") && path.length == 2 && files.containsKey(path[1])) {
        send(exchange, 200, "application/octet-stream", files.get(path[1]));
      } else {
        send(exchange, 404, "text/plain", "Not Found".getBytes());
      }
    } finally {
      exchange.close();
    }
  }

  private void json(HttpExchange exchange, Object body) throws IOException {
    send(exchange, 200, "application/json", mapper.writeValueAsBytes(body));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    CardServer server = new CardServer(PORT);
    if (args.length == 4) {
      server.offerUpdate(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]),
          Files.readAllBytes(Paths.get(args[3])));
    }
    server.start();
    System.out.println("Card server stand-in at " + server.url(""));
  }
}
