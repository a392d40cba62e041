// Stand-in for the learning portal's passport and progress paths: my badges, certificates, leaderboards and the
// counts of my courses by status, all computed from the users' enrolments (users.json) and the courses
// (courses.json), with the badge and leaderboard definitions of passport.json.
package standin;

import static standin.PortalServer.enrolments;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Passport implements PortalServer.Area {
    private final PortalServer server;

    Passport(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        JsonObject user = call.user();
        switch (call.path()) {
            case "/api/dashboard/my_badges":
                JsonArray badges = badges(user);
                return PortalServer.ok(PortalServer.obj("status", true, "total_count", badges.size(),
                        "total_point", String.valueOf(points(user)), "badges", badges));
            case "/api/certificates":
                return PortalServer.ok(PortalServer.obj("status", true, "show_session_name", 0,
                        "mozilla_backpack", "0", "certificate", certificates(user)));
            case "/api/dashboard/leaderboards":
                return PortalServer.ok(leaderboards(user, call.in().getOrDefault("leaderboard_id", "")));
            case "/api/dashboard/my_progress":
                return PortalServer.ok(progress(user));
            default:
                return null;
        }
    }

    private JsonObject definitions() {
        return server.data("passport.json").getAsJsonObject();
    }

    private JsonObject course(String id) {
        return java.util.Objects.requireNonNullElse(server.course(id), new JsonObject());
    }


    private static boolean completed(JsonObject enrolment) {
        return "3".equals(PortalServer.str(enrolment, "status"));
    }

    /** A user's score by a leaderboard measure: "completed" courses, their "credits", or badge "points". */
    int score(JsonObject user, String measure) {
        if ("points".equals(measure)) {
            return points(user);
        }
        int completed = 0;
        int credits = 0;
        for (JsonObject e : enrolments(user)) {
            if (completed(e)) {
                completed++;
                String credit = PortalServer.str(course(PortalServer.str(e, "course_id")), "credit");
                credits += credit == null ? 0 : Integer.parseInt(credit);
            }
        }
        return "credits".equals(measure) ? credits : completed;
    }

    private static int rule(JsonObject badge, String key) {
        return badge.has(key) ? badge.get(key).getAsInt() : 0;
    }

    /** The badges the user holds: every rule of the badge is met. */
    JsonArray badges(JsonObject user) {
        JsonArray held = new JsonArray();
        for (JsonElement b : definitions().getAsJsonArray("badges")) {
            JsonObject badge = b.getAsJsonObject();
            if (enrolments(user).size() >= rule(badge, "enrolled") && score(user, "completed") >= rule(badge, "completed")
                    && score(user, "credits") >= rule(badge, "credits")) {
                held.add(PortalServer.obj("badge_id", badge.get("badge_id").getAsInt(), "name",
                        PortalServer.str(badge, "name"), "points", PortalServer.str(badge, "points"), "logo", "",
                        "icon", ""));
            }
        }
        return held;
    }

    int points(JsonObject user) {
        int sum = 0;
        for (JsonElement b : badges(user)) {
            sum += Integer.parseInt(PortalServer.str(b.getAsJsonObject(), "points"));
        }
        return sum;
    }

    /** Certificates of the user's completed courses that give one. */
    private JsonArray certificates(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject e : enrolments(user)) {
            JsonObject course = course(PortalServer.str(e, "course_id"));
            if (completed(e) && PortalServer.bool(course, "certificate")) {
                list.add(PortalServer.obj("sr_no", String.valueOf(list.size() + 1),
                        "id", PortalServer.str(e, "course_completion_id"),
                        "c_name", PortalServer.str(course, "name") + " certificate",
                        "course_name", PortalServer.str(course, "name"), "credit", PortalServer.str(course, "credit"),
                        "completion_date", PortalServer.str(e, "completion_date"),
                        "assign_date", PortalServer.str(e, "assign_date"), "cert_validity", "Lifetime",
                        "validity_status", "Valid", "status", "3", "avarage_core", "100",
                        "course_completion_id", PortalServer.str(e, "course_completion_id")));
            }
        }
        return list;
    }

    /**
     * A leaderboard's ranking: the users with a score above 0, highest first; equal scores share a rank.
     */
    JsonArray ranking(JsonObject leaderboard) {
        String measure = PortalServer.str(leaderboard, "measure");
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject u : server.users().values()) {
            if (score(u, measure) > 0) {
                ranked.add(u);
            }
        }
        ranked.sort(Comparator.comparingInt((JsonObject u) -> -score(u, measure)));
        JsonArray rows = new JsonArray();
        int rank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject u = ranked.get(i);
            int points = score(u, measure);
            if (i == 0 || points != score(ranked.get(i - 1), measure)) {
                rank = i + 1;
            }
            String name = PortalServer.str(u, "name");
            int space = name.indexOf(' ');
            rows.add(PortalServer.obj("sr_no", i + 1, "rank", rank, "l_id", Integer.parseInt(PortalServer.str(u, "user_id")),
                    "l_fname", space < 0 ? name : name.substring(0, space),
                    "l_lname", space < 0 ? "" : name.substring(space + 1), "profile_pic", "", "points", String.valueOf(points),
                    "learder_board_id", Integer.parseInt(PortalServer.str(leaderboard, "id"))));
        }
        return rows;
    }

    /** The leaderboards as listed to the user, each with its ranking where ranked (the dashboard lists them so). */
    JsonArray leaderboardList(JsonObject user, boolean ranked) {
        String noBadge = badges(user).size() == 0 ? "0" : "1";
        JsonArray mine = new JsonArray();
        for (JsonElement b : definitions().getAsJsonArray("leaderboards")) {
            JsonObject board = b.getAsJsonObject();
            mine.add(PortalServer.obj("id", PortalServer.str(board, "id"), "leaderboard_name",
                    PortalServer.str(board, "leaderboard_name"), "description", PortalServer.str(board, "description"),
                    "no_badge_for_me", noBadge, "leader_board", ranked ? ranking(board) : new JsonArray()));
        }
        return mine;
    }

    /** The leaderboards, with the ranking of the one asked for (the first when none is). */
    private JsonObject leaderboards(JsonObject user, String id) {
        JsonObject chosen = null;
        for (JsonElement b : definitions().getAsJsonArray("leaderboards")) {
            if (chosen == null && (id.isEmpty() || id.equals(PortalServer.str(b.getAsJsonObject(), "id")))) {
                chosen = b.getAsJsonObject();
            }
        }
        if (chosen == null) {
            return PortalServer.fail("No such leaderboard.");
        }
        return PortalServer.obj("status", true, "id", Integer.parseInt(PortalServer.str(chosen, "id")),
                "no_badge_for_me", badges(user).size() == 0 ? 0 : 1, "my_leader_boards", leaderboardList(user, false),
                "leader_board", ranking(chosen));
    }

    /** The users' enrolments counted by status, as the progress charts read them (the dashboard's team too). */
    JsonObject progress(JsonObject... users) {
        int[] counts = new int[5];
        for (JsonObject user : users) {
            for (JsonObject e : enrolments(user)) {
                counts[Integer.parseInt(PortalServer.str(e, "status"))]++;
            }
        }
        return PortalServer.obj("status", true, "not_started", String.valueOf(counts[0]),
                "in_progress", String.valueOf(counts[1]), "completed", String.valueOf(counts[2] + counts[3]), "not_completed", String.valueOf(counts[4]));
    }
}
