package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/** Talents, their portfolios and items, work listings, endorsements and testimonials. */
final class Talents {
    /** Talent categories: id, name, parent id ("0" = primary). */
    static final String[][] CATEGORIES = {{"1", "Music", "0"}, {"2", "Art", "0"}, {"3", "Sports", "0"}, {"4", "Photography", "0"},
            {"5", "Dance", "0"}, {"6", "Technology", "0"}, {"11", "Singing", "1"}, {"12", "Instruments", "1"}, {"21", "Painting", "2"},
            {"22", "Drawing", "2"}, {"31", "Football", "3"}, {"32", "Fitness", "3"}, {"41", "Portrait", "4"}, {"42", "Landscape", "4"},
            {"51", "Hip hop", "5"}, {"52", "Ballet", "5"}, {"61", "Programming", "6"}, {"62", "Design", "6"}};
    static final String[] ITEM = {"talent_id", "portfolio_id", "other_filename", "message", "is_hash", "hash", "is_people", "people",
            "is_map", "location", "is_video"};

    static void seed(Store s) {
        for (String[] c : CATEGORIES) s.table("talent_categories").insert(obj("id", c[0], "name", c[1], "parent", c[2], "filename", ""));
    }

    static String category(String id) {
        for (String[] c : CATEGORIES) if (c[0].equals(id)) return c[1];
        return "";
    }

    static List<JSONObject> categories(String parent) {
        List<JSONObject> out = new ArrayList<>();
        for (String[] c : CATEGORIES) if (c[2].equals(parent)) out.add(obj("id", c[0], "name", c[1], "filename", ""));
        return out;
    }

    static String[] names(String parent) {
        List<String> out = new ArrayList<>();
        for (String[] c : CATEGORIES) if (c[2].equals(parent)) out.add(c[1]);
        return out.toArray(new String[0]);
    }

    /** The category name of a talent, portfolio or item (through its talent). */
    static String categoryOf(Store s, JSONObject row) {
        JSONObject t = row.has("primary_category") ? row : s.table("talents").get(row.optString("talent_id"));
        return t == null ? "" : category(t.optString("primary_category"));
    }

    static int likes(Store s, String kind, String id) {
        return Kit.marks(s, kind, id).size();
    }

    /** Endorsements (10 points each) and likes of the user's portfolios and items. */
    static int score(Store s, String userId) {
        int n = 0;
        for (JSONObject t : s.table("talents").where("user_id", userId)) n += 10 * likes(s, "talent_endorse", t.optString("id"));
        for (JSONObject p : s.table("portfolios").where("user_id", userId)) n += likes(s, "portfolio_like", p.optString("id"));
        for (JSONObject i : s.table("talent_items").where("user_id", userId)) n += likes(s, "talent_like", i.optString("id"));
        return n;
    }

    static int endorsements(Store s, String userId) {
        int n = 0;
        for (JSONObject t : s.table("talents").where("user_id", userId)) n += likes(s, "talent_endorse", t.optString("id"));
        return n;
    }

    /** TalentItem / TalentEntry as the viewer sees it. */
    static JSONObject item(Store s, JSONObject i, JSONObject me, boolean comments) {
        String id = i.optString("id");
        JSONObject o = Kit.out(s, i);
        List<JSONObject> cs = s.table("talent_comments").where("post_id", id);
        set(o, "is_like", Accounts.flag(Kit.has(s, "talent_like", id, me.optString("id"))));
        set(o, "rated_user_count", String.valueOf(likes(s, "talent_like", id)));
        set(o, "comment_count", String.valueOf(cs.size()));
        set(o, "is_multiple", Accounts.flag(!i.optString("other_filename").isEmpty()));
        set(o, "category", categoryOf(s, i));
        return comments ? set(o, "comment_list", Store.arr(Lookies.comments(s, cs, i))) : o;
    }

    static JSONObject portfolio(Store s, JSONObject p, JSONObject me) {
        String id = p.optString("id");
        JSONObject o = Kit.out(s, p);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject i : Store.newest(s.table("talent_items").where("portfolio_id", id))) items.add(item(s, i, me, false));
        set(o, "is_like", Accounts.flag(Kit.has(s, "portfolio_like", id, me.optString("id"))));
        set(o, "like_count", String.valueOf(likes(s, "portfolio_like", id)));
        set(o, "item_count", String.valueOf(items.size()));
        set(o, "category", categoryOf(s, p));
        set(o, "location", settings(s, p.optString("user_id")).optString("location"));
        return set(o, "item_list", Store.arr(items));
    }

    static JSONObject settings(Store s, String userId) {
        JSONObject t = s.table("talent_settings").first("user_id", userId);
        return t != null ? t : s.table("talent_settings").insert(obj("user_id", userId, "location", "", "location2", "", "is_map", "0",
                "is_talent_notification", "1", "latitude", "", "longitude", "", "latitude2", "", "longitude2", ""));
    }

    static JSONObject user(Store s, String id, JSONObject me) {
        JSONObject o = Kit.who(s, id), t = settings(s, id);
        set(o, "is_following", Accounts.flag(Accounts.follows(s, me.optString("id"), id)));
        set(o, "portfolio", String.valueOf(s.table("portfolios").where("user_id", id).size()));
        set(o, "talent", String.valueOf(s.table("talents").where("user_id", id).size()));
        for (String k : new String[] {"location", "latitude", "longitude"}) set(o, k, t.optString(k));
        set(o, "talent_score", String.valueOf(score(s, id)));
        return set(o, "endorsement_count", String.valueOf(endorsements(s, id)));
    }

    static JSONObject photo(Store s, JSONObject row, String title, String description) {
        JSONObject w = Kit.who(s, row.optString("user_id"));
        return obj("id", row.optString("id"), "filename", row.optString("filename"), "title", title, "user_id", row.optString("user_id"),
                "user_image", w.optString("user_image"), "user_name", w.optString("user_name"), "is_verified", w.optString("is_verified"), "description", description);
    }

    /** Rows of a feed after the country, key, talent_category and talent_type choices; hidden and blocked owners left out. */
    static List<JSONObject> feed(Req r, List<JSONObject> rows, String likeKind, Function<JSONObject, String> text) {
        String v = r.user().optString("id"), type = r.str("talent_type");
        List<JSONObject> out = Kit.filter(Store.newest(rows), x -> !Accounts.blocks(r.store, x.optString("user_id"), v)
                && Kit.inCountry(r.store, x.optString("user_id"), r.str("country"))
                && Kit.like(text.apply(x) + " " + Kit.who(r.store, x.optString("user_id")).optString("user_name"), r.str("key"))
                && (r.str("talent_category").isEmpty() || categoryOf(r.store, x).equalsIgnoreCase(r.str("talent_category"))));
        if (type.equals("Recommended")) return Kit.top(out, x -> likes(r.store, likeKind, x.optString("id")));
        if (type.equals("Most Viewed")) return Kit.top(out, x -> Kit.num(x, "view_count"));
        return out;
    }

    static JSONObject view(JSONObject row) {
        return set(row, "view_count", String.valueOf((int) Kit.num(row, "view_count") + 1));
    }

    static List<JSONObject> likers(Req r, String kind, String table, String key) {
        JSONObject me = r.user();
        List<JSONObject> out = new ArrayList<>();
        for (String u : Kit.markers(r.store, kind, Kit.get(r.store, table, r.str(key), "Item").optString("id"))) out.add(Kit.liker(r.store, u, me));
        return out;
    }

    static void removeItem(Store s, String id) {
        s.table("talent_items").remove(id);
        s.table("talent_comments").removeWhere("post_id", id);
        Kit.unmarkAll(s, id, "talent_like");
    }

    static void removePortfolio(Store s, String id) {
        for (JSONObject i : s.table("talent_items").where("portfolio_id", id)) removeItem(s, i.optString("id"));
        s.table("portfolios").remove(id);
        Kit.unmarkAll(s, id, "portfolio_like");
    }

    static JSONObject report(Req r, String kind, String table, String reason) {
        JSONObject me = r.user();
        set(Kit.mark(r.store, kind, Kit.get(r.store, table, r.str("item_id"), "Item").optString("id"), me.optString("id"), true), "category", reason);
        return obj("result", "OK", "message", "Thank you for your report");
    }

    static void register(Map<String, Api> m) {
        Accounts.SCORES.put("talent_score", Talents::score);
        m.put("get_primary_category_list", r -> obj("result", "OK", "message", "", "category_list", Store.arr(categories("0"))));
        m.put("get_secondary_category_list", r -> obj("result", "OK", "message", "", "category_list", Store.arr(categories(r.str("primary_category")))));
        m.put("get_country_talent", r -> Kit.countries(r.store, names("0")));
        m.put("get_country_list", r -> Kit.countries(r.store));
        m.put("add_new_talent", r -> {
            JSONObject me = r.user();
            if (r.str("title").trim().isEmpty() || category(r.str("primary_category")).isEmpty()) throw new Fail("FAIL", "Please enter a title and choose a category");
            r.store.table("talents").insert(Kit.take(obj("user_id", me.optString("id"), "view_count", "0"), r, "filename", "level", "pricing",
                    "experience", "primary_category", "secondary_category", "title", "description"));
            return obj("result", "OK", "message", "Talent added");
        });
        m.put("get_add_talent_list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.store.table("talents").where("user_id", r.user().optString("id"))) out.add(Store.row(t, "id", "filename", "title"));
            return r.page("item_list", out);
        });
        m.put("get_add_portfolio_list", r -> {
            JSONObject t = Kit.own(r.store, "talents", r.str("talent_id"), "Talent", r.user());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : r.store.table("portfolios").where("talent_id", t.optString("id"))) out.add(Store.row(p, "id", "filename", "title"));
            return r.page("item_list", out);
        });
        m.put("add_talent_item", r -> {
            JSONObject me = r.user(), t = Kit.own(r.store, "talents", r.str("talent_id"), "Talent", me), p;
            if (r.str("file_url").isEmpty()) throw new Fail("FAIL", "Please choose a photo or video");
            String cover = r.str("pre_file_url").isEmpty() ? r.str("file_url") : r.str("pre_file_url");
            if (r.str("is_new_portfolio").equals("1")) {
                if (r.str("portfolio_title").trim().isEmpty()) throw new Fail("FAIL", "Please enter the portfolio title");
                p = r.store.table("portfolios").insert(obj("user_id", me.optString("id"), "talent_id", t.optString("id"), "title", r.str("portfolio_title"),
                        "message", r.str("portfolio_description"), "filename", cover, "view_count", "0"));
            } else p = Kit.own(r.store, "portfolios", r.str("portfolio_id"), "Portfolio", me);
            JSONObject i = r.store.table("talent_items").insert(set(Kit.take(obj("user_id", me.optString("id"), "filename", r.str("file_url"),
                    "pre_filename", r.str("pre_file_url"), "post_type", "talent", "view_count", "0"), r, ITEM), "portfolio_id", p.optString("id")));
            for (String u : Kit.tagged(r.store, r.str("people")))
                Notes.notify(r.store, u, me.optString("id"), "39", i.optString("id"), me.optString("user_name") + " tagged you in a talent post");
            if (r.str("is_post").equals("1")) Kit.feed(r.store, me, r.str("file_url"), r.str("pre_file_url"), r.str("message"), r.str("location"));
            return obj("result", "OK", "message", "Posted");
        });
        m.put("get_portfolio_info", r -> {
            r.user();
            return obj("result", "OK", "message", "", "portfolio_info", Store.row(Kit.get(r.store, "portfolios", r.str("portfolio_id"), "Portfolio"), "filename", "title"));
        });
        m.put("get_talent_detail", r -> {
            JSONObject me = r.user(), t = Kit.get(r.store, "talents", r.str("talent_id"), "Talent");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Store.newest(r.store.table("portfolios").where("talent_id", t.optString("id")))) out.add(portfolio(r.store, p, me));
            JSONObject reply = r.page("portfolio_list", out);
            if (r.num("page", 1) > 1) return reply;
            view(t);
            JSONObject info = Kit.who(r.store, t.optString("user_id"));
            for (String k : new String[] {"level", "pricing", "experience", "title", "description"}) set(info, k, t.optString(k));
            set(info, "category", category(t.optString("primary_category")) + (category(t.optString("secondary_category")).isEmpty() ? "" : " / " + category(t.optString("secondary_category"))));
            set(info, "endorsement_count", String.valueOf(likes(r.store, "talent_endorse", t.optString("id"))));
            set(info, "talent_score", String.valueOf(score(r.store, t.optString("user_id"))));
            set(info, "talent_banner", t.optString("filename"));
            return set(reply, "talent_info", set(info, "is_endorsing", Accounts.flag(Kit.has(r.store, "talent_endorse", t.optString("id"), me.optString("id")))));
        });
        m.put("set_endorse", r -> {
            JSONObject me = r.user(), t = Kit.get(r.store, "talents", r.str("talent_id"), "Talent");
            if (t.optString("user_id").equals(me.optString("id"))) throw new Fail("FAIL", "You can't endorse your own talent");
            boolean on = r.str("is_endorse").equals("1"), was = Kit.has(r.store, "talent_endorse", t.optString("id"), me.optString("id"));
            Kit.mark(r.store, "talent_endorse", t.optString("id"), me.optString("id"), on);
            if (on && !was) Notes.notify(r.store, t.optString("user_id"), me.optString("id"), "35", t.optString("id"), me.optString("user_name") + " endorsed your talent " + t.optString("title"));
            return Store.ok();
        });
        m.put("get_talent_endorse_list", r -> r.page("item_list", likers(r, "talent_endorse", "talents", "talent_id")));
        m.put("delete_talent", r -> {
            JSONObject t = Kit.own(r.store, "talents", r.str("talent_id"), "Talent", r.user());
            for (JSONObject p : r.store.table("portfolios").where("talent_id", t.optString("id"))) removePortfolio(r.store, p.optString("id"));
            r.store.table("talents").remove(t.optString("id"));
            Kit.unmarkAll(r.store, t.optString("id"), "talent_endorse");
            return obj("result", "OK", "message", "Talent deleted");
        });
        m.put("get_portfolio_detail", r -> {
            JSONObject me = r.user();
            return obj("result", "OK", "message", "", "portfolio_list", portfolio(r.store, view(Kit.get(r.store, "portfolios", r.str("item_id"), "Portfolio")), me));
        });
        m.put("set_like_portfolio", r -> {
            JSONObject me = r.user(), p = Kit.get(r.store, "portfolios", r.str("item_id"), "Portfolio");
            boolean on = r.str("is_like").equals("1"), was = Kit.has(r.store, "portfolio_like", p.optString("id"), me.optString("id"));
            Kit.mark(r.store, "portfolio_like", p.optString("id"), me.optString("id"), on);
            if (on && !was) Notes.notify(r.store, p.optString("user_id"), me.optString("id"), "38", p.optString("id"), me.optString("user_name") + " liked your portfolio " + p.optString("title"));
            return Store.ok();
        });
        m.put("get_portfolio_like_list", r -> r.page("item_list", likers(r, "portfolio_like", "portfolios", "portfolio_id")));
        m.put("delete_portfolio", r -> {
            removePortfolio(r.store, Kit.own(r.store, "portfolios", r.str("post_id"), "Portfolio", r.user()).optString("id"));
            return obj("result", "OK", "message", "Portfolio deleted");
        });
        m.put("portfolio_report_post", r -> report(r, "portfolio_report", "portfolios", r.str("category")));
        m.put("get_portfolio_feed_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : feed(r, r.store.table("portfolios").all(), "portfolio_like", p -> p.optString("title") + " " + p.optString("message")))
                out.add(portfolio(r.store, p, me));
            return r.page("portfolio_list", out);
        });
        m.put("get_top_portfolio_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Kit.top(r.store.table("portfolios").all(), p -> likes(r.store, "portfolio_like", p.optString("id")) * 1000 + Kit.num(p, "view_count")))
                out.add(portfolio(r.store, p, me));
            return r.page("portfolio_list", out);
        });
        m.put("get_top_portfolio_user_list", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JSONObject p : Kit.top(r.store.table("portfolios").all(), p -> score(r.store, p.optString("user_id"))))
                if (!seen.contains(p.optString("user_id"))) {
                    seen.add(p.optString("user_id"));
                    out.add(set(Kit.out(r.store, p), "id", p.optString("user_id")));
                }
            return r.page("user_list", out);
        });
        m.put("get_portfolio_user_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : r.store.table("users").all())
                if (!r.store.table("talents").where("user_id", u.optString("id")).isEmpty()) {
                    JSONObject t = user(r.store, u.optString("id"), me);
                    if (Kit.like(t.optString("location") + " " + u.optString("city"), r.str("location_search"))) out.add(t);
                }
            return r.page("user_list", Kit.top(out, t -> Kit.num(t, "talent_score")));
        });
        m.put("get_talent_user_map_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.store.table("talent_settings").all())
                if (t.optString("is_map").equals("1") && !t.optString("latitude").isEmpty() && Kit.near(r, t)
                        && !r.store.table("talents").where("user_id", t.optString("user_id")).isEmpty()) out.add(user(r.store, t.optString("user_id"), me));
            return r.page("user_list", out);
        });
        m.put("get_talent_item", r -> {
            JSONObject me = r.user();
            return obj("result", "OK", "message", "", "post_item", item(r.store, view(Kit.get(r.store, "talent_items", r.str("item_id"), "Item")), me, true));
        });
        m.put("get_talent_feed_list", r -> {
            JSONObject me = r.user();
            List<String> f = Accounts.following(r.store, me.optString("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject i : feed(r, r.store.table("talent_items").all(), "talent_like", i -> i.optString("message") + " " + i.optString("location")))
                if (r.str("is_all").equals("1") || f.contains(i.optString("user_id"))) out.add(item(r.store, i, me, false));
            return r.page("item_list", out);
        });
        m.put("get_talent_item_list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : feed(r, r.store.table("talents").all(), "talent_endorse", t -> t.optString("title") + " " + t.optString("description")))
                out.add(photo(r.store, t, t.optString("title"), t.optString("description")));
            return r.page("talent_list", out);
        });
        m.put("get_liked_item_list", r -> {
            String v = r.user().optString("id"), type = r.str("talent_type");
            String kind = type.equals("Talent") ? "talent_endorse" : type.equals("Portfolio") ? "portfolio_like" : "talent_like";
            String table = type.equals("Talent") ? "talents" : type.equals("Portfolio") ? "portfolios" : "talent_items";
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : Store.newest(Kit.marksBy(r.store, kind, v))) {
                JSONObject o = r.store.table(table).get(x.optString("item_id"));
                String title = o == null ? "" : o.has("title") ? o.optString("title") : o.optString("message");
                if (o != null && Kit.like(title, r.str("key"))) out.add(photo(r.store, o, title, o.has("description") ? o.optString("description") : o.optString("message")));
            }
            return r.page("talent_list", out);
        });
        m.put("set_like_talent_item", r -> {
            JSONObject me = r.user(), i = Kit.get(r.store, "talent_items", r.str("item_id"), "Item");
            boolean on = r.str("is_like").equals("1"), was = Kit.has(r.store, "talent_like", i.optString("id"), me.optString("id"));
            Kit.mark(r.store, "talent_like", i.optString("id"), me.optString("id"), on);
            if (on && !was) Notes.notify(r.store, i.optString("user_id"), me.optString("id"), "37", i.optString("id"), me.optString("user_name") + " liked your talent post");
            return Store.ok();
        });
        m.put("get_talent_item_like_list", r -> r.page("item_list", likers(r, "talent_like", "talent_items", "item_id")));
        m.put("add_talent_item_comment", r -> {
            JSONObject me = r.user(), i = Kit.get(r.store, "talent_items", r.str("item_id"), "Item");
            if (r.str("comment").trim().isEmpty()) throw new Fail("FAIL", "Please write a comment");
            r.store.table("talent_comments").insert(obj("post_id", i.optString("id"), "user_id", me.optString("id"), "comment", r.str("comment"), "hash_tag", "", "hash_people", ""));
            Notes.notify(r.store, i.optString("user_id"), me.optString("id"), "36", i.optString("id"), me.optString("user_name") + " commented on your talent post");
            return Store.ok();
        });
        m.put("get_talent_item_comment_list", r -> {
            r.user();
            JSONObject i = Kit.get(r.store, "talent_items", r.str("item_id"), "Item");
            return r.page("comment_item_list", Lookies.comments(r.store, r.store.table("talent_comments").where("post_id", i.optString("id")), i));
        });
        m.put("delete_talent_item_comment", r -> {
            JSONObject me = r.user(), c = Kit.get(r.store, "talent_comments", r.str("id"), "Comment");
            JSONObject i = Kit.get(r.store, "talent_items", c.optString("post_id"), "Item");
            if (!me.optString("id").equals(c.optString("user_id")) && !me.optString("id").equals(i.optString("user_id")))
                throw new Fail("FAIL", "This comment is not yours");
            r.store.table("talent_comments").remove(c.optString("id"));
            return Store.ok();
        });
        m.put("delete_talent_item", r -> {
            removeItem(r.store, Kit.own(r.store, "talent_items", r.str("item_id"), "Item", r.user()).optString("id"));
            return obj("result", "OK", "message", "Deleted");
        });
        m.put("talent_item_report_post", r -> report(r, "talent_item_report", "talent_items", r.body.has("report_category") ? r.str("report_category") : r.str("category")));
        m.put("add_new_talent_work", r -> {
            JSONObject me = r.user();
            if (category(r.str("primary_category")).isEmpty()) throw new Fail("FAIL", "Please choose a category");
            r.store.table("works").insert(Kit.take(obj("user_id", me.optString("id")), r, "filename", "level", "pricing", "experience",
                    "primary_category", "secondary_category", "location", "message"));
            return obj("result", "OK", "message", "Work added");
        });
        m.put("get_talent_work_feed_list", r -> {
            String v = r.user().optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject w : Store.newest(r.store.table("works").all())) {
                boolean match = !Kit.has(r.store, "work_hide", w.optString("id"), v) && !Accounts.blocks(r.store, w.optString("user_id"), v)
                        && Kit.inCountry(r.store, w.optString("user_id"), r.str("country"))
                        && Kit.like(w.optString("message") + " " + w.optString("location") + " " + Kit.who(r.store, w.optString("user_id")).optString("user_name"), r.str("key"));
                for (String k : new String[] {"primary_category", "secondary_category", "pricing", "experience", "level"})
                    match &= r.str(k).isEmpty() || r.str(k).equals(w.optString(k));
                if (match) out.add(set(set(Kit.out(r.store, w), "category", category(w.optString("primary_category"))), "is_liked",
                        Accounts.flag(Kit.has(r.store, "work_interest", w.optString("id"), v))));
            }
            return r.page("work_list", out);
        });
        m.put("get_my_work_item_list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject w : Store.newest(r.store.table("works").where("user_id", r.user().optString("id"))))
                if (Kit.like(w.optString("message"), r.str("key"))) out.add(photo(r.store, w, category(w.optString("primary_category")), w.optString("message")));
            return r.page("work_list", out);
        });
        m.put("set_delete_work", r -> {
            JSONObject w = Kit.own(r.store, "works", r.str("item_id"), "Work", r.user());
            r.store.table("works").remove(w.optString("id"));
            Kit.unmarkAll(r.store, w.optString("id"), "work_hide", "work_interest");
            return obj("result", "OK", "message", "Deleted");
        });
        m.put("set_hide_talent_work", r -> {
            Kit.mark(r.store, "work_hide", Kit.get(r.store, "works", r.str("item_id"), "Work").optString("id"), r.user().optString("id"), !r.str("unhide").equals("1"));
            return Store.ok();
        });
        m.put("set_interest_talent_work", r -> {
            Kit.mark(r.store, "work_interest", Kit.get(r.store, "works", r.str("item_id"), "Work").optString("id"), r.user().optString("id"), r.str("is_like").equals("1"));
            return Store.ok();
        });
        m.put("talent_work_report_post", r -> report(r, "work_report", "works", r.str("category")));
        m.put("get_work_user_list", r -> {
            JSONObject me = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (String u : Kit.markers(r.store, "work_interest", Kit.get(r.store, "works", r.str("item_id"), "Work").optString("id"))) out.add(user(r.store, u, me));
            return r.page("user_list", out);
        });
        m.put("get_user_info_talent", r -> {
            r.user();
            JSONObject u = Accounts.user(r.store, r.str("user_id")), o = Kit.who(r.store, u.optString("id"));
            set(o, "user_background_image", u.optString("user_background_image"));
            set(o, "location", settings(r.store, u.optString("id")).optString("location"));
            set(o, "followers", String.valueOf(Accounts.followers(r.store, u.optString("id")).size()));
            set(o, "endorsement_count", String.valueOf(endorsements(r.store, u.optString("id"))));
            return obj("result", "OK", "message", "", "user_info", set(o, "talent_score", String.valueOf(score(r.store, u.optString("id")))));
        });
        m.put("get_user_talent_list", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : Store.newest(r.store.table("talents").where("user_id", r.str("user_id")))) out.add(Store.row(t, "id", "filename", "title", "view_count"));
            return r.page("talent_list", out);
        });
        m.put("get_user_portfolio_list", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Store.newest(r.store.table("portfolios").where("user_id", r.str("user_id")))) out.add(Store.row(p, "id", "filename", "title", "view_count"));
            return r.page("portfolio_list", out);
        });
        m.put("get_testimonial_list", r -> {
            r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : Store.newest(r.store.table("testimonials").where("subject_id", r.str("user_id")))) {
                JSONObject o = Kit.out(r.store, t);
                out.add(set(Store.row(o, "user_id", "user_name", "user_image", "title", "message", "rating", "timeAgo"), "sno", t.optString("id")));
            }
            return r.page("testimonial_list", out);
        });
        m.put("add_user_testimonial", r -> {
            JSONObject me = r.user(), u = Accounts.user(r.store, r.str("user_id"));
            if (u == me) throw new Fail("FAIL", "You can't write a testimonial about yourself");
            if (r.str("message").trim().isEmpty()) throw new Fail("FAIL", "Please write your testimonial");
            r.store.table("testimonials").insert(Kit.take(obj("user_id", me.optString("id"), "subject_id", u.optString("id")), r, "title", "message", "rating"));
            Notes.notify(r.store, u.optString("id"), me.optString("id"), "40", u.optString("id"), me.optString("user_name") + " wrote a testimonial about you");
            return obj("result", "OK", "message", "Testimonial added");
        });
        m.put("delete_testimonial", r -> {
            String v = r.user().optString("id");
            JSONObject t = Kit.get(r.store, "testimonials", r.str("testi_id"), "Testimonial");
            if (!v.equals(t.optString("user_id")) && !v.equals(t.optString("subject_id"))) throw new Fail("FAIL", "This testimonial is not yours");
            r.store.table("testimonials").remove(t.optString("id"));
            return obj("result", "OK", "message", "Testimonial deleted");
        });
        m.put("get_talent_settings", r -> obj("result", "OK", "message", "", "settings",
                Store.row(settings(r.store, r.user().optString("id")), "location", "location2", "is_map", "is_talent_notification")));
        m.put("set_talent_settings", r -> {
            JSONObject t = settings(r.store, r.user().optString("id"));
            set(t, "is_map", r.str("is_map"));
            set(t, "is_talent_notification", r.str("is_talent_notification"));
            String[][] keys = {{"location1", "location"}, {"latitude1", "latitude"}, {"longitude1", "longitude"}, {"location2", "location2"},
                    {"latitude2", "latitude2"}, {"longitude2", "longitude2"}};
            for (String[] k : keys) if (r.body.has(k[0])) set(t, k[1], r.str(k[0]));
            return obj("result", "OK", "message", "Settings saved");
        });
    }
}
