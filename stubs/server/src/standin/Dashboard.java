// Stand-in for the learning portal's dashboard, calendar, upcoming-course and global-search paths: answers them from the
// shared courses (courses.json), the signed-in user's enrolments (users.json "courses"), the line manager's team (the
// users whose manager_id is the manager's user_id) and the dashboard's own settings (dashboard.json). Its leaderboards and
// progress counts are the Passport area's (passport.json), so the two agree.
package standin;

import static standin.PortalServer.enrolments;
import static standin.PortalServer.bool;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Dashboard implements PortalServer.Area {
    /** How many items a dashboard widget lists; the rest are behind its "see all". */
    private static final int WIDGET_ITEMS = 5;

    private final PortalServer server;
    private final Passport passport;

    Dashboard(PortalServer server) {
        this.server = server;
        this.passport = new Passport(server);
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        JsonObject user = call.user();
        switch (call.path()) {
            case "/api/web_dashboard":
                return ok(dashboard(user));
            case "/api/teamCourseCompletion":
                return ok(teamCompletion(user, Integer.parseInt(call.in().getOrDefault("limit", "5"))));
            case "/api/get_dashboard_all_calendar_events":
                JsonArray mine = new JsonArray();
                enrolments(user).forEach(e -> addEvents(mine, course(str(e, "course_id")), str(e, "session_id")));
                return ok(obj("status", true, "courses", mine));
            case "/api/catalog/calendar_data":
                JsonArray catalog = new JsonArray();
                for (JsonObject c : courses()) {
                    if (bool(c, "in_catalog")) {
                        addEvents(catalog, c, null);
                    }
                }
                return ok(obj("status", true, "courses", catalog));
            case "/api/dashboard/upcoming_courses":
                JsonArray upcoming = upcoming(user);
                return ok(obj("status", true, "courses", upcoming, "my_all_events", upcoming));
            case "/api/global_search":
                return ok(obj("status", true, "result", search(user, call.in().getOrDefault("search_query", ""))));
            default:
                return null;
        }
    }

    private JsonObject dashboard(JsonObject user) {
        JsonObject settings = server.data("dashboard.json").getAsJsonObject();
        boolean manager = "3".equals(str(user, "user_type"));
        List<JsonObject> team = team(user);
        JsonArray courses = new JsonArray();
        JsonArray banner = new JsonArray();
        for (JsonObject e : enrolments(user)) {
            JsonObject c = course(str(e, "course_id"));
            courses.add(myCourse(c, e));
            if ("1".equals(str(e, "status"))) {
                banner.add(obj("course_details", obj("id", str(c, "id"), "course_id", str(c, "id"),
                        "name", str(c, "name"), "description", str(c, "description"), "type", str(c, "type"),
                        "status", str(e, "status"), "course_thumbnail", thumbnail()),
                        "course_completion_percentage", str(e, "completion"),
                        "lp_course_completion_percentage", str(e, "completion")));
            }
        }
        JsonArray widgetList = new JsonArray();
        JsonObject widgets = new JsonObject();
        // The widgets the user's settings keep, in their order; the portal's default set before any is saved.
        JsonArray chosen = user.has("dashboard_widgets") ? user.getAsJsonArray("dashboard_widgets")
                : server.data("profile.json").getAsJsonObject().getAsJsonObject("settings")
                        .getAsJsonArray(manager ? "team_dashboard_widgets" : "dashboard_widgets");
        for (JsonElement w : chosen) {
            if (!"0".equals(str(w.getAsJsonObject(), "is_correct"))) {
                widgetList.add(w);
                widgets.addProperty(str(w.getAsJsonObject(), "widget_name"), "1");
            }
        }
        JsonArray announcements = new JsonArray();
        server.area(Announcements.class).visible(user).forEach(announcements::add);
        JsonArray boards = passport.leaderboardList(user, true);
        JsonArray upcoming = upcoming(user);
        JsonObject progress = passport.progress(user);
        JsonObject d = obj("status", true, "courses", first(courses), "total_courses", courses.size(),
                "my_progress", progress, "course_status", progress,
                "team_progress_count", passport.progress(team.toArray(new JsonObject[0])),
                "upcoming_course", first(upcoming), "total_upcoming_course", upcoming.size(),
                "announcements", first(announcements), "total_announcements", announcements.size(),
                "leader_boards_list", boards, "my_leader_boards", boards, "leader_boards_total", boards.size(),
                "certificate_count", certificates(List.of(user)), "team_certificate_count", certificates(team),
                "widgets", widgets, "allWidgets", widgets, "dashboard_widgets", widgetList,
                "banner_course_from", str(settings, "banner_course_from"), "banner_courses", banner,
                "webinars", "1", "classroom_training", "1", "dashboard_my_schedule", "1", "dashboard_catalog", "1");
        d.add("theme_settings", settings.get("theme_settings"));
        return d;
    }

    /** A course of the user's in the shape of the app's my-courses model. */
    private JsonObject myCourse(JsonObject c, JsonObject e) {
        String status = str(e, "status");
        return obj("id", str(c, "id"), "type", str(c, "type"), "name", str(c, "name"),
                "description", str(c, "description"), "course_start_date", str(c, "start_date"),
                "course_end_date", str(c, "end_date"), "start_date", str(c, "start_date"),
                "end_date", str(c, "end_date"), "duration", str(c, "duration"), "course_thum", thumbnail(),
                "enrollment", str(c, "enrollment"), "classroom_session_id", str(e, "session_id"),
                "status", Integer.parseInt(status), "course_completion_percent", str(e, "completion"),
                "completed_course_percentage", str(e, "completion"),
                "reenroll", "3".equals(status) || "4".equals(status) ? "1" : "0", "btn_status", 1, "is_allowed", 1);
    }

    /** Certificates of completed courses that give one: valid until the course ends, about to expire within 30 days. */
    private JsonObject certificates(List<JsonObject> of) {
        LocalDate today = LocalDate.now();
        int valid = 0;
        int soon = 0;
        int expired = 0;
        for (JsonObject u : of) {
            for (JsonObject e : enrolments(u)) {
                JsonObject c = course(str(e, "course_id"));
                if ("3".equals(str(e, "status")) && bool(c, "certificate")) {
                    LocalDate end = LocalDate.parse(str(c, "end_date"));
                    if (end.isBefore(today)) {
                        expired++;
                    } else if (end.isBefore(today.plusDays(30))) {
                        soon++;
                    } else {
                        valid++;
                    }
                }
            }
        }
        return obj("valid_certificate", valid, "about_to_expire", soon, "expired", expired);
    }

    /** The team's members with how many of their courses they completed (at most limit members). */
    private JsonObject teamCompletion(JsonObject user, int limit) {
        JsonArray list = new JsonArray();
        for (JsonObject u : team(user)) {
            List<JsonObject> courses = enrolments(u);
            long done = courses.stream().filter(e -> "3".equals(str(e, "status"))).count();
            String[] name = str(u, "name").split(" ", 2);
            if (list.size() < limit) {
                list.add(obj("l_mail", str(u, "email"), "l_fname", name[0], "l_lname", name.length > 1 ? name[1] : "",
                        "profile_pic", "", "l_id", str(u, "user_id"), "l_manager", Integer.parseInt(str(user, "user_id")),
                        "no_of_completions", done, "no_of_courses", courses.size(),
                        "percentage", String.valueOf(courses.isEmpty() ? 0 : done * 100 / courses.size())));
            }
        }
        return obj("status", true, "team_course_completion", list);
    }

    /** The calendar entries of a course: its sessions (or only the given one), else its whole run as one entry. */
    private void addEvents(JsonArray events, JsonObject c, String sessionId) {
        if (c.has("sessions")) {
            for (JsonElement s : c.getAsJsonArray("sessions")) {
                JsonObject session = s.getAsJsonObject();
                if (sessionId == null || sessionId.equals(str(session, "id"))) {
                    events.add(event(str(session, "name"), str(c, "type"), str(session, "start"), str(session, "end")));
                }
            }
        } else {
            events.add(event(str(c, "name"), str(c, "type"), str(c, "start_date") + " 00:00", str(c, "end_date") + " 23:59"));
        }
    }

    private static JsonObject event(String title, String type, String start, String end) {
        return obj("title", title, "type", type, "start", start, "end", end, "start_date", start, "end_date", end);
    }

    /** The sessions the user is booked on and has not attended yet, soonest first. */
    private JsonArray upcoming(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : enrolments(user)) {
            JsonObject c = course(str(e, "course_id"));
            if (e.has("session_id") && "0".equals(str(e, "status")) && c.has("sessions")) {
                for (JsonElement s : c.getAsJsonArray("sessions")) {
                    JsonObject session = s.getAsJsonObject();
                    if (str(session, "id").equals(str(e, "session_id"))) {
                        list.add(obj("id", str(c, "id"), "type", str(c, "type"), "name", str(c, "name"),
                                "description", str(c, "description"), "course_start_date", str(session, "start"),
                                "start_date", str(session, "start"), "classroom_session_id", str(session, "id"),
                                "course_thum", thumbnail()));
                    }
                }
            }
        }
        list.sort(Comparator.comparing(o -> str(o, "start_date")));
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** The catalog's courses and the user's own whose names contain the query, ignoring case. */
    private JsonArray search(JsonObject user, String query) {
        JsonArray result = new JsonArray();
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return result;
        }
        for (JsonObject c : courses()) {
            boolean mine = enrolments(user).stream().anyMatch(e -> str(e, "course_id").equals(str(c, "id")));
            if ((mine || bool(c, "in_catalog")) && str(c, "name").toLowerCase(Locale.ROOT).contains(q)) {
                result.add(obj("id", Integer.parseInt(str(c, "id")), "name", str(c, "name"),
                        "description", str(c, "description"), "url", "", "type", str(c, "type"),
                        "redirect_to", mine ? "My Courses" : "Catalog"));
            }
        }
        return result;
    }

    private List<JsonObject> team(JsonObject manager) {
        List<JsonObject> team = new ArrayList<>();
        for (JsonObject u : server.users().values()) {
            if (str(manager, "user_id").equals(str(u, "manager_id"))) {
                team.add(u);
            }
        }
        return team;
    }


    private List<JsonObject> courses() {
        List<JsonObject> list = new ArrayList<>();
        server.data("courses.json").getAsJsonArray().forEach(c -> list.add(c.getAsJsonObject()));
        return list;
    }

    private JsonObject course(String id) {
        return server.course(id);
    }

    private String thumbnail() {
        return server.url() + "/files/course.png";
    }

    private static JsonArray first(JsonArray all) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(WIDGET_ITEMS, all.size()); i++) {
            a.add(all.get(i));
        }
        return a;
    }
}
