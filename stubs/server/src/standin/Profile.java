// Stand-in for the learning portal's profile area: edit profile (fields, e-mail and user-name checks, picture,
// password), the profile summary, learning records and transcript (from the shared courses and the users'
// enrolments), certificates (completed courses with a certificate, plus external ones), column choices and settings.
// Its data is stubs/server/data/profile.json; what the app changes is kept on the user objects and in that copy.
package standin;

import static standin.PortalServer.bool;
import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Profile implements PortalServer.Area {
    /** Enrolment status ("0" not started, "1" in progress, "3" completed, "4" not completed) -> its name. */
    private static final Map<String, String> STATUS = Map.of("0", "Not Started", "1", "In Progress", "3", "Completed",
            "4", "Not Completed");
    /** Status filter the screens send (5 all, 3 completed, 1 inactive, 4 in progress, 0 not enrolled) -> enrolment status. */
    private static final Map<String, String> FILTER = Map.of("3", "3", "1", "4", "4", "1", "0", "0");
    private static final List<String> TYPES = List.of("E-Learning", "Classroom", "Webinar", "Learning Path");

    private final PortalServer server;

    Profile(PortalServer server) {
        this.server = server;
    }

    private JsonObject data() {
        return server.data("profile.json").getAsJsonObject();
    }

    private JsonObject portal() {
        return server.data("portal.json").getAsJsonObject();
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        JsonObject user = call.user();
        Map<String, String> in = call.in();
        String path = call.path();
        if (path.startsWith("/api/edit_external_certificate/")) {
            return editInfo(user, path.split("/")[3]);
        }
        switch (path) {
            case "/api/dashboard/get_all_profile_details":
                return ok(profileDetails(user));
            case "/api/profile/check_email_exists":
                return ok(obj("status", holder("email", in.get("l_mail"), user) == null));
            case "/api/profile/check_user_name":
                return ok(obj("status", holder("username", in.get("l_uname"), user) == null));
            case "/api/dashboard/update_user_profile":
                return ok(updateProfile(user, in));
            case "/api/profile/update_profile_picture":
                return ok(updatePicture(user, call.files().get("file")));
            case "/api/update_profile_password":
                return ok(updatePassword(user, in));
            case "/api/my_profile":
                return ok(summary(user));
            case "/api/my_team/get_course_list":
                JsonArray records = records(subject(user, in), in);
                return ok(obj("status", true, "current_learning_record", records, "transcripts", records,
                        "total_count", records.size()));
            case "/api/my_progress":
                return ok(obj("status", "true", "message", "", "course_status", counts(subject(user, in))));
            case "/api/api_certificates":
                return ok(certificateList(subject(user, in), in));
            case "/api/certificates/update_certificate_status":
                return ok(archive(user, in));
            case "/api/delete_external_certificate":
                boolean gone = data().getAsJsonArray("external_certificates").asList().removeIf(
                        c -> own(c.getAsJsonObject(), user, in.get("certificate_id")));
                return ok(response(gone, gone ? "Certificate deleted." : "No such certificate."));
            case "/api/add_external_certificate":
            case "/api/external_certificate_update_action":
                return ok(saveExternal(user, in, call.files().get("file")));
            case "/api/get_disable_columns_list":
            case "/api/column/save_preferences":
                return ok(columns(user, in));
            case "/api/get_settings":
                return ok(settings(user));
            case "/api/save_settings":
                return ok(saveSettings(user, in));
            default:
                return null;
        }
    }

    // ---- edit profile -------------------------------------------------------------------------------------------

    /** The user's profile values by tech_name; first filled from the user's name and e-mail. */
    private JsonObject values(JsonObject user) {
        if (!user.has("profile_fields")) {
            String name = str(user, "name");
            int space = name.indexOf(' ');
            user.add("profile_fields", obj("l_fname", space < 0 ? name : name.substring(0, space),
                    "l_lname", space < 0 ? "" : name.substring(space + 1), "l_phone", "", "custom_1", "", "l_about", ""));
        }
        JsonObject values = user.getAsJsonObject("profile_fields");
        values.addProperty("l_mail", str(user, "email"));
        return values;
    }

    private JsonObject profileDetails(JsonObject user) {
        JsonObject values = values(user);
        JsonArray fields = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("field_value", str(values, str(f, "tech_name")));
            fields.add(f);
        }
        JsonObject login = obj("l_uname", str(user, "username"), "security_question_id", 0,
                "profile_pic", profilePhoto(user));
        JsonObject results = obj("field_details", fields, "field_options", data().get("field_options"),
                "is_allowed", obj("allow_email_update", 1), "primary_key", 0, "mozilla_backpack", 0,
                "login", login, "security_ques", new JsonArray(),
                "password_policy_settings", data().get("password_policy_settings"),
                "languageArrayResultProfile", obj("enter_valid_email", "Please enter a valid e-mail address."),
                "password_policy_text", str(portal().getAsJsonObject("password_policy"), "note"));
        return obj("status", true, "msg", "", "results", results);
    }

    /** The other user who holds the value (user name or e-mail, ignoring case), or null. */
    private JsonObject holder(String key, String value, JsonObject me) {
        for (JsonObject u : server.users().values()) {
            if (u != me && value != null && value.trim().equalsIgnoreCase(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject updateProfile(JsonObject user, Map<String, String> in) {
        String mail = in.get("l_mail");
        if (mail != null && (holder("email", mail, user) != null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return response(false, "This e-mail address is already used or not valid.");
        }
        JsonObject values = values(user);
        for (JsonElement e : data().getAsJsonArray("fields")) {
            String tech = str(e.getAsJsonObject(), "tech_name");
            if (in.containsKey(tech)) {
                values.addProperty(tech, in.get(tech).trim());
            }
        }
        user.addProperty("email", str(values, "l_mail"));
        user.addProperty("name", (str(values, "l_fname") + " " + str(values, "l_lname")).trim());
        return response(true, "Your profile has been updated.");
    }

    private JsonObject updatePicture(JsonObject user, PortalServer.Upload file) {
        if (file == null || file.bytes().length == 0) {
            return response(false, "Please choose a picture.");
        }
        if (!user.has("profile")) {
            user.add("profile", new JsonObject());
        }
        user.getAsJsonObject("profile").addProperty("profile_photo", server.keepFile(file.fileName(), file.bytes()));
        return response(true, "Profile picture changed.");
    }

    private JsonObject updatePassword(JsonObject user, Map<String, String> in) {
        String password = in.getOrDefault("new_password", "");
        if (!in.getOrDefault("current_password", "").equals(str(user, "password"))) {
            return response(false, "The current password is not correct.");
        }
        if (!password.matches(str(portal().getAsJsonObject("password_policy"), "pattern"))) {
            return response(false, str(portal().getAsJsonObject("password_policy"), "note"));
        }
        user.addProperty("password", password);
        return response(true, "Your password has been changed.");
    }

    private static String profilePhoto(JsonObject user) {
        JsonObject profile = user.getAsJsonObject("profile");
        return profile == null || str(profile, "profile_photo") == null ? "" : str(profile, "profile_photo");
    }

    // ---- records and summary ------------------------------------------------------------------------------------

    /** The user the request is about: the one named by user_id (top level or in advSearch), else the caller. */
    private JsonObject subject(JsonObject caller, Map<String, String> in) {
        String id = in.get("user_id");
        if ((id == null || id.isEmpty()) && in.containsKey("advSearch")) {
            id = str(JsonParser.parseString(in.get("advSearch")).getAsJsonObject(), "user_id");
        }
        for (JsonObject u : server.users().values()) {
            if (id != null && id.equals(str(u, "user_id"))) {
                return u;
            }
        }
        return caller;
    }

    private JsonObject course(String id) {
        return server.course(id);
    }

    private JsonArray enrolments(JsonObject user) {
        return user.has("courses") ? user.getAsJsonArray("courses") : new JsonArray();
    }

    /** The user's course records (model TranscriptCreditModel), narrowed by advSearch's status and assign dates. */
    private JsonArray records(JsonObject user, Map<String, String> in) {
        JsonObject search = in.containsKey("advSearch")
                ? JsonParser.parseString(in.get("advSearch")).getAsJsonObject() : new JsonObject();
        String status = FILTER.get(String.valueOf(str(search, "status")));
        String from = day(user, str(search, "from_date"));
        String to = day(user, str(search, "to_date"));
        JsonArray list = new JsonArray();
        for (JsonElement e : enrolments(user)) {
            JsonObject en = e.getAsJsonObject();
            JsonObject c = course(str(en, "course_id"));
            String assigned = str(en, "assign_date");
            if (c == null || status != null && !status.equals(str(en, "status"))
                    || !from.isEmpty() && assigned.compareTo(from) < 0 || !to.isEmpty() && assigned.compareTo(to) > 0) {
                continue;
            }
            String started = "0".equals(str(en, "status")) ? "" : assigned;
            list.add(obj("id", Integer.parseInt(str(en, "course_completion_id")), "course_id", Integer.parseInt(str(c, "id")),
                    "learning_path_id", "", "lear_path_name", "", "name", str(c, "name"),
                    "session_name", sessionName(c, str(en, "session_id")), "credits", str(c, "credit"),
                    "average_score", "", "course_code", str(c, "course_code"), "course_cat_id", category(c),
                    "type", TYPES.get(Integer.parseInt(str(c, "type"))), "assign_date", assigned,
                    "first_access_date", started, "last_access_date", started,
                    "completion_date", orEmpty(str(en, "completion_date")), "status", STATUS.get(str(en, "status"))));
        }
        return list;
    }

    private String sessionName(JsonObject course, String sessionId) {
        if (sessionId != null && course.has("sessions")) {
            for (JsonElement s : course.getAsJsonArray("sessions")) {
                if (sessionId.equals(str(s.getAsJsonObject(), "id"))) {
                    return str(s.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private String category(JsonObject course) {
        for (JsonElement c : portal().getAsJsonArray("categories")) {
            if (str(c.getAsJsonObject(), "id").equals(str(course, "category_id"))) {
                return str(c.getAsJsonObject(), "category_name");
            }
        }
        return "";
    }

    /** Enrolment counts by status (models CourseStatus and MyProgress). */
    private JsonObject counts(JsonObject user) {
        int[] n = new int[5];
        for (JsonElement e : enrolments(user)) {
            n[Integer.parseInt(str(e.getAsJsonObject(), "status"))]++;
        }
        return obj("status", true, "not_started", n[0], "in_progress", n[1], "completed", n[3], "not_completed", n[4]);
    }

    private JsonObject summary(JsonObject user) {
        JsonArray transcript = records(user, Map.of());
        JsonArray current = records(user, Map.of("advSearch", obj("status", "4").toString()));
        JsonArray certificates = certificates(user, Map.of("is_archive", "0"));
        JsonObject values = values(user);
        return obj("status", true, "course_status", counts(user), "my_badges", new JsonArray(), "badges_image_url", "",
                "total_my_badges", 0, "sum_points", 0, "leader_boards_list", new JsonArray(),
                "transcript", transcript, "current_learning_record", current, "certificate", certificates,
                "profile", obj("profile_photo", profilePhoto(user), "user_name", str(user, "name"), "country", "",
                        "user_email", str(user, "email"), "phone", str(values, "l_phone")),
                "progress_colors", obj("not_started_color", "#9E9E9E", "in_progress_color", "#F9A825",
                        "completed_color", "#2E7D32", "not_completed_color", "#C62828"),
                "total_transcript", transcript.size(), "total_current_learning_record", current.size(),
                "total_certificates", certificates.size(), "allow_share_certificate_linkedin", 0);
    }

    // ---- certificates -------------------------------------------------------------------------------------------

    private JsonObject certificateList(JsonObject user, Map<String, String> in) {
        return obj("certificates", certificates(user, in), "external_certificate_allowed", 1,
                "allow_share_certificate_linkedin", 1, "allow_users_to_archive_certificate", 1,
                "external_certificate_attachment_mandatory", str(data(), "external_certificate_attachment_mandatory"));
    }

    /** The user's certificates (model CertificateModel): archived or not as is_archive says, issued within the dates. */
    private JsonArray certificates(JsonObject user, Map<String, String> in) {
        boolean archived = "1".equals(in.get("is_archive"));
        String from = day(user, in.get("from_date"));
        String to = day(user, in.get("to_date"));
        JsonArray archive = user.has("archived_certificates") ? user.getAsJsonArray("archived_certificates") : new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : enrolments(user)) {
            JsonObject en = e.getAsJsonObject();
            JsonObject c = course(str(en, "course_id"));
            if (c != null && "3".equals(str(en, "status")) && bool(c, "certificate")) {
                String id = str(en, "course_completion_id");
                all.add(obj("c_name", str(c, "name") + " Certificate", "course_name", str(c, "name"),
                        "session_name", sessionName(c, str(en, "session_id")), "completion_date", str(en, "completion_date"),
                        "course_learning_path_name", "", "avarage_core", "", "external_certificate", "No",
                        "credit", str(c, "credit"), "validity_status", "Valid", "course_completion_id", id,
                        "certificate_number", "CERT-" + id, "cert_validity", "", "certificate_id", "", "sr_no", "",
                        "certificate_link", ""));
            }
        }
        for (JsonElement e : data().getAsJsonArray("external_certificates")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "user_id").equals(str(user, "user_id"))) {
                all.add(obj("c_name", str(x, "name"), "course_name", str(x, "course_name"), "session_name", "",
                        "completion_date", str(x, "issued_on"), "course_learning_path_name", "",
                        "avarage_core", str(x, "average_score"), "external_certificate", "Yes",
                        "credit", str(x, "credits_ceus"), "validity_status", "Valid", "course_completion_id", "--",
                        "certificate_number", "", "cert_validity", str(x, "valid_till"), "certificate_id", str(x, "id"),
                        "sr_no", str(x, "id"), "certificate_link", fileUrl(x)));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject cert : all) {
            String key = "--".equals(str(cert, "course_completion_id")) ? str(cert, "sr_no") : str(cert, "course_completion_id");
            String issued = str(cert, "completion_date");
            if (archive.contains(new com.google.gson.JsonPrimitive(key)) == archived
                    && (from.isEmpty() || issued.compareTo(from) >= 0) && (to.isEmpty() || issued.compareTo(to) <= 0)) {
                list.add(cert);
            }
        }
        return list;
    }

    private String fileUrl(JsonObject external) {
        String stored = str(external, "file_url");
        return stored != null ? stored : str(external, "file_name") == null ? "" : server.url() + "/files/" + str(external, "file_name");
    }

    private JsonObject archive(JsonObject user, Map<String, String> in) {
        if (!user.has("archived_certificates")) {
            user.add("archived_certificates", new JsonArray());
        }
        JsonArray archive = user.getAsJsonArray("archived_certificates");
        com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(in.getOrDefault("course_completion_id", ""));
        archive.remove(id);
        if ("1".equals(in.get("status"))) {
            archive.add(id);
        }
        return response(true, "1".equals(in.get("status")) ? "Certificate archived." : "Certificate restored.");
    }

    private boolean own(JsonObject external, JsonObject user, String id) {
        return str(external, "id").equals(id) && str(external, "user_id").equals(str(user, "user_id"));
    }

    private JsonObject external(JsonObject user, String id) {
        for (JsonElement e : data().getAsJsonArray("external_certificates")) {
            if (own(e.getAsJsonObject(), user, id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private PortalServer.Reply editInfo(JsonObject user, String id) {
        JsonObject x = external(user, id);
        if (x == null) {
            return ok(obj("status", "false", "msg", "No such certificate."));
        }
        return ok(obj("status", "true", "msg", "", "data", obj("name", str(x, "name"), "description", str(x, "description"),
                "course_name", str(x, "course_name"), "course_type", str(x, "course_type"), "issued_on", str(x, "issued_on"),
                "average_score", str(x, "average_score"), "credits_ceus", x.get("credits_ceus").getAsInt(),
                "file_name", orEmpty(str(x, "file_name")), "valid_till", orEmpty(str(x, "valid_till")),
                "external_certificate_attachment_mandatory", str(data(), "external_certificate_attachment_mandatory"))));
    }

    private JsonObject saveExternal(JsonObject user, Map<String, String> in, PortalServer.Upload file) {
        String id = in.getOrDefault("certificate_id", "");
        JsonObject x = id.isEmpty() ? null : external(user, id);
        if (!id.isEmpty() && x == null) {
            return response(false, "No such certificate.");
        }
        boolean hasFile = file != null && file.bytes().length > 0 || x != null && str(x, "file_name") != null;
        if (in.getOrDefault("certificate_name", "").isBlank() || in.getOrDefault("course_name", "").isBlank()) {
            return response(false, "Please enter the certificate and course names.");
        }
        if ("1".equals(str(data(), "external_certificate_attachment_mandatory")) && !hasFile) {
            return response(false, "Please attach the certificate.");
        }
        if (x == null) {
            int next = 700;
            for (JsonElement e : data().getAsJsonArray("external_certificates")) {
                next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")));
            }
            x = obj("id", String.valueOf(next + 1), "user_id", str(user, "user_id"));
            data().getAsJsonArray("external_certificates").add(x);
        }
        x.addProperty("name", in.get("certificate_name").trim());
        x.addProperty("description", in.getOrDefault("certificate_description", ""));
        x.addProperty("course_name", in.get("course_name").trim());
        x.addProperty("course_type", in.getOrDefault("course_type", ""));
        x.addProperty("issued_on", day(user, in.getOrDefault("issued_on", "")));
        x.addProperty("average_score", in.getOrDefault("average_score", ""));
        x.addProperty("credits_ceus", in.getOrDefault("credits_ceus", "").matches("\\d+") ? Integer.parseInt(in.get("credits_ceus")) : 0);
        x.addProperty("valid_till", day(user, in.getOrDefault("valid_till", "")));
        if (file != null && file.bytes().length > 0) {
            x.addProperty("file_name", file.fileName());
            x.addProperty("file_url", server.keepFile(file.fileName(), file.bytes()));
        }
        return response(true, id.isEmpty() ? "Certificate added." : "Certificate updated.");
    }

    // ---- column choices and settings ----------------------------------------------------------------------------

    /** Reads (page_name) or saves (page, column_references) the hidden columns of one page. */
    private JsonObject columns(JsonObject user, Map<String, String> in) {
        if (!user.has("column_prefs")) {
            user.add("column_prefs", new JsonObject());
        }
        JsonObject prefs = user.getAsJsonObject("column_prefs");
        String page = in.containsKey("page") ? in.get("page") : in.getOrDefault("page_name", "");
        if (in.containsKey("column_references")) {
            prefs.addProperty(page, in.get("column_references").replace(" ", ""));
        }
        return obj("status", "1", "msg", "", "data", obj("column_prefs_course", prefs.has(page) ? str(prefs, page) : "",
                "admin_default_column_pref_course", ""));
    }

    private JsonObject settings(JsonObject user) {
        JsonObject settings = data().getAsJsonObject("settings");
        JsonObject current = settings.getAsJsonObject("default").deepCopy();
        if (user.has("settings")) {
            user.getAsJsonObject("settings").entrySet().forEach(e -> current.add(e.getKey(), e.getValue()));
        }
        current.add("dashboard_widgets", widgets(user));
        return obj("default", current, "languages", settings.get("languages"), "landing_pages", settings.get("landing_pages"),
                "date_formats", settings.get("date_formats"), "timezones", settings.get("timezones"));
    }

    /** The user's dashboard widgets in the user's order ({option, is_correct, widget_name}), kept as "dashboard_widgets". */
    private JsonArray widgets(JsonObject user) {
        if (!user.has("dashboard_widgets")) {
            String key = "3".equals(str(user, "user_type")) ? "team_dashboard_widgets" : "dashboard_widgets";
            user.add("dashboard_widgets", data().getAsJsonObject("settings").getAsJsonArray(key).deepCopy());
        }
        return user.getAsJsonArray("dashboard_widgets");
    }

    private JsonObject saveSettings(JsonObject user, Map<String, String> in) {
        JsonObject settings = data().getAsJsonObject("settings");
        JsonObject saved = user.has("settings") ? user.getAsJsonObject("settings") : new JsonObject();
        for (String key : List.of("time_zone", "date_format", "landing_page")) {
            if (in.containsKey(key)) {
                saved.addProperty(key, in.get(key));
            }
        }
        for (JsonElement l : settings.getAsJsonArray("languages")) {
            if (str(l.getAsJsonObject(), "lang_code").equals(in.get("l_lang"))) {
                saved.addProperty("l_lang", l.getAsJsonObject().get("id").getAsInt());
            }
        }
        user.add("settings", saved);
        if (in.containsKey("dashboard_widgets")) {
            JsonArray order = JsonParser.parseString(in.get("dashboard_widgets")).getAsJsonArray();
            boolean any = false;
            for (JsonElement w : order) {
                any |= w.getAsJsonObject().get("is_correct").getAsInt() == 1;
            }
            if (!any) {
                return obj("status", false, "message", "Please select at least one widget.");
            }
            user.add("dashboard_widgets", order);
        }
        if (!user.has("profile")) {
            user.add("profile", new JsonObject());
        }
        user.getAsJsonObject("profile").addProperty("dateformat", str(saved, "date_format"));
        user.getAsJsonObject("profile").addProperty("time_zone", str(saved, "time_zone"));
        return obj("status", true, "message", "Your settings have been saved.");
    }

    // ---- helpers ------------------------------------------------------------------------------------------------

    /** A date the app sends (yyyy-mm-dd, or dd-mm-yyyy / mm-dd-yyyy by the user's date format) as yyyy-mm-dd. */
    private String day(JsonObject user, String date) {
        if (date == null || !date.matches("\\d{2}-\\d{2}-\\d{4}")) {
            return date == null ? "" : date.trim();
        }
        String[] p = date.split("-");
        JsonObject saved = user.getAsJsonObject("settings");
        boolean monthFirst = saved != null && "mm-dd-yyyy".equals(str(saved, "date_format"));
        return p[2] + "-" + (monthFirst ? p[0] + "-" + p[1] : p[1] + "-" + p[0]);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Model ResponseModel: status "true"/"false" as text, and msg. */
    private static JsonObject response(boolean done, String message) {
        return obj("status", String.valueOf(done), "msg", message);
    }
}
