// Stand-in for the learning portal's knowledge repository (/api/knowledge_repository and its last_access record):
// folders and files of data/repository.json, the files served under /files/. A file tied to a course shows only to
// users enrolled in it (the shared users' "courses"); the accesses a user records are kept per user.
package standin;

import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class KnowledgeRepository implements PortalServer.Area {
    private static final int PAGE_SIZE = 10;
    /** The file_type_id of the filter for the item types that differ from it in more than case. */
    private static final Map<String, String> TYPE_IDS = Map.of("VIDEO_FILE", "video", "VIDEO_URL", "video");

    private final PortalServer server;

    KnowledgeRepository(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        switch (call.path()) {
            case "/api/knowledge_repository":
                return ok(list(call.user(), call.in()));
            case "/api/knowledge_repository/last_access":
                String id = call.in().getOrDefault("learning_object_id", "");
                JsonObject item = item(id);
                if (item == null || !visible(call.user(), item)) {
                    return ok(PortalServer.fail("The file was not found."));
                }
                accessed(call.user()).add(id);
                return ok(obj("status", true, "message", "Access recorded."));
            default:
                return null;
        }
    }

    private JsonObject repository() {
        return server.data("repository.json").getAsJsonObject();
    }

    private JsonObject item(String id) {
        for (JsonElement e : repository().getAsJsonArray("items")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ids of the files the user has opened (kept in the shared repository data, by user id). */
    private JsonArray accessed(JsonObject user) {
        if (!repository().has("accessed")) {
            repository().add("accessed", new JsonObject());
        }
        JsonObject all = repository().getAsJsonObject("accessed");
        if (!all.has(str(user, "user_id"))) {
            all.add(str(user, "user_id"), new JsonArray());
        }
        return all.getAsJsonArray(str(user, "user_id"));
    }

    private boolean visible(JsonObject user, JsonObject item) {
        String course = str(item, "course_id");
        if (course == null) {
            return true;
        }
        for (JsonElement c : user.has("courses") ? user.getAsJsonArray("courses") : new JsonArray()) {
            if (course.equals(str(c.getAsJsonObject(), "course_id"))) {
                return true;
            }
        }
        return false;
    }

    private String courseName(JsonObject item) {
        for (JsonElement c : server.data("courses.json").getAsJsonArray()) {
            if (str(c.getAsJsonObject(), "id").equals(str(item, "course_id"))) {
                return str(c.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    /** The visible items of a folder (the top level without folder_id), or with a filter all matching files. */
    private JsonObject list(JsonObject user, Map<String, String> in) {
        String folder = in.getOrDefault("folder_id", "");
        String course = in.getOrDefault("course_name", "").trim().toLowerCase(Locale.ROOT);
        String fileType = in.getOrDefault("file_type_id", "");
        String access = in.getOrDefault("access_id", "");
        boolean filtered = !course.isEmpty() || !fileType.isEmpty() || access.equals("1") || access.equals("2");
        Set<String> opened = new LinkedHashSet<>();
        accessed(user).forEach(e -> opened.add(e.getAsString()));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : repository().getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            boolean file = "file".equals(str(item, "file_or_folder"));
            String type = str(item, "file_types");
            boolean inPlace = folder.isEmpty() ? filtered ? file : "0".equals(str(item, "kr_folder_id"))
                    : folder.equals(str(item, "kr_folder_id"));
            boolean matches = file && courseName(item).toLowerCase(Locale.ROOT).contains(course)
                    && (fileType.isEmpty() || fileType.equals(TYPE_IDS.getOrDefault(type, type.toLowerCase(Locale.ROOT))))
                    && (!access.equals("1") && !access.equals("2") || access.equals("1") == opened.contains(str(item, "id")));
            if (inPlace && visible(user, item) && (!filtered || matches)) {
                found.add(item);
            }
        }
        int page = Math.max(1, Integer.parseInt(in.getOrDefault("page", "1")));
        JsonArray items = new JsonArray();
        for (JsonObject item : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
                Math.min(found.size(), page * PAGE_SIZE))) {
            JsonObject shown = item.deepCopy();
            shown.addProperty("kr_folder_id", Integer.parseInt(str(item, "kr_folder_id")));
            shown.addProperty("status", 1);
            items.add(shown);
        }
        JsonObject folderItem = item(folder);
        return obj("status", true, "title", "Knowledge repository", "access_ids", repository().get("access_ids"),
                "file_types", repository().get("file_types"), "page", page,
                "total_pages", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE), "folder_id", folder,
                "folder_name", folderItem == null ? "" : str(folderItem, "name"), "catalog_courses", items,
                "is_access_learning_obj", opened);
    }
}
