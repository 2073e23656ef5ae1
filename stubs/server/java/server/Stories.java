package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Stories: multi-page photo stories with likes, views, hiding and recommendations to friends. */
final class Stories {
    static final String[] CATEGORIES = {"Travel", "Food", "Nature", "Family", "Friends", "Sports", "Art", "Events"};

    /** May the viewer see the story ("public"; "followers": the viewer follows the owner; "related": either follows the other). */
    static boolean visible(Store s, JSONObject t, String v) {
        String owner = t.optString("user_id"), vis = t.optString("visibility");
        if (owner.equals(v)) return true;
        if (Accounts.blocks(s, owner, v)) return false;
        return vis.equals("followers") ? Accounts.follows(s, v, owner)
                : !vis.equals("related") || Accounts.follows(s, v, owner) || Accounts.follows(s, owner, v);
    }

    static JSONObject row(Store s, JSONObject t, String v) {
        String id = t.optString("id");
        JSONObject o = Store.row(Kit.out(s, t), "id", "user_id", "user_name", "user_full_name", "user_image", "title", "message", "view_count", "time_ago");
        List<String> pages = Kit.csv(t.optString("filename"));
        set(o, "main_image", pages.isEmpty() ? "" : pages.get(0));
        set(o, "likes_count", String.valueOf(Kit.marks(s, "story_like", id).size()));
        return set(o, "is_like", Accounts.flag(Kit.has(s, "story_like", id, v)));
    }

    static JSONObject story(Req r, String key, String v) {
        JSONObject t = Kit.get(r.store, "stories", r.str(key), "Story");
        if (!visible(r.store, t, v)) throw new Fail("FAIL", "Story not found");
        return t;
    }

    static void register(Map<String, Api> m) {
        m.put("get_country_story", r -> Kit.countries(r.store, CATEGORIES));
        m.put("add_story_item", r -> {
            JSONObject me = r.user();
            if (Kit.csv(r.str("file_url")).isEmpty()) throw new Fail("FAIL", "Please add at least one page");
            if (r.str("title").trim().isEmpty()) throw new Fail("FAIL", "Please enter a title");
            r.store.table("stories").insert(Kit.take(obj("user_id", me.optString("id"), "filename", r.str("file_url"), "view_count", "0",
                    "visibility", r.str("visibility").isEmpty() ? "public" : r.str("visibility")), r, "message", "title", "is_post", "post_type", "category", "is_video"));
            if (r.str("is_post").equals("1")) Kit.feed(r.store, me, Kit.csv(r.str("file_url")).get(0), "", r.str("title"), "");
            return obj("result", "OK", "message", "Story shared");
        });
        m.put("get_stories_item_list", r -> {
            String v = r.user().optString("id"), type = r.str("story_type");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : Store.newest(r.store.table("stories").all())) {
                String id = t.optString("id");
                boolean match = visible(r.store, t, v) && !Kit.has(r.store, "story_hide", id, v)
                        && (r.str("user_id").isEmpty() || t.optString("user_id").equals(r.str("user_id")))
                        && Kit.inCountry(r.store, t.optString("user_id"), r.str("country"))
                        && Kit.like(t.optString("title") + " " + t.optString("message") + " " + Kit.who(r.store, t.optString("user_id")).optString("user_name"), r.str("key"))
                        && (r.str("story_category").isEmpty() || t.optString("category").equalsIgnoreCase(r.str("story_category")))
                        && (type.equals("My Stories") ? t.optString("user_id").equals(v) : type.equals("My Favorites") ? Kit.has(r.store, "story_like", id, v)
                        : !type.equals("Referred by Friends") || Kit.has(r.store, "story_tag", id, v));
                if (match) out.add(row(r.store, t, v));
            }
            return set(r.page("stories_list", out), "cover_url", out.isEmpty() ? "" : out.get(0).optString("main_image"));
        });
        m.put("get_top_stories_item_list", r -> {
            String v = r.user().optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : Kit.top(r.store.table("stories").all(), t -> Kit.marks(r.store, "story_like", t.optString("id")).size() * 1000 + Kit.num(t, "view_count")))
                if (visible(r.store, t, v) && !Kit.has(r.store, "story_hide", t.optString("id"), v)) out.add(row(r.store, t, v));
            return r.page("stories_list", out);
        });
        m.put("get_detailed_story", r -> {
            JSONObject t = story(r, "post_id", r.user().optString("id"));
            set(t, "view_count", String.valueOf((int) Kit.num(t, "view_count") + 1));
            JSONObject o = obj("id", t.optString("id"), "username", Kit.who(r.store, t.optString("user_id")).optString("user_name"), "title", t.optString("title"),
                    "filename", t.optString("filename"), "message", t.optString("message"));
            return obj("result", "OK", "message", "", "stories_list", Store.arr(List.of(o)));
        });
        m.put("set_like_story", r -> {
            JSONObject me = r.user(), t = story(r, "story_id", me.optString("id"));
            boolean on = r.str("is_like").equals("1"), was = Kit.has(r.store, "story_like", t.optString("id"), me.optString("id"));
            Kit.mark(r.store, "story_like", t.optString("id"), me.optString("id"), on);
            if (on && !was) Notes.notify(r.store, t.optString("user_id"), me.optString("id"), "17", t.optString("id"), me.optString("user_name") + " liked your story " + t.optString("title"));
            return Store.ok();
        });
        m.put("set_delete_story", r -> {
            JSONObject t = Kit.own(r.store, "stories", r.str("story_id"), "Story", r.user());
            r.store.table("stories").remove(t.optString("id"));
            Kit.unmarkAll(r.store, t.optString("id"), "story_like", "story_hide", "story_tag");
            return obj("result", "OK", "message", "Story deleted");
        });
        m.put("set_hide_story", r -> {
            String v = r.user().optString("id");
            Kit.mark(r.store, "story_hide", Kit.get(r.store, "stories", r.str("story_id"), "Story").optString("id"), v, !r.str("unhide").equals("1"));
            return Store.ok();
        });
        m.put("story_report_post", r -> {
            String v = r.user().optString("id");
            Kit.mark(r.store, "story_report", story(r, "post_id", v).optString("id"), v, true);
            return obj("result", "OK", "message", "Thank you for your report");
        });
        m.put("set_usertag_story", r -> {
            JSONObject me = r.user(), t = story(r, "post_id", me.optString("id"));
            for (String u : Kit.csv(r.str("user_list")))
                if (r.store.table("users").get(u) != null && !Kit.has(r.store, "story_tag", t.optString("id"), u)) {
                    Kit.mark(r.store, "story_tag", t.optString("id"), u, true);
                    Notes.notify(r.store, u, me.optString("id"), "18", t.optString("id"), me.optString("user_name") + " recommended the story " + t.optString("title"));
                }
            return obj("result", "OK", "message", "Story recommended");
        });
    }
}
