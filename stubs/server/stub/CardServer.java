/*
 * Answers the app's REST calls from memory, using the JDK's HttpServer on a cached thread pool.
 * One handler routes each request by its path segments: the update offer, card status, confirm,
 * posting and reading a card, upload tokens, uploads and stored files, with 404 for anything else.
 * A posted card can't be read until it is confirmed. Reading a card whose destroyed flag is false
 * sets the flag to true, so the next read gets Card Destroyed. Uploads need a token this server
 * gave out.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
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
  /** The upload tokens given out, each marked as a video token or not. */
  private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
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
      String whole = exchange.getRequestURI().getPath().substring(1);
      String[] path = whole.split("/");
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
      } else if (path[0].equals("qiniu") && path.length == 2 && path[1].equals("token")) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, "true".equals(query(exchange).get("video")));
        json(exchange, Collections.singletonMap("uptoken", token));
      } else if (whole.startsWith("qiniu/put/")) {
        put(exchange, whole.substring("qiniu/put/".length()));
      } else if (whole.startsWith("files/") && files.containsKey(whole.substring("files/".length()))) {
        send(exchange, 200, "application/octet-stream", files.get(whole.substring("files/".length())));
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

  /** Stores an uploaded file under its key, for a token that this server gave out. */
  private void put(HttpExchange exchange, String key) throws IOException {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    Boolean video = authorization == null || !authorization.startsWith("UpToken ") ? null
        : tokens.get(authorization.substring("UpToken ".length()));
    if (video == null) {
      send(exchange, 401, "application/json", mapper.writeValueAsBytes(Collections.singletonMap("message", "Bad Token")));
      return;
    }
    byte[] bytes = exchange.getRequestBody().readAllBytes();
    files.put(key, bytes);
    Map<String, Object> uploaded = new LinkedHashMap<>();
    uploaded.put("key", key);
    try {
      uploaded.put("hash", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes))));
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
    if (video) {
      uploaded.put("persistentId", UUID.randomUUID().toString());
    }
    json(exchange, uploaded);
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
