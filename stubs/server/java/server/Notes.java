package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Notifications: stored when someone follows, reacts, comments, tags, invites …; listed, read and cleared by their recipient. */
final class Notes {
    static void notify(Store s, String toUserId, String fromUserId, String type, String itemId, String text) {
        if (toUserId.equals(fromUserId) || s.table("users").get(toUserId) == null) return;
        s.table("notifications").insert(obj("user_id", toUserId, "sender_id", fromUserId, "noti_type", type, "item_id", itemId,
                "msg", text, "is_read", "0"));
    }

    static void register(Map<String, Api> m) {
        m.put("get_notification_msg", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : Store.newest(r.store.table("notifications").where("user_id", r.user().optString("id")))) {
                JSONObject u = Posts.author(r.store, obj("user_id", n.optString("sender_id")));
                out.add(obj("sno", n.optString("id"), "noti_type", n.optString("noti_type"), "is_read", n.optString("is_read"),
                        "content", obj("sender_id", n.optString("sender_id"), "sender_name", u.optString("user_name"),
                                "sender_image", u.optString("user_image"), "sender_video", u.optString("user_video"),
                                "sender_is_video", u.optString("is_video"), "msg", n.optString("msg"), "item_id", n.optString("item_id"))));
            }
            return r.page("data", out);
        });
        m.put("set_read_notification_msg", r -> {
            JSONObject n = r.store.table("notifications").get(r.str("notify_id"));
            if (n == null || !n.optString("user_id").equals(r.user().optString("id"))) throw new Fail("FAIL", "Notification not found");
            set(n, "is_read", "1");
            return Store.ok();
        });
        m.put("del_notification_msg", r -> {
            r.store.table("notifications").removeWhere("user_id", r.user().optString("id"));
            return obj("result", "OK", "message", "Notifications cleared");
        });
    }
}
