// Stand-in for the learning portal's mailbox (inbox, sent box, their bulk actions, reading, writing and replying to
// messages, the recipients a user may write to) and the course-type lookup that a message's course link makes. Its
// state starts from stubs/server/data/mailbox.json; what the app sends is kept in memory.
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Messages implements PortalServer.Area {
    private static final int PAGE_SIZE = 10;
    private final PortalServer server;

    Messages(PortalServer server) {
        this.server = server;
    }

    @Override
    public PortalServer.Reply answer(PortalServer.Call call) {
        JsonObject user = call.user();
        String me = str(user, "user_id");
        switch (call.path()) {
            case "/api/inbox":
                return ok(inbox(me, page(call)));
            case "/api/sendbox":
                return ok(sentBox(me, page(call)));
            case "/api/inbox/actions":
                return ok(inboxAction(me, call.in().get("action"), ids(call.in().get("ids"))));
            case "/api/sendbox/actions":
                return ok(sentBoxAction(me, call.in().get("action"), ids(call.in().get("ids"))));
            case "/api/inbox/view_email":
                return ok(viewInbox(me, call.in().get("email_id"), call.in().get("inbox_mail_id")));
            case "/api/sentbox/view_email":
                JsonObject sent = mail(call.in().get("email_id"));
                return ok(sent == null || !me.equals(str(sent, "from")) ? fail("Message not found.") : details(sent));
            case "/api/inbox/get_recipents":
                return ok(recipients(user));
            case "/api/send_new_message":
                return ok(send(me, call, null));
            case "/api/inbox/reply":
                return ok(replyDraft(me, call.in().get("id")));
            case "/api/inbox/reply_action":
                return ok(send(me, call, mail(call.in().get("id"))));
            case "/api/my_courses/get_course_type":
                JsonObject course = course(call.in().get("course_id"));
                return ok(course == null ? fail("Course not found.")
                        : obj("status", true, "course_type", str(course, "type")));
            default:
                return null;
        }
    }

    private JsonObject box() {
        return server.data("mailbox.json").getAsJsonObject();
    }

    private static int page(PortalServer.Call call) {
        String p = call.in().get("page");
        return p == null || p.isEmpty() ? 1 : Integer.parseInt(p);
    }

    /** The ids of a bulk action: a JSON array or a comma-separated list. */
    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text == null) {
            return ids;
        }
        if (text.trim().startsWith("[")) {
            JsonParser.parseString(text).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
        } else {
            for (String id : text.split(",")) {
                if (!id.isBlank()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private JsonObject inbox(String me, int page) {
        List<JsonObject> emails = new ArrayList<>();
        for (JsonObject m : mails()) {
            for (JsonElement r : m.getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject();
                if (me.equals(str(row, "user"))) {
                    emails.add(0, email(m, row));
                }
            }
        }
        return obj("status", true, "emails", pageOf(emails, page), "total_emails", emails.size());
    }

    private JsonObject sentBox(String me, int page) {
        List<JsonObject> emails = new ArrayList<>();
        for (JsonObject m : mails()) {
            if (me.equals(str(m, "from")) && !m.has("sent_deleted")) {
                emails.add(0, email(m, null));
            }
        }
        return obj("status", true, "emails", pageOf(emails, page), "total_emails", emails.size());
    }

    private static JsonArray pageOf(List<JsonObject> all, int page) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            all.get(i).addProperty("sr_no", i + 1);
            list.add(all.get(i));
        }
        return list;
    }

    /** A mail as a row of the inbox (row given) or the sent box, in the shape of models inbox.Email / sentbox.Email. */
    private JsonObject email(JsonObject m, JsonObject row) {
        JsonObject from = server.byId(str(m, "from"));
        String toId = row != null ? str(row, "user") : m.getAsJsonArray("to").get(0).getAsString();
        JsonObject to = server.byId(toId);
        JsonObject e = obj("id", row != null ? str(row, "id") : str(m, "mail_id"), "mail_id", str(m, "mail_id"),
                "from_user_id", str(m, "from"), "from_email", str(from, "email"), "to_userid", toId,
                "to_email", str(to, "email"), "is_custom_mail", str(m, "custom"), "system_mail",
                "1".equals(str(m, "custom")) ? "0" : "1", "inbox_read", row == null ? "1" : str(row, "read"),
                "inbox_delete", "0", "sent_box_delete", "0", "date", str(m, "date"), "file_if_any", str(m, "file"),
                "subject", str(m, "subject"), "email_body", str(m, "body"), "is_cc", "0");
        names(e, "from_name", "from_lname", from);
        names(e, "to_fname", "to_lname", to);
        return e;
    }

    private static void names(JsonObject into, String first, String last, JsonObject user) {
        String name = str(user, "name");
        int space = name.indexOf(' ');
        into.addProperty(first, space < 0 ? name : name.substring(0, space));
        into.addProperty(last, space < 0 ? "" : name.substring(space + 1));
    }

    private JsonObject inboxAction(String me, String action, List<String> ids) {
        int done = 0;
        for (JsonObject m : mails()) {
            JsonArray rows = m.getAsJsonArray("rows");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i).getAsJsonObject();
                if (!me.equals(str(row, "user")) || !ids.contains(str(row, "id"))) {
                    continue;
                }
                done++;
                if ("delete".equals(action)) {
                    rows.remove(i);
                } else if ("read".equals(action) || "unread".equals(action)) {
                    row.addProperty("read", "read".equals(action) ? "1" : "0");
                } else {
                    return fail("Unknown action.");
                }
            }
        }
        return done == 0 ? fail("No such messages.") : obj("status", true, "message", "Messages updated.");
    }

    private JsonObject sentBoxAction(String me, String action, List<String> ids) {
        if (!"delete".equals(action)) {
            return fail("Unknown action.");
        }
        int done = 0;
        for (JsonObject m : mails()) {
            if (me.equals(str(m, "from")) && ids.contains(str(m, "mail_id"))) {
                m.addProperty("sent_deleted", true);
                done++;
            }
        }
        return done == 0 ? fail("No such messages.") : obj("status", true, "message", "Messages deleted.");
    }

    private JsonObject viewInbox(String me, String mailId, String rowId) {
        JsonObject m = mail(mailId);
        if (m != null) {
            for (JsonElement r : m.getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject();
                if (me.equals(str(row, "user")) && str(row, "id").equals(rowId)) {
                    row.addProperty("read", "1");
                    JsonObject d = details(m);
                    d.getAsJsonObject("mail").addProperty("id", rowId);
                    return d;
                }
            }
        }
        return fail("Message not found.");
    }

    /** A mail in the shape of model messagedetails.MessageDetails. */
    private JsonObject details(JsonObject m) {
        JsonObject mail = email(m, null);
        mail.remove("subject");
        mail.remove("email_body");
        return obj("status", true, "mail", mail, "from", true, "from_email", mail.get("from_email").getAsString(),
                "to_email", emails(m.getAsJsonArray("to")), "cc_email", emails(m.getAsJsonArray("cc")),
                "mail_subject", str(m, "subject"), "mail_body", str(m, "body"), "mail_date", str(m, "date"),
                "if_any_attachment", str(m, "file"), "query_id", str(m, "query_id"));
    }

    private List<String> emails(JsonArray userIds) {
        List<String> list = new ArrayList<>();
        userIds.forEach(id -> list.add(str(server.byId(id.getAsString()), "email")));
        return list;
    }

    /** Whom a user may write to: the portal's admins, the instructors, and the user's line manager. */
    private JsonObject recipients(JsonObject user) {
        JsonArray admins = new JsonArray();
        JsonArray instructors = new JsonArray();
        JsonArray managers = new JsonArray();
        JsonArray members = new JsonArray();
        for (JsonObject u : server.users().values()) {
            if ("1".equals(str(u, "user_type"))) {
                admins.add(person(u));
            }
            if (bool(u, "instructor")) {
                instructors.add(person(u));
            }
            if (str(u, "user_id").equals(str(user, "manager_id"))) {
                managers.add(person(u));
            }
            if (str(user, "user_id").equals(str(u, "manager_id"))) {
                members.add(person(u));
            }
        }
        return obj("status", true, "admin_and_subadmin", admins, "instructors", instructors,
                "linemanager", managers, "line_manager_member", members);
    }

    private static JsonObject person(JsonObject u) {
        JsonObject p = obj("l_mail", str(u, "email"));
        names(p, "l_fname", "l_lname", u);
        return p;
    }

    /** Sends a new message, or the reply to [original], from the fields and the "userfile" upload of the call. */
    private JsonObject send(String me, PortalServer.Call call, JsonObject original) {
        String subject = call.in().getOrDefault("subject", "").trim();
        List<String> to = userIds(call.in().get("to"));
        if (original != null && to.isEmpty()) {
            to.add(str(original, "from"));
        }
        if (to.isEmpty() || subject.isEmpty()) {
            return fail(to.isEmpty() ? "Please enter a recipient." : "Please enter a subject.");
        }
        PortalServer.Upload file = call.files().get("userfile");
        JsonObject box = box();
        int next = box.get("next_id").getAsInt();
        JsonObject m = obj("mail_id", String.valueOf(next++), "from", me, "to", to,
                "cc", userIds(call.in().get("cc")), "custom", "1",
                "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")),
                "subject", subject, "body", call.in().getOrDefault("message_text", ""),
                "file", file == null ? "" : server.keepFile(file.fileName(), file.bytes()));
        JsonArray rows = new JsonArray();
        List<String> all = new ArrayList<>(to);
        m.getAsJsonArray("cc").forEach(id -> all.add(id.getAsString()));
        for (String id : all) {
            rows.add(obj("id", String.valueOf(next++), "user", id, "read", "0"));
        }
        m.add("rows", rows);
        box.addProperty("next_id", next);
        box.getAsJsonArray("mails").add(m);
        return obj("status", true, "message", "Your message has been sent.", "subject", subject);
    }

    /** The user ids of a comma-separated list of e-mail addresses (or user ids); unknown ones are left out. */
    private List<String> userIds(String list) {
        List<String> ids = new ArrayList<>();
        for (String to : list == null ? new String[0] : list.split(",")) {
            for (JsonObject u : server.users().values()) {
                if (to.trim().equalsIgnoreCase(str(u, "email")) || to.trim().equals(str(u, "user_id"))) {
                    ids.add(str(u, "user_id"));
                }
            }
        }
        return ids;
    }

    private JsonObject replyDraft(String me, String mailId) {
        JsonObject m = mail(mailId);
        boolean mine = false;
        for (JsonElement r : m == null ? new JsonArray() : m.getAsJsonArray("rows")) {
            mine |= me.equals(str(r.getAsJsonObject(), "user"));
        }
        if (!mine) {
            return fail("Message not found.");
        }
        return obj("status", true, "email", str(server.byId(str(m, "from")), "email"),
                "subject", "Re: " + str(m, "subject"), "message", str(m, "body"), "title", str(m, "subject"),
                "file_size", "10");
    }

    private List<JsonObject> mails() {
        List<JsonObject> list = new ArrayList<>();
        box().getAsJsonArray("mails").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject mail(String mailId) {
        for (JsonObject m : mails()) {
            if (str(m, "mail_id").equals(mailId)) {
                return m;
            }
        }
        return null;
    }

    private JsonObject course(String id) {
        return server.course(id);
    }
}
