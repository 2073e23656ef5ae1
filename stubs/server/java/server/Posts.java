package server;

import static server.Store.obj;
import static server.Store.row;
import static server.Store.set;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** Feed posts, comments, reactions and search. */
final class Posts {
    static final String[] KINDS = {"wow", "heart", "laugh", "smile", "sad"};

    static void seed(Store s) {
        for (String c : new String[] {"Fashion", "Food", "Travel", "Music", "Sports", "Technology", "Art", "Business"})
            s.table("post_categories").insert(obj("category_name", c));
        Accounts.setting(s, "promote_terms", "Promoted posts are shown to members interested in the chosen category. "
                + "Promotions must follow the community rules and may be refused.");
    }

    static JSONObject post(Store s, String id) {
        JSONObject p = s.table("posts").get(id);
        if (p == null || p.has("shared_post_id")) throw new Fail("FAIL", "This post no longer exists");
        return p;
    }

    static int score(Store s, String postId) {
        return s.table("rates").where("post_id", postId).size() + s.table("comments").where("post_id", postId).size();
    }

    static String kind(JSONObject rate) {
        return rate.optString("kind");
    }

    static JSONObject author(Store s, JSONObject row) {
        JSONObject u = s.table("users").get(row.optString("user_id"));
        return u == null ? new JSONObject() : u;
    }

    static JSONObject comment(Store s, JSONObject c) {
        JSONObject u = author(s, c);
        return obj("id", c.optString("id"), "comment", c.optString("comment"), "commentor_user_id", c.optString("user_id"),
                "user_name", u.optString("user_name"), "user_image", u.optString("user_image"), "user_is_video", u.optString("is_video"),
                "timeAgo", Store.timeAgo(c.optLong("created")));
    }

    static JSONObject reaction(Store s, JSONObject rate) {
        JSONObject o = obj("id", rate.optString("id"), "rater_user_id", rate.optString("user_id"), "user_name",
                author(s, rate).optString("user_name"), "timeAgo", Store.timeAgo(rate.optLong("created")));
        for (String k : KINDS) set(o, "is_" + k, Accounts.flag(kind(rate).equals(k)));
        return o;
    }

    /** FeedPost of a post row (a share row shows the original with the sharer's fields). */
    static JSONObject feedPost(Store s, JSONObject p, JSONObject viewer) {
        JSONObject share = null;
        if (p.has("shared_post_id")) {
            share = p;
            p = s.table("posts").get(p.optString("shared_post_id"));
        }
        String id = p.optString("id"), v = viewer == null ? "" : viewer.optString("id");
        JSONObject u = author(s, p);
        JSONObject o = row(p, "filename", "is_video", "pre_filename", "other_filename", "message", "location", "is_map", "people",
                "is_people", "hash", "is_hash", "post_type");
        set(o, "id", Integer.parseInt(id));
        set(o, "view_count", String.valueOf(p.optInt("view_count")));
        set(o, "is_promote", Accounts.flag(p.optString("is_promote").equals("1")));
        set(o, "user_id", p.optString("user_id"));
        set(o, "user_name", u.optString("user_name"));
        set(o, "user_image", u.optString("user_image"));
        set(o, "user_is_video", u.optString("is_video"));
        set(o, "is_verified", u.optString("is_verified"));
        set(o, "is_multiple", Accounts.flag(!p.optString("other_filename").isEmpty()));
        set(o, "html_message", p.optString("message"));
        set(o, "timeAgo", Store.timeAgo(p.optLong("created")));
        List<JSONObject> rates = s.table("rates").where("post_id", id), comments = s.table("comments").where("post_id", id);
        StringBuilder each = new StringBuilder();
        boolean rated = false;
        for (String k : KINDS) each.append(each.length() > 0 ? "," : "").append(rates.stream().filter(r -> kind(r).equals(k)).count());
        List<JSONObject> rateList = new ArrayList<>(), commentList = new ArrayList<>();
        for (JSONObject r : rates) {
            rateList.add(reaction(s, r));
            rated |= r.optString("user_id").equals(v);
        }
        for (JSONObject c : comments) commentList.add(comment(s, c));
        set(o, "rate_count_each", each.toString());
        set(o, "rated_user_count", String.valueOf(rates.size()));
        set(o, "comment_count", String.valueOf(comments.size()));
        set(o, "post_score", String.valueOf(score(s, id)));
        boolean own = p.optString("user_id").equals(v);
        set(o, "is_rate", Accounts.flag(own || rated));
        set(o, "is_readable_challenge", own || rated ? 1 : 0);
        set(o, "is_interested", Accounts.flag(interest(s, v, id) != null));
        set(o, "rate_list", Store.arr(rateList));
        set(o, "comment_list", Store.arr(commentList));
        JSONObject sharer = share == null ? new JSONObject() : author(s, share);
        set(o, "is_shared", Accounts.flag(share != null));
        set(o, "shared_user_id", sharer.optString("id"));
        set(o, "shared_username", sharer.optString("user_name"));
        set(o, "shared_user_image", sharer.optString("user_image"));
        set(o, "shared_time_ago", share == null ? "" : Store.timeAgo(share.optLong("created")));
        return o;
    }

    static JSONObject interest(Store s, String userId, String postId) {
        for (JSONObject i : s.table("interested").where("post_id", postId)) if (i.optString("user_id").equals(userId)) return i;
        return null;
    }

    static JSONObject media(JSONObject p, String... keys) {
        JSONObject o = row(p, keys);
        if (o.has("post_date")) set(o, "post_date", Store.timeAgo(p.optLong("created")));
        return set(o, "id", p.optString("id"));
    }

    /** Original posts the viewer may see, newest first. */
    static List<JSONObject> visiblePosts(Store s, JSONObject viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Store.newest(s.table("posts").all()))
            if (!p.has("shared_post_id") && Accounts.visible(s, author(s, p), viewer)) out.add(p);
        return out;
    }

    /** Notifies each user named in people ("@a@b"). */
    static void tag(Store s, String people, JSONObject from, String type, String itemId, String text) {
        for (String name : people.split("[@,\\s]+")) {
            JSONObject u = name.isEmpty() ? null : s.table("users").first("user_name", name.toLowerCase());
            if (u != null) Notes.notify(s, u.optString("id"), from.optString("id"), type, itemId, from.optString("user_name") + text);
        }
    }

    static JSONObject rateReply(Req r, String postId, JSONObject me) {
        return obj("result", "OK", "message", "", "postInfo", feedPost(r.store, post(r.store, postId), me));
    }

    static void register(Map<String, Api> m) {
        m.put("get_home_item_list", r -> {
            JSONObject me = r.user();
            Set<String> ids = new HashSet<>(Accounts.following(r.store, me.optString("id")));
            ids.add(me.optString("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Store.newest(r.store.table("posts").all()))
                if (ids.contains(p.optString("user_id")) && (!p.has("shared_post_id") || !r.str("get_shared").isEmpty())) out.add(p);
            JSONObject reply = r.page("post_item_list", out);
            for (int i = 0; i < reply.getJSONArray("post_item_list").length(); i++)
                reply.getJSONArray("post_item_list").put(i, feedPost(r.store, reply.getJSONArray("post_item_list").getJSONObject(i), me));
            return reply;
        });
        m.put("get_top_talent_list", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : Store.newest(r.store.table("talent_items").all()))
                out.add(obj("image", t.optString("filename"), "item_id", t.optString("id"), "username", author(r.store, t).optString("user_name")));
            return r.page("talent_list", out);
        });
        m.put("get_post_item", r -> {
            JSONObject me = r.user(), p = post(r.store, r.str("post_id"));
            if (!Accounts.visible(r.store, author(r.store, p), me)) throw new Fail("FAIL", "This post is private");
            set(p, "view_count", String.valueOf(p.optInt("view_count") + 1));
            return obj("result", "OK", "message", "", "post_item", feedPost(r.store, p, me));
        });
        m.put("add_item", r -> {
            JSONObject me = r.user();
            if (r.str("file_url").isEmpty() && r.str("message").isEmpty()) throw new Fail("FAIL", "Nothing to post");
            JSONObject p = row(r.body, "other_filename", "is_promote", "promote_category", "message", "is_hash", "hash", "is_people",
                    "people", "is_map", "location", "post_type", "is_video");
            set(p, "user_id", me.optString("id"));
            set(p, "filename", r.str("file_url"));
            set(p, "pre_filename", r.str("pre_file_url"));
            set(p, "view_count", "0");
            if (r.str("post_type").isEmpty()) set(p, "post_type", "common");
            r.store.table("posts").insert(p);
            tag(r.store, r.str("people"), me, "5", p.optString("id"), " tagged you in a post");
            return obj("result", "OK", "message", "Posted");
        });
        m.put("delete_post", r -> {
            JSONObject p = post(r.store, r.str("post_id"));
            if (!p.optString("user_id").equals(r.user().optString("id"))) throw new Fail("FAIL", "You can delete only your own posts");
            String id = p.optString("id");
            r.store.table("posts").remove(id);
            r.store.table("posts").removeWhere("shared_post_id", id);
            for (String t : new String[] {"comments", "rates", "interested"}) r.store.table(t).removeWhere("post_id", id);
            return obj("result", "OK", "message", "Post deleted");
        });
        m.put("report_post", r -> {
            String me = r.user().optString("id"), id = post(r.store, r.str("post_id")).optString("id");
            r.store.table("reports").insert(obj("user_id", me, "kind", "post", "item_id", id, "category", r.str("report_category")));
            return obj("result", "OK", "message", "Thank you, the post has been reported");
        });
        m.put("create_shared_post", r -> {
            JSONObject me = r.user(), p = post(r.store, r.str("post_id"));
            if (p.optString("user_id").equals(me.optString("id"))) throw new Fail("FAIL", "You can't share your own post");
            if (!Accounts.visible(r.store, author(r.store, p), me)) throw new Fail("FAIL", "This post is private");
            r.store.table("posts").insert(obj("user_id", me.optString("id"), "shared_post_id", p.optString("id")));
            return obj("result", "OK", "message", "Post shared");
        });
        m.put("set_interested", r -> {
            String me = r.user().optString("id"), id = post(r.store, r.str("post_id")).optString("id");
            JSONObject i = interest(r.store, me, id);
            if (r.str("is_interested").equals("1") && i == null) r.store.table("interested").insert(obj("user_id", me, "post_id", id));
            if (!r.str("is_interested").equals("1") && i != null) r.store.table("interested").remove(i.optString("id"));
            return Store.ok();
        });
        m.put("get_explore_item_list", r -> {
            JSONObject me = r.user();
            String key = r.str("search_key").trim().toLowerCase();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : visiblePosts(r.store, me))
                if (!p.optString("user_id").equals(me.optString("id")) && (p.optString("message") + p.optString("hash")).toLowerCase().contains(key))
                    out.add(set(row(p, "filename", "is_video", "pre_filename"), "id", p.optInt("id")).put("score", score(r.store, p.optString("id"))));
            out.sort(Comparator.comparingInt(o -> -o.optInt("score")));
            for (JSONObject o : out) o.remove("score");
            return r.page("post_item_list", out);
        });
        m.put("get_activity_list", r -> activities(r, r.user()));
        m.put("get_category", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.store.table("post_categories").all()) out.add(row(c, "category_name"));
            return r.page("category_list", out);
        });
        m.put("get_promote_terms", r -> {
            r.user();
            return obj("result", "OK", "message", "", "promote_term", obj("value", Accounts.setting(r.store, "promote_terms")));
        });
        m.put("add_new_location", r -> {
            r.user();
            JSONObject place = r.store.table("places").first("placeid", r.str("placeid"));
            if (place == null && !r.str("placeid").isEmpty())
                r.store.table("places").insert(row(r.body, "placeid", "place_name", "address", "latitude", "longitude"));
            return Store.ok();
        });

        m.put("get_comment_list", r -> {
            JSONObject me = r.user();
            String id = post(r.store, r.str("post_id")).optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.store.table("comments").where("post_id", id)) out.add(comment(r.store, c));
            JSONObject page = r.page("comment_list", out);
            return obj("result", "OK", "message", "", "post_item", obj("comment_list", page.get("comment_list")));
        });
        m.put("add_comment", r -> {
            JSONObject me = r.user(), p = post(r.store, r.str("post_id"));
            if (r.str("comment").trim().isEmpty()) throw new Fail("FAIL", "Please write a comment");
            JSONObject c = r.store.table("comments").insert(obj("post_id", p.optString("id"), "user_id", me.optString("id"),
                    "comment", r.str("comment"), "hash_tag", r.str("hash_tag"), "hash_people", r.str("hash_people")));
            Notes.notify(r.store, p.optString("user_id"), me.optString("id"), "4", p.optString("id"), me.optString("user_name") + " commented on your post");
            tag(r.store, r.str("hash_people"), me, "5", p.optString("id"), " mentioned you in a comment");
            return set(Store.ok(), "comment_id", c.optString("id"));
        });
        m.put("delete_comment", r -> {
            String me = r.user().optString("id");
            JSONObject c = r.store.table("comments").get(r.str("comment_id"));
            if (c == null) throw new Fail("FAIL", "This comment no longer exists");
            if (!c.optString("user_id").equals(me) && !post(r.store, c.optString("post_id")).optString("user_id").equals(me))
                throw new Fail("FAIL", "You can't delete this comment");
            r.store.table("comments").remove(c.optString("id"));
            return Store.ok();
        });

        m.put("add_rate", r -> {
            JSONObject me = r.user(), p = post(r.store, r.str("post_id"));
            String kind = "";
            for (String k : KINDS) if (r.num("is_" + k, 0) == 1) kind = k;
            if (kind.isEmpty()) throw new Fail("FAIL", "Please pick a reaction");
            JSONObject old = null;
            for (JSONObject x : r.store.table("rates").where("post_id", p.optString("id"))) if (x.optString("user_id").equals(me.optString("id"))) old = x;
            if (old != null) r.store.table("rates").remove(old.optString("id"));
            if (old == null || !kind(old).equals(kind)) {
                r.store.table("rates").insert(obj("post_id", p.optString("id"), "user_id", me.optString("id"), "kind", kind));
                if (old == null) Notes.notify(r.store, p.optString("user_id"), me.optString("id"), "2", p.optString("id"), me.optString("user_name") + " reacted to your post");
            }
            return rateReply(r, p.optString("id"), me);
        });
        m.put("delete_rate", r -> {
            JSONObject me = r.user(), rate = r.store.table("rates").get(r.str("rate_id"));
            if (rate == null || !rate.optString("user_id").equals(me.optString("id"))) throw new Fail("FAIL", "This reaction no longer exists");
            r.store.table("rates").remove(rate.optString("id"));
            return rateReply(r, rate.optString("post_id"), me);
        });
        m.put("get_rate_info_list", r -> {
            JSONObject me = r.user(), p = post(r.store, r.str("post_id"));
            List<JSONObject> rates = r.store.table("rates").where("post_id", p.optString("id"));
            JSONObject tabs = new JSONObject();
            List<JSONObject> out = new ArrayList<>();
            for (String k : KINDS) set(tabs, k, String.valueOf(rates.stream().filter(x -> kind(x).equals(k)).count()));
            for (JSONObject x : Store.newest(rates)) {
                if (!kind(x).equals(r.str("rate_type"))) continue;
                JSONObject u = author(r.store, x), o = reaction(r.store, x);
                String f = Accounts.flag(Accounts.follows(r.store, me.optString("id"), x.optString("user_id")));
                out.add(o.put("post_id", p.optString("id")).put("poster_user_id", p.optString("user_id")).put("user_image", u.optString("user_image"))
                        .put("post_date", Store.timeAgo(p.optLong("created"))).put("rate_date", Store.timeAgo(x.optLong("created")))
                        .put("is_following", f).put("is_follow", f));
            }
            return set(r.page("item_list", out), "rate_tab_info", tabs);
        });

        m.put("search_top", r -> {
            JSONObject me = r.user();
            String key = r.str("search_key").trim().toLowerCase();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : r.store.table("users").all()) {
                if (key.isEmpty() || Accounts.blocks(r.store, u.optString("id"), me.optString("id"))) continue;
                if (!u.optString("user_name").contains(key) && !Accounts.fullName(u).toLowerCase().contains(key)) continue;
                String id = u.optString("id");
                out.add(obj("id", id, "user_name", u.optString("user_name"), "post_count", String.valueOf(Accounts.postCount(r.store, id)),
                        "following_count", String.valueOf(Accounts.following(r.store, id).size()), "is_verified", u.optString("is_verified"),
                        "is_video", u.optString("is_video"), "userimage", u.optString("user_image"), "uservideo", u.optString("user_video")));
            }
            return r.page("list", out);
        });
        m.put("search_tag", r -> {
            String key = "#" + r.str("search_key").trim().replace("#", "").toLowerCase();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : visiblePosts(r.store, r.user()))
                if (tags(p.optString("hash")).contains(key)) out.add(set(media(p, "post_date", "filename", "is_video", "pre_filename"),
                        "post_score", String.valueOf(score(r.store, p.optString("id")))));
            return r.page("list", out);
        });
        m.put("search_place", r -> {
            String key = r.str("search_key").trim().toLowerCase();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : visiblePosts(r.store, r.user()))
                if (!key.isEmpty() && p.optString("location").replace(" ", "").toLowerCase().contains(key)) out.add(media(p, "post_date", "filename", "is_video", "location", "pre_filename"));
            return r.page("list", out);
        });
        m.put("search_top_hashtag", r -> {
            long since = System.currentTimeMillis() - r.num("old_time", 86400) * 1000L;
            Map<String, Integer> count = new LinkedHashMap<>();
            for (JSONObject p : visiblePosts(r.store, r.user()))
                if (p.optLong("created") >= since) for (String t : tags(p.optString("hash"))) count.merge(t, 1, Integer::sum);
            List<JSONObject> out = new ArrayList<>();
            count.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .forEach(e -> out.add(obj("tag_name", e.getKey(), "tag_count", String.valueOf(e.getValue()))));
            return r.page("list", out);
        });
        m.put("search_talent_category", r -> {
            String key = r.str("search_key").trim().toLowerCase();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.store.table("talent_categories").all()) {
                JSONObject parent = r.store.table("talent_categories").get(c.optString("parent"));
                if (parent == null || !(c.optString("name") + " " + parent.optString("name")).toLowerCase().contains(key)) continue;
                out.add(obj("category_name", parent.optString("name"), "category_id", parent.optString("id"),
                        "sub_category_name", c.optString("name"), "sub_category_id", c.optString("id")));
            }
            return r.page("category_list", out);
        });
    }

    /** The lower-cased tags of a hash field ("#a#b" → [#a, #b]). */
    static List<String> tags(String hash) {
        List<String> out = new ArrayList<>();
        for (String t : hash.split("[#,\\s]+")) if (!t.isEmpty()) out.add("#" + t.toLowerCase());
        return out;
    }

    /** What the users the viewer follows did: posts, comments, reactions and follows, newest first. */
    static JSONObject activities(Req r, JSONObject me) throws Exception {
        Store s = r.store;
        Set<String> ids = new HashSet<>(Accounts.following(s, me.optString("id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.table("posts").all())
            if (ids.contains(p.optString("user_id")) && !p.has("shared_post_id"))
                out.add(act(s, p, "post", p.optString("id"), "", p.optString("message")).put("info", Store.arr(List.of(row(p, "id",
                        "user_id", "filename", "pre_filename", "message", "location", "people", "hash", "view_count", "post_type", "is_video",
                        "is_map", "is_people", "is_hash", "is_promote").put("post_date", Store.timeAgo(p.optLong("created")))))));
        for (JSONObject c : s.table("comments").all()) {
            JSONObject p = s.table("posts").get(c.optString("post_id"));
            if (ids.contains(c.optString("user_id")) && p != null)
                out.add(act(s, c, "comment", p.optString("id"), p.optString("user_id"), c.optString("comment")).put("info", Store.arr(List.of(
                        set(comment(s, c), "post_id", p.optString("id")).put("post_user_id", p.optString("user_id")).put("filename", p.optString("filename"))
                                .put("pre_filename", p.optString("pre_filename")).put("is_video", p.optString("is_video"))))));
        }
        for (JSONObject x : s.table("rates").all()) {
            JSONObject p = s.table("posts").get(x.optString("post_id"));
            if (!ids.contains(x.optString("user_id")) || p == null) continue;
            JSONObject info = row(p, "filename", "pre_filename", "is_video").put("id", x.optString("id")).put("post_id", p.optString("id"))
                    .put("poster_user_id", p.optString("user_id")).put("rater_user_id", x.optString("user_id"));
            for (String k : KINDS) set(info, "is_" + (k.equals("wow") ? "now" : k), Accounts.flag(kind(x).equals(k)));
            out.add(act(s, x, "rate", p.optString("id"), p.optString("user_id"), kind(x)).put("info", Store.arr(List.of(info))));
        }
        for (JSONObject f : s.table("follows").all()) {
            JSONObject u = s.table("users").get(f.optString("follow_id"));
            if (ids.contains(f.optString("user_id")) && u != null)
                out.add(act(s, f, "following", u.optString("id"), u.optString("id"), "").put("info", row(u, "id", "user_name", "user_image")));
        }
        java.util.Collections.reverse(out); // of two acts in the same millisecond, the later first
        out.sort(Comparator.comparingLong(o -> -o.optLong("created")));
        for (JSONObject o : out) o.remove("created");
        return r.page("list", out);
    }

    static JSONObject act(Store s, JSONObject src, String type, String itemId, String other, String content) {
        JSONObject u = author(s, src);
        return obj("item_id", itemId, "act_user_id", u.optString("id"), "inact_user_id", other, "act_date", Store.timeAgo(src.optLong("created")),
                "act_type", type, "timeAgo", Store.timeAgo(src.optLong("created")), "user_id", u.optString("id"), "user_name", u.optString("user_name"),
                "user_image", u.optString("user_image"), "user_is_video", u.optString("is_video"), "act_content", content, "created", src.optLong("created"));
    }
}
