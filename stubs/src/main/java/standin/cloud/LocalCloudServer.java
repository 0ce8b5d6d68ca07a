package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the game's cloud backend (its Mobile Services site and its blob storage), which
 * is not rebuilt. A plain HTTP service on this machine's loopback address that keeps everything
 * in memory. Routes:
 * <ul>
 * <li>POST /login/google - signs in the one fixed local identity, a new token each time</li>
 * <li>GET /api/user - the signed-in user</li>
 * <li>POST /api/change-public-name - body: the name as a JSON string; answers "ok" or
 * "notavailable" (taken)</li>
 * <li>POST /api/get-new-data-sets[-with-beta] - body: the names known locally; answers the
 * published data sets not among them (beta ones only with -with-beta)</li>
 * <li>POST /api/get-new-data-sets-count - the same count, without beta ones; no sign-in needed</li>
 * <li>POST /tables/GameDataSet - records a data set; answers it with id, a 6-character short hash,
 * the author's public name and an empty upload query (plain upload links)</li>
 * <li>PUT /game-data-sets/{hash} - a block-blob upload of the data set archive</li>
 * <li>GET /game-data-sets/{hash}[?...] - downloads that archive</li>
 * </ul>
 * The api, user and table routes other than the count need the token in X-ZUMO-AUTH.
 * Start it for a try with {@link #main}: the port as the argument.
 */
public final class LocalCloudServer {
    public static final String LOCAL_USER_ID = "google:local-player";
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> userIdByToken = new HashMap<String, String>();
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final Set<String> takenNames = new HashSet<String>();
    private final List<JsonObject> dataSets = new ArrayList<JsonObject>();
    private final Map<String, byte[]> blobs = new HashMap<String, byte[]>();

    /** port 0 takes a free port */
    public LocalCloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "local-cloud-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LocalCloudServer.this.handle(exchange);
            }
        });
    }

    /** starts serving; returns the address to give the app */
    public String start() {
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** for tests and tries: publishes a data set made elsewhere; returns its short hash */
    public synchronized String addDataSet(JsonObject record, byte[] archive) {
        String hash = newRecord(record).get("shortHash").getAsString();
        blobs.put(hash, archive);
        return hash;
    }

    /** for tests and tries: a public name another user already holds */
    public synchronized void reservePublicName(String name) {
        takenNames.add(name);
    }

    /** for tests: every data set recorded so far */
    public synchronized List<JsonObject> getDataSets() {
        return new ArrayList<JsonObject>(dataSets);
    }

    /** for tests: the uploaded archive of a data set, or null */
    public synchronized byte[] getBlob(String shortHash) {
        return blobs.get(shortHash);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("/game-data-sets/")) {
                // sent outside the lock: a client may leave this answer unread for a while
                byte[] blob;
                synchronized (this) {
                    blob = blobs.get(path.substring("/game-data-sets/".length()));
                }
                send(exchange, 200, "application/octet-stream", blob);
                return;
            }
            synchronized (this) {
                if (method.equals("PUT") && path.startsWith("/game-data-sets/")) {
                    blobs.put(path.substring("/game-data-sets/".length()), body);
                    send(exchange, 201, "text/plain", new byte[0]);
                } else if (method.equals("POST") && path.equals("/login/google")) {
                    login(exchange);
                } else if (method.equals("POST") && path.equals("/api/get-new-data-sets-count")) {
                    sendJson(exchange, 200, new JsonPrimitive(newDataSets(body, false).size()));
                } else {
                    String userId = userIdByToken.get(exchange.getRequestHeaders().getFirst("X-ZUMO-AUTH"));
                    if (userId == null) {
                        send(exchange, 401, "application/json", bytes("{\"error\":\"Unauthorized\"}"));
                    } else if (method.equals("GET") && path.equals("/api/user")) {
                        sendJson(exchange, 200, users.get(userId));
                    } else if (method.equals("POST") && path.equals("/api/change-public-name")) {
                        sendJson(exchange, 200, new JsonPrimitive(changePublicName(userId, body)));
                    } else if (method.equals("POST") && path.equals("/api/get-new-data-sets")) {
                        sendJson(exchange, 200, newDataSets(body, false));
                    } else if (method.equals("POST") && path.equals("/api/get-new-data-sets-with-beta")) {
                        sendJson(exchange, 200, newDataSets(body, true));
                    } else if (method.equals("POST") && path.equals("/tables/GameDataSet")) {
                        JsonObject record = newRecord(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                        record.add("publicAuthorName", users.get(userId).get("publicName"));
                        sendJson(exchange, 201, record);
                    } else {
                        send(exchange, 404, "text/plain", bytes("Not found"));
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!users.containsKey(LOCAL_USER_ID)) {
            JsonObject user = new JsonObject();
            user.addProperty("email", "local.player@localhost");
            user.addProperty("name", "Local Player");
            user.addProperty("idFromProvider", "local-player");
            users.put(LOCAL_USER_ID, user);
        }
        String token = UUID.randomUUID().toString();
        userIdByToken.put(token, LOCAL_USER_ID);
        JsonObject answer = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("userId", LOCAL_USER_ID);
        answer.add("user", user);
        answer.addProperty("authenticationToken", token);
        sendJson(exchange, 200, answer);
    }

    private String changePublicName(String userId, byte[] body) {
        String name = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsString();
        if (takenNames.contains(name)) {
            return "notavailable";
        }
        users.get(userId).addProperty("publicName", name);
        return "ok";
    }

    private JsonArray newDataSets(byte[] body, boolean withBeta) {
        Set<String> known = new HashSet<String>();
        for (JsonElement name : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
            known.add(name.getAsString());
        }
        JsonArray answer = new JsonArray();
        for (JsonObject record : dataSets) {
            String hash = record.get("shortHash").getAsString();
            boolean beta = record.has("isBeta") && record.get("isBeta").getAsBoolean();
            if (blobs.containsKey(hash) && !known.contains(hash) && (withBeta || !beta)) {
                answer.add(record);
            }
        }
        return answer;
    }

    private JsonObject newRecord(JsonObject given) {
        JsonObject record = given.deepCopy();
        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            hash.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        record.addProperty("id", UUID.randomUUID().toString());
        record.addProperty("shortHash", hash.toString());
        record.addProperty("sasQueryString", "");
        dataSets.add(record);
        return record;
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", bytes(gson.toJson(json)));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** runs the stand-in until the process ends; argument: the port (default 8080) */
    public static void main(String[] args) throws IOException {
        LocalCloudServer cloud = new LocalCloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud stand-in serving at " + cloud.start());
    }
}
