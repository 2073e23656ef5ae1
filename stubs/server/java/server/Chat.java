package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Chat threads (a request until the receiver accepts), messages and LiveDraw sessions with their strokes. */
final class Chat {
    /** The thread between two users ("from" started it), or null. */
    static JSONObject thread(Store s, String a, String b) {
        for (JSONObject t : s.table("threads").all())
            if (t.optString("from").equals(a) && t.optString("to").equals(b) || t.optString("from").equals(b) && t.optString("to").equals(a)) return t;
        return null;
    }

    static boolean between(JSONObject msg, String a, String b) {
        String f = msg.optString("Message_from"), t = msg.optString("Message_to");
        return f.equals(a) && t.equals(b) || f.equals(b) && t.equals(a);
    }

    static JSONObject message(JSONObject msg) {
        return Store.row(msg, "Content", "Created_On", "Message_from", "Message_to", "type", "Read_On");
    }

    /** Why the viewer may not chat with the user, or null. */
    static String banned(Store s, JSONObject me, JSONObject other) {
        String a = me.optString("id"), b = other.optString("id");
        JSONObject t = thread(s, a, b);
        if (a.equals(b)) return "You can't chat with yourself";
        if (Accounts.blocks(s, a, b) || Accounts.blocks(s, b, a)) return "You can't chat with this user";
        if (t != null && t.optString("rejected").equals("1") && t.optString("from").equals(a)) return "This user declined your chat request";
        if (t == null && other.optInt("allow_chat", 1) == 0) return "This user doesn't accept chat requests";
        return null;
    }

    static JSONObject incoming(Req r) {
        JSONObject t = thread(r.store, r.str("sender_id"), r.user().optString("id"));
        if (t == null || !t.optString("to").equals(r.user().optString("id"))) throw new Fail("FAIL", "No such chat request");
        return t;
    }

    static void register(Map<String, Api> m) {
        m.put("get_chat_contact_list", r -> {
            JSONObject me = r.user();
            String id = me.optString("id");
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> msgs = r.store.table("messages").all();
            for (JSONObject t : r.store.table("threads").all()) {
                boolean starter = t.optString("from").equals(id);
                if (!starter && !t.optString("to").equals(id) || !starter && t.optString("rejected").equals("1")) continue;
                String other = starter ? t.optString("to") : t.optString("from");
                JSONObject u = Accounts.user(r.store, other), last = null;
                int unread = 0;
                for (JSONObject msg : msgs) if (between(msg, id, other)) {
                    last = msg;
                    if (msg.optString("Message_to").equals(id) && msg.optString("Read_On").isEmpty()) unread++;
                }
                long when = last == null ? t.optLong("created") : last.optLong("created");
                out.add(obj("id", other, "user_name", u.optString("user_name"), "user_image", u.optString("user_image"),
                        "msg", last == null ? "" : last.optString("Content"), "date_time", String.valueOf(when), "date_ago", Store.timeAgo(when),
                        "accept_state", starter || t.optString("accepted").equals("1") ? 1 : 0,
                        "ban_state", starter && t.optString("rejected").equals("1") ? 1 : 0, "unread_msg_count", String.valueOf(unread), "when", when));
            }
            out.sort((a, b) -> Long.compare(b.optLong("when"), a.optLong("when")));
            for (JSONObject o : out) o.remove("when");
            return r.page("contact_list", out);
        });
        m.put("get_msg", r -> {
            JSONObject me = r.user(), other = Accounts.user(r.store, r.str("target_id"));
            String a = me.optString("id"), b = other.optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject msg : Store.newest(r.store.table("messages").all())) if (between(msg, a, b)) {
                if (msg.optString("Message_to").equals(a) && msg.optString("Read_On").isEmpty()) set(msg, "Read_On", String.valueOf(System.currentTimeMillis()));
                out.add(message(msg));
            }
            String since = other.optInt("allow_lastseen", 1) == 0 || !other.has("last_active") ? "" : Store.timeAgo(other.optLong("last_active"));
            return set(r.page("mag_list", out), "active_since", since);
        });
        m.put("send_msg", r -> {
            JSONObject me = r.user(), other = Accounts.user(r.store, r.str("receiver_id"));
            String a = me.optString("id"), b = other.optString("id"), why = banned(r.store, me, other);
            if (why != null) throw new Fail("FAIL", why);
            if (r.str("content").isEmpty()) throw new Fail("FAIL", "The message is empty");
            JSONObject t = thread(r.store, a, b);
            if (t == null) {
                t = r.store.table("threads").insert(obj("from", a, "to", b, "accepted", "0", "rejected", "0"));
                Notes.notify(r.store, b, a, "6", a, me.optString("user_name") + " wants to chat with you");
            } else if (t.optString("to").equals(a) && !t.optString("accepted").equals("1")) {
                set(t, "accepted", "1");
                set(t, "rejected", "0");
            }
            long now = System.currentTimeMillis();
            JSONObject msg = r.store.table("messages").insert(obj("Message_from", a, "Message_to", b, "type", String.valueOf(r.num("type", 0)),
                    "Content", r.str("content"), "Created_On", String.valueOf(now), "Read_On", ""));
            Notes.notify(r.store, b, a, "1", a, r.str("content"));
            return obj("result", "OK", "message", "", "msg_data", message(msg), "contact_data", obj("accept_state", t.optString("accepted").equals("1") ? 1 : 0));
        });
        m.put("set_accept", r -> {
            JSONObject t = incoming(r);
            set(t, "accepted", "1");
            set(t, "rejected", "0");
            Notes.notify(r.store, t.optString("from"), t.optString("to"), "7", t.optString("to"), r.user().optString("user_name") + " accepted your chat request");
            return obj("result", "OK", "message", "Chat request accepted");
        });
        m.put("set_reject", r -> {
            JSONObject t = incoming(r);
            set(t, "accepted", "0");
            set(t, "rejected", "1");
            Notes.notify(r.store, t.optString("from"), t.optString("to"), "8", t.optString("to"), r.user().optString("user_name") + " declined your chat request");
            return obj("result", "OK", "message", "Chat request rejected");
        });
        m.put("get_banned_chat", r -> {
            String why = banned(r.store, r.user(), Accounts.user(r.store, r.str("user_id")));
            return why == null ? Store.ok() : obj("result", "ERR", "message", why);
        });
        m.put("can_draw", r -> {
            String a = r.user().optString("id"), b = r.str("receiver");
            for (JSONObject d : Store.newest(r.store.table("draws").all()))
                if (d.optString("creator").equals(a) && d.optString("receiver").equals(b) || d.optString("creator").equals(b) && d.optString("receiver").equals(a))
                    return obj("result", "ERR", "message", "A LiveDraw session already exists",
                            "data", obj("creator", d.optString("creator"), "receiver", d.optString("receiver"), "sno", d.optInt("id")));
            return Store.ok();
        });
        m.put("create_draw", r -> {
            JSONObject me = r.user(), other = Accounts.user(r.store, r.str("receiver"));
            JSONObject d = r.store.table("draws").insert(obj("creator", me.optString("id"), "receiver", other.optString("id")));
            Notes.notify(r.store, other.optString("id"), me.optString("id"), "32", d.optString("id"), me.optString("user_name") + " invited you to LiveDraw");
            return obj("result", "OK", "message", "", "id", d.optInt("id"));
        });
        m.put("add_draw_line", r -> {
            JSONObject d = draw(r);
            r.store.table("draw_lines").insert(obj("draw_id", d.optString("id"), "user_id", r.user().optString("id"), "points", r.str("points")));
            return Store.ok();
        });
        m.put("get_draw_line_list", r -> {
            JSONObject d = draw(r);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : r.store.table("draw_lines").where("draw_id", d.optString("id")))
                if (l.optInt("id") > r.num("after", 0)) out.add(Store.row(l, "id", "points"));
            return obj("result", "OK", "message", "", "cleared", d.optInt("cleared"), "line_list", Store.arr(out));
        });
        m.put("clear_draw", r -> {
            JSONObject d = draw(r);
            r.store.table("draw_lines").removeWhere("draw_id", d.optString("id"));
            set(d, "cleared", d.optInt("cleared") + 1);
            return Store.ok();
        });
    }

    /** The LiveDraw session "id", if the viewer draws in it. */
    static JSONObject draw(Req r) {
        JSONObject d = Kit.get(r.store, "draws", r.str("id"), "LiveDraw session");
        String me = r.user().optString("id");
        if (!me.equals(d.optString("creator")) && !me.equals(d.optString("receiver"))) throw new Fail("FAIL", "This LiveDraw session is not yours");
        return d;
    }
}
