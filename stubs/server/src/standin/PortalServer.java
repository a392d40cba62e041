// Stand-in for the learning-portal web server the app talks to (the JSON endpoints under /api/ for portal check,
// sign-in, labels, password reset and update, splash page, profile and sign-out; the other jobs' paths are answered by
// the Area classes beside it, and /files/ serves stubs/server/data/files and what the app uploads). Runs on 127.0.0.1
// for tests and manual runs; the data files are its initial state and what the app posts is kept in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PortalServer {
    private static final String HOST = "127.0.0.1";
    private static final Gson GSON = new Gson();
    /** Label keys of the login screen (models Labels_ and changelabels.Labels_). */
    private static final List<String> LOGIN_KEYS = List.of("sign_in", "username_email_address",
            "user_name_email_address", "please_enter_valid_password", "password_word", "password_required",
            "invalid_login", "invalid_email_login", "user_name_required", "user_name_or_email_required",
            "sign_in_with", "user_disabled", "forgot_your_password", "welcome_to_MyLearningHub",
            "internet_connection_needed_login_offline", "ok", "sso_login_server_error");
    /** Label keys of the forgot-password screens (model ForgotPassLabelModel). */
    private static final List<String> FORGOT_KEYS = List.of("reset_password", "username_email_address",
            "user_name_email_address", "submit", "cancel", "answer", "security_question_answer", "password_word",
            "re_enter_password", "new_password_required", "enter_atleast_5chars", "new_password_retype",
            "match_password", "space_not_allowed", "please_enter_valid_password", "user_name_or_email_required",
            "user_name_required");

    private record Session(String user, String activityId) {}

    /** A reply: a status code, a content type and the body. */
    record Reply(int code, String type, byte[] body) {
        Reply(int code, String json) {
            this(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file part of a multipart request. */
    record Upload(String fileName, byte[] bytes) {}

    /** A call to an area: the path, the body's (and query's) fields, the uploaded files and the signed-in user. */
    record Call(String path, Map<String, String> in, Map<String, Upload> files, JsonObject user) {}

    /** One part of the portal (dashboard, courses, messages, ...): answers the paths it knows, and null for others. */
    interface Area {
        Reply answer(Call call);
    }

    private final HttpServer http;
    private final String url;
    private final JsonObject portal;
    private final JsonObject labels;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // lower-case user name -> user
    private final Map<String, Session> sessions = new HashMap<>();       // access token -> session
    private final Map<String, String> deviceTokens = new HashMap<>();    // device_id -> token of its last sign-in
    private final Map<String, String> resetCodes = new HashMap<>();      // verification code -> lower-case user name
    private final SecureRandom random = new SecureRandom();
    private final Path dataDir;
    private final Map<String, JsonElement> dataFiles = new HashMap<>(); // data file name -> its (shared) content
    private final Map<String, byte[]> files = new HashMap<>();          // uploaded file name under /files/ -> bytes
    private final List<Area> areas;
    private int nextActivityId = 5001;

    private PortalServer(Path data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        url = "http://" + HOST + ":" + http.getAddress().getPort();
        dataDir = data;
        portal = read(data.resolve("portal.json")).getAsJsonObject();
        labels = read(data.resolve("labels.json")).getAsJsonObject();
        for (JsonElement u : read(data.resolve("users.json")).getAsJsonArray()) {
            users.put(str(u.getAsJsonObject(), "username").toLowerCase(Locale.ROOT), u.getAsJsonObject());
        }
        // ManagerPages answers the team cases of paths that other areas answer for the user's own records: it comes
        // before the others.
        areas = List.of(new ManagerPages(this), new KnowledgeRepository(this), new Catalog(this), new Queries(this),
                new MyCourses(this), new LearningObjects(this),
                new Dashboard(this), new Passport(this), new Profile(this),
                new Announcements(this), new Messages(this), new Forum(this));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port with the data of system property standin.data. */
    public static PortalServer start() {
        try {
            return new PortalServer(Path.of(System.getProperty("standin.data", "stubs/server/data")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:41234. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] a) {
        System.out.println(start().url());
    }

    /** The content of a data file, read once: areas (and tests) that read the same file share (and change) one copy. */
    public synchronized JsonElement data(String name) {
        return dataFiles.computeIfAbsent(name, n -> {
            try {
                return read(dataDir.resolve(n));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The registered area of this class, for an area that answers from another's state. */
    <T extends Area> T area(Class<T> type) {
        return areas.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** The course of courses.json with this id, or null. */
    JsonObject course(String id) {
        for (JsonElement c : data("courses.json").getAsJsonArray()) {
            if (str(c.getAsJsonObject(), "id").equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's enrolments (the user's "courses"). */
    static List<JsonObject> enrolments(JsonObject user) {
        List<JsonObject> list = new java.util.ArrayList<>();
        if (user.has("courses")) {
            user.getAsJsonArray("courses").forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    /** The user's enrolment in this course, or null. */
    static JsonObject enrolment(JsonObject user, String courseId) {
        for (JsonObject e : enrolments(user)) {
            if (str(e, "course_id").equals(courseId)) {
                return e;
            }
        }
        return null;
    }

    /** The users, by lower-case user name; areas may change them. */
    Map<String, JsonObject> users() {
        return users;
    }

    /** Keeps an uploaded file; the URL it is served at. */
    synchronized String keepFile(String name, byte[] bytes) {
        String stored = (nextActivityId++) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, bytes);
        return url + "/files/" + stored;
    }

    private JsonElement read(Path file) throws IOException {
        // Gson's parser is lenient, so the data files may start with // comments.
        return JsonParser.parseString(Files.readString(file).replace("{url}", url));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> in = new HashMap<>();
            Map<String, Upload> uploads = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), in, uploads);
            } else {
                in.putAll(parseBody(new String(body, StandardCharsets.UTF_8)));
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                in.putAll(parseBody(query));
            }
            reply = path.startsWith("/files/") ? file(path.substring(7))
                    : route(path, in, uploads, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            reply = new Reply(500, fail(String.valueOf(e)).toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    /** A file of stubs/server/data/files, or null when there is none of that name. */
    Path dataFile(String name) {
        Path path = name == null ? null : dataDir.resolve("files").resolve(name).normalize();
        return path != null && path.startsWith(dataDir.resolve("files")) && Files.isRegularFile(path) ? path : null;
    }

    /** An uploaded file, one of stubs/server/data/files, or an entry of a package there (name.zip/entry). */
    private synchronized Reply file(String name) {
        try {
            byte[] bytes = files.get(name);
            Path path = dataFile(name);
            int zip = name.indexOf(".zip/");
            if (bytes == null && path != null) {
                bytes = Files.readAllBytes(path);
            } else if (bytes == null && zip > 0 && dataFile(name.substring(0, zip + 4)) != null) {
                try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(dataFile(name.substring(0, zip + 4)).toFile())) {
                    java.util.zip.ZipEntry entry = z.getEntry(name.substring(zip + 5));
                    bytes = entry == null ? null : z.getInputStream(entry).readAllBytes();
                }
            }
            if (bytes == null) {
                return new Reply(404, fail("not found").toString());
            }
            String type = Files.probeContentType(Path.of(name));
            return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Form and JSON bodies both arrive with a JSON Content-Type header from the app, so the body itself decides. */
    private static Map<String, String> parseBody(String text) {
        Map<String, String> in = new HashMap<>();
        text = text.trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    in.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (text.startsWith("[")) { // a JSON array body: the areas read it as "items"
            in.put("items", text);
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                in.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return in;
    }

    /** The parts of a multipart/form-data body: fields into in, file parts into uploads. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> in,
            Map<String, Upload> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so offsets are byte offsets
        String delimiter = "--" + boundary.replace("\"", "");
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0 || text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (fileName != null) {
                uploads.put(name, new Upload(fileName, content));
            } else if (name != null) {
                in.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private synchronized Reply route(String path, Map<String, String> in, Map<String, Upload> uploads, String auth) {
        Session session = session(auth, in.get("device_id"));
        JsonObject user = session == null ? null : users.get(session.user());
        switch (path) {
            case "/api/connect":
                return ok(connect());
            case "/api/oauth/access_token":
                return accessToken(in);
            case "/api/get_labels":
                return ok(labelList(in.get("lang")));
            case "/api/change_lang_labels":
                return ok(nested(labelObject(LOGIN_KEYS, in.get("lang"))));
            case "/api/forgot_password":
                JsonObject forgot = labelObject(FORGOT_KEYS, in.get("lang"));
                forgot.addProperty("note_update_pass", policyNote());
                return ok(nested(forgot));
            case "/api/validate_user":
                return ok(validateUser(in));
            case "/api/check_valid_question":
                return ok(checkQuestion(in));
            case "/api/set_password":
                return ok(setPassword(in));
            case "/api/send_device":
                return new Reply(200, GSON.toJson("ok"));
            case "/api/logout_app":
                sessions.values().removeIf(s -> s == session || s.activityId().equals(in.get("user_activity_id")));
                return ok(history("0", in.getOrDefault("user_activity_id", ""), "You have been logged out."));
            case "/api/login_history":
            case "/api/get_user_profile":
            case "/api/dashboard/update_password_security_question":
            case "/api/dashboard/save_password_security_question":
            case "/api/splash_page":
            case "/api/update_agree_login_details":
            case "/api/dont_show_update":
                return user == null ? new Reply(401, fail("unauthorized").toString())
                        : ok(signedIn(path, in, user, session));
            default:
                for (Area area : areas) {
                    Reply r = user == null ? null : area.answer(new Call(path, in, uploads, user));
                    if (r != null) {
                        return r;
                    }
                }
                return user == null && path.startsWith("/api/") ? new Reply(401, fail("unauthorized").toString())
                        : new Reply(404, fail("not found").toString());
        }
    }

    private JsonObject signedIn(String path, Map<String, String> in, JsonObject user, Session session) {
        switch (path) {
            case "/api/login_history":
                return history("1", session.activityId(), "Login recorded.");
            case "/api/get_user_profile":
                JsonObject profile = portal.getAsJsonObject("profile").deepCopy();
                if (user.has("profile")) {
                    user.getAsJsonObject("profile").entrySet().forEach(e -> profile.add(e.getKey(), e.getValue()));
                }
                profile.addProperty("status", true);
                profile.addProperty("user_id", str(user, "user_id"));
                profile.addProperty("user_name", str(user, "name"));
                profile.addProperty("user_type", str(user, "user_type"));
                return profile;
            case "/api/dashboard/update_password_security_question":
                return bool(user, "must_update_password")
                        ? obj("status", true, "show_change_password_model", "1", "note_update_pass", policyNote(),
                                "security_ques", questions(null, in.get("lang_id")))
                        : obj("status", false, "show_change_password_model", "0");
            case "/api/dashboard/save_password_security_question":
                return savePassword(user, in);
            case "/api/splash_page":
                String splash = str(user, "splash");
                return splash == null ? obj("status", false)
                        : obj("status", true,
                                "splash_page_details", portal.getAsJsonObject("splash_pages").get(splash));
            case "/api/update_agree_login_details":
                if ("terms".equals(str(user, "splash"))) {
                    user.remove("splash");
                }
                return obj("status", true, "message", "Thank you for accepting the terms and conditions.");
            default: // /api/dont_show_update
                if ("notice".equals(str(user, "splash"))) {
                    user.remove("splash");
                }
                return obj("status", true, "message", "This notice will not be shown again.");
        }
    }

    /** The token of the Authorization header; calls the app sends without one are matched by their device_id. */
    private Session session(String auth, String device) {
        if (auth == null) {
            String token = device == null ? null : deviceTokens.get(device);
            return token == null ? null : sessions.get(token);
        }
        return sessions.get(auth.substring(auth.indexOf(' ') + 1).trim());
    }

    private JsonObject connect() {
        JsonObject c = portal.getAsJsonObject("connect").deepCopy();
        c.add("labels", nested(labelObject(LOGIN_KEYS, str(c, "default_lang"))).get("labels"));
        return c;
    }

    private Reply accessToken(Map<String, String> in) {
        boolean client = false;
        for (JsonElement e : portal.getAsJsonObject("connect").getAsJsonArray("oauth_info")) {
            client |= str(e.getAsJsonObject(), "id").equals(in.get("client_id"))
                    && str(e.getAsJsonObject(), "secret").equals(in.get("client_secret"));
        }
        if (!client || !"password".equals(in.get("grant_type"))) {
            return new Reply(401, obj("error", "invalid_client",
                    "error_description", "Client authentication failed.").toString());
        }
        JsonObject user = find(in.get("username"));
        if (user == null || str(user, "password") == null || !str(user, "password").equals(in.get("password"))) {
            return new Reply(401, obj("error", "invalid_credentials",
                    "error_description", "The user credentials were incorrect.").toString());
        }
        if (bool(user, "deactivated")) {
            return ok(obj("status", "0", "error", "user_deactivated",
                    "error_description", "This user is deactivated."));
        }
        String token = randomCode(20);
        sessions.put(token, new Session(key(user), String.valueOf(nextActivityId++)));
        deviceTokens.put(in.getOrDefault("device_id", ""), token);
        return ok(obj("access_token", token, "token_type", "Bearer", "expires_in", 86400,
                "refresh_token", randomCode(20), "status", "1"));
    }

    private JsonObject validateUser(Map<String, String> in) {
        JsonObject user = find(in.get("username"));
        if (user == null) {
            return obj("status", false, "message", "No account was found for this user name.");
        }
        return obj("status", true, "message", "Please answer your security question.", "user_id", str(user, "user_id"),
                "security_ques", questions(str(user, "security_question_id"), in.get("lang_id")));
    }

    private JsonObject checkQuestion(Map<String, String> in) {
        JsonObject user = byId(in.get("user_id"));
        String answer = in.getOrDefault("l_answer", "").trim();
        if (user == null || !str(user, "security_question_id").equals(in.get("security_question_id"))
                || !str(user, "answer").equalsIgnoreCase(answer)) {
            return obj("status", false, "message", "The answer to the security question is not correct.");
        }
        String code = randomCode(6);
        resetCodes.put(code, key(user));
        return obj("status", true, "message", "Answer verified.", "user_id", str(user, "user_id"),
                "l_uname", str(user, "username"), "verification_code", code, "note_update_pass", policyNote());
    }

    private JsonObject setPassword(Map<String, String> in) {
        String code = in.getOrDefault("verification_code", "");
        String userId = in.getOrDefault("user_id", "");
        JsonObject user = null;
        if (resetCodes.containsKey(code)) {
            user = users.get(resetCodes.get(code));
        } else {
            for (JsonObject u : users.values()) {
                user = !code.isEmpty() && code.equals(str(u, "activation_code")) ? u : user;
            }
        }
        if (user == null || !userId.isEmpty() && !userId.equals(str(user, "user_id"))) {
            return obj("status", false, "message", "The verification code is not valid.");
        }
        String password = in.get("password");
        if (!policyMet(password)) {
            return obj("status", false, "message", policyNote());
        }
        user.addProperty("password", password);
        user.remove("activation_code");
        String name = key(user);
        resetCodes.values().removeIf(name::equals);
        return obj("status", true, "message", "Your password has been set. Please sign in.");
    }

    private JsonObject savePassword(JsonObject user, Map<String, String> in) {
        String password = in.getOrDefault("password", "");
        String questionId = in.getOrDefault("security_question_id", "");
        String error = null;
        if (!password.equals(in.get("confirm_password"))) {
            error = "The passwords do not match.";
        } else if (!policyMet(password)) {
            error = policyNote();
        } else if (questions(questionId, null).isEmpty()) {
            error = "Please choose a security question.";
        } else if (in.getOrDefault("answer", "").isBlank()) {
            error = "Please answer the security question.";
        }
        if (error != null) {
            return obj("status", false, "message", error, "errors", obj("password", List.of(error)));
        }
        user.addProperty("password", password);
        user.addProperty("security_question_id", questionId);
        user.addProperty("answer", in.get("answer").trim());
        user.remove("must_update_password");
        return obj("status", true, "message", "Your password and security question have been saved.");
    }

    private JsonObject history(String login, String activityId, String message) {
        return obj("login", login, "status", true, "already_login", "0", "message", message,
                "user_activity_id", activityId, "freeze_learner_portal", "0",
                "app_available_for_learners", true, "block_screen_recording_app", false);
    }

    /** The security questions (all, or the one with the given id) in the shape of model SecurityQue. */
    private JsonArray questions(String id, String lang) {
        JsonArray list = new JsonArray();
        for (JsonElement e : portal.getAsJsonArray("security_questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (id == null || id.equals(str(q, "id"))) {
                q.addProperty("translation", prefix(lang) + str(q, "security_question"));
                list.add(q);
            }
        }
        return list;
    }

    private JsonObject labelList(String lang) {
        JsonArray list = new JsonArray();
        for (String k : labels.keySet()) {
            list.add(obj("key_name", k, "translation", label(k, lang)));
        }
        return obj("status", true, "labels", list);
    }

    private JsonObject labelObject(List<String> keys, String lang) {
        JsonObject o = new JsonObject();
        keys.forEach(k -> o.addProperty(k, label(k, lang)));
        return o;
    }

    /** {labels: {original: {status: true, labels: {...}}}}: how connect, change-language and forgot-password nest. */
    private static JsonObject nested(JsonObject labelValues) {
        return obj("labels", obj("original", obj("status", true, "labels", labelValues)));
    }

    private String label(String key, String lang) {
        return labels.has(key) ? prefix(lang) + labels.get(key).getAsString() : null;
    }

    private String prefix(String lang) {
        JsonObject prefixes = portal.getAsJsonObject("label_prefix");
        return lang != null && prefixes.has(lang) ? prefixes.get(lang).getAsString() : "";
    }

    private String policyNote() {
        return str(portal.getAsJsonObject("password_policy"), "note");
    }

    private boolean policyMet(String password) {
        return password != null && password.matches(str(portal.getAsJsonObject("password_policy"), "pattern"));
    }

    /** A user by user name or email address, ignoring case. */
    private JsonObject find(String name) {
        String n = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        for (JsonObject u : users.values()) {
            if (n.equals(key(u)) || n.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject byId(String id) {
        for (JsonObject u : users.values()) {
            if (str(u, "user_id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private String randomCode(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String key(JsonObject user) {
        return str(user, "username").toLowerCase(Locale.ROOT);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonObject fail(String message) {
        return obj("status", false, "message", message);
    }

    static Reply ok(JsonElement o) {
        return new Reply(200, o.toString());
    }
}
