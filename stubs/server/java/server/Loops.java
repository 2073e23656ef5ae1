package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;

/** TimeLoops: posts anchored at a place and height, seen around the viewer in the AR screens. */
final class Loops {
    /** Public loops for all; followers-only loops for followers; private loops for the owner and the tagged. */
    static boolean visible(Store s, JSONObject l, String v) {
        String owner = l.optString("user_id");
        if (owner.equals(v) || Kit.tagged(s, l.optString("people")).contains(v)) return true;
        if (Accounts.blocks(s, owner, v) || l.optString("is_private").equals("1")) return false;
        return l.optString("is_public").equals("1") || Accounts.follows(s, v, owner);
    }

    /** ArLoop of a loop. */
    static JSONObject loop(Store s, JSONObject l, String v) {
        String id = l.optString("id");
        JSONObject o = Store.row(Kit.out(s, l), "id", "user_id", "user_name", "user_full_name", "user_image", "post_image", "pre_file_url",
                "message", "location", "time_ago", "is_public", "is_private", "wayback_date");
        for (String k : new String[] {"latitude", "longitude", "altitude"}) set(o, k, String.valueOf(Kit.num(l, k)));
        set(o, "is_like", Accounts.flag(Kit.has(s, "loop_like", id, v)));
        return set(o, "likes_count", String.valueOf(Kit.marks(s, "loop_like", id).size()));
    }

    static JSONObject around(Req r, Predicate<JSONObject> which) {
        String v = r.user().optString("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : Store.newest(r.store.table("loops").all()))
            if (visible(r.store, l, v) && which.test(l) && Kit.near(r, l)) out.add(loop(r.store, l, v));
        return r.page("timeloop_list", out);
    }

    static void register(Map<String, Api> m) {
        m.put("add_loop_item", r -> {
            JSONObject me = r.user();
            if (r.str("file_url").isEmpty()) throw new Fail("FAIL", "Please choose a photo or video");
            JSONObject l = r.store.table("loops").insert(Kit.take(obj("user_id", me.optString("id"), "post_image", r.str("file_url")), r,
                    "pre_file_url", "post_type", "message", "is_hash", "hash", "is_people", "people", "latitude", "longitude", "altitude", "location",
                    "is_post", "is_map", "is_public", "is_private", "wayback_date", "is_video"));
            boolean secret = l.optString("is_private").equals("1");
            for (String u : Kit.tagged(r.store, r.str("people")))
                Notes.notify(r.store, u, me.optString("id"), secret ? "31" : "30", secret ? l.optString("id") : r.str("file_url"),
                        me.optString("user_name") + (secret ? " left a secret TimeLoop for you" : " tagged you in a TimeLoop"));
            if (r.str("is_post").equals("1")) Kit.feed(r.store, me, r.str("file_url"), r.str("pre_file_url"), r.str("message"), r.str("location"));
            return obj("result", "OK", "message", "TimeLoop shared");
        });
        m.put("get_public_timeloops", r -> around(r, l -> l.optString("is_public").equals("1")));
        m.put("get_my_timeloops", r -> {
            String v = r.user().optString("id");
            return around(r, l -> l.optString("user_id").equals(v));
        });
        m.put("get_my_friend_timeloops", r -> {
            List<String> f = Accounts.following(r.store, r.user().optString("id"));
            return around(r, l -> f.contains(l.optString("user_id")));
        });
        m.put("get_my_tagged_timeloop", r -> {
            String v = r.user().optString("id");
            return around(r, l -> Kit.tagged(r.store, l.optString("people")).contains(v));
        });
        // The hub's map sends no user: then every loop the viewer may see around the place.
        m.put("get_public_user_timeloop_list", r -> around(r, l -> r.str("user_id").isEmpty() || l.optString("user_id").equals(r.str("user_id"))));
        m.put("get_journey_nearby_ar", r -> {
            String v = r.user().optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject j : Store.newest(r.store.table("journeys").all()))
                if (!Accounts.blocks(r.store, j.optString("user_id"), v) && Kit.near(r, j)) {
                    JSONObject c = Journeys.card(r.store, j), o = Store.row(c, "id", "user_id", "user_name", "user_full_name", "user_image", "message", "time_ago");
                    set(set(o, "post_image", c.optString("place_image")), "pre_file_url", "");
                    set(set(o, "location", j.optString("place_name")), "altitude", "0");
                    set(set(o, "latitude", String.valueOf(Kit.num(j, "latitude"))), "longitude", String.valueOf(Kit.num(j, "longitude")));
                    out.add(set(set(o, "is_like", "0"), "likes_count", "0"));
                }
            return r.page("timeloop_list", out);
        });
        m.put("get_friend_nearby", r -> {
            String v = r.user().optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (String id : Accounts.following(r.store, v)) {
                JSONObject u = r.store.table("users").get(id);
                if (u == null || !u.has("location_time") || u.optInt("disable_arlocate") == 1 || !Kit.near(r, u)) continue;
                JSONObject o = Store.row(Kit.who(r.store, id), "user_id", "user_name", "user_full_name", "user_image");
                for (String k : new String[] {"latitude", "longitude", "altitude"}) set(o, k, String.valueOf(Kit.num(u, k)));
                set(o, "is_online", Accounts.flag(System.currentTimeMillis() - u.optLong("location_time") < 15 * 60000));
                out.add(set(o, "time_ago", Store.timeAgo(u.optLong("location_time"))));
            }
            return r.page("timeloop_list", out);
        });
        m.put("set_like_loop", r -> {
            JSONObject me = r.user(), l = Kit.get(r.store, "loops", r.str("loop_id"), "TimeLoop");
            if (!visible(r.store, l, me.optString("id"))) throw new Fail("FAIL", "TimeLoop not found");
            boolean on = r.str("is_like").equals("1"), was = Kit.has(r.store, "loop_like", l.optString("id"), me.optString("id"));
            Kit.mark(r.store, "loop_like", l.optString("id"), me.optString("id"), on);
            if (on && !was) Notes.notify(r.store, l.optString("user_id"), me.optString("id"), "30", l.optString("post_image"), me.optString("user_name") + " liked your TimeLoop");
            return Store.ok();
        });
        m.put("set_delete_loop", r -> {
            JSONObject l = Kit.own(r.store, "loops", r.str("loop_id"), "TimeLoop", r.user());
            r.store.table("loops").remove(l.optString("id"));
            Kit.unmarkAll(r.store, l.optString("id"), "loop_like");
            return obj("result", "OK", "message", "TimeLoop deleted");
        });
    }
}
