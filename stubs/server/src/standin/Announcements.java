// Stand-in for the learning portal's announcements: the paged list, one announcement with its attachment, and a
// user's deleting one (kept for that user). The announcements are those of stubs/server/data/announcements.json.
package standin;

import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Announcements implements PortalServer.Area {
    private static final int PAGE_SIZE = 5;
    private final PortalServer server;
    private final Map<String, Set<String>> deleted = new HashMap<>(); // user id -> ids of deleted announcements

    Announcements(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        List<JsonObject> shown = visible(call.user());
        String id = call.in().get("announcement_id");
        switch (call.path()) {
            case "/api/dashboard/announcements":
                String p = call.in().get("page");
                int page = p == null || p.isEmpty() ? 1 : Integer.parseInt(p);
                JsonArray list = new JsonArray();
                shown.subList(Math.min(shown.size(), (page - 1) * PAGE_SIZE), Math.min(shown.size(), page * PAGE_SIZE))
                        .forEach(list::add);
                return ok(obj("status", true, "announcement_page", page, "announcements", list,
                        "total_announcements", shown.size()));
            case "/api/dashboard/get_announcement":
                for (JsonObject a : shown) {
                    if (str(a, "id").equals(id)) {
                        JsonObject d = a.deepCopy();
                        d.addProperty("actual_file_name", str(a, "file").replaceAll(".*/", ""));
                        d.addProperty("is_deleted", "0");
                        return ok(obj("status", true, "announcements", d));
                    }
                }
                return ok(fail("Announcement not found."));
            case "/api/dashboard/announcement/delete":
                for (JsonObject a : shown) {
                    if (str(a, "id").equals(id)) {
                        deleted.get(str(call.user(), "user_id")).add(id);
                        return ok(obj("status", true, "message", "The announcement has been deleted."));
                    }
                }
                return ok(fail("Announcement not found."));
            default:
                return null;
        }
    }

    /** The announcements this user has not deleted (the dashboard lists them too). */
    List<JsonObject> visible(JsonObject user) {
        return visible(deleted.computeIfAbsent(str(user, "user_id"), k -> new HashSet<>()));
    }

    /** The announcements the user has not deleted, with their attachments' URLs. */
    private List<JsonObject> visible(Set<String> gone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.data("announcements.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (!gone.contains(str(a, "id"))) {
                String file = str(a, "file");
                a.addProperty("file", file.isEmpty() ? "" : server.url() + "/files/" + file);
                a.addProperty("file_extension", file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "");
                a.addProperty("title_for_dashboard", str(a, "title"));
                list.add(a);
            }
        }
        return list;
    }
}
