// Stand-in for the learning portal's manager pages: my team (/api/my_team, its member details and the member's courses
// and certificates), course requests (data/requests.json; an approval enrols the learner) and reports, all computed
// from the shared users and courses. A user who manages no one (not a line manager) gets status false.
package standin;

import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class ManagerPages implements PortalServer.Area {
    private static final int PAGE_SIZE = 10;
    private static final Map<String, String> STATUS = Map.of("0", "Not started", "1", "In progress", "3", "Completed",
            "4", "Not completed");
    /** The report names (as /api/reports lists them) by path. */
    private static final Map<String, String> REPORTS = new LinkedHashMap<>();
    static {
        REPORTS.put("/api/user_courses_reports_app", "Users Courses");
        REPORTS.put("/api/course_users_reports", "Course Users");
        REPORTS.put("/api/user_certification_reports", "Users Certifications");
        REPORTS.put("/api/certification_users_reports", "Certifications Users");
        REPORTS.put("/api/user_badges_reports", "Users Badges");
        REPORTS.put("/api/user_learning_object_material_reports", "Users Learning Objects");
    }
    /** The report whose filter and column choices each custom-fields path gives. */
    private static final Map<String, String> FIELD_PATHS = Map.of("/api/get_custom_fields", "Users Courses",
            "/api/user_badges_filter_custom_fields", "Users Badges",
            "/api/user_certification_filter_custom_fields", "Users Certifications",
            "/api/course_users_filter_custom_fields", "Course Users",
            "/api/learning_object_filter_custom_fields", "Users Learning Objects",
            "/api/view_certification_users", "Certifications Users");
    /** The column-preference page of each report (as the column chooser saves it). */
    private static final Map<String, String> PAGES = Map.of("Users Courses", "users_courses_line_manager",
            "Users Learning Objects", "users_learning_object_line_manager",
            "Users Certifications", "users_certifications_line_manager", "Users Badges", "users_badges_line_manager",
            "Course Users", "courses_users_line_manager");
    /** The columns each user hid, by user id and then page ("2, 5"). */
    private final Map<String, Map<String, String>> hidden = new HashMap<>();

    private final PortalServer server;

    ManagerPages(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        String path = call.path();
        Map<String, String> in = call.in();
        JsonObject user = call.user();
        boolean known = List.of("/api/my_team", "/api/my_team/user_details", "/api/my_team/get_course_list",
                "/api/course_request").contains(path)
                || path.equals("/api/update_course_request") || path.equals("/api/multiple_request_action")
                || path.equals("/api/reports") || REPORTS.containsKey(path) || FIELD_PATHS.containsKey(path)
                || path.equals("/api/api_certificates");
        if (path.equals("/api/column/save_preferences") && PAGES.containsValue(in.getOrDefault("page", ""))) {
            // Only the reports' pages are this area's; the hidden columns come as "2,5".
            String columns = String.join(", ", in.getOrDefault("column_references", "").split(" *, *"));
            hidden.computeIfAbsent(str(user, "user_id"), k -> new HashMap<>()).put(in.get("page"), columns);
            return ok(obj("status", "1", "msg", "Your preferences have been saved.", "data",
                    obj("column_prefs_course", columns)));
        }
        if (!known) {
            return null;
        }
        JsonObject member = teamMember(user, memberId(in));
        if (path.equals("/api/my_team/get_course_list") || path.equals("/api/api_certificates")) {
            // The user's own records are another area's; here only a member of the user's team.
            boolean team = "1".equals(in.get("team_flag")) || path.equals("/api/api_certificates");
            return team && member != null ? ok(path.endsWith("certificates") ? certificates(member)
                    : courseList(member, in)) : null;
        }
        if (team(str(user, "user_id")).isEmpty()) {
            return ok(fail("You have no team to manage."));
        }
        switch (path) {
            case "/api/my_team":
                return ok(myTeam(user, in));
            case "/api/my_team/user_details":
                return ok(member == null ? fail("Member not found") : userDetails(member));
            case "/api/course_request":
                return ok(requests(user, in.getOrDefault("request_type", "0")));
            case "/api/update_course_request":
                return ok(process(user, List.of(in.getOrDefault("request_id", "")), in.get("approve_reject")));
            case "/api/multiple_request_action":
                return ok(process(user, List.of(in.getOrDefault("request_ids", "").split(" *, *")), in.get("action")));
            case "/api/reports":
                JsonObject names = new JsonObject();
                int i = 1;
                for (String name : REPORTS.values()) {
                    names.addProperty(String.valueOf(i++), name);
                }
                return ok(obj("status", "true", "reports", names));
            default:
                return ok(REPORTS.containsKey(path) ? report(user, path, in) : customFields(user, FIELD_PATHS.get(path)));
        }
    }

    /** The member a call names: user_id, or the user_id inside advSearch. */
    private static String memberId(Map<String, String> in) {
        String id = in.get("user_id");
        if (id == null && in.containsKey("advSearch")) {
            id = str(JsonParser.parseString(in.get("advSearch")).getAsJsonObject(), "user_id");
        }
        return id;
    }

    /** The users whose line manager is the given user, in the order of the users' data. */
    private List<JsonObject> team(String managerId) {
        List<JsonObject> team = new ArrayList<>();
        for (JsonObject u : server.users().values()) {
            if (managerId != null && managerId.equals(str(u, "manager_id"))) {
                team.add(u);
            }
        }
        return team;
    }

    /** The user with the given id when the user manages them, directly or through line managers below; else null. */
    private JsonObject teamMember(JsonObject manager, String id) {
        for (JsonObject u : server.users().values()) {
            if (str(u, "user_id").equals(id) && !id.equals(str(manager, "user_id"))) {
                for (JsonObject m = u; m != null; m = byId(str(m, "manager_id"))) {
                    if (str(manager, "user_id").equals(str(m, "manager_id"))) {
                        return u;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject byId(String id) {
        for (JsonObject u : server.users().values()) {
            if (str(u, "user_id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** Everyone the user manages, line managers' teams included. */
    private List<JsonObject> everyone(JsonObject manager) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : server.users().values()) {
            if (teamMember(manager, str(u, "user_id")) != null) {
                all.add(u);
            }
        }
        return all;
    }

    private JsonArray courses(JsonObject u) {
        return u.has("courses") ? u.getAsJsonArray("courses") : new JsonArray();
    }

    private JsonObject course(String id) {
        return java.util.Objects.requireNonNullElse(server.course(id), new JsonObject());
    }

    private static String first(JsonObject u) {
        return str(u, "name").split(" ")[0];
    }

    private static String last(JsonObject u) {
        String name = str(u, "name");
        return name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "";
    }

    private static boolean contains(String value, String wanted) {
        return wanted == null || wanted.isBlank()
                || value != null && value.toLowerCase(Locale.ROOT).contains(wanted.trim().toLowerCase(Locale.ROOT));
    }

    /** A page of the team of line_manager (the user, or a line manager in the user's team), filtered by name fields. */
    private JsonObject myTeam(JsonObject user, Map<String, String> in) {
        String lineManager = in.getOrDefault("line_manager", str(user, "user_id"));
        JsonObject manager = lineManager.equals(str(user, "user_id")) ? user : teamMember(user, lineManager);
        if (manager == null) {
            return fail("Member not found");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : team(str(manager, "user_id"))) {
            if (contains(first(u), in.get("first_name")) && contains(last(u), in.get("last_name"))
                    && contains(str(u, "email"), in.get("email"))) {
                found.add(u);
            }
        }
        int page = Math.max(1, (int) Double.parseDouble(in.getOrDefault("page", "1")));
        JsonArray members = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject u : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
                Math.min(found.size(), page * PAGE_SIZE))) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            STATUS.keySet().forEach(s -> counts.put(s, 0));
            courses(u).forEach(c -> counts.merge(str(c.getAsJsonObject(), "status"), 1, Integer::sum));
            members.add(obj("info", obj("l_id", str(u, "user_id"), "l_fname", first(u), "l_lname", last(u),
                    "l_mail", str(u, "email"), "l_role", "3".equals(str(u, "user_type")) ? "Line manager" : "Learner",
                    "profile_pic", "", "user_type", str(u, "user_type")), "status", counts));
            ids.add(obj("l_id", str(u, "user_id")));
        }
        JsonArray fields = new JsonArray();
        String[][] textFields = {{"first_name", "First Name"}, {"last_name", "Last Name"}, {"email", "Email Address"}};
        for (String[] f : textFields) { // field_type 2: a single-line text field
            fields.add(obj("id", fields.size() + 1, "field_name", f[1], "tech_name", f[0], "field_type", 2,
                    "is_mandatory", "0", "is_available_for_filters", "1", "option_details", List.of()));
        }
        return obj("status", true, "title", "My team", "team_name", str(manager, "name"), "manager_id",
                str(manager, "user_id"), "profile_pic_url", "", "page", page,
                "total_pages", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE), "team_members", ids,
                "my_team_members", members, "sequence_details", fields, "status_tokens", STATUS);
    }

    private JsonObject userDetails(JsonObject member) {
        JsonObject manager = byId(str(member, "manager_id"));
        Map<String, String> details = new LinkedHashMap<>();
        details.put("first_name", first(member));
        details.put("last_name", last(member));
        details.put("email_address", str(member, "email"));
        details.put("user_name", str(member, "username"));
        details.put("line_manager", manager == null ? "" : str(manager, "name"));
        return obj("status", true, "title", str(member, "name"), "user_id", str(member, "user_id"),
                "manager_id", Integer.parseInt(str(member, "manager_id")), "team_name", false,
                "show_session_name", 1, "external_certificate_allow", 0, "user_details", details);
    }

    /** The member's courses with the status asked for ("5" all); list_flag 1 all learning, else current learning. */
    private JsonObject courseList(JsonObject member, Map<String, String> in) {
        String status = in.containsKey("advSearch")
                ? str(JsonParser.parseString(in.get("advSearch")).getAsJsonObject(), "status") : "5";
        JsonArray rows = new JsonArray();
        for (JsonElement e : courses(member)) {
            JsonObject enrolment = e.getAsJsonObject();
            JsonObject c = course(str(enrolment, "course_id"));
            if (status == null || status.equals("5") || status.equals(str(enrolment, "status"))) {
                rows.add(obj("id", str(c, "id"), "course_id", str(c, "id"), "name", str(c, "name"),
                        "course_code", str(c, "course_code"), "credits", str(c, "credit"), "type", str(c, "type"),
                        "course_cat_id", str(c, "category_id"), "assign_date", str(enrolment, "assign_date"),
                        "completion_date", str(enrolment, "completion_date"),
                        "status", STATUS.get(str(enrolment, "status")), "average_score", "", "session_name", ""));
            }
        }
        return "1".equals(in.get("list_flag")) ? obj("status", true, "transcripts", rows)
                : obj("status", true, "current_learning_record", rows);
    }

    /** Certificates of the member's completed courses that give one. */
    private JsonObject certificates(JsonObject member) {
        JsonArray list = new JsonArray();
        for (JsonElement e : courses(member)) {
            JsonObject enrolment = e.getAsJsonObject();
            JsonObject c = course(str(enrolment, "course_id"));
            if ("3".equals(str(enrolment, "status")) && PortalServer.bool(c, "certificate")) {
                list.add(obj("c_name", str(c, "name") + " certificate", "course_name", str(c, "name"),
                        "completion_date", str(enrolment, "completion_date"), "credit", str(c, "credit"),
                        "course_completion_id", str(enrolment, "course_completion_id"),
                        "certificate_number", "CERT-" + str(enrolment, "course_completion_id"), "sr_no", "1",
                        "external_certificate", "No", "validity_status", "Valid"));
            }
        }
        return obj("status", true, "certificates", list, "external_certificate_allowed", "0");
    }

    private JsonArray requestData() {
        return server.data("requests.json").getAsJsonArray();
    }

    /** The requests of the user's team members with the given status ("0" pending, "1" approved, "2" rejected). */
    private JsonObject requests(JsonObject user, String status) {
        JsonArray list = new JsonArray();
        for (JsonElement e : requestData()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject learner = teamMember(user, str(r, "user_id"));
            if (learner != null && status.equals(str(r, "status"))) {
                JsonObject c = course(str(r, "course_id"));
                JsonObject processor = byId(str(r, "processed_by"));
                list.add(obj("id", Integer.parseInt(str(r, "id")), "sr_no", list.size() + 1, "l_fname", first(learner),
                        "l_lname", last(learner), "l_mail", str(learner, "email"),
                        "l_manager", str(byId(str(learner, "manager_id")), "name"), "name", str(c, "name"),
                        "type", str(c, "type"), "course_type", "0".equals(str(c, "type")) ? "E-learning" : "Classroom",
                        "session_name", "", "request_date", str(r, "request_date"), "seats_available", "",
                        "processed_by", processor == null ? "" : str(processor, "name"),
                        "processed_on", r.has("processed_on") ? str(r, "processed_on") : ""));
            }
        }
        return obj("status", true, "request_details", list);
    }

    /** Approves, rejects or deletes the user's team's requests; an approval enrols the learner in the course. */
    private JsonObject process(JsonObject user, List<String> ids, String action) {
        if (!List.of("approve", "reject", "delete").contains(action)) {
            return fail("Please choose an action.");
        }
        int done = 0;
        for (JsonElement e : requestData().deepCopy()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject learner = teamMember(user, str(r, "user_id"));
            if (learner == null || !ids.contains(str(r, "id"))) {
                continue;
            }
            JsonObject stored = find(str(r, "id"));
            if (action.equals("delete")) {
                requestData().remove(stored);
            } else if ("0".equals(str(r, "status"))) {
                stored.addProperty("status", action.equals("approve") ? "1" : "2");
                stored.addProperty("processed_by", str(user, "user_id"));
                stored.addProperty("processed_on", LocalDate.now().toString());
                if (action.equals("approve")) {
                    enrol(learner, str(r, "course_id"));
                }
            }
            done++;
        }
        return done == 0 ? fail("No request was found.")
                : obj("status", true, "message", done + " request(s) updated.");
    }

    private JsonObject find(String id) {
        for (JsonElement e : requestData()) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void enrol(JsonObject learner, String courseId) {
        if (!learner.has("courses")) {
            learner.add("courses", new JsonArray());
        }
        for (JsonElement c : courses(learner)) {
            if (courseId.equals(str(c.getAsJsonObject(), "course_id"))) {
                return;
            }
        }
        courses(learner).add(obj("course_id", courseId, "status", "0", "completion", 0, "assign_date",
                LocalDate.now().toString(), "course_completion_id", "9" + str(learner, "user_id") + courseId));
    }

    /** One report's rows over everyone the user manages, filtered by the fields the filter screens send. */
    private JsonObject report(JsonObject user, String path, Map<String, String> in) {
        String type = REPORTS.get(path);
        List<String> labels;
        List<String[]> rows = new ArrayList<>(); // display name, then the values
        Function<JsonObject, String> name = u -> str(u, "name");
        for (JsonObject u : everyone(user)) {
            for (JsonElement e : courses(u)) {
                JsonObject enrolment = e.getAsJsonObject();
                JsonObject c = course(str(enrolment, "course_id"));
                String status = STATUS.get(str(enrolment, "status"));
                boolean certified = "3".equals(str(enrolment, "status")) && PortalServer.bool(c, "certificate");
                if (!contains(str(c, "name"), in.get("course_name"))
                        || !contains(str(c, "course_code"), in.get("course_code"))) {
                    continue;
                }
                switch (type) {
                    case "Users Courses":
                        rows.add(new String[] {name.apply(u), name.apply(u), str(u, "email"), str(c, "name"),
                                str(c, "course_code"), status, str(enrolment, "completion"),
                                str(enrolment, "assign_date")});
                        break;
                    case "Course Users":
                        rows.add(new String[] {str(c, "name"), str(c, "name"), str(c, "course_code"), name.apply(u),
                                str(u, "email"), status, str(enrolment, "assign_date")});
                        break;
                    case "Users Learning Objects":
                        for (JsonElement m : c.has("modules") ? c.getAsJsonArray("modules") : new JsonArray()) {
                            if (contains(str(m.getAsJsonObject(), "name"), in.get("learning_asset_name"))) {
                                rows.add(new String[] {name.apply(u), name.apply(u), str(c, "name"),
                                        str(m.getAsJsonObject(), "name"), status});
                            }
                        }
                        break;
                    default:
                        if (certified && contains(str(c, "name") + " certificate", in.get("certificate_name"))
                                && contains(str(c, "name") + " badge", in.get("badge_name"))) {
                            String title = type.equals("Users Badges") ? str(c, "name") + " badge"
                                    : str(c, "name") + " certificate";
                            rows.add(new String[] {type.startsWith("Users") ? name.apply(u) : title, name.apply(u),
                                    title, str(c, "name"), str(enrolment, "completion_date")});
                        }
                }
            }
        }
        switch (type) {
            case "Users Courses":
                labels = List.of("User name", "Email", "Course name", "Course code", "Status", "Completion",
                        "Assign date");
                break;
            case "Course Users":
                labels = List.of("Course name", "Course code", "User name", "Email", "Status", "Assign date");
                break;
            case "Users Learning Objects":
                labels = List.of("User name", "Course name", "Learning object", "Status");
                break;
            default:
                labels = List.of("User name", type.equals("Users Badges") ? "Badge" : "Certificate", "Course name",
                        "Issued on");
        }
        JsonArray data = new JsonArray();
        for (String[] r : rows) {
            JsonObject row = obj("display_name", r[0], "row",
                    String.join(",", java.util.Arrays.copyOfRange(r, 1, r.length)));
            if (type.equals("Users Badges")) {
                row.addProperty("badge_icon", server.url() + "/files/logo.png");
            }
            data.add(row);
        }
        return obj("status", true, "draw", 1, "data", data, "labels", String.join(",", labels),
                "hide_column_list", hiddenColumns(user, type));
    }

    /** The columns the user hid in a report ("2, 5"), or null when none are saved. */
    private String hiddenColumns(JsonObject user, String report) {
        return hidden.getOrDefault(str(user, "user_id"), new HashMap<>()).get(PAGES.get(report));
    }

    /**
     * The filter screens' and column chooser's choices: the portal's categories, the line managers (the user and
     * those below), the hidden columns (absent when none are saved) and no fixed column.
     */
    private JsonObject customFields(JsonObject user, String report) {
        JsonArray categories = new JsonArray();
        for (JsonElement e : server.data("portal.json").getAsJsonObject().getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.add(obj("id", Integer.parseInt(str(c, "id")), "category_name", str(c, "category_name")));
        }
        JsonArray managers = new JsonArray();
        for (JsonObject u : everyone(user)) {
            if (!team(str(u, "user_id")).isEmpty()) {
                managers.add(obj("l_id", Integer.parseInt(str(u, "user_id")), "l_fname", first(u), "l_lname", last(u)));
            }
        }
        managers.add(obj("l_id", Integer.parseInt(str(user, "user_id")), "l_fname", first(user), "l_lname", last(user)));
        JsonObject fields = obj("status", true, "title", "Filter", "all_categories", categories, "managers", managers,
                "columns", new JsonArray(), "fixed_columns", "0");
        String columns = hiddenColumns(user, report);
        if (columns != null) {
            fields.addProperty("hide_column_list", columns);
            fields.addProperty("column_prefs", columns);
        }
        fields.add("reports", fields.deepCopy());
        return fields;
    }
}
