package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Lookies (media posts, optionally answering a lookie request) and lookie requests. */
final class Lookies {
    static int likes(Store s, String id) {
        return Kit.marks(s, "lookie_like", id).size();
    }

    /** Likes and comments received on the user's lookies. */
    static int score(Store s, String userId) {
        int n = 0;
        for (JSONObject l : s.table("lookies").where("user_id", userId))
            n += likes(s, l.optString("id")) + s.table("lookie_comments").where("post_id", l.optString("id")).size();
        return n;
    }

    static boolean visible(Store s, JSONObject l, JSONObject me) {
        String owner = l.optString("user_id"), v = me.optString("id");
        if (owner.equals(v)) return true;
        if (Accounts.blocks(s, owner, v) || l.optString("visible_type").equals("Only Me")) return false;
        return !l.optString("visible_type").equals("My Friends") || Accounts.follows(s, v, owner);
    }

    /** LookiePost as the viewer sees it. */
    static JSONObject post(Store s, JSONObject l, JSONObject me) {
        String id = l.optString("id");
        JSONObject o = Kit.out(s, l);
        int likes = likes(s, id), comments = s.table("lookie_comments").where("post_id", id).size();
        set(o, "likes", String.valueOf(likes));
        set(o, "like_count", String.valueOf(likes));
        set(o, "rated_user_count", String.valueOf(likes));
        set(o, "is_like", Accounts.flag(Kit.has(s, "lookie_like", id, me.optString("id"))));
        set(o, "comment_count", String.valueOf(comments));
        set(o, "post_score", String.valueOf(likes + comments));
        set(o, "post_date", Kit.date(l.optLong("created")));
        return set(o, "title", l.optString("message"));
    }

    static List<JSONObject> posts(Store s, List<JSONObject> rows, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : rows) if (visible(s, l, me)) out.add(post(s, l, me));
        return out;
    }

    static List<JSONObject> all(Store s) {
        return Store.newest(s.table("lookies").all());
    }

    static JSONObject lookie(Req r, String key, JSONObject me) {
        JSONObject l = Kit.get(r.store, "lookies", r.str(key), "Lookie");
        if (!visible(r.store, l, me)) throw new Fail("FAIL", "Lookie not found");
        return l;
    }

    /** Status of a request: complete, expire (after its expiry day) or pending. */
    static String status(JSONObject q) {
        if (!q.optString("status").equals("pending")) return q.optString("status");
        long t = Events.time(q.optString("expire_date"));
        return t > 0 && System.currentTimeMillis() >= t + 86400000L ? "expire" : "pending";
    }

    static List<JSONObject> requests(Req r, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : Store.newest(rows)) {
            String st = status(q);
            if (r.str("status").isEmpty() || r.str("status").equals(st)) out.add(set(Kit.out(r.store, q), "status", st));
        }
        return out;
    }

    static void register(Map<String, Api> m) {
        Accounts.SCORES.put("lookie_score", Lookies::score);
        m.put("add_lookie_post", r -> {
            JSONObject me = r.user();
            if (r.str("file_url").isEmpty()) throw new Fail("FAIL", "Please choose a photo, video or music file");
            JSONObject q = r.str("request_id").isEmpty() ? null : Kit.get(r.store, "lookie_requests", r.str("request_id"), "Request");
            if (q != null && status(q).equals("expire")) throw new Fail("FAIL", "This request has expired");
            JSONObject l = Kit.take(obj("user_id", me.optString("id"), "filename", r.str("file_url"), "pre_filename", r.str("pre_file_url"),
                    "is_video", Accounts.flag(r.str("upload_type").equals("video")), "view_count", "0", "status", "", "expire_date", "",
                    "deleted_date", "", "is_promote", "0"), r, "post_type", "message", "is_map", "location", "latitude", "longitude", "is_post",
                    "visible_type", "upload_type", "is_live", "is_active", "request_id");
            r.store.table("lookies").insert(l);
            if (q != null) {
                set(q, "status", "complete");
                Notes.notify(r.store, q.optString("user_id"), me.optString("id"), "14", l.optString("id"),
                        me.optString("user_name") + " answered your lookie request");
            }
            if (r.str("is_post").equals("1")) Kit.feed(r.store, me, l.optString("filename"), l.optString("pre_filename"), r.str("message"), r.str("location"));
            return obj("result", "OK", "message", "Lookie posted");
        });
        m.put("add_lookie_request", r -> {
            JSONObject me = r.user();
            if (r.str("message").trim().isEmpty()) throw new Fail("FAIL", "Please describe what you want to see");
            if (Events.time(r.str("expire_date")) == 0) throw new Fail("FAIL", "Please choose an expiry date");
            JSONObject q = r.store.table("lookie_requests").insert(Kit.take(obj("user_id", me.optString("id"), "status", "pending", "best_lookie", ""),
                    r, "message", "expire_date", "location", "latitude", "longitude"));
            for (JSONObject u : r.store.table("users").all())
                if (u != me && u.has("latitude") && Kit.km(Kit.num(u, "latitude"), Kit.num(u, "longitude"), Kit.num(q, "latitude"), Kit.num(q, "longitude")) <= 2)
                    Notes.notify(r.store, u.optString("id"), me.optString("id"), "13", q.optString("id"), me.optString("user_name") + " asks for a lookie near you");
            return obj("result", "", "message", "Your request has been sent");
        });
        m.put("update_lookie_request", r -> {
            JSONObject q = Kit.own(r.store, "lookie_requests", r.str("id"), "Request", r.user());
            for (String k : new String[] {"message", "expire_date", "location", "latitude", "longitude"}) if (r.body.has(k)) set(q, k, r.str(k));
            return Store.ok();
        });
        m.put("get_my_lookie_list", r -> {
            JSONObject me = r.user();
            String id = r.str("user_id").isEmpty() ? me.optString("id") : r.str("user_id");
            return r.page("post_item_list", posts(r.store, Store.newest(r.store.table("lookies").where("user_id", id)), me));
        });
        m.put("get_friend_lookie_list", r -> {
            JSONObject me = r.user();
            List<String> f = Accounts.following(r.store, me.optString("id"));
            return r.page("post_item_list", posts(r.store, Kit.filter(all(r.store), l -> f.contains(l.optString("user_id"))), me));
        });
        m.put("get_popular_lookie_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> top = posts(r.store, Kit.top(all(r.store), l -> likes(r.store, l.optString("id")) * 1000 + Kit.num(l, "view_count")), me);
            return set(r.page("post_item_list", top), "count", top.size());
        });
        m.put("get_two_trending_lookies_list", r -> {
            JSONObject me = r.user();
            long week = System.currentTimeMillis() - 7 * 86400000L;
            List<JSONObject> top = posts(r.store, Kit.top(Kit.filter(all(r.store), l -> l.optLong("created") >= week),
                    l -> likes(r.store, l.optString("id")) * 1000 + Kit.num(l, "view_count")), me);
            return obj("result", "OK", "message", "", "post_item_list", Store.arr(top.subList(0, Math.min(2, top.size()))));
        });
        m.put("get_interesting_authors_list", r -> {
            JSONObject me = r.user();
            Map<String, JSONObject> best = new LinkedHashMap<>();
            for (JSONObject p : posts(r.store, Kit.top(all(r.store), l -> score(r.store, l.optString("user_id")) * 1000 + likes(r.store, l.optString("id"))), me))
                if (!p.optString("user_id").equals(me.optString("id"))) best.putIfAbsent(p.optString("user_id"), p);
            return r.page("post_item_list", new ArrayList<>(best.values()));
        });
        m.put("get_lookie_map_list", r -> {
            JSONObject me = r.user();
            return r.page("post_item_list", posts(r.store, Kit.filter(all(r.store), l -> l.optString("is_map").equals("1") && Kit.near(r, l)), me));
        });
        m.put("get_search_lookie_list", r -> {
            JSONObject me = r.user();
            String user = r.str("user_key"), place = r.str("place_key");
            List<JSONObject> found = posts(r.store, Kit.filter(all(r.store), l -> Kit.like(Kit.who(r.store, l.optString("user_id")).optString("user_name"), user)
                    && Kit.like(l.optString("location"), place)), me);
            return set(r.page("post_item_list", found), "result", r.body.has("user_key") ? "" : "OK");
        });
        m.put("get_lookie_list_for_request", r -> {
            JSONObject me = r.user();
            return r.page("post_item_list", posts(r.store, Store.newest(r.store.table("lookies").where("request_id", r.str("request_id"))), me));
        });
        m.put("set_best_lookie", r -> {
            JSONObject me = r.user(), q = Kit.own(r.store, "lookie_requests", r.str("request_id"), "Request", me);
            JSONObject l = Kit.get(r.store, "lookies", r.str("lookie_id"), "Lookie");
            if (!l.optString("request_id").equals(q.optString("id"))) throw new Fail("FAIL", "This lookie does not answer the request");
            set(set(q, "best_lookie", l.optString("id")), "status", "complete");
            Notes.notify(r.store, l.optString("user_id"), me.optString("id"), "14", q.optString("id"), me.optString("user_name") + " chose your lookie as the best");
            return Store.ok();
        });
        m.put("get_lookie_item", r -> {
            JSONObject me = r.user();
            return obj("result", "OK", "message", "", "post_item", post(r.store, lookie(r, "post_id", me), me));
        });
        m.put("set_view_lookie", r -> {
            JSONObject me = r.user(), l = lookie(r, "lookie_id", me);
            set(l, "view_count", String.valueOf((int) Kit.num(l, "view_count") + 1));
            Kit.mark(r.store, "lookie_view", l.optString("id"), me.optString("id"), true);
            return Store.ok();
        });
        m.put("set_like_lookie", r -> {
            JSONObject me = r.user(), l = lookie(r, "lookie_id", me);
            boolean was = Kit.has(r.store, "lookie_like", l.optString("id"), me.optString("id")), like = r.str("is_like").equals("1");
            Kit.mark(r.store, "lookie_like", l.optString("id"), me.optString("id"), like);
            if (like && !was) Notes.notify(r.store, l.optString("user_id"), me.optString("id"), "15", l.optString("id"), me.optString("user_name") + " liked your lookie");
            return Store.ok();
        });
        m.put("get_lookie_like_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (String u : Kit.markers(r.store, "lookie_like", lookie(r, "lookie_id", me).optString("id"))) out.add(Kit.liker(r.store, u, me));
            return r.page("item_list", out);
        });
        m.put("get_user_list_for_lookie_view", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (String id : Kit.markers(r.store, "lookie_view", lookie(r, "lookie_id", me).optString("id"))) {
                JSONObject u = r.store.table("users").get(id);
                if (u != null) out.add(Store.row(u, "id", "user_name", "user_image", "user_email"));
            }
            return r.page("list", out);
        });
        m.put("add_lookie_comment", r -> {
            JSONObject me = r.user(), l = lookie(r, "post_id", me);
            if (r.str("comment").trim().isEmpty()) throw new Fail("FAIL", "Please write a comment");
            r.store.table("lookie_comments").insert(obj("post_id", l.optString("id"), "user_id", me.optString("id"), "comment", r.str("comment"),
                    "hash_tag", r.str("hash_tag"), "hash_people", r.str("hash_people")));
            Notes.notify(r.store, l.optString("user_id"), me.optString("id"), "16", l.optString("id"), me.optString("user_name") + " commented on your lookie");
            return Store.ok();
        });
        m.put("get_lookie_comment_list", r -> {
            JSONObject me = r.user(), l = lookie(r, "post_id", me);
            return r.page("comment_item_list", comments(r.store, r.store.table("lookie_comments").where("post_id", l.optString("id")), l));
        });
        m.put("delete_lookie_comment", r -> {
            JSONObject me = r.user(), c = Kit.get(r.store, "lookie_comments", r.str("id"), "Comment");
            JSONObject l = Kit.get(r.store, "lookies", c.optString("post_id"), "Lookie");
            if (!me.optString("id").equals(c.optString("user_id")) && !me.optString("id").equals(l.optString("user_id")))
                throw new Fail("FAIL", "This comment is not yours");
            r.store.table("lookie_comments").remove(c.optString("id"));
            return Store.ok();
        });
        m.put("delete_lookie", r -> {
            JSONObject l = Kit.own(r.store, "lookies", r.str("lookie_id"), "Lookie", r.user());
            r.store.table("lookies").remove(l.optString("id"));
            r.store.table("lookie_comments").removeWhere("post_id", l.optString("id"));
            Kit.unmarkAll(r.store, l.optString("id"), "lookie_like", "lookie_view");
            return obj("result", "OK", "message", "Lookie deleted");
        });
        m.put("lookie_report_post", r -> {
            JSONObject me = r.user(), l = lookie(r, "post_id", me);
            set(Kit.mark(r.store, "lookie_report", l.optString("id"), me.optString("id"), true), "category", r.str("report_category"));
            return obj("result", "OK", "message", "Thank you for your report");
        });
        m.put("get_favorite_lookie_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : Store.newest(Kit.marksBy(r.store, "lookie_like", me.optString("id")))) {
                JSONObject l = r.store.table("lookies").get(f.optString("item_id"));
                if (l == null || !visible(r.store, l, me)) continue;
                JSONObject o = Kit.out(r.store, l);
                out.add(obj("id", f.optString("id"), "lookieid", l.optString("id"), "like_date", Store.timeAgo(f.optLong("created")),
                        "userid", me.optString("id"), "timeAgo", Store.timeAgo(f.optLong("created")), "user_id", o.optString("user_id"),
                        "user_name", o.optString("user_name"), "user_image", o.optString("user_image"), "user_is_video", o.optString("user_is_video"),
                        "lookie_info", post(r.store, l, me)));
            }
            return r.page("post_item_list", out);
        });
        m.put("get_my_lookie_request_list", r -> r.page("post_item_list", requests(r, r.store.table("lookie_requests").where("user_id", r.user().optString("id")))));
        m.put("get_received_lookie_request_list", r -> {
            String v = r.user().optString("id");
            return r.page("post_item_list", requests(r, Kit.filter(r.store.table("lookie_requests").all(), q -> !q.optString("user_id").equals(v)
                    && !Kit.has(r.store, "lookie_request_hide", q.optString("id"), v) && !Accounts.blocks(r.store, q.optString("user_id"), v) && Kit.near(r, q))));
        });
        m.put("delete_lookie_request", r -> {
            r.store.table("lookie_requests").remove(Kit.own(r.store, "lookie_requests", r.str("id"), "Request", r.user()).optString("id"));
            return obj("result", "OK", "message", "Request deleted");
        });
        m.put("set_hide_lookie_request", r -> {
            Kit.mark(r.store, "lookie_request_hide", Kit.get(r.store, "lookie_requests", r.str("request_id"), "Request").optString("id"), r.user().optString("id"), true);
            return Store.ok();
        });
        m.put("get_lookie_background_image", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (String tab : new String[] {"tab1", "tab2", "tab3"}) {
                String url = Accounts.setting(r.store, "lookie_background_" + tab);
                if (!url.isEmpty()) out.add(obj("name", "lookie_background_" + tab, "value", url));
            }
            return obj("result", "OK", "message", "", "list", Store.arr(out));
        });
    }

    /** LookieComment rows, oldest first; the media fields are those of the commented item. */
    static List<JSONObject> comments(Store s, List<JSONObject> rows, JSONObject item) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : rows) {
            JSONObject w = Kit.who(s, c.optString("user_id"));
            String date = Kit.date(c.optLong("created"));
            out.add(obj("id", c.optString("id"), "post_id", item.optString("id"), "post_user_id", item.optString("user_id"),
                    "commentor_user_id", c.optString("user_id"), "post_date", date, "comment_date", date, "comment", c.optString("comment"),
                    "hash_tag", c.optString("hash_tag"), "hash_people", c.optString("hash_people"), "timeAgo", Store.timeAgo(c.optLong("created")),
                    "user_name", w.optString("user_name"), "user_image", w.optString("user_image"), "user_is_video", w.optString("user_is_video"),
                    "filename", item.optString("filename"), "pre_filename", item.optString("pre_filename"), "is_video", item.optString("is_video", "0")));
        }
        return out;
    }
}
