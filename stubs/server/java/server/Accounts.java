package server;

import static server.Store.obj;
import static server.Store.row;
import static server.Store.set;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntBiFunction;

import org.json.JSONObject;

/** Sign-in, settings, profiles, follows and blocks. */
final class Accounts {
    static final String[] NOTIFY = {"allow_rate_notification", "allow_follow_notification", "allow_comment_notification",
            "allow_tag_notification", "allow_msg_notification", "allow_lookie_reply_request", "allow_lookie_comment",
            "allow_lookie_like", "allow_lookie_received_request", "allow_story_like", "allow_story_recommend"};
    static final String[] PRIVACY = {"is_private", "allow_chat", "disable_arlocate", "allow_lastseen"};
    static final String[] EDITABLE = {"user_first_name", "user_last_name", "user_email", "city", "country", "school",
            "favourite_sport", "work_history", "relationship_status", "about_me", "user_birthday", "hobbies", "is_video",
            "user_image", "user_background_image", "user_video", "user_pre_video", "user_gender"};
    static final String[] PROFILE = {"id", "user_name", "user_first_name", "user_last_name", "user_email", "user_image",
            "user_background_image", "country", "city", "school", "user_birthday", "work_history", "favourite_sport",
            "about_me", "relationship_status", "hobbies", "is_video", "is_verified", "user_video"};
    /** Score sources by name ("reputation_score", "lookie_score", "talent_score" …); feature classes add theirs in register. */
    static final Map<String, ToIntBiFunction<Store, String>> SCORES = new HashMap<>();

    static void seed(Store s) {
        // In this stub, the country list, the city list, the starting interests and the about text
        // come only from these fixed entries. get_country can therefore offer just these ten
        // countries, and get_city_list offers just the cities listed for them.
        String[][] countries = {{"US", "United States"}, {"GB", "United Kingdom"}, {"CA", "Canada"}, {"AU", "Australia"},
                {"IN", "India"}, {"DE", "Germany"}, {"FR", "France"}, {"JP", "Japan"}, {"BR", "Brazil"}, {"NG", "Nigeria"}};
        for (String[] c : countries) s.table("countries").insert(obj("country_code", c[0], "country_name", c[1]));
        String[][] cities = {{"US", "New York"}, {"US", "Los Angeles"}, {"US", "Chicago"}, {"GB", "London"}, {"GB", "Manchester"},
                {"CA", "Toronto"}, {"CA", "Vancouver"}, {"AU", "Sydney"}, {"AU", "Melbourne"}, {"IN", "Mumbai"}, {"IN", "Delhi"},
                {"DE", "Berlin"}, {"DE", "Munich"}, {"FR", "Paris"}, {"FR", "Lyon"}, {"JP", "Tokyo"}, {"JP", "Osaka"},
                {"BR", "Sao Paulo"}, {"BR", "Rio de Janeiro"}, {"NG", "Lagos"}, {"NG", "Abuja"}};
        for (String[] c : cities) s.table("cities").insert(obj("country_code", c[0], "city", c[1]));
        for (String i : new String[] {"Music", "Movies", "Travel", "Photography", "Football", "Basketball", "Cooking", "Reading", "Dancing", "Painting"})
            s.table("interests").insert(obj("interest", i));
        setting(s, "about_app", "This app lets you share photos and videos, follow friends, chat, join events and show your talents. "
                + "By registering you agree to use it lawfully and respect other members.");
    }

    static String setting(Store s, String name) {
        JSONObject r = s.table("settings").first("name", name);
        return r == null ? "" : r.optString("value");
    }

    static void setting(Store s, String name, String value) {
        s.table("settings").insert(obj("name", name, "value", value));
    }

    static int score(Store s, String userId, String name) {
        ToIntBiFunction<Store, String> f = SCORES.get(name);
        return f == null ? 0 : f.applyAsInt(s, userId);
    }

    /** Points from reactions and comments on the user's posts plus followers. */
    static int reputation(Store s, String userId) {
        int n = followers(s, userId).size();
        for (JSONObject p : s.table("posts").where("user_id", userId)) n += Posts.score(s, p.optString("id"));
        return n;
    }

    /** The user's own posts (shares left out). */
    static int postCount(Store s, String userId) {
        return (int) s.table("posts").where("user_id", userId).stream().filter(p -> !p.has("shared_post_id")).count();
    }

    static JSONObject user(Store s, String id) {
        JSONObject u = s.table("users").get(id);
        if (u == null) throw new Fail("FAIL", "User not found");
        return u;
    }

    static String fullName(JSONObject u) {
        return (u.optString("user_first_name") + " " + u.optString("user_last_name")).trim();
    }

    static boolean follows(Store s, String userId, String followId) {
        for (JSONObject f : s.table("follows").where("user_id", userId)) if (f.optString("follow_id").equals(followId)) return true;
        return false;
    }

    static List<String> following(Store s, String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : s.table("follows").where("user_id", userId)) ids.add(f.optString("follow_id"));
        return ids;
    }

    static List<String> followers(Store s, String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : s.table("follows").where("follow_id", userId)) ids.add(f.optString("user_id"));
        return ids;
    }

    static boolean blocks(Store s, String userId, String blockId) {
        for (JSONObject b : s.table("blocks").where("user_id", userId)) if (b.optString("block_id").equals(blockId)) return true;
        return false;
    }

    static JSONObject pending(Store s, String userId, String followId) {
        for (JSONObject f : s.table("follow_requests").where("user_id", userId)) if (f.optString("follow_id").equals(followId)) return f;
        return null;
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    /** UserRow: id, user_name, user_image, is_video, is_following (viewer follows the user). */
    static JSONObject userRow(Store s, JSONObject u, JSONObject viewer) {
        return set(row(u, "id", "user_name", "user_image", "is_video"), "is_following",
                flag(viewer != null && follows(s, viewer.optString("id"), u.optString("id"))));
    }

    /** May the viewer see the user's posts. */
    static boolean visible(Store s, JSONObject u, JSONObject viewer) {
        String id = u.optString("id"), v = viewer == null ? "" : viewer.optString("id");
        if (id.equals(v)) return true;
        if (blocks(s, id, v)) return false;
        return !u.optString("is_private").equals("1") || follows(s, v, id);
    }

    static JSONObject profile(Store s, JSONObject u, JSONObject viewer) {
        String id = u.optString("id"), v = viewer == null ? "" : viewer.optString("id");
        JSONObject p = row(u, PROFILE);
        set(p, "is_following", follows(s, v, id) ? 1 : 0);
        set(p, "Reputation_score", reputation(s, id));
        set(p, "post_count", postCount(s, id));
        set(p, "follow_count", followers(s, id).size());
        set(p, "following_count", following(s, id).size());
        set(p, "is_block", blocks(s, v, id) ? 1 : 0);
        set(p, "is_blocked", flag(blocks(s, id, v)));
        set(p, "is_spotlight", u.optString("is_spotlight", "0"));
        set(p, "spotlight_text", u.optString("spotlight_text"));
        set(p, "is_private", u.optString("is_private"));
        return p;
    }

    /** Profile with the user's posts (own and shared, newest first, paged) under post_list. */
    static JSONObject profileWithPosts(Req r, JSONObject u, JSONObject viewer) {
        List<JSONObject> posts = new ArrayList<>();
        if (visible(r.store, u, viewer))
            for (JSONObject p : Store.newest(r.store.table("posts").where("user_id", u.optString("id"))))
                if (!p.has("shared_post_id") || !r.str("get_shared").isEmpty()) posts.add(Posts.feedPost(r.store, p, viewer));
        JSONObject reply = r.page("post_list", posts);
        return obj("memberInfo", set(profile(r.store, u, viewer), "post_list", reply.opt("post_list")));
    }

    static JSONObject byName(Store s, String name) {
        JSONObject u = s.table("users").first("user_name", name.trim().toLowerCase());
        if (u == null) throw new Fail("FAIL", "User not found");
        return u;
    }

    static void follow(Store s, String userId, String followId) {
        if (!follows(s, userId, followId)) s.table("follows").insert(obj("user_id", userId, "follow_id", followId));
    }

    static void unfollow(Store s, String userId, String followId) {
        s.table("follows").all().stream().filter(f -> f.optString("user_id").equals(userId) && f.optString("follow_id").equals(followId))
                .forEach(f -> s.table("follows").remove(f.optString("id")));
        JSONObject p = pending(s, userId, followId);
        if (p != null) s.table("follow_requests").remove(p.optString("id"));
    }

    static boolean taken(Store s, String key, String value) {
        return s.table("users").first(key, value) != null;
    }

    static void register(Map<String, Api> m) {
        SCORES.put("reputation_score", Accounts::reputation);
        m.put("login", r -> {
            JSONObject u = r.store.table("users").first("user_name", r.str("user_name").trim().toLowerCase());
            if (u == null || !u.optString("user_pass").equals(r.str("user_pass"))) throw new Fail("FAIL", "Invalid user name or password");
            set(u, "memberKey", UUID.randomUUID().toString());
            set(u, "active", "1");
            JSONObject info = row(u, "id", "user_email", "user_name", "user_first_name", "user_last_name", "is_video", "user_video",
                    "user_image", "user_gender", "country", "city");
            for (String k : PRIVACY) set(info, k, u.optInt(k));
            for (String k : NOTIFY) set(info, k, u.optInt(k));
            return obj("result", "OK", "message", "", "memberKey", u.optString("memberKey"), "userInfo", info,
                    "setting_Info", obj("google_sender_id", ""));
        });
        m.put("register", r -> {
            String name = r.str("user_name").trim().toLowerCase(), email = r.str("user_email").trim();
            if (name.isEmpty() || r.str("user_pass").isEmpty()) throw new Fail("FAIL", "User name and password are required");
            if (taken(r.store, "user_name", name)) throw new Fail("FAIL", "This user name is already taken");
            if (!email.isEmpty() && taken(r.store, "user_email", email)) throw new Fail("FAIL", "This email is already registered");
            JSONObject u = obj("user_name", name, "user_pass", r.str("user_pass"), "user_email", email, "is_video", "0",
                    "is_verified", "0", "active", "1", "android_device_id", r.str("android_device_id"));
            for (String k : EDITABLE) if (!u.has(k)) set(u, k, r.str(k));
            for (String k : PRIVACY) set(u, k, k.equals("allow_chat") || k.equals("allow_lastseen") ? 1 : 0);
            for (String k : NOTIFY) set(u, k, 1);
            r.store.table("users").insert(u);
            return obj("result", "OK", "message", "You are registered. Please log in.");
        });
        m.put("get_user_name", r -> {
            if (r.str("user_name").trim().isEmpty()) throw new Fail("FAIL", "Please enter a user name");
            if (taken(r.store, "user_name", r.str("user_name").trim().toLowerCase())) throw new Fail("FAIL", "This user name is already taken");
            return Store.ok();
        });
        // This stub only checks that some account has the given email. It sends no mail, although
        // the reply says that reset instructions went out.
        m.put("forget_password", r -> {
            String email = r.str("user_email").trim();
            if (email.isEmpty() || !taken(r.store, "user_email", email)) throw new Fail("FAIL", "No account uses this email address");
            return obj("result", "OK", "message", "Password reset instructions have been sent to " + email);
        });
        m.put("get_country", r -> {
            List<JSONObject> countries = new ArrayList<>(), categories = new ArrayList<>();
            for (JSONObject c : r.store.table("countries").all()) countries.add(row(c, "country_code", "country_name"));
            for (JSONObject c : r.store.table("post_categories").all()) categories.add(row(c, "category_name"));
            return obj("result", "OK", "message", "", "country_list", Store.arr(countries), "category_list", Store.arr(categories));
        });
        m.put("get_about_app", r -> obj("result", "OK", "message", "", "about_app", setting(r.store, "about_app")));
        m.put("set_token", r -> {
            JSONObject u = r.user();
            for (String k : new String[] {"android_device_id", "device_brand", "device_model", "device_os"}) set(u, k, r.str(k));
            return Store.ok();
        });
        m.put("set_IP", r -> {
            set(r.user(), "ip", r.str("ip"));
            return Store.ok();
        });
        m.put("set_logout", r -> {
            r.user().remove("memberKey");
            return Store.ok();
        });
        m.put("set_active", r -> {
            JSONObject u = r.user();
            set(u, "active", r.str("active"));
            if (r.str("active").equals("0")) u.remove("memberKey");
            return Store.ok();
        });
        m.put("change_password", r -> {
            JSONObject u = r.user();
            if (!u.optString("user_pass").equals(r.str("old_user_pass"))) throw new Fail("FAIL", "The current password is wrong");
            if (r.str("user_pass").isEmpty()) throw new Fail("FAIL", "Please enter a new password");
            set(u, "user_pass", r.str("user_pass"));
            return obj("result", "OK", "message", "Password changed");
        });
        m.put("set_user_name", r -> {
            JSONObject u = r.user();
            String name = r.str("user_name").trim().toLowerCase();
            if (name.isEmpty()) throw new Fail("FAIL", "Please enter a user name");
            JSONObject other = r.store.table("users").first("user_name", name);
            if (other != null && other != u) throw new Fail("FAIL", "This user name is already taken");
            set(u, "user_name", name);
            return Store.ok();
        });
        m.put("set_private", r -> {
            JSONObject u = r.user();
            for (String k : PRIVACY) if (r.body.has(k)) set(u, k, r.num(k, 0));
            return Store.ok();
        });
        m.put("set_notification", r -> {
            JSONObject u = r.user();
            for (String k : NOTIFY) if (r.body.has(k)) set(u, k, r.num(k, 0));
            return Store.ok();
        });
        m.put("get_my_profile", r -> profileWithPosts(r, r.user(), r.user()));
        m.put("set_profile", r -> {
            JSONObject u = r.user();
            String email = r.str("user_email").trim();
            if (!email.isEmpty() && !email.equals(u.optString("user_email")) && taken(r.store, "user_email", email))
                throw new Fail("FAIL", "This email is already registered");
            for (String k : EDITABLE) if (r.body.has(k)) set(u, k, r.str(k));
            for (String h : r.str("hobbies").split(","))
                if (!h.trim().isEmpty() && r.store.table("interests").first("interest", h.trim()) == null)
                    r.store.table("interests").insert(obj("interest", h.trim()));
            return Store.ok();
        });
        m.put("get_other_profile", r -> profileWithPosts(r, user(r.store, r.str("user_id")), r.user()));
        m.put("get_other_profile_nologin", r -> profileWithPosts(r, user(r.store, r.str("user_id")), null));
        m.put("get_other_profile_for_name", r -> obj("result", "OK", "message", "", "memberInfo", profile(r.store, byName(r.store, r.str("user_name")), r.user())));
        m.put("get_other_profile_for_name_nologin", r -> obj("result", "OK", "message", "", "memberInfo", profile(r.store, byName(r.store, r.str("user_name")), null)));
        m.put("get_interest_list", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject i : r.store.table("interests").all())
                if (i.optString("interest").toLowerCase().startsWith(r.str("search_key").trim().toLowerCase())) out.add(row(i, "interest"));
            return r.page("interest_list", out);
        });
        m.put("get_city_list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.store.table("cities").where("country_code", r.str("country_code")))
                if (c.optString("city").toLowerCase().startsWith(r.str("key").trim().toLowerCase())) out.add(row(c, "city"));
            return r.page("country_list", out);
        });
        m.put("set_block", r -> {
            String me = r.user().optString("id"), id = user(r.store, r.str("user_id")).optString("id");
            if (!blocks(r.store, me, id)) r.store.table("blocks").insert(obj("user_id", me, "block_id", id));
            unfollow(r.store, me, id);
            unfollow(r.store, id, me);
            return obj("result", "OK", "message", "User blocked");
        });
        m.put("set_unblock", r -> {
            String me = r.user().optString("id"), id = r.str("user_id");
            for (JSONObject b : r.store.table("blocks").where("user_id", me))
                if (b.optString("block_id").equals(id)) r.store.table("blocks").remove(b.optString("id"));
            return obj("result", "OK", "message", "User unblocked");
        });
        m.put("get_earning_data", r -> {
            String me = r.user().optString("id");
            JSONObject e = obj("follower_count", String.valueOf(followers(r.store, me).size()));
            for (String k : new String[] {"reputation_score", "talent_score", "lookie_score"}) set(e, k, String.valueOf(score(r.store, me, k)));
            return obj("result", "OK", "message", "", "earning_data", e);
        });
        m.put("apply_creator", r -> {
            JSONObject u = r.user();
            if (u.optString("creator_applied").equals("1")) throw new Fail("FAIL", "You have already applied");
            set(u, "creator_applied", "1");
            return obj("result", "OK", "message", "Your application has been sent");
        });

        m.put("set_follow", r -> {
            JSONObject me = r.user(), target = user(r.store, r.str("user_id"));
            String mid = me.optString("id"), tid = target.optString("id");
            if (mid.equals(tid)) throw new Fail("FAIL", "You can't follow yourself");
            JSONObject incoming = pending(r.store, tid, mid);
            if (incoming != null) {
                r.store.table("follow_requests").remove(incoming.optString("id"));
                follow(r.store, tid, mid);
                Notes.notify(r.store, tid, mid, "3", mid, me.optString("user_name") + " accepted your follow request");
                return obj("result", "OK", "message", "Follow request accepted");
            }
            if (blocks(r.store, tid, mid) || blocks(r.store, mid, tid)) throw new Fail("FAIL", "You can't follow this user");
            if (follows(r.store, mid, tid)) return Store.ok();
            if (target.optString("is_private").equals("1")) {
                if (pending(r.store, mid, tid) == null) {
                    r.store.table("follow_requests").insert(obj("user_id", mid, "follow_id", tid));
                    Notes.notify(r.store, tid, mid, "3", mid, me.optString("user_name") + " asked to follow you");
                }
                return obj("result", "OK", "message", "Follow request sent", "requested", "1");
            }
            follow(r.store, mid, tid);
            Notes.notify(r.store, tid, mid, "3", mid, me.optString("user_name") + " started following you");
            return Store.ok();
        });
        m.put("set_unfollow", r -> {
            unfollow(r.store, r.user().optString("id"), r.str("user_id"));
            return Store.ok();
        });
        m.put("get_follow_list", r -> people(r, followers(r.store, r.str("user_id").isEmpty() ? r.user().optString("id") : r.str("user_id"))));
        m.put("get_following_list", r -> people(r, following(r.store, r.str("user_id").isEmpty() ? r.user().optString("id") : r.str("user_id"))));
        m.put("get_following_follow", r -> {
            String me = r.user().optString("id"), id = r.str("target_user_id");
            return obj("result", "OK", "message", "", "memberInfo",
                    obj("is_following", follows(r.store, id, me) ? 1 : 0, "is_follow", follows(r.store, me, id) ? 1 : 0));
        });
        m.put("get_follow_request", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : Store.newest(r.store.table("follow_requests").where("follow_id", r.user().optString("id")))) {
                JSONObject u = user(r.store, f.optString("user_id"));
                out.add(set(row(u, "user_name", "user_image", "is_verified"), "user_id", u.optString("id")).put("user_full_name", fullName(u)));
            }
            return r.page("user_list", out);
        });
        m.put("delete_follow_request", r -> {
            JSONObject p = pending(r.store, r.str("user_id"), r.user().optString("id"));
            if (p == null) throw new Fail("FAIL", "No such follow request");
            r.store.table("follow_requests").remove(p.optString("id"));
            return obj("result", "OK", "message", "Follow request deleted");
        });
        m.put("get_member_list", r -> {
            JSONObject me = r.user();
            String key = r.str("search_key").trim().toLowerCase();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : r.store.table("users").all()) {
                if (u == me || blocks(r.store, u.optString("id"), me.optString("id"))) continue;
                if (u.optString("user_name").contains(key) || fullName(u).toLowerCase().contains(key)) out.add(userRow(r.store, u, me));
            }
            return r.page("user_list", out);
        });
    }

    /** user_list of the given users (UserRow) plus memberInfo of user_id. */
    static JSONObject people(Req r, List<String> ids) {
        JSONObject me = r.user();
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) out.add(userRow(r.store, user(r.store, id), me));
        return set(r.page("user_list", out), "memberInfo", profile(r.store, r.str("user_id").isEmpty() ? me : user(r.store, r.str("user_id")), me));
    }
}
