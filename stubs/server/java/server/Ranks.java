package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Badges, the leaderboard and promoted posts ("discovery"). */
final class Ranks {
    /** Badge rules: id, name, description, table counted, rows needed (followers for "follows"). */
    static final String[][] BADGES = {{"1", "First Post", "Shared a first post", "posts", "1"},
            {"2", "Explorer", "Added a place to Map My Journey", "journeys", "1"}, {"3", "Lookie Maker", "Posted a first lookie", "lookies", "1"},
            {"4", "Talented", "Added a talent", "talents", "1"}, {"5", "Storyteller", "Shared a story", "stories", "1"},
            {"6", "Looper", "Left a TimeLoop", "loops", "1"}, {"7", "Host", "Created an event", "events", "1"},
            {"8", "Popular", "Followed by 10 members", "follows", "10"}, {"9", "Globetrotter", "Added 10 places to Map My Journey", "journeys", "10"}};
    /** Leaderboard fields and their rank names. */
    static final String[][] BOARD = {{"reputation_score", "repu"}, {"lookie_score", "lookie"}, {"badges_count", "badge"},
            {"journies_count", "journey"}, {"talent_score", "talent"}};

    static List<JSONObject> badges(Store s, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (String[] b : BADGES) {
            int n = b[3].equals("follows") ? Accounts.followers(s, userId).size() : s.table(b[3]).where("user_id", userId).size();
            if (n >= Integer.parseInt(b[4])) out.add(obj("sno", b[0], "ruleid", b[0], "badgeid", b[0], "badge_name", b[1], "description", b[2], "image_url", ""));
        }
        return out;
    }

    static int value(Store s, String userId, String field) {
        if (field.equals("badges_count")) return badges(s, userId).size();
        if (field.equals("journies_count")) return s.table("journeys").where("user_id", userId).size();
        return Accounts.score(s, userId, field);
    }

    /** Every user's LeaderRow with its scores and ranks, sorted by the field. */
    static List<JSONObject> board(Store s, JSONObject me, String field) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : s.table("users").all()) {
            String id = u.optString("id");
            JSONObject o = obj("userid", id, "user_name", u.optString("user_name"), "user_image", u.optString("user_image"), "user_is_video", u.optString("is_video"),
                    "is_following", Accounts.flag(Accounts.follows(s, me.optString("id"), id)), "is_follow", Accounts.flag(Accounts.follows(s, id, me.optString("id"))));
            for (String[] f : BOARD) set(o, f[0], String.valueOf(value(s, id, f[0])));
            rows.add(o);
        }
        for (String[] f : BOARD) {
            List<JSONObject> sorted = Kit.top(rows, o -> Kit.num(o, f[0]));
            for (int i = 0; i < sorted.size(); i++) set(sorted.get(i), "best_" + f[1] + "_rank", String.valueOf(i + 1));
        }
        String by = field.isEmpty() ? "reputation_score" : field;
        List<JSONObject> out = Kit.top(rows, o -> Kit.num(o, by));
        for (int i = 0; i < out.size(); i++) set(out.get(i), "sno", String.valueOf(i + 1));
        return out;
    }

    /** Promotion of a promoted post. */
    static JSONObject promotion(Store s, JSONObject p, String v) {
        JSONObject u = Posts.author(s, p);
        String id = p.optString("id");
        return obj("id", id, "post_id", id, "createdAt", Kit.date(p.optLong("created")), "discovery_expire_time", Kit.date(p.optLong("created") + 30 * 86400000L),
                "user_id", p.optString("user_id"), "user_country", u.optString("country"), "discovery_category", p.optString("promote_category"),
                "is_discovery", "1", "is_approved", "1", "view_count", p.optInt("view_count"), "interested_count", s.table("interested").where("post_id", id).size(),
                "is_interested", Accounts.flag(Posts.interest(s, v, id) != null), "amount_spent", "0", "is_reject_reason", "",
                "postInfo", obj("message", p.optString("message"), "filename", p.optString("filename"), "post_score", String.valueOf(Posts.score(s, id)),
                        "user_name", u.optString("user_name"), "is_video", p.optString("is_video"), "pre_filename", p.optString("pre_filename")));
    }

    static JSONObject promotions(Req r, boolean interested) {
        String v = r.user().optString("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Store.newest(r.store.table("posts").all()))
            if (p.optString("is_promote").equals("1") && !p.has("shared_post_id") && !Kit.has(r.store, "promotion_hide", p.optString("id"), v)
                    && (!interested || Posts.interest(r.store, v, p.optString("id")) != null) && Kit.inCountry(r.store, p.optString("user_id"), r.str("country"))
                    && (r.str("category").isEmpty() || p.optString("promote_category").equalsIgnoreCase(r.str("category")))
                    && Accounts.visible(r.store, Posts.author(r.store, p), r.user())) out.add(promotion(r.store, p, v));
        return r.page("item_list", out);
    }

    static void register(Map<String, Api> m) {
        m.put("get_badge_category", r -> {
            JSONObject me = r.user();
            return r.page("badge_list", badges(r.store, r.str("user_id").isEmpty() ? me.optString("id") : Accounts.user(r.store, r.str("user_id")).optString("id")));
        });
        m.put("get_leaderboard_list", r -> r.page("list", board(r.store, r.user(), r.str("sort_field"))));
        m.put("get_leaderboard_item", r -> {
            JSONObject me = r.user();
            String id = r.str("user_id").isEmpty() ? me.optString("id") : r.str("user_id");
            for (JSONObject o : board(r.store, me, ""))
                if (o.optString("userid").equals(id)) {
                    JSONObject ranks = obj();
                    for (String[] f : BOARD) set(ranks, f[1] + "_rank", o.optString("best_" + f[1] + "_rank"));
                    return obj("result", "OK", "message", "", "list", Store.arr(List.of(o)), "rank_list", ranks);
                }
            throw new Fail("FAIL", "User not found");
        });
        m.put("get_focus_discovery_promotion_list", r -> promotions(r, false));
        m.put("get_interested_discovery_promotion_list", r -> promotions(r, true));
        m.put("set_hide", r -> {
            JSONObject me = r.user(), p = Posts.post(r.store, r.str("post_id"));
            Kit.mark(r.store, "promotion_hide", p.optString("id"), me.optString("id"), !r.str("is_hide").equals("0"));
            return Store.ok();
        });
    }
}
