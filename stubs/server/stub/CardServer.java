package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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
  /** Each card's content as last posted, and the cards that are written (confirmed). */
  private final Map<String, Map<String, Object>> cards = new ConcurrentHashMap<>();
  private final Set<String> written = ConcurrentHashMap.newKeySet();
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

  /** Stores a file, served at files/{key}. */
  public void putFile(String key, byte[] bytes) {
    files.put(key, bytes);
  }

  /** Offers version {@code code} ({@code name}) as the update; versions below {@code supported} must update. */
  public void offerUpdate(int code, String name, int supported, byte[] apk) {
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("newest_version_code", code);
    info.put("newest_version", name);
    info.put("supported_version_code", supported);
    if (apk != null) {
      putFile("update.apk", apk);
      info.put("update_url", url("files/update.apk"));
    }
    update = info;
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
      if (path[0].equals("update")) {
        json(exchange, update);
      } else if (path[0].equals("card") && path.length == 3 && path[2].equals("status")) {
        json(exchange, status(path[1]));
      } else if (path[0].equals("card") && path.length == 3 && path[2].equals("confirm")) {
        written.add(path[1]);
        json(exchange, new LinkedHashMap<>());
      } else if (path[0].equals("card") && path.length == 2 && exchange.getRequestMethod().equals("POST")) {
        cards.put(path[1], mapper.readValue(exchange.getRequestBody(), Map.class));
        json(exchange, new LinkedHashMap<>());
      } else if (path[0].equals("card") && path.length == 2) {
        json(exchange, read(path[1], query(exchange).get("password")));
      } else if (path[0].equals("files") && path.length == 2 && files.containsKey(path[1])) {
        send(exchange, 200, "application/octet-stream", files.get(path[1]));
      } else {
        send(exchange, 404, "text/plain", "Not Found".getBytes());
      }
    } finally {
      exchange.close();
    }
  }

  private Map<String, Object> status(String id) {
    Map<String, Object> status = new LinkedHashMap<>();
    status.put("id", id);
    status.put("used", written.contains(id));
    Map<String, Object> form = cards.get(id);
    if (form != null) {
      for (String lock : new String[] {"destroyed", "date_allow_open", "password_hint", "password_hint_type"}) {
        status.put(lock, form.get(lock));
      }
    }
    return status;
  }

  /** The written card, if its password fits; a read-once card is destroyed by this read. */
  private synchronized Map<String, Object> read(String id, String password) {
    Map<String, Object> form = cards.get(id);
    Map<String, Object> card = new LinkedHashMap<>();
    if (form == null || !written.contains(id)) {
      card.put("message", "Card Not Found");
    } else if (Boolean.TRUE.equals(form.get("destroyed"))) {
      card.put("message", "Card Destroyed");
    } else if (form.get("password") != null && !form.get("password").equals(password)) {
      card.put("message", "Authentication Failed");
    } else {
      for (String field : new String[] {"bg_type", "theme", "title", "subtitle", "description", "widgets"}) {
        card.put(field, form.get(field));
      }
      card.put("bg_url", String.valueOf(form.get("bg_url")));
      if (Boolean.FALSE.equals(form.get("destroyed"))) {
        form.put("destroyed", true);
      }
    }
    return card;
  }

  private static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> query = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] nameValue = pair.split("=", 2);
      query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
    }
    return query;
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
