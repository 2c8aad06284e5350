/*
 * Stand-in for the shop's web services and file server, for local runs and tests.
 * One JDK HTTP server on 127.0.0.1:10088 and 127.0.0.1:80 answering
 *   /service/service.php and /wsapi/wsapi.php  (legacy GET, and POST with every parameter in the query),
 *   /wsremle/wsremle.php                       (Retrofit GET: Novetats, Ofertes),
 *   and the image and PDF files the app's URL builders name.
 * Data: stubs/data/shop.json (or -Dstandin.data=<file>); names resolve here through stubs/hosts
 * (-Djdk.net.hosts.file). ShopServer.start() starts it once per JVM; main() runs it alone.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShopServer {

    public static final int PORT = 10088;
    /** Keys the app URL-encodes with URLEncoder, where "+" stands for a space. */
    private static final Set<String> FORM_ENCODED = new HashSet<>(Arrays.asList("nom", "adreca", "tel2", "tel3", "obslin", "email", "obser"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Object[]> FILES = new ConcurrentHashMap<>();

    private static Shop shop;
    private static boolean started, bound;

    private ShopServer() {}

    /**
     * Starts the server once per JVM (later calls do nothing, also from another class loader, e.g. a
     * Robolectric sandbox); returns when the ports are bound.
     */
    public static synchronized void start() {
        if (started || Boolean.getBoolean("standin.running")) return;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            shop = new Shop(dataFile());
        } catch (IOException e) {
            throw new IllegalStateException("standin: cannot read data: " + e, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        bind(PORT, pool);
        bind(80, pool);
        started = true;
        System.setProperty("standin.running", "true");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (!bound) {
            System.err.println("[standin] port " + PORT + " is taken; not serving");
            System.exit(1);
        }
        Thread.currentThread().join();
    }

    private static void bind(int port, ExecutorService pool) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            server.createContext("/", ShopServer::handle);
            server.setExecutor(pool);
            // The JDK's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread t = new Thread(server::start, "standin-start");
            t.setDaemon(true);
            t.start();
            t.join();
            bound |= port == PORT;
            System.err.println("[standin] listening on 127.0.0.1:" + port);
        } catch (BindException e) {
            System.err.println("[standin] 127.0.0.1:" + port + " not bound (" + e.getMessage() + "); another stand-in may hold it");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("standin: cannot bind 127.0.0.1:" + port, e);
        }
    }

    static Path dataFile() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path f = dir.resolve("stubs/data/shop.json");
            if (Files.isRegularFile(f)) return f;
        }
        try {
            Path here = Paths.get(ShopServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path dir = here; dir != null; dir = dir.getParent()) {
                Path f = dir.resolve("stubs/data/shop.json");
                if (Files.isRegularFile(f)) return f;
            }
        } catch (Exception ignored) {
            // fall through
        }
        return Paths.get("stubs/data/shop.json");
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
        String what = path;
        int status = 200;
        try {
            if (path.endsWith("/service/service.php") || path.endsWith("/wsapi/wsapi.php")) {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                String action = p.getOrDefault("action", "");
                what = path + " " + action;
                boolean here = (path.endsWith("service.php") ? Shop.ACTIONS_SERVICE : Shop.ACTIONS_WSAPI).contains(action);
                json(ex, 200, here ? shop.legacy(action, p) : Shop.err("400", "Función no existe: " + action));
            } else if (path.endsWith("/wsremle/wsremle.php")) {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                String action = p.getOrDefault("action", "");
                what = path + " " + action;
                JsonElement list = "Novetats".equals(action) || "Ofertes".equals(action) ? shop.list(action, p) : null;
                if (list != null) {
                    json(ex, 200, list);
                } else {
                    status = 404;
                    json(ex, 404, "Ofertes".equals(action) ? Shop.err("460", "No hay ofertas disponibles para este cliente")
                            : Shop.err("400", "Función no existe: " + action));
                }
            } else {
                String file = decode(path, false);
                Object[] f = FILES.get(file);
                if (f == null) {
                    f = shop.file(file);
                    if (f != null) FILES.put(file, f);
                }
                status = f == null ? 404 : 200;
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8), method);
                else send(ex, 200, (String) f[0], (byte[]) f[1], method);
            }
        } catch (RuntimeException e) {
            // HTTP 500 reads as TIMEOUT_ERROR in the app, so an internal fault is a 464 envelope.
            System.err.println("[standin] fault on " + what + ": " + e);
            json(ex, 200, Shop.err("464", "Error interno del servidor de pruebas: " + e.getMessage()));
        } finally {
            System.err.println("[standin] " + method + " " + ex.getRequestHeaders().getFirst("Host") + " " + what + " -> " + status);
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), ex.getRequestMethod());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String method) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(method)) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a raw query leniently: the app sends most legacy values unencoded. First value wins. */
    static Map<String, String> params(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), false);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.putIfAbsent(k, decode(v, FORM_ENCODED.contains(k)));
        }
        return p;
    }

    /** Decodes valid %XX escapes (and "+" when plus is set), keeps anything else as sent; UTF-8, else ISO-8859-1. */
    static String decode(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 3;
                continue;
            }
            if (c == '+' && plus) b.write(' ');
            else if (c < 256) b.write(c);
            else {
                byte[] u = new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
            i += Character.charCount(c);
        }
        byte[] bytes = b.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

}
