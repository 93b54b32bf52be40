// Stub: part of the stand-in for the app's REST server, which can't be had (see StubServer).
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stub of the app's REST server (AppConstants.API_URL), which can't be had: a small working
 * replacement on the JDK's HTTP server that keeps its state in memory. It speaks the contract the
 * app code implies: form-encoded (or multipart) requests, "Authorization: Bearer token", replies as
 * one line of ASCII JSON {"message":..,"data":..}, errors {"error":{"message":..}} with status 400,
 * or 401 for a missing or unknown token on a call that needs one.
 * This class is the core (routing, auth, parsing, JSON, test hooks); the calls live in Accounts
 * (auth, users, KYC, referral, coupons, activators) and Money (services, quotes, payments,
 * transactions, stats, wallets, notifications, fees document); Catalog reads the services of the
 * bundled database SQL, so ids and fees agree with the app's asset.
 * <p>
 * Tests: {@code StubServer s = StubServer.start(0); AppConstants.API_URL = s.baseUrl();}
 * {@code String token = s.seedUser("254712345678", "2", "1234", "5000");} then
 * {@code s.userJson(token)}, {@code s.lastOtp(userIdOrPhone)}, {@code s.stop()}.
 * Run alone: {@code java stubserver.StubServer [port]} (default 8080) prints the base URL.
 */
public class StubServer {

    static final Gson GSON = new Gson();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

    /** A call: returns the reply body (a map or object turned into JSON, or raw bytes). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Ends a call with an error reply. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: query and form fields, uploaded files, the parts matched by "*" in the route. */
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final List<String> args = new ArrayList<>();
        Accounts.User user;
        String token = "";
        String type = "application/json";

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key) {
            String v = get(key);
            if (v.isEmpty()) throw new Fail(400, "The " + key.replace('_', ' ') + " is required.");
            return v;
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        String arg(int i) {
            return args.get(i);
        }
    }

    private static final class Route {
        final String method;
        final String[] path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = path.split("/", -1);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    final Map<String, Accounts.User> tokens = new HashMap<>();
    private final Map<String, String> sent = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    final Catalog catalog;
    final Accounts accounts;
    final Money money;
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        catalog = new Catalog();
        accounts = new Accounts(this);
        money = new Money(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Creates a user with a wallet balance (e.g. "5000") and signs it in; returns its token. */
    public synchronized String seedUser(String phone, String role, String pin, String balance) {
        Accounts.User u = accounts.create(phone(phone), role, pin, "Test", "Agent", "Test Shop", "KE", "1990-1-1", "KE");
        u.balance = cents(balance);
        return accounts.signIn(u).token;
    }

    /** Takes a service of the catalog down (quotes then say so) or back up. */
    public synchronized void serviceUp(int id, boolean up) {
        catalog.services.get(id).up = up;
    }

    /** The signed-in user of a token as the JSON the app reads (id, role, token ...), or null. */
    public synchronized String userJson(String token) {
        return tokens.containsKey(token) ? json(tokens.get(token)) : null;
    }

    /** A back-office review: sets the status of the user's latest KYC record of a type ("identity_verification"...). */
    public synchronized void reviewKyc(String userId, String type, String status) {
        accounts.review(userId, type, status);
    }

    /** The user's coupons are spent on transactions: the coupon list no longer shows them. */
    public synchronized void useCoupons(String userId) {
        accounts.useCoupons(userId);
    }

    /** The last code sent (logged instead of an SMS: OTP, or new PIN) to a user id or phone. */
    public synchronized String lastOtp(String userIdOrPhone) {
        return sent.get(phone(userIdOrPhone));
    }

    String code(int digits, String... to) {
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        for (String key : to) sent.put(key, code);
        System.out.println("[stub server] code for " + String.join(" / ", to) + ": " + code);
        return code;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    void on(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        Req r = new Req();
        try {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form(query, r.fields);
            byte[] in = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(in, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
            } else if (in.length > 0) {
                form(new String(in, StandardCharsets.UTF_8), r.fields);
            }
            Route route = find(ex.getRequestMethod(), ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", ""), r.args);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            synchronized (this) {
                money.settle();
                r.user = tokens.get(r.token);
                if (route.auth && r.user == null) throw new Fail(401, "Unauthenticated.");
                body = route.handler.handle(r);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = error(String.valueOf(e));
        }
        byte[] out = body instanceof byte[] ? (byte[]) body : json(body).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? r.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Route find(String method, String path, List<String> args) throws UnsupportedEncodingException {
        String[] seg = path.split("/", -1);
        for (Route route : routes) {
            if (!route.method.equals(method) || route.path.length != seg.length) continue;
            args.clear();
            boolean match = true;
            for (int i = 0; i < seg.length && match; i++) {
                if (route.path[i].equals("*")) args.add(URLDecoder.decode(seg[i], "UTF-8"));
                else match = route.path[i].equals(seg[i]);
            }
            if (match) return route;
        }
        throw new Fail(404, "Not found: " + method + " /" + path);
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");

    private static void multipart(byte[] in, String boundary, Req r) {
        for (String part : new String(in, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int cut = part.indexOf("\r\n\r\n");
            if (cut < 0) continue;
            String head = part.substring(0, cut);
            byte[] value = part.substring(cut + 4, Math.max(cut + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) r.files.add(value);
            else r.fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- replies -----------------------------------------------------------------------------

    /** Compact JSON with every character above 0x7E as \\uXXXX. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        for (char c : GSON.toJson(o).toCharArray()) {
            if (c > 0x7E) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    /** An ordered map from key, value pairs; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object data) {
        return map("message", message, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return ok("Success", data);
    }

    private static Map<String, Object> error(String message) {
        return map("error", map("message", message));
    }

    /** One page (query page, limit) of rows, with count {page, total, total_pages, totalPages} added to count. */
    static Map<String, Object> page(Req r, List<?> rows, Map<String, Object> count) {
        int limit = Math.max(1, r.num("limit", 10)), page = Math.max(1, r.num("page", 1));
        int pages = (rows.size() + limit - 1) / limit;
        count.put("page", page);
        count.put("total", rows.size());
        count.put("total_pages", pages);
        count.put("totalPages", pages);
        Map<String, Object> m = ok(new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * limit), Math.min(rows.size(), page * limit))));
        m.put("count", count);
        return m;
    }

    // ---- values ------------------------------------------------------------------------------

    static String phone(String text) {
        return text.replaceAll("\\D", "");
    }

    /** Amount text ("100", "100.5", "100.0", "1.0E7") in cents. */
    static long cents(String text) {
        try {
            return new BigDecimal(text.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid amount, please enter a valid amount");
        }
    }

    static String money(long cents) {
        return String.format(Locale.US, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    static String stamp(LocalDateTime time) {
        return time.format(STAMP);
    }

    /** A date sent as yyyy-MM-dd or yyyy-M-d, or otherwise when blank or unreadable. */
    static LocalDate day(String text, LocalDate otherwise) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
