/*
 * Stands in for the app's API server (UrlAPI.domin), which can't be had.
 * A small REST server on the JDK's com.sun.net.httpserver that keeps users, subjects, lectures,
 * homework, exams, absences and emails in memory and serves the routes the app calls, under
 * /MyLectures/public/index.php: login, register, password reset, the Facebook/Twitter sign-in
 * (a plain stand-in), the subjects JSON, post/put of subjects, lectures, homework, exams and
 * absences, deletes, and the emails list. Every answer is HTTP 200 (the sign-in redirect is 302);
 * failures are told in the body as {"error": [...]}, unless a test sets refuseWith. No mail is
 * sent: it is printed to stdout.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    // One stored record: its kind ("users", "subjects", "lectures", ...), its owner's user id and
    // its fields in the order they are served.
    static class Row {
        final String id, kind, user;
        final Map<String, String> f = new LinkedHashMap<>();

        Row(String id, String kind, String user) {
            this.id = id;
            this.kind = kind;
            this.user = user;
        }

        Map<String, Object> json() {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", id);
            o.putAll(f);
            return o;
        }
    }

    static final Map<String, List<String>> FIELDS = Map.of(
            "subjects", List.of("name_subject", "name_lecturer", "units", "symbol"),
            "lectures", List.of("begin", "end", "build", "class", "section", "week_day", "subject_id"),
            "homeworks", List.of("description", "date", "subject_id"),
            "exams", List.of("description", "date", "subject_id"),
            "absences", List.of("count", "subject_id"));

    static final String PREFIX = "/MyLectures/public/index.php";

    /** When not 0 (set by a test), every answer is this HTTP status with no body, as when the API refuses. */
    public volatile int refuseWith;
    private final HttpServer server;
    private final Map<String, Row> rows = new LinkedHashMap<>();
    private int next = 0;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized String addUser(String name, String email, String password, boolean confirmed) {
        Row u = add("users", "");
        u.f.put("name", name);
        u.f.put("email", email);
        u.f.put("password", password);
        u.f.put("confirmed", "" + confirmed);
        return u.id;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + api.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        if (refuseWith != 0) {
            ex.sendResponseHeaders(refuseWith, -1);
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/public/index.php");
        String[] s = (at < 0 ? "" : path.substring(at + 17)).replaceAll("^/+|/+$", "").split("/");
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].length() > 0)
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean social = s.length >= 3 && s[0].equals("api") && s[1].equals("auth")
                && (s[2].equals("facebook") || s[2].equals("twitter")) && ex.getRequestMethod().equals("GET");
        if (social && s.length == 3) {
            // A plain stand-in for the provider's sign-in: it goes straight to the callback page.
            ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + port() + PREFIX
                    + "/api/auth/" + s[2] + "/callback?code=" + System.nanoTime());
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        String body;
        if (social && s.length == 4 && s[3].equals("callback")) {
            body = socialLogin(s[2]);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            body = route(ex.getRequestMethod(), s, p);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized String route(String m, String[] s, Map<String, String> p) {
        String path = String.join("/", s);
        if (m.equals("POST") && path.equals("api/auth/user/login")) return login(p);
        if (m.equals("POST") && path.equals("api/auth/register")) return register(p);
        if (m.equals("POST") && path.equals("api/password/email")) return resetPassword(p);
        if (s.length == 7 && s[0].equals("api") && s[1].equals("android")) {
            if (m.equals("GET") && path.startsWith("api/android/subjects/get/")) return subjects(s[4]);
            if (FIELDS.containsKey(s[2]) && (m.equals("POST") && s[3].equals("post") || m.equals("PUT") && s[3].equals("put")))
                return save(s[2], s[3].equals("put"), s[4], s[5], p);
        }
        if (m.equals("DELETE") && s.length == 3 && s[0].equals("api") && FIELDS.containsKey(s[1]) && !s[1].equals("absences")) {
            if (find(s[1], s[2], null) == null) return message("error", "not found");
            rows.remove(s[2]);
            if (s[1].equals("subjects")) rows.values().removeIf(r -> s[2].equals(r.f.get("subject_id")));
            return message("success", "deleted successfully");
        }
        if (m.equals("POST") && path.equals("api/emails")) {
            List<String> missing = missing(p, "name", "email");
            if (!missing.isEmpty()) return message("error", missing.toArray(new String[0]));
            Row e = add("emails", p.getOrDefault("user_id", ""));
            e.f.put("name", p.get("name"));
            e.f.put("email", p.get("email"));
            return message("success", "saved successfully");
        }
        if (m.equals("GET") && s.length == 3 && s[0].equals("api") && s[1].equals("emails")) {
            List<Object> list = new ArrayList<>();
            for (Row r : rows.values()) if (r.kind.equals("emails") && r.user.equals(s[2])) list.add(r.json());
            return new JSONArray(list).toString();
        }
        return message("error", "not found");
    }

    private String login(Map<String, String> p) {
        List<String> missing = missing(p, "email", "password");
        if (!missing.isEmpty()) return message("error", missing.toArray(new String[0]));
        Row u = user(p.get("email"));
        if (u == null) return message("error", "email not found");
        if (!p.get("password").equals(u.f.get("password"))) return message("error", "wrong password");
        return loginAnswer(u);
    }

    private String loginAnswer(Row u) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", u.f.get("name"));
        o.put("id", u.id);
        o.put("confirmed", u.f.get("confirmed"));
        o.put("is_login", "true");
        return new JSONObject(o).toString();
    }

    private synchronized String socialLogin(String service) {
        Row u = user(service + "@127.0.0.1");
        if (u == null) u = rows.get(addUser(service.substring(0, 1).toUpperCase() + service.substring(1) + " user",
                service + "@127.0.0.1", null, true));
        return loginAnswer(u);
    }

    private String register(Map<String, String> p) {
        List<String> missing = missing(p, "name", "email", "password");
        if (!missing.isEmpty()) return message("error", missing.toArray(new String[0]));
        if (user(p.get("email")) != null) return message("error", "email already taken");
        addUser(p.get("name"), p.get("email"), p.get("password"), false);
        System.out.println("[mail] to: " + p.get("email") + "\n[mail] subject: " + p.get("subject_email")
                + "\n[mail] Hello " + p.get("name") + ", please activate your account " + p.get("email") + ".");
        return message("success", "successfully registered");
    }

    private String resetPassword(Map<String, String> p) {
        if (p.getOrDefault("email", "").isEmpty()) return message("error", "email is required");
        if (user(p.get("email")) == null) return message("error", "email not found");
        System.out.println("[mail] to: " + p.get("email") + "\n[mail] subject: Reset password"
                + "\n[mail] Follow the reset link to choose a new password.");
        return message("success", "reset link sent");
    }

    private String subjects(String user) {
        List<Object> list = new ArrayList<>();
        for (Row sub : rows.values()) {
            if (!sub.kind.equals("subjects") || !sub.user.equals(user)) continue;
            Map<String, Object> o = sub.json();
            for (String kind : List.of("lectures", "homeworks", "exams", "absences")) {
                List<Object> items = new ArrayList<>();
                for (Row r : rows.values()) if (r.kind.equals(kind) && sub.id.equals(r.f.get("subject_id"))) items.add(r.json());
                o.put(kind, items);
            }
            list.add(o);
        }
        return new JSONArray(list).toString();
    }

    // Post creates a row of that kind for the user; put updates row {id}. Rows other than
    // subjects must name a subject of the user.
    private String save(String kind, boolean put, String user, String id, Map<String, String> p) {
        Row r = put ? find(kind, id, user) : new Row(null, kind, user);
        if (r == null || find("users", user, null) == null) return message("error", "not found");
        if (!kind.equals("subjects") && find("subjects", p.getOrDefault("subject_id", r.f.get("subject_id")), user) == null)
            return message("error", "not found");
        if (!put) r = add(kind, user);
        for (String k : FIELDS.get(kind)) r.f.put(k, p.getOrDefault(k, r.f.getOrDefault(k, "")));
        return message("success", "saved successfully");
    }

    private Row add(String kind, String user) {
        Row r = new Row("" + ++next, kind, user);
        rows.put(r.id, r);
        return r;
    }

    private Row find(String kind, String id, String user) {
        Row r = id == null ? null : rows.get(id);
        return r != null && r.kind.equals(kind) && (user == null || r.user.equals(user)) ? r : null;
    }

    private Row user(String email) {
        for (Row r : rows.values()) if (r.kind.equals("users") && r.f.get("email").equals(email)) return r;
        return null;
    }

    private static List<String> missing(Map<String, String> p, String... names) {
        List<String> missing = new ArrayList<>();
        for (String n : names) if (p.getOrDefault(n, "").isEmpty()) missing.add(n + " is required");
        return missing;
    }

    private static String message(String key, String... words) {
        return new JSONObject(Map.of(key, Arrays.asList(words))).toString();
    }
}
