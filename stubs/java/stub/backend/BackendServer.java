/*
 * Stand-in for the airline's backend, which no machine here has: a small HTTPS server on
 * 127.0.0.1:443 that answers the app's enrolment, answer, message, review, language, voucher and
 * flight requests from what it is sent and from the bookings and flights of
 * stubs/backend-data.json. It keeps every request it got for the run or test that started it.
 * The JVM's -Djdk.net.hosts.file points the app's hosts here, -Djavax.net.ssl.trustStore trusts
 * its certificate and -Dstub.backend.keystore names its key store (both made at build time).
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final String RESOURCES = "/api/rest/resources";
    private static final Pattern FLIGHT_PATH = Pattern.compile("/(airianeApi|flightApi)/rest/resources/flights/(\\d+)");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static BackendServer instance;

    /** One request as the server got it; header names as the JDK's server writes them (Token, Mac, Lang). */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final JsonObject data;
    /** Enrolled tokens, each with the language it last gave. */
    private final Map<String, String> enrolled = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    /** Starts the server once; later calls hand back the running one. */
    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            instance = new BackendServer();
        }
        return instance;
    }

    private BackendServer() throws Exception {
        try (FileReader reader = new FileReader(System.getProperty("stub.backend.data", "stubs/backend-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Robolectric registers Conscrypt first; a server on another provider then fails every handshake. */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.backend.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public List<Received> received() {
        return received;
    }

    /** The booking with this PNR, or null. */
    public JsonObject booking(String pnr) {
        for (JsonElement booking : data.getAsJsonArray("bookings")) {
            if (booking.getAsJsonObject().get("pnr").getAsString().equals(pnr)) {
                return booking.getAsJsonObject();
            }
        }
        return null;
    }

    /** The flight the server answers for this techId, or null; changes to it show in the next answer. */
    public JsonObject flight(long techId) {
        return data.getAsJsonObject("flights").getAsJsonObject(String.valueOf(techId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        received.add(new Received(exchange.getRequestMethod(), path, headers, body));

        String reply = null;
        Matcher flightPath = FLIGHT_PATH.matcher(path);
        if ("GET".equals(exchange.getRequestMethod()) && flightPath.matches()) {
            JsonObject flight = flight(Long.parseLong(flightPath.group(2)));
            reply = flight == null ? null : flight.toString();
        } else if ("POST".equals(exchange.getRequestMethod())) {
            reply = String.valueOf(answer(path, headers, body));
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean answer(String path, Map<String, String> headers, String body) {
        String token = headers.get("Token");
        boolean isEnrolled = token != null && enrolled.containsKey(token);
        JsonObject json = parse(body);
        if (path.equals(RESOURCES + "/enrollments")) {
            JsonObject booking = booking(text(json, "passengerPNR"));
            if (token == null || booking == null || !booking.get("lastName").getAsString().equals(text(json, "passengerLastName"))) {
                return false;
            }
            enrolled.put(token, String.valueOf(headers.get("Lang")));
            return true;
        }
        if (path.startsWith(RESOURCES + "/enrollments/")) {
            String lang = path.substring((RESOURCES + "/enrollments/").length());
            if (!isEnrolled || lang.isEmpty()) {
                return false;
            }
            enrolled.put(token, lang);
            return true;
        }
        switch (path) {
            case RESOURCES + "/messages/answer":
                return isEnrolled && !text(json, "reponse").isEmpty();
            case RESOURCES + "/messages":
                return isEnrolled && !text(json, "message").isEmpty();
            case RESOURCES + "/reviews":
                return isEnrolled && json.has("score") && json.get("score").getAsInt() >= 0 && json.get("score").getAsInt() <= 10;
            case RESOURCES + "/vouchers/device":
                boolean needHotel = json.has("needHotel") && json.get("needHotel").getAsBoolean();
                return enrolled.containsKey(text(json, "androidId")) && (!needHotel || !text(json, "hotelOption").isEmpty());
            default:
                return false;
        }
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
