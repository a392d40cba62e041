// Stand-in for the learning portal's course discussion forums: adding, replying to, liking, editing and deleting
// comments, and the comments a course's details carry (course_comments). Its state starts from
// stubs/server/data/comments.json; what the app sends is kept in memory.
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

final class Forum implements PortalServer.Area {
    private final PortalServer server;

    Forum(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        String me = str(call.user(), "user_id");
        Map<String, String> in = call.in();
        switch (call.path()) {
            case "/api/comment/add":
                if (in.getOrDefault("comments", "").isBlank() || course(in.get("course_id")) == null) {
                    return ok(fail("Please enter a comment."));
                }
                JsonObject added = add(me, in.get("course_id"), "0", in);
                return ok(obj("status", true, "last_insert_id", str(added, "id"),
                        "commentID", Integer.parseInt(str(added, "id")), "get_last_parent_comment", List.of()));
            case "/api/comment/reply":
                JsonObject parent = comment(in.get("comment_id"));
                if (parent == null || in.getOrDefault("comments", "").isBlank()) {
                    return ok(fail(parent == null ? "Comment not found." : "Please enter a reply."));
                }
                JsonObject reply = add(me, str(parent, "course_id"), str(parent, "id"), in);
                return ok(obj("status", true, "last_insert_id", str(reply, "id"),
                        "commentID", Integer.parseInt(str(reply, "id")), "get_last_comment", List.of(),
                        "get_total_comment_count", List.of()));
            case "/api/comment/like":
                JsonObject liked = comment(in.get("like_comment_id"));
                if (liked == null) {
                    return ok(fail("Comment not found."));
                }
                JsonArray likes = liked.getAsJsonArray("likes");
                if (!likes.toString().contains("\"" + me + "\"")) {
                    likes.add(me);
                }
                return ok(obj("status", true, "total_likes", likes.size(), "commentid", str(liked, "id"),
                        "course_id", str(liked, "course_id"), "getCommentLikeUsers", List.of()));
            case "/api/comment/edit":
                JsonObject edited = comment(in.get("comment_id"));
                if (edited == null || !me.equals(str(edited, "user_id"))
                        || in.getOrDefault("comment_val", "").isBlank()) {
                    return ok(fail("The comment cannot be changed."));
                }
                edited.addProperty("comments", in.get("comment_val").trim());
                return ok(obj("status", true));
            case "/api/comment/delete":
                JsonObject gone = comment(in.get("comment_id"));
                if (gone == null || !me.equals(str(gone, "user_id"))) {
                    return ok(fail("The comment cannot be deleted."));
                }
                delete(str(gone, "id"));
                return ok(obj("status", true));
            default:
                return null;
        }
    }

    private JsonObject data() {
        return server.data("comments.json").getAsJsonObject();
    }

    private List<JsonObject> comments() {
        List<JsonObject> list = new ArrayList<>();
        data().getAsJsonArray("comments").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject comment(String id) {
        for (JsonObject c : comments()) {
            if (str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject add(String me, String courseId, String parent, Map<String, String> in) {
        int next = data().get("next_id").getAsInt();
        data().addProperty("next_id", next + 1);
        JsonObject c = obj("id", String.valueOf(next), "course_id", courseId, "user_id", me, "parent", parent,
                "role", in.getOrDefault("forum_role", "Learner"), "comments", in.get("comments").trim(),
                "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "likes", new JsonArray());
        data().getAsJsonArray("comments").add(c);
        return c;
    }

    /** Deletes a comment and the replies under it. */
    private void delete(String id) {
        JsonArray all = data().getAsJsonArray("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (str(all.get(i).getAsJsonObject(), "id").equals(id)) {
                all.remove(i);
            }
        }
        for (JsonObject c : comments()) {
            if (id.equals(str(c, "parent"))) {
                delete(str(c, "id"));
            }
        }
    }

    /** A course's discussions, newest first, with their replies, in the shape of model CourseComments. */
    JsonArray courseComments(String me, String courseId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : comments()) {
            if (courseId.equals(str(c, "course_id")) && "0".equals(str(c, "parent"))) {
                JsonObject out = out(me, c);
                out.add("sub_comments", replies(me, str(c, "id")));
                out.addProperty("total_comments", out.getAsJsonArray("sub_comments").size());
                list.add(out);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        return newestFirst;
    }

    private JsonArray replies(String me, String parent) {
        JsonArray list = new JsonArray();
        for (JsonObject c : comments()) {
            if (parent.equals(str(c, "parent"))) {
                JsonObject out = out(me, c);
                out.add("sub_commment", replies(me, str(c, "id")));
                out.addProperty("total_comments", out.getAsJsonArray("sub_commment").size());
                list.add(out);
            }
        }
        return list;
    }

    private JsonObject out(String me, JsonObject c) {
        JsonObject user = server.byId(str(c, "user_id"));
        String name = str(user, "name");
        int space = name.indexOf(' ');
        JsonArray likes = new JsonArray();
        for (JsonElement l : c.getAsJsonArray("likes")) {
            likes.add(obj("comment_id", Integer.parseInt(str(c, "id")), "user_id", Integer.parseInt(l.getAsString())));
        }
        return obj("id", Integer.parseInt(str(c, "id")), "course_id", Integer.parseInt(str(c, "course_id")),
                "user_id", Integer.parseInt(str(c, "user_id")), "comment_parent_id", Integer.parseInt(str(c, "parent")),
                "comments", str(c, "comments"), "role_by", str(c, "role"), "comment_date_time", str(c, "date"),
                "l_id", Integer.parseInt(str(c, "user_id")), "l_fname", space < 0 ? name : name.substring(0, space),
                "l_lname", space < 0 ? "" : name.substring(space + 1), "username", str(user, "username"),
                "is_edit_delete", me.equals(str(c, "user_id")), "profile_pic_url", "",
                "total_likes", likes.size(), "likes", likes);
    }

    private JsonObject course(String id) {
        return server.course(id);
    }
}
