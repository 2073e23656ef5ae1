package server;

import static server.Store.obj;
import static server.Store.set;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import org.json.JSONObject;

/** Helpers of the feature classes: per-user marks (likes, views, hides, reports, invites …), owner fields, filters, distances. */
final class Kit {
    /** The stored row or a FAIL reply naming what is missing. */
    static JSONObject get(Store s, String table, String id, String what) {
        JSONObject o = s.table(table).get(id);
        if (o == null) throw new Fail("FAIL", what + " not found");
        return o;
    }

    /** The row, if the viewer owns it. */
    static JSONObject own(Store s, String table, String id, String what, JSONObject me) {
        JSONObject o = get(s, table, id, what);
        if (!o.optString("user_id").equals(me.optString("id"))) throw new Fail("FAIL", "This " + what.toLowerCase() + " is not yours");
        return o;
    }

    /** Stores the named request fields on the row ("" for absent ones). */
    static JSONObject take(JSONObject row, Req r, String... keys) {
        for (String k : keys) set(row, k, r.str(k));
        return row;
    }

    /** Owner fields of user id: user_id, user_name, user_full_name, user_image, user_is_video, is_verified. */
    static JSONObject who(Store s, String id) {
        JSONObject u = s.table("users").get(id);
        if (u == null) u = new JSONObject();
        return obj("user_id", id, "user_name", u.optString("user_name"), "user_full_name", Accounts.fullName(u),
                "user_image", u.optString("user_image"), "user_is_video", u.optString("is_video", "0"), "is_verified", u.optString("is_verified", "0"));
    }

    /** A copy of the row with the owner fields and its age (timeAgo, time_ago). */
    static JSONObject out(Store s, JSONObject row) {
        JSONObject o = obj(), w = who(s, row.optString("user_id"));
        for (Iterator<String> i = row.keys(); i.hasNext(); ) {
            String k = i.next();
            set(o, k, row.opt(k));
        }
        for (Iterator<String> i = w.keys(); i.hasNext(); ) {
            String k = i.next();
            set(o, k, w.opt(k));
        }
        String ago = Store.timeAgo(row.optLong("created"));
        return set(set(o, "timeAgo", ago), "time_ago", ago);
    }

    /** LikerRow of user id. */
    static JSONObject liker(Store s, String id, JSONObject me) {
        JSONObject u = s.table("users").get(id);
        if (u == null) u = new JSONObject();
        return obj("user_id", id, "user_name", u.optString("user_name"), "user_image", u.optString("user_image"),
                "is_following", Accounts.flag(Accounts.follows(s, me.optString("id"), id)));
    }

    /** UserRow of each user id that still exists. */
    static List<JSONObject> users(Store s, List<String> ids, JSONObject me, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject u = s.table("users").get(id);
            if (u != null && u.optString("user_name").contains(key.trim().toLowerCase())) out.add(Accounts.userRow(s, u, me));
        }
        return out;
    }

    static List<JSONObject> marks(Store s, String kind, String item) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.table("marks").where("item_id", item)) if (m.optString("kind").equals(kind)) out.add(m);
        return out;
    }

    static List<JSONObject> marksBy(Store s, String kind, String user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.table("marks").where("user_id", user)) if (m.optString("kind").equals(kind)) out.add(m);
        return out;
    }

    static List<String> markers(Store s, String kind, String item) {
        List<String> out = new ArrayList<>();
        for (JSONObject m : marks(s, kind, item)) out.add(m.optString("user_id"));
        return out;
    }

    static JSONObject mark(Store s, String kind, String item, String user) {
        for (JSONObject m : marks(s, kind, item)) if (m.optString("user_id").equals(user)) return m;
        return null;
    }

    static boolean has(Store s, String kind, String item, String user) {
        return mark(s, kind, item, user) != null;
    }

    /** Sets or clears a mark; returns the mark when set. */
    static JSONObject mark(Store s, String kind, String item, String user, boolean on) {
        JSONObject m = mark(s, kind, item, user);
        if (on && m == null) m = s.table("marks").insert(obj("kind", kind, "item_id", item, "user_id", user));
        if (!on && m != null) s.table("marks").remove(m.optString("id"));
        return on ? m : null;
    }

    static void unmarkAll(Store s, String item, String... kinds) {
        for (String k : kinds) for (JSONObject m : marks(s, k, item)) s.table("marks").remove(m.optString("id"));
    }

    static <T> List<T> filter(List<T> rows, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : rows) if (p.test(t)) out.add(t);
        return out;
    }

    /** Highest first; ties newest first. */
    static List<JSONObject> top(List<JSONObject> rows, ToDoubleFunction<JSONObject> f) {
        List<JSONObject> out = Store.newest(rows);
        out.sort(Comparator.comparingDouble(f).reversed());
        return out;
    }

    static boolean like(String text, String key) {
        return text.toLowerCase().contains(key.trim().toLowerCase());
    }

    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    /** Ids of the users named in "@a@b" (or " @a @b"). */
    static List<String> tagged(Store s, String people) {
        List<String> out = new ArrayList<>();
        for (String n : people.split("[@\\s,]+")) {
            JSONObject u = n.isEmpty() ? null : s.table("users").first("user_name", n.toLowerCase());
            if (u != null && !out.contains(u.optString("id"))) out.add(u.optString("id"));
        }
        return out;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Also posts the media to the user's feed (the "also post" choice of the lookie, story, talent and loop screens). */
    static void feed(Store s, JSONObject me, String file, String preview, String message, String location) {
        s.table("posts").insert(obj("user_id", me.optString("id"), "filename", file, "pre_filename", preview, "is_video", Accounts.flag(file.endsWith(".mp4")),
                "message", message, "location", location, "is_map", Accounts.flag(!location.isEmpty()), "post_type", "common"));
    }

    static double num(JSONObject o, String key) {
        try {
            return Double.parseDouble(o.optString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Kilometres between two points. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Is the row's latitude/longitude within the request's radius (km; `radius` or `Radius`; 0 or absent = anywhere). */
    static boolean near(Req r, JSONObject row) {
        double radius = r.body.has("radius") ? r.dbl("radius") : r.dbl("Radius");
        return radius <= 0 || km(r.dbl("latitude"), r.dbl("longitude"), num(row, "latitude"), num(row, "longitude")) <= radius;
    }

    /** The country code of a country name or code ("" = any). */
    static String country(Store s, String nameOrCode) {
        JSONObject c = s.table("countries").first("country_name", nameOrCode);
        return c == null ? nameOrCode : c.optString("country_code");
    }

    /** Does user id live in the country (name or code; "" = any). */
    static boolean inCountry(Store s, String userId, String country) {
        if (country.isEmpty()) return true;
        JSONObject u = s.table("users").get(userId);
        return u != null && u.optString("country").equalsIgnoreCase(country(s, country));
    }

    /** CountryLists: country_list and the given category names as category_list. */
    static JSONObject countries(Store s, String... categories) {
        List<JSONObject> cs = new ArrayList<>(), cats = new ArrayList<>();
        for (JSONObject c : s.table("countries").all()) cs.add(Store.row(c, "country_code", "country_name"));
        for (String c : categories) cats.add(obj("category_name", c));
        return obj("result", "OK", "message", "", "country_list", Store.arr(cs), "category_list", Store.arr(cats));
    }
}
