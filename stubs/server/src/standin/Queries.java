// Stand-in for the learning portal's queries to the experts: a user's list, one query's conversation, adding a
// comment (with an attachment, reopening a closed query) and asking a new query. Its state starts from
// stubs/server/data/queries.json; what the app sends is kept in memory.
package standin;

import static standin.PortalServer.fail;
import static standin.PortalServer.obj;
import static standin.PortalServer.ok;
import static standin.PortalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Queries implements PortalServer.Area {
    private static final int PAGE_SIZE = 10;
    private final PortalServer server;

    Queries(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        String me = str(call.user(), "user_id");
        Map<String, String> in = call.in();
        switch (call.path()) {
            case "/api/view_query":
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject q : queries()) {
                    if (me.equals(str(q, "user"))) {
                        mine.add(0, listItem(q));
                    }
                }
                int page = in.getOrDefault("page", "").isEmpty() ? 1 : Integer.parseInt(in.get("page"));
                JsonArray list = new JsonArray();
                mine.subList(Math.min(mine.size(), (page - 1) * PAGE_SIZE), Math.min(mine.size(), page * PAGE_SIZE))
                        .forEach(list::add);
                return ok(obj("status", true, "query_details", list, "total_count", mine.size()));
            case "/api/view_query_details":
                JsonObject q = query(me, in.get("query_id"));
                return ok(q == null ? fail("Query not found.") : details(q));
            case "/api/add_comment":
                JsonObject query = query(me, in.get("query_id"));
                if (query == null) {
                    return ok(fail("Query not found."));
                }
                PortalServer.Upload file = call.files().get("file");
                if (in.getOrDefault("description", "").isBlank() && file == null) {
                    return ok(fail("Please enter a comment."));
                }
                if (in.containsKey("status")) {
                    query.addProperty("status", in.get("status"));
                }
                return ok(comment(query, me, in.get("description"), file));
            case "/api/send_query":
                return ok(ask(call.user(), in, call.files().get("select_file")));
            default:
                return null;
        }
    }

    private JsonObject data() {
        return server.data("queries.json").getAsJsonObject();
    }

    private List<JsonObject> queries() {
        List<JsonObject> list = new ArrayList<>();
        data().getAsJsonArray("queries").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** One of the user's queries (the asker's or the expert's). */
    private JsonObject query(String me, String id) {
        for (JsonObject q : queries()) {
            if (str(q, "id").equals(id) && (me.equals(str(q, "user")) || me.equals(str(q, "to_user")))) {
                return q;
            }
        }
        return null;
    }

    private JsonObject listItem(JsonObject q) {
        JsonObject course = course(str(q, "course_id"));
        return obj("id", str(q, "id"), "title", str(q, "title"), "status", str(q, "status"),
                "created_at", str(q, "created_at"), "course_name", course == null ? "" : str(course, "name"),
                "session_name", "");
    }

    /** A query in the shape of model querydetails.QueryDetails. */
    private JsonObject details(JsonObject q) {
        JsonObject course = course(str(q, "course_id"));
        JsonObject d = obj("id", Integer.parseInt(str(q, "id")), "title", str(q, "title"),
                "from_user", str(q, "user"), "status", str(q, "status"), "created_at", str(q, "created_at"),
                "updated_at", str(q, "created_at"), "original_query_data", new JsonArray());
        if (course != null) {
            d.addProperty("course_id", Integer.parseInt(str(course, "id")));
            d.add("course", obj("id", Integer.parseInt(str(course, "id")), "course_name", str(course, "name")));
        }
        if (str(q, "to_user") != null) {
            d.addProperty("to_user", Integer.parseInt(str(q, "to_user")));
        }
        JsonArray comments = new JsonArray();
        for (JsonElement c : q.getAsJsonArray("comments")) {
            comments.add(commentOut(q, c.getAsJsonObject()));
        }
        return obj("status", true, "query_details", d, "all_comments", comments);
    }

    /** A comment in the shape of model querydetails.AllComment. */
    private JsonObject commentOut(JsonObject q, JsonObject c) {
        JsonObject from = server.byId(str(c, "from_user"));
        String name = str(from, "name");
        int space = name.indexOf(' ');
        String file = str(c, "file");
        return obj("id", Integer.parseInt(str(c, "id")), "query_id", Integer.parseInt(str(q, "id")),
                "description", str(c, "description"), "file_name", file, "from_user", str(c, "from_user"),
                "to_user", str(q, "user").equals(str(c, "from_user")) ? str(q, "to_user") : str(q, "user"),
                "status", str(q, "status"), "created_at", str(c, "created_at"), "updated_at", str(c, "created_at"),
                "file_size", 0, "user_details", obj("l_id", Integer.parseInt(str(from, "user_id")),
                        "l_fname", space < 0 ? name : name.substring(0, space),
                        "l_lname", space < 0 ? "" : name.substring(space + 1), "profile_pic", ""));
    }

    private JsonObject comment(JsonObject q, String me, String text, PortalServer.Upload file) {
        int next = data().get("next_id").getAsInt();
        data().addProperty("next_id", next + 1);
        JsonObject c = obj("id", String.valueOf(next), "from_user", me, "description", text == null ? "" : text,
                "file", file == null ? "" : server.keepFile(file.fileName(), file.bytes()), "created_at", now());
        q.getAsJsonArray("comments").add(c);
        JsonObject out = commentOut(q, c);
        out.addProperty("status", str(q, "status"));
        return out;
    }

    /** A new query (its first comment is the description), from the asker's course and title. */
    private JsonObject ask(JsonObject user, Map<String, String> in, PortalServer.Upload file) {
        String title = in.getOrDefault("title", "").trim();
        String text = in.getOrDefault("description", "").trim();
        if (title.isEmpty() || text.isEmpty()) {
            return fail(title.isEmpty() ? "Please enter a title." : "Please enter a description.");
        }
        String course = in.getOrDefault("course_id", "");
        if (!course.isEmpty() && course(course) == null) {
            return fail("Course not found.");
        }
        int next = data().get("next_id").getAsInt();
        data().addProperty("next_id", next + 1);
        JsonObject q = obj("id", String.valueOf(next), "user", str(user, "user_id"), "to_user",
                str(user, "manager_id"), "course_id", course, "session_id", in.getOrDefault("session_id", ""),
                "status", "1", "title", title, "created_at", now(), "comments", new JsonArray());
        data().getAsJsonArray("queries").add(q);
        comment(q, str(user, "user_id"), text, file);
        return obj("status", true, "message", "Your query has been sent.");
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private JsonObject course(String id) {
        return server.course(id);
    }
}
