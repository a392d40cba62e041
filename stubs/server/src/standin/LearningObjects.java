// Stand-in portal area for a course's learning objects: the link to launch each module, the progress the app reports
// (module status, video bookmarks, SCORM data), the modules a device downloads for offline use, and the certificate
// PDF of a completed course. Progress is kept on the user's enrolment (users.json "courses"): "module_status" (module
// id -> "1" in progress, "2" completed, "3" passed, "4" failed), "module_score", "bookmarks", "scorm_data" and
// "downloads" (device id -> module ids); the course's status and completion follow the module statuses.
package standin;

import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Locale;

final class LearningObjects implements PortalServer.Area {
    /** mod_type -> the module_type the app's launch screens switch on. */
    private static final String[] MODULE_TYPES = {"scorm", "reference_material", "video", "assessment", "survey"};

    private final PortalServer server;

    LearningObjects(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        if (!call.path().startsWith("/api/my_courses/")) {
            return null;
        }
        JsonObject user = call.user();
        switch (call.path().substring("/api/my_courses/".length())) {
            case "launch_asset":
                return ok(launch(call, user));
            case "update_module_status":
                return ok(setStatus(enrolment(user, call), call.in().get("module_id"),
                        call.in().getOrDefault("completion_status", "1")));
            case "update_bookmark_video":
                return ok(keep(enrolment(user, call), "bookmarks", call.in().get("module_id"),
                        call.in().get("bookmark_time")));
            case "get_module_columns":
                return ok(bookmark(enrolment(user, call), call.in().get("module_id")));
            case "save_scorm_data":
                return ok(saveScorm(enrolment(user, call), call));
            case "downloadlearningasset":
                return ok(assets(enrolment(user, call), call.in().get("device_id")));
            case "modules_download_status":
                return ok(downloaded(enrolment(user, call), call));
            case "view_certificate":
                return certificate(user, call);
            default:
                return call.path().contains("/launch_assessment/") ? assessment(call) : null;
        }
    }

    /** The page of an assessment or survey module (its link), which the app loads with the signed-in user's token. */
    private PortalServer.Reply assessment(PortalServer.Call call) {
        String[] ids = call.path().substring(call.path().indexOf("/launch_assessment/") + 19).split("/");
        JsonObject module = ids.length == 2 ? module(ids[0], ids[1]) : null;
        if (module == null) {
            return null;
        }
        String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"font-family: sans-serif;\"><h2>" + str(module, "name") + "</h2><form>"
                + "<p>How confident are you with this topic?</p><label><input type=\"radio\" name=\"q1\"> Very</label>"
                + "<label><input type=\"radio\" name=\"q1\"> Somewhat</label><p><button>Submit</button></p>"
                + "</form></body></html>";
        return new PortalServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject launch(PortalServer.Call call, JsonObject user) {
        JsonObject module = module(call.in().get("course_id"), call.in().get("module_id"));
        if (module == null || enrolment(user, call) == null) {
            return obj("success", false, "message", "This learning object is not available.");
        }
        int type = Integer.parseInt(str(module, "mod_type"));
        String file = str(module, "file");
        // A SCORM package is played online from its launch page inside the package.
        String link = file == null ? server.url() + "/api/my_courses/launch_assessment/" + call.in().get("course_id")
                + "/" + str(module, "id") : server.url() + "/files/" + file + (type == 0 ? "/index.html" : "");
        return obj("success", true, "link", link, "name", str(module, "name"),
                "type", file == null ? "" : extension(file), "module_type", MODULE_TYPES[type]);
    }

    /** Records a module's status and brings the course's status and completion in line with all its modules. */
    private JsonObject setStatus(JsonObject enrolment, String moduleId, String status) {
        if (enrolment == null || module(str(enrolment, "course_id"), moduleId) == null) {
            return fail("This learning object is not available.");
        }
        JsonObject course = course(str(enrolment, "course_id"));
        JsonArray modules = course.getAsJsonArray("modules");
        if (!enrolment.has("module_status")) {
            // Until a module reports, the enrolment's completion counts its first modules as done.
            JsonObject before = new JsonObject();
            int done = "3".equals(str(enrolment, "status")) ? modules.size()
                    : enrolment.get("completion").getAsInt() * modules.size() / 100;
            for (int i = 0; i < done; i++) {
                before.addProperty(str(modules.get(i).getAsJsonObject(), "id"), "3");
            }
            enrolment.add("module_status", before);
        }
        keep(enrolment, "module_status", moduleId, status);
        JsonObject statuses = enrolment.getAsJsonObject("module_status");
        int done = 0;
        for (JsonElement m : modules) {
            String s = str(statuses, str(m.getAsJsonObject(), "id"));
            done += "2".equals(s) || "3".equals(s) ? 1 : 0;
        }
        if (!"3".equals(str(enrolment, "status"))) {
            enrolment.addProperty("completion", 100 * done / modules.size());
            enrolment.addProperty("status", done == modules.size() ? "3" : "1");
            if (done == modules.size()) {
                enrolment.addProperty("completion_date", LocalDate.now().toString());
            }
        }
        return obj("status", true, "message", "The module status has been updated.");
    }

    private static JsonObject keep(JsonObject enrolment, String map, String key, String value) {
        if (enrolment == null || key == null) {
            return fail("This learning object is not available.");
        }
        if (!enrolment.has(map)) {
            enrolment.add(map, new JsonObject());
        }
        enrolment.getAsJsonObject(map).addProperty(key, value);
        return obj("status", true, "message", "Saved.");
    }

    private static JsonObject bookmark(JsonObject enrolment, String moduleId) {
        JsonObject marks = enrolment == null ? null : enrolment.getAsJsonObject("bookmarks");
        String time = marks == null ? null : str(marks, moduleId);
        return obj("status", true, "module",
                obj("bookmark_time", time == null ? "00:00:00" : time, "auto_complete_manual", "0"));
    }

    /** SCORM data as the package reported it; its lesson (1.2) or completion/success (2004) status is the module's. */
    private JsonObject saveScorm(JsonObject enrolment, PortalServer.Call call) {
        String moduleId = call.in().get("module_id");
        JsonObject data = JsonParser.parseString(call.in().getOrDefault("scorm_data", "{}")).getAsJsonObject();
        String result = "1.3".equals(call.in().get("scorm_type"))
                ? (str(data, "success_status") == null || str(data, "success_status").isEmpty()
                        || "unknown".equals(str(data, "success_status"))
                        ? str(data, "completion_status") : str(data, "success_status"))
                : str(data, "lesson_status");
        String status = switch (result == null ? "" : result) {
            case "completed" -> "2";
            case "passed" -> "3";
            case "failed" -> "4";
            default -> "1";
        };
        JsonObject saved = setStatus(enrolment, moduleId, status);
        if (!saved.get("status").getAsBoolean()) {
            return saved;
        }
        if (!enrolment.has("scorm_data")) {
            enrolment.add("scorm_data", new JsonObject());
        }
        enrolment.getAsJsonObject("scorm_data").add(moduleId, data);
        keep(enrolment, "module_score", moduleId, str(data, "score"));
        return obj("status", true, "message", "The SCORM data has been saved.");
    }

    /** The course's modules that have a file, each with its link, size and whether this device holds it. */
    private JsonObject assets(JsonObject enrolment, String device) {
        JsonObject course = enrolment == null ? null : course(str(enrolment, "course_id"));
        if (course == null) {
            return fail("This course is not available.");
        }
        JsonArray held = devices(enrolment, device);
        JsonArray list = new JsonArray();
        for (JsonElement e : course.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            String file = str(m, "file");
            Path path = server.dataFile(file);
            if (path != null) {
                list.add(obj("link", server.url() + "/files/" + file, "name", str(m, "name"), "type", extension(file),
                        "module_type", MODULE_TYPES[Integer.parseInt(str(m, "mod_type"))], "module_id", str(m, "id"),
                        "folder_id", "0", "is_downloaded", held.contains(m.get("id")) ? "1" : "0",
                        "file_size", String.format(Locale.ROOT, "%.6f", size(path) / 1_000_000.0),
                        "module_thumbnail", "", "mandatory_optional", "0"));
            }
        }
        JsonObject folder = obj("id", "0", "course_id", str(course, "id"), "folder_name", str(course, "name"),
                "sequence_no", "1", "no_of_materials", String.valueOf(list.size()));
        JsonArray folders = new JsonArray();
        folders.add(folder);
        return obj("status", true, "all_folders", folders, "assets", list);
    }

    private JsonObject downloaded(JsonObject enrolment, PortalServer.Call call) {
        String moduleId = call.in().get("module_id");
        if (enrolment == null || module(str(enrolment, "course_id"), moduleId) == null) {
            return fail("This learning object is not available.");
        }
        JsonArray held = devices(enrolment, call.in().get("device_id"));
        held.remove(new JsonPrimitive(moduleId));
        if (!"1".equals(call.in().get("is_delete"))) {
            held.add(moduleId);
        }
        return obj("status", true, "message", "1".equals(call.in().get("is_delete"))
                ? "The download has been removed." : "The download has been recorded.");
    }

    /** "1" when the course has a module file to take offline (course details' offline_availability). */
    static String offline(PortalServer server, JsonObject course) {
        for (JsonElement m : course.getAsJsonArray("modules")) {
            if (server.dataFile(str(m.getAsJsonObject(), "file")) != null) {
                return "1";
            }
        }
        return "0";
    }

    /** The score a SCORM package reported for the module, or "" (a module's score in course details). */
    static String score(JsonObject enrolment, String moduleId) {
        JsonObject scores = enrolment.getAsJsonObject("module_score");
        String score = scores == null ? null : str(scores, moduleId);
        return score == null ? "" : score;
    }

    /** "1" when the device holds the module (a module's is_downloaded in course details). */
    static String held(JsonObject enrolment, String device, String moduleId) {
        return devices(enrolment, device).contains(new JsonPrimitive(moduleId)) ? "1" : "0";
    }

    private static JsonArray devices(JsonObject enrolment, String device) {
        if (!enrolment.has("downloads")) {
            enrolment.add("downloads", new JsonObject());
        }
        JsonObject downloads = enrolment.getAsJsonObject("downloads");
        String key = device == null ? "" : device;
        if (!downloads.has(key)) {
            downloads.add(key, new JsonArray());
        }
        return downloads.getAsJsonArray(key);
    }

    /** The certificate PDF of a completed course that awards one; anything else is refused. */
    private PortalServer.Reply certificate(JsonObject user, PortalServer.Call call) {
        JsonObject enrolment = enrolment(user, call);
        JsonObject course = enrolment == null ? null : course(str(enrolment, "course_id"));
        if (course == null || !"3".equals(str(enrolment, "status")) || !PortalServer.bool(course, "certificate")) {
            return new PortalServer.Reply(403, fail("The certificate is available once the course is completed.")
                    .toString());
        }
        String date = str(enrolment, "completion_date");
        return new PortalServer.Reply(200, "application/pdf", pdf("Certificate of Completion",
                "This certifies that " + str(user, "name"), "has completed " + str(course, "name"),
                "on " + (date == null ? LocalDate.now().toString() : date) + "."));
    }

    /** A one-page PDF (A4 landscape) with the given lines in Helvetica, the first one large. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 28 Tf 72 480 Td");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append(i == 0 ? "" : i == 1 ? " /F1 16 Tf 0 -60 Td" : " 0 -28 Td").append(" (").append(line)
                    .append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Resources << /Font << /F1 4 0 R >> >> "
                    + "/Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start
                + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static long size(Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String extension(String file) {
        return file.substring(file.lastIndexOf('.') + 1);
    }

    /** The signed-in user's enrolment named by course_completion_id, or else by course_id. */
    private static JsonObject enrolment(JsonObject user, PortalServer.Call call) {
        String completion = call.in().get("course_completion_id");
        String courseId = call.in().get("course_id");
        JsonObject byCourse = null;
        for (JsonElement e : user.has("courses") ? user.getAsJsonArray("courses") : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (completion != null && !completion.isEmpty()) {
                if (completion.equals(str(c, "course_completion_id"))) {
                    return c;
                }
            } else if (str(c, "course_id").equals(courseId)) {
                byCourse = c;
            }
        }
        return byCourse;
    }

    private JsonObject course(String id) {
        return server.course(id);
    }

    private JsonObject module(String courseId, String moduleId) {
        JsonObject course = courseId == null ? null : course(courseId);
        for (JsonElement e : course == null ? new JsonArray() : course.getAsJsonArray("modules")) {
            if (str(e.getAsJsonObject(), "id").equals(moduleId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
