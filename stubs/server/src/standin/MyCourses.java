// Stand-in for the learning portal's "my courses" part: the signed-in user's enrolled courses (list, status, search,
// sort, filter, paging), re-enrolment, course details (modules, folders, rules, sessions, the forum's comments),
// recommendations, notes, ratings and un-enrolment. It answers from the shared courses (courses.json) and the user's
// enrolments (users.json "courses"); notes ("note"), ratings ("rating"), module states ("module_status") and
// re-enrolments are kept in the enrolment objects, and un-enrolment removes the enrolment, all for the server's run.
package standin;

import static standin.PortalServer.enrolment;
import static standin.PortalServer.enrolments;
import static standin.PortalServer.bool;
import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class MyCourses implements PortalServer.Area {
    /** Courses on a page of /api/my_courses and of its search. */
    static final int PAGE_SIZE = 5;
    /** The filter screen's fields that and_or1 combines. */
    private static final List<String> FILTERS = List.of("my_course_name", "course_category", "learning_type",
            "course_begin_from", "course_begin_to", "end_date_from", "end_date_to", "course_completion_from",
            "course_completion_to", "course_avg_rating");

    private final PortalServer server;

    MyCourses(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        Map<String, String> in = call.in();
        JsonObject user = call.user();
        switch (call.path()) {
            case "/api/my_courses":
            case "/api/my_courses/search":
                return ok(list(user, in));
            case "/api/my_courses/reenroll":
                return ok(reenroll(user, in));
            case "/api/my_courses/view_details":
                return ok(details(user, in));
            case "/api/recommended_courses":
                return ok(recommendations(user, in));
            case "/api/my_courses/note":
            case "/api/my_courses/update_note":
                return ok(note(user, in, call.path().endsWith("update_note")));
            case "/api/my_courses/give_course_rating":
                return ok(rate(user, in));
            case "/api/my_courses/unenroll":
                return ok(unenroll(user, in));
            default:
                return null;
        }
    }

    private JsonObject list(JsonObject user, Map<String, String> in) {
        List<JsonObject> found = new ArrayList<>();
        Predicate<JsonObject> filter = filter(in);
        for (JsonObject e : enrolments(user)) {
            JsonObject course = course(str(e, "course_id"));
            JsonObject row = course == null ? null : item(course, e);
            if (row != null && filter.test(row)) {
                found.add(row);
            }
        }
        found.sort(order(in.getOrDefault("sortKey", "")));
        int page = Math.max(1, number(in.get("page"), 1));
        JsonArray courses = new JsonArray();
        found.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(courses::add);
        JsonObject params = new JsonObject();
        for (String k : List.of("my_course_name", "course_begin_from", "course_begin_to", "course_completion_from",
                "course_completion_to", "end_date_from", "end_date_to", "course_status", "learning_type",
                "course_category", "and_or1", "sub_category_1", "sub_category_2", "course_avg_rating")) {
            params.addProperty(k, in.getOrDefault(k, ""));
        }
        return obj("status", true, "courses", courses, "courses_count", found.size(),
                "is_filter", in.getOrDefault("is_filter", "0"), "search_params", params,
                "all_categories", categories());
    }

    /** The status tab, the typed search and the filter screen's fields (joined by and_or1) as one test of a row. */
    private Predicate<JsonObject> filter(Map<String, String> in) {
        String status = in.getOrDefault("course_status", "");
        String text = in.getOrDefault("searchText", "").trim().toLowerCase(Locale.ROOT);
        List<Predicate<JsonObject>> criteria = new ArrayList<>();
        for (String k : FILTERS) {
            String v = in.getOrDefault(k, "").trim();
            if (!v.isEmpty() && !(k.equals("course_category") && v.equals("0"))) {
                criteria.add(criterion(k, v));
            }
        }
        boolean any = "or".equalsIgnoreCase(in.getOrDefault("and_or1", ""));
        return c -> (status.isEmpty() || status(status).equals(str(c, "status")))
                && (text.isEmpty() || (str(c, "name") + " " + str(c, "course_code") + " " + str(c, "keywords"))
                        .toLowerCase(Locale.ROOT).contains(text))
                && (criteria.isEmpty() || (any ? criteria.stream().anyMatch(p -> p.test(c))
                        : criteria.stream().allMatch(p -> p.test(c))));
    }

    /** The app's status tabs send "2" for completed; an enrolment's completed state is "3". */
    private static String status(String tab) {
        return tab.equals("2") ? "3" : tab;
    }

    private Predicate<JsonObject> criterion(String key, String value) {
        switch (key) {
            case "my_course_name":
                return c -> str(c, "name").toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            case "course_category":
                return c -> value.equals(str(c, "category_id"));
            case "learning_type":
                return c -> value.equals(str(c, "type"));
            case "course_avg_rating":
                return c -> number(str(c, "course_rating"), 0) >= number(value, 0);
            default: // a date range: start_date, end_date or completion_date from or to the given day
                String field = key.startsWith("course_begin") ? "start_date"
                        : key.startsWith("end_date") ? "end_date" : "completion_date";
                LocalDate day = date(value);
                boolean from = key.endsWith("_from");
                return c -> {
                    LocalDate d = date(str(c, field));
                    return d != null && day != null && (from ? !d.isBefore(day) : !d.isAfter(day));
                };
        }
    }

    /** A day as the app sends it: yyyy-MM-dd, or the portal's date format (dd-mm-yyyy). */
    private static LocalDate date(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        try {
            return s.matches("\\d{4}-.*") ? LocalDate.parse(s.substring(0, 10))
                    : LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** sortKey: "1" name A to Z, "2" Z to A, "3" latest enrolled first, "4" earliest; none: latest first. */
    private static Comparator<JsonObject> order(String sortKey) {
        Comparator<JsonObject> byName = Comparator.comparing(c -> str(c, "name").toLowerCase(Locale.ROOT));
        Comparator<JsonObject> byEnrolled = Comparator.comparing(c -> str(c, "assign_date"));
        switch (sortKey) {
            case "1":
                return byName;
            case "2":
                return byName.reversed();
            case "4":
                return byEnrolled;
            default:
                return byEnrolled.reversed();
        }
    }

    /** A course of the user's list in the shape of model mycourse.Course. */
    private JsonObject item(JsonObject course, JsonObject e) {
        String status = str(e, "status");
        String enrollment = str(course, "enrollment");
        boolean completed = "3".equals(status);
        return obj("id", str(course, "id"), "type", str(course, "type"), "name", str(course, "name"),
                "description", str(course, "description"), "course_code", str(course, "course_code"),
                "keywords", str(course, "keywords"), "category_id", str(course, "category_id"),
                "start_date", str(course, "start_date"), "end_date", str(course, "end_date"),
                "course_start_date", str(course, "start_date"), "course_end_date", str(course, "end_date"),
                "duration", str(course, "duration"), "course_duration", str(course, "duration"),
                "assign_date", str(e, "assign_date"), "completion_date", str(e, "completion_date"),
                "status", status, "course_completion_percent", String.valueOf(number(str(e, "completion"), 0)),
                "completed_course_percentage", String.valueOf(number(str(e, "completion"), 0)),
                "course_completion_id", str(e, "course_completion_id"), "classroom_session_id", str(e, "session_id"),
                "enrollment", enrollment, "price", str(course, "price"),
                "sell_course", "5".equals(enrollment) ? "1" : "0", "reenroll", completed ? "1" : "0",
                "btn_status", "3".equals(enrollment) || "6".equals(enrollment) ? 3 : 1, "is_allowed", 1,
                "is_downloaded", "0", "want_to_rate_course", "1", "rating", number(str(e, "rating"), 0),
                "course_rating", number(str(course, "rating"), 0), "created_by", "1");
    }

    private JsonObject reenroll(JsonObject user, Map<String, String> in) {
        JsonObject e = enrolment(user, in.get("course_id"));
        JsonObject course = e == null ? null : course(str(e, "course_id"));
        if (course == null) {
            return fail("This course is not one of your courses.");
        }
        if (!"3".equals(str(e, "status"))) {
            return fail("Only a completed course can be re-enrolled.");
        }
        String code = str(course, "subscription_code");
        if (code != null && !code.equalsIgnoreCase(in.getOrDefault("course_subscription_code", "").trim())) {
            return fail("The subscription code is not valid.");
        }
        String session = in.getOrDefault("session_id", "");
        if (!session.isEmpty()) {
            if (session(course, session) == null) {
                return fail("The session is not one of this course's sessions.");
            }
            e.addProperty("session_id", session);
        }
        e.addProperty("status", "0");
        e.addProperty("completion", 0);
        e.addProperty("assign_date", LocalDate.now().toString());
        e.addProperty("course_completion_id", String.valueOf(nextCompletionId()));
        e.addProperty("reenrolled", number(str(e, "reenrolled"), 0) + 1);
        e.remove("completion_date");
        e.remove("module_status");
        return obj("status", true, "message", "You have been re-enrolled in " + str(course, "name") + ".");
    }

    private JsonObject details(JsonObject user, Map<String, String> in) {
        String id = in.getOrDefault("course_id", "");
        JsonObject e = enrolment(user, id);
        JsonObject path = enrolment(user, in.get("l_path_id"));
        JsonObject pathCourse = path == null ? null : course(str(path, "course_id"));
        if (e == null && pathCourse != null && pathCourse.has("path_courses")
                && pathCourse.getAsJsonArray("path_courses").toString().contains("\"" + id + "\"")) {
            e = obj("course_id", id, "status", "0", "completion", 0, "assign_date", str(path, "assign_date"),
                    "course_completion_id", str(path, "course_completion_id"));
        }
        JsonObject course = e == null ? null : course(id);
        if (course == null) {
            return obj("status", false, "message", "Course not found.", "title", "Course details");
        }
        String status = str(e, "status");
        String type = str(course, "type");
        String completionId = str(e, "course_completion_id");
        JsonArray modules = new JsonArray();
        String notSet = notSet(in.get("lang_id"));
        JsonObject moduleStates = e.has("module_status") ? e.getAsJsonObject("module_status") : new JsonObject();
        // Without kept module states, a course's completion percent gives the modules done, in order.
        int size = course.getAsJsonArray("modules").size();
        int doneBefore = "3".equals(status) ? size : number(str(e, "completion"), 0) * size / 100;
        int done = 0;
        int seq = 1;
        for (JsonElement m : course.getAsJsonArray("modules")) {
            JsonObject mod = m.getAsJsonObject();
            String state = moduleStates.has(str(mod, "id")) ? str(moduleStates, str(mod, "id"))
                    : seq <= doneBefore ? "3" : "0";
            done += state.equals("2") || state.equals("3") ? 1 : 0;
            String file = str(mod, "file");
            modules.add(obj("id", str(mod, "id"), "module_id", str(mod, "id"), "course_id", id,
                    "name", str(mod, "name"), "description", "", "mod_type", str(mod, "mod_type"),
                    "type", "0".equals(str(mod, "mod_type")) ? "1.2" : "", "file",
                    file == null ? "" : server.url() + "/files/" + file, "launch_path", "index.html",
                    "module_status", state, "access", 1, "number_of_views", "0",
                    "is_downloaded", LearningObjects.held(e, in.get("device_id"), str(mod, "id")),
                    "number_of_attempts", "0", "mandatory_optional", "0", "sequence_no", String.valueOf(seq++),
                    "folder_id", "0", "publish_from", notSet, "publish_to", notSet, "show_score_to_learner", "1",
                    "score", LearningObjects.score(e, str(mod, "id")), "course_completion_id", completionId));
        }
        JsonObject session = course.has("sessions") ? session(course, str(e, "session_id")) : null;
        JsonObject sessionDetails = new JsonObject();
        List<JsonObject> dates = List.of();
        JsonArray instructors = new JsonArray();
        boolean waiting = str(e, "waitlist_session_id") != null;
        if (session != null) { // the course screen opens the session through its module "0"
            JsonObject sessionModule = obj("id", "0", "module_id", "0", "course_id", id, "name", str(session, "name"),
                    "classroom_session_id", str(session, "id"), "module_status", status, "access", 1,
                    "is_downloaded", "0", "mandatory_optional", "0", "course_completion_id", completionId);
            if (session.has("join_url")) {
                sessionModule.add("webinar_response_data", obj("joinUrl", str(session, "join_url")));
            }
            modules.add(sessionModule);
            sessionDetails = Catalog.sessionModel(session);
            sessionDetails.addProperty("instructor_id", "1");
            dates = Catalog.sessionDates(session);
            instructors.add(obj("id", 1, "name", str(session, "instructor")));
        }
        JsonArray pathCourses = new JsonArray();
        if (course.has("path_courses")) {
            for (JsonElement pc : course.getAsJsonArray("path_courses")) {
                JsonObject member = course(pc.getAsString());
                JsonObject own = enrolment(user, pc.getAsString());
                pathCourses.add(item(member, own != null ? own : obj("course_id", pc.getAsString(), "status", "0",
                        "completion", 0, "assign_date", str(e, "assign_date"))));
            }
        }
        String note = str(e, "note");
        int rating = number(str(e, "rating"), 0);
        boolean completed = "3".equals(status);
        String policy = "1".equals(type) ? "2" : "2".equals(type) ? "5" : "0";
        JsonObject courseDetails = obj("id", completionId, "assign_id", completionId, "course_id", id,
                "user_id", str(user, "user_id"), "name", str(course, "name"), "description", str(course, "description"),
                "type", type, "course_code", str(course, "course_code"), "keywords", str(course, "keywords"),
                "course_cat_id", str(course, "category_id"), "start_date", str(course, "start_date"),
                "end_date", str(course, "end_date"), "duration", str(course, "duration"),
                "credit", str(course, "credit"), "enrollment", "1".equals(str(course, "enrollment")) ? 0 : 1,
                "price", str(course, "price"), "sell_course", "5".equals(str(course, "enrollment")) ? "1" : "0",
                "certificate_id", bool(course, "certificate") ? 1 : 0, "completion", policy, "status", status,
                "demo_material", course.has("demo") ? server.url() + "/files/" + str(course, "demo") : "",
                "demo_material_flag", course.has("demo"), "unenroll_btn", completed ? 0 : 1,
                "reenroll", completed ? "1" : "0", "course_completion_id", completionId,
                "assign_date", str(e, "assign_date"), "completion_date", str(e, "completion_date"),
                "classroom_session_id", str(e, "session_id"), "rating", rating,
                "course_rating", number(str(course, "rating"), 0), "offline_availability",
                LearningObjects.offline(server, course),
                "all_sessions_allowed", "0", "instructor_id", session == null ? "0" : "1",
                "check_learner_completed_object", String.valueOf(done),
                "check_learner_course_completed", completed ? 1 : 0,
                "no_of_course", String.valueOf(pathCourses.size()));
        return obj("status", true, "title", str(course, "name"), "message", "", "course_details", courseDetails,
                "certificate_valid", bool(course, "certificate") && completed,
                "assign_course_details", obj("id", completionId, "course_start_date", str(course, "start_date"),
                        "course_end_date", str(course, "end_date"), "course_duration", str(course, "duration"),
                        "classroom_session_id", str(e, "session_id"), "is_unenroll", "0"),
                "modules_details", modules, "all_folders", course.has("folders") ? course.get("folders")
                        : new JsonArray(), "folders", new JsonArray(), "folder_id", "0",
                "AddNote", obj("success", note != null, "course_id", id, "note", note == null ? "" : note),
                "course_pre_rules", new JsonObject(), "course_details_rules", new JsonArray(),
                "unenroll_allowed", 0, "course_completion_id", number(completionId, 0),
                "course_completion_percent", String.valueOf(number(str(e, "completion"), 0)),
                "completed_course_percentage", String.valueOf(number(str(e, "completion"), 0)),
                "session_details", sessionDetails, "session_dates", dates, "location_pic", new JsonArray(),
                "added_waitlist", waiting ? 1 : 0, "check_request_pending", bool(e, "pending") ? "1" : "0",
                "choose_diff_display_button", session == null ? "hidden" : "chooes_diff_session",
                "choose_diff_button_status", 1, "opt_out_button_status", 1,
                "opt_out_display_button", session == null && !waiting ? "hidden" : "opt_out_from_session",
                "enable_certificate_button", completed ? "yes" : "no",
                "classroom_session_details", new JsonArray(), "instructor_field", false, "instructors", instructors,
                "all_session_allowed_to_learner", "0", "multiple_instructors_for_courses_session", "0",
                "want_to_see_recommended_courses", "1", "enable_discussion_forum", "1", "want_to_rate_course", "1",
                "display_rating_criteria", "1", "share_deep_linking", server.url() + "/course/" + id,
                "want_to_share_course_with_team_members", "1", "learning_path_course_details", pathCourses,
                "lp_course_prerequisites", new JsonArray(),
                "course_comments", new Forum(server).courseComments(str(user, "user_id"), id));
    }

    /** Catalog courses the user is not enrolled in that share a keyword or the category of the given course. */
    private JsonObject recommendations(JsonObject user, Map<String, String> in) {
        JsonObject of = course(in.get("courseId"));
        if (of == null) {
            return obj("status", "false", "msg", "Course not found.");
        }
        List<String> words = List.of(in.getOrDefault("keywords", "").toLowerCase(Locale.ROOT).split("[\\s,]+"));
        JsonArray catalog = new JsonArray();
        for (JsonElement c : courses()) {
            JsonObject course = c.getAsJsonObject();
            String text = (str(course, "name") + " " + str(course, "keywords")).toLowerCase(Locale.ROOT);
            if (bool(course, "in_catalog") && enrolment(user, str(course, "id")) == null
                    && (str(of, "category_id").equals(str(course, "category_id"))
                            || words.stream().anyMatch(w -> !w.isEmpty() && text.contains(w)))) {
                catalog.add(obj("id", str(course, "id"), "name", str(course, "name"), "type", str(course, "type"),
                        "course_thum", null, "views", "0"));
            }
        }
        int count = Math.max(1, number(in.get("courses_count"), 8));
        int page = Math.max(1, number(in.get("set_current_page"), 1));
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(catalog.size(), page * count); i++) {
            shown.add(catalog.get(i));
        }
        return obj("status", "true", "msg", "", "results", obj("page", page, "catalog", shown,
                "courses_count", catalog.size(), "courseId", str(of, "id")));
    }

    /** Reads the user's note of a course, or saves a new one (an empty note is refused and the old one kept). */
    private JsonObject note(JsonObject user, Map<String, String> in, boolean update) {
        String id = in.getOrDefault("course_id", "");
        JsonObject e = enrolment(user, id);
        if (e == null) {
            return obj("success", false, "course_id", id, "message", "This course is not one of your courses.");
        }
        String note = in.getOrDefault("note", "").trim();
        if (update && note.isEmpty()) {
            return obj("success", false, "course_id", id, "note", str(e, "note"), "message", "Please enter a note.");
        }
        if (update) {
            e.addProperty("note", note);
        }
        return obj("success", true, "course_id", id, "note", e.has("note") ? str(e, "note") : "");
    }

    private JsonObject rate(JsonObject user, Map<String, String> in) {
        JsonObject e = enrolment(user, in.get("course_id"));
        double rating;
        try {
            rating = Double.parseDouble(in.getOrDefault("course_rating", ""));
        } catch (NumberFormatException x) {
            rating = 0;
        }
        if (e == null || rating < 1 || rating > 5) {
            return obj("status", false, "message", e == null ? "This course is not one of your courses."
                    : "The rating must be from 1 to 5 stars.");
        }
        e.addProperty("rating", (int) Math.round(rating));
        return obj("status", true, "course_rating", (int) Math.round(rating), "message", "Thank you for rating.");
    }

    private JsonObject unenroll(JsonObject user, Map<String, String> in) {
        JsonObject e = enrolment(user, in.get("course_id"));
        if (e == null) {
            return fail("This course is not one of your courses.");
        }
        if ("3".equals(str(e, "status"))) {
            return fail("A completed course cannot be un-enrolled.");
        }
        user.getAsJsonArray("courses").remove(e);
        return obj("status", true, "message", "You have been un-enrolled from " + str(course(str(e, "course_id")),
                "name") + ".");
    }

    private JsonArray courses() {
        return server.data("courses.json").getAsJsonArray();
    }

    private JsonObject course(String id) {
        return server.course(id);
    }



    private static JsonObject session(JsonObject course, String id) {
        if (course.has("sessions")) {
            for (JsonElement s : course.getAsJsonArray("sessions")) {
                if (str(s.getAsJsonObject(), "id").equals(id)) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private int nextCompletionId() {
        int max = 0;
        for (JsonObject u : server.users().values()) {
            for (JsonObject e : enrolments(u)) {
                max = Math.max(max, number(str(e, "course_completion_id"), 0));
            }
        }
        return max + 1;
    }

    /** What the portal sends for a date that is not set: the "n_a" label in the user's language. */
    private String notSet(String lang) {
        JsonObject prefixes = server.data("portal.json").getAsJsonObject().getAsJsonObject("label_prefix");
        return (lang != null && prefixes.has(lang) ? str(prefixes, lang) : "")
                + str(server.data("labels.json").getAsJsonObject(), "n_a");
    }

    /** The portal's categories in the shape of model catalog.AllCategory. */
    private JsonArray categories() {
        JsonArray list = new JsonArray();
        for (JsonElement c : server.data("portal.json").getAsJsonObject().getAsJsonArray("categories")) {
            JsonObject cat = c.getAsJsonObject().deepCopy();
            cat.addProperty("sa_cat_id", str(cat, "id"));
            list.add(cat);
        }
        return list;
    }

    private static int number(String s, int otherwise) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
