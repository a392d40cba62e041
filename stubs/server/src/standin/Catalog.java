// Stand-in for the learning portal's catalog, learning-path and classroom-session paths (/api/catalog/..., the
// session paths under /api/my_courses/...). It answers from the shared courses (courses.json) and keeps enrolments,
// chosen sessions, waitlists, pending requests and opt-outs in the users' "courses" (users.json) for the server's run.
package standin;

import static standin.PortalServer.enrolment;
import static standin.PortalServer.bool;
import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog implements PortalServer.Area {
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final PortalServer server;

    Catalog(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        Map<String, String> in = call.in();
        JsonObject user = call.user();
        switch (call.path()) {
            case "/api/catalog":
            case "/api/catalog/search":
                return ok(catalog(user, in));
            case "/api/catalog/view_details":
                return ok(catalogDetails(user, in.get("course_id")));
            case "/api/catalog/request_course":
                return ok(requestCourse(user, in));
            case "/api/catalog/request_learning_path":
                return ok(requestPath(user, in.get("course_id")));
            case "/api/catalog/session_month_list":
                return ok(monthList(in.get("course_id")));
            case "/api/catalog/get_session_details":
                return ok(sessionDetails(user, in.get("course_id"), in.get("session_id")));
            case "/api/my_courses/assign_course_session":
                return ok(assignSession(user, in.get("course_id"), in.get("session_id")));
            case "/api/my_courses/get_optout_from_session":
                return ok(optOut(user, in.get("course_id"), in.get("optout_session_id")));
            case "/api/my_courses/optout_assign_pending_request_sessions":
            case "/api/my_courses/get_optout_assign_waitlist_sessions":
                return ok(optOutAll(user, in.getOrDefault("items", "[]")));
            case "/api/my_courses/validate_module_availability":
                JsonObject e = enrolment(user, in.get("course_id"));
                return ok(obj("status", e != null && str(e, "session_id") != null));
            default:
                return null;
        }
    }

    // ---- the catalog ----

    private JsonObject catalog(JsonObject user, Map<String, String> in) {
        String text = in.getOrDefault("searchText", "").trim().toLowerCase(Locale.ROOT);
        String name = in.getOrDefault("course_name", "").trim().toLowerCase(Locale.ROOT);
        String category = in.getOrDefault("course_category_id", "");
        String type = in.getOrDefault("learning_type_catelog", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : courses()) {
            String words = (str(c, "name") + " " + str(c, "keywords") + " " + str(c, "description"))
                    .toLowerCase(Locale.ROOT);
            if (bool(c, "in_catalog") && enrolment(user, str(c, "id")) == null && words.contains(text)
                    && str(c, "name").toLowerCase(Locale.ROOT).contains(name)
                    && (category.isEmpty() || category.equals(str(c, "category_id")))
                    && (type.isEmpty() || type.equals(str(c, "type")))) {
                found.add(c);
            }
        }
        Comparator<JsonObject> byName = Comparator.comparing(c -> str(c, "name"));
        Comparator<JsonObject> byAdded = Comparator.comparing(c -> str(c, "added_date"));
        switch (in.getOrDefault("sortKey", "")) { // the app's codes: 1 A to Z, 2 Z to A, 3 latest, 4 earliest created
            case "1" -> found.sort(byName);
            case "2" -> found.sort(byName.reversed());
            case "4" -> found.sort(byAdded);
            default -> found.sort(byAdded.reversed());
        }
        int page = Math.max(1, Integer.parseInt(in.getOrDefault("page", "1")));
        JsonArray list = new JsonArray();
        found.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(c -> list.add(catalogCourse(user, c)));
        JsonObject params = obj("course_name", in.getOrDefault("course_name", ""),
                "course_category_id", category, "learning_type_catelog", type);
        return obj("status", true, "title", "Catalog", "catalog_courses", list, "catalog_courses_count", found.size(),
                "search_params", params, "all_categories", server.data("portal.json").getAsJsonObject().get("categories"),
                "is_filter", in.getOrDefault("is_filter", "0"), "ecommerce", "0");
    }

    /** A course as the catalog lists it (model CatalogCourse); "enrollment" "0" self-enrols, "1" asks. */
    private JsonObject catalogCourse(JsonObject user, JsonObject c) {
        boolean paid = "5".equals(str(c, "enrollment"));
        return obj("id", str(c, "id"), "type", str(c, "type"), "name", str(c, "name"),
                "description", str(c, "description"), "start_date", str(c, "start_date"),
                "end_date", str(c, "end_date"), "duration", str(c, "duration"),
                "enrollment", "1".equals(str(c, "enrollment")) ? "0" : "1",
                "course_thum", server.url() + "/files/course.png", "price", str(c, "price"),
                "sell_course", paid ? "1" : "0", "btn_status", buttonStatus(user, c), "rating", c.get("rating"),
                "want_to_rate_course", "0", "all_sessions_allowed", "0");
    }

    /** 0 closed, 1 self-assign or request, 2 pending approval, 3 buy now, 5 on a session's waitlist. */
    private int buttonStatus(JsonObject user, JsonObject c) {
        JsonObject e = enrolment(user, str(c, "id"));
        if (LocalDate.parse(str(c, "end_date")).isBefore(LocalDate.now())) {
            return 0;
        }
        if (e != null) {
            return bool(e, "pending") ? 2 : str(e, "waitlist_session_id") != null ? 5 : 1;
        }
        return "5".equals(str(c, "enrollment")) ? 3 : 1;
    }

    private JsonObject catalogDetails(JsonObject user, String id) {
        JsonObject c = course(id);
        if (c == null || !bool(c, "in_catalog")) {
            return fail("The course was not found.");
        }
        JsonObject e = enrolment(user, id);
        if (e != null && !bool(e, "pending") && !"3".equals(str(c, "type"))) { // the app goes on to my courses
            return obj("status", true, "course_id", id, "message", "You are enrolled in this course.");
        }
        JsonObject details = catalogCourse(user, c);
        details.addProperty("demo_material", "");
        details.addProperty("credit", str(c, "credit"));
        details.addProperty("rating", String.valueOf(c.get("rating")));
        JsonArray modules = new JsonArray();
        for (JsonElement m : c.getAsJsonArray("modules")) {
            JsonObject mod = m.getAsJsonObject();
            modules.add(obj("id", str(mod, "id"), "module_id", str(mod, "id"), "course_id", id, "folder_id", "0",
                    "name", str(mod, "name"), "mod_type", str(mod, "mod_type"), "type", str(mod, "mod_type"),
                    "file", mod.has("file") ? server.url() + "/files/" + str(mod, "file") : null,
                    "mandatory_optional", "1"));
        }
        return obj("status", true, "course_id", id, "title", str(c, "name"), "course_details", details,
                "module_details", modules, "all_folders", new JsonArray(), "folders", new JsonArray(),
                "folder_id", "0", "asset_title", "Learning objects",
                "number_of_sessions_in_course", sessions(c).size(), "learning_path_course_details", pathCourses(user, c),
                "share_deep_linking", server.url() + "/catalog/" + id, "want_to_share_course_with_team_members", "0");
    }

    /** A path's member courses (model mycourse.Course), with the user's status where enrolled. */
    private JsonArray pathCourses(JsonObject user, JsonObject path) {
        JsonArray list = new JsonArray();
        if (path.has("path_courses")) {
            for (JsonElement id : path.getAsJsonArray("path_courses")) {
                JsonObject c = course(id.getAsString());
                JsonObject e = enrolment(user, id.getAsString());
                list.add(obj("id", str(c, "id"), "lear_path_course_id", str(path, "id"), "type", str(c, "type"),
                        "name", str(c, "name"), "description", str(c, "description"),
                        "start_date", str(c, "start_date"), "end_date", str(c, "end_date"),
                        "duration", str(c, "duration"), "course_thum", server.url() + "/files/course.png",
                        "enrollment", "1".equals(str(c, "enrollment")) ? "0" : "1", "is_allowed", 1,
                        "btn_status", buttonStatus(user, c), "status", e == null ? 0 : Integer.parseInt(str(e, "status")),
                        "course_completion_percent", e == null ? "0" : String.valueOf(e.get("completion"))));
            }
        }
        return list;
    }

    // ---- enrolling ----

    private JsonObject requestCourse(JsonObject user, Map<String, String> in) {
        JsonObject c = course(in.get("course_id"));
        String code = in.getOrDefault("course_subscription_code", "");
        String sessionId = in.getOrDefault("session_id", "");
        if (c == null || !bool(c, "in_catalog") || "3".equals(str(c, "type"))) {
            return fail("The course was not found.");
        }
        if (enrolment(user, str(c, "id")) != null) {
            return fail("You have already enrolled in or requested this course.");
        }
        if ("5".equals(str(c, "enrollment"))) {
            return fail("This course can be bought on the portal only.");
        }
        if (!code.isEmpty() && !code.equals(str(c, "subscription_code"))) {
            return fail("The subscription code is not valid.");
        }
        if (code.isEmpty() && "6".equals(str(c, "enrollment"))) {
            return fail("This course needs a subscription code.");
        }
        JsonObject session = sessionId.isEmpty() ? null : session(c, sessionId);
        if (!sessionId.isEmpty() && session == null) {
            return fail("The session was not found.");
        }
        JsonObject e = enrol(user, str(c, "id"));
        if (code.isEmpty() && "3".equals(str(c, "enrollment"))) {
            e.addProperty("pending", true);
            return obj("status", true, "message", "Your request has been sent for approval.", "course_type", str(c, "type"));
        }
        String message = session == null ? "You have been enrolled in the course." : take(e, session);
        return obj("status", true, "message", message, "course_type", str(c, "type"));
    }

    private JsonObject requestPath(JsonObject user, String id) {
        JsonObject path = course(id);
        if (path == null || !"3".equals(str(path, "type")) || !bool(path, "in_catalog")) {
            return fail("The learning path was not found.");
        }
        if (enrolment(user, id) != null) {
            return fail("You are already enrolled in this learning path.");
        }
        enrol(user, id);
        for (JsonElement member : path.getAsJsonArray("path_courses")) {
            if (enrolment(user, member.getAsString()) == null) {
                enrol(user, member.getAsString());
            }
        }
        return obj("status", true, "message", "You have been enrolled in the learning path.", "course_type", "3");
    }

    private JsonObject enrol(JsonObject user, String courseId) {
        if (!user.has("courses")) {
            user.add("courses", new JsonArray());
        }
        int next = 9100;
        for (JsonObject u : server.users().values()) {
            for (JsonElement e : u.has("courses") ? u.getAsJsonArray("courses") : new JsonArray()) {
                next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "course_completion_id")) + 1);
            }
        }
        JsonObject e = obj("course_id", courseId, "status", "0", "completion", 0,
                "assign_date", LocalDate.now().toString(), "course_completion_id", String.valueOf(next));
        user.getAsJsonArray("courses").add(e);
        return e;
    }

    // ---- sessions ----

    private JsonObject monthList(String courseId) {
        JsonObject c = course(courseId);
        if (c == null) {
            return fail("The course was not found.");
        }
        Map<String, JsonArray> months = new java.util.LinkedHashMap<>();
        for (JsonObject s : sessions(c)) {
            LocalDateTime start = LocalDateTime.parse(str(s, "start"), TIME);
            String month = start.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH)
                    + " " + start.getYear();
            months.computeIfAbsent(month, m -> new JsonArray()).add(obj("ses_id", str(s, "id"),
                    "name", str(s, "name"), "description", str(s, "location"), "location", str(s, "location"),
                    "start_date", str(s, "start"), "end_date", str(s, "end"),
                    "session_date", str(s, "start").substring(0, 10), "session_start_time", str(s, "start").substring(11)));
        }
        JsonArray list = new JsonArray();
        months.forEach((m, s) -> list.add(obj("month_name", m, "count", String.valueOf(s.size()), "session_details", s)));
        return obj("status", true, "number_of_sessions_in_course", sessions(c).size(), "count", sessions(c).size(),
                "course_wise_array1", list);
    }

    private JsonObject sessionDetails(JsonObject user, String courseId, String sessionId) {
        JsonObject c = course(courseId);
        JsonObject s = c == null || sessionId == null ? null : session(c, sessionId);
        if (s == null) {
            return fail("The session was not found.");
        }
        JsonObject e = enrolment(user, courseId);
        boolean waiting = e != null && sessionId.equals(str(e, "waitlist_session_id"));
        JsonObject single = obj("seats_available", obj(sessionId, String.valueOf(s.get("seats"))),
                "course_details", obj("type", str(c, "type"), "all_sessions_allowed", "0",
                        "enrollment", "1".equals(str(c, "enrollment")) ? "0" : "1"),
                "session_details", List.of(sessionModel(s)), "session_dates", sessionDates(s),
                "added_waitlist", waiting ? "1" : "0", "check_request_pending", e != null && bool(e, "pending") ? "1" : "0");
        return obj("status", true, "single_session_details", single, "location_pic", new JsonArray());
    }

    /** The session's day (model SessionDatesScheduleModel). */
    static List<JsonObject> sessionDates(JsonObject s) {
        return List.of(obj("classroom_session_id", str(s, "id"), "date", str(s, "start").substring(0, 10),
                "time_from", str(s, "start").substring(11), "time_to", str(s, "end").substring(11),
                "break_time_from", "", "break_time_to", ""));
    }

    /** A session in the shape of model SessionDetailsModel. */
    static JsonObject sessionModel(JsonObject s) {
        String[] instructor = str(s, "instructor").split(" ", 2);
        return obj("session_id", str(s, "id"), "classroom_name", str(s, "name"), "description", str(s, "name"),
                "l_fname", instructor[0], "l_lname", instructor.length > 1 ? instructor[1] : "",
                "instructor_name", str(s, "instructor"), "address", s.has("address") ? str(s, "address") : "",
                "location_info", str(s, "location"), "latitude", str(s, "lat"), "longitude", str(s, "lng"),
                "timezone_name", "Europe/London", "directions", "", "suggested_accommodations", "",
                "session_start_from", str(s, "start"), "session_end_to", str(s, "end"),
                "tool_type", s.has("join_url") ? 1 : 0, "time_before_start_learner", 0);
    }

    private JsonObject assignSession(JsonObject user, String courseId, String sessionId) {
        JsonObject c = course(courseId);
        JsonObject e = enrolment(user, courseId);
        JsonObject s = c == null || sessionId == null ? null : session(c, sessionId);
        if (e == null || s == null) {
            return fail(e == null ? "You are not enrolled in this course." : "The session was not found.");
        }
        if (sessionId.equals(str(e, "session_id"))) {
            return fail("You are already in this session.");
        }
        if (s.get("seats").getAsInt() > 0) { // a full session only adds a waitlist place: the seat held stays
            release(c, e);
        }
        return obj("status", true, "message", take(e, s));
    }

    /** Gives the enrolment the session's seat, or puts it on the session's waitlist when it is full. */
    private static String take(JsonObject e, JsonObject session) {
        int seats = session.get("seats").getAsInt();
        if (seats <= 0) {
            e.addProperty("waitlist_session_id", str(session, "id"));
            return "The session is full; you have been put on its waitlist.";
        }
        session.addProperty("seats", seats - 1);
        e.addProperty("session_id", str(session, "id"));
        return "You have been assigned to the session.";
    }

    /** Frees the enrolment's seat (or waitlist place). */
    private void release(JsonObject c, JsonObject e) {
        JsonObject held = str(e, "session_id") == null ? null : session(c, str(e, "session_id"));
        if (held != null) {
            held.addProperty("seats", held.get("seats").getAsInt() + 1);
        }
        e.remove("session_id");
        e.remove("waitlist_session_id");
    }

    private JsonObject optOut(JsonObject user, String courseId, String sessionId) {
        JsonObject e = enrolment(user, courseId);
        if (e == null || sessionId == null
                || !sessionId.equals(str(e, "session_id")) && !sessionId.equals(str(e, "waitlist_session_id"))) {
            return fail("You are not in this session.");
        }
        release(course(courseId), e);
        return obj("status", true, "message", "You have opted out of the session.");
    }

    private JsonObject optOutAll(JsonObject user, String items) {
        JsonArray list = JsonParser.parseString(items).getAsJsonArray();
        for (JsonElement item : list) {
            JsonObject o = item.getAsJsonObject();
            JsonObject done = optOut(user, str(o, "course_id"), str(o, "classroom_session_id"));
            if (!done.get("status").getAsBoolean()) {
                return done;
            }
        }
        return list.isEmpty() ? fail("No session was chosen.") : obj("status", true, "message",
                "You have opted out of the sessions.");
    }

    // ---- data ----

    private List<JsonObject> courses() {
        List<JsonObject> list = new ArrayList<>();
        server.data("courses.json").getAsJsonArray().forEach(c -> list.add(c.getAsJsonObject()));
        return list;
    }

    private JsonObject course(String id) {
        return server.course(id);
    }

    private static List<JsonObject> sessions(JsonObject course) {
        List<JsonObject> list = new ArrayList<>();
        if (course.has("sessions")) {
            course.getAsJsonArray("sessions").forEach(s -> list.add(s.getAsJsonObject()));
        }
        return list;
    }

    private static JsonObject session(JsonObject course, String id) {
        return sessions(course).stream().filter(s -> str(s, "id").equals(id)).findFirst().orElse(null);
    }

}
