package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Map My Journey: the places a user reviewed, their cities, nearby reviews, and the user's last position. */
final class Journeys {
    static final String[] EDITABLE = {"rate", "rate_time", "day", "message", "images_url", "time"};

    static JSONObject mine(Req r, JSONObject me) {
        for (JSONObject j : r.store.table("journeys").where("placeid", r.str("placeid")))
            if (j.optString("user_id").equals(me.optString("id"))) return j;
        throw new Fail("FAIL", "You have not added this place");
    }

    /** Average rating of a place over all reviews. */
    static double rate(Store s, String placeid) {
        List<JSONObject> all = s.table("journeys").where("placeid", placeid);
        double sum = 0;
        for (JSONObject j : all) sum += Kit.num(j, "rate");
        return all.isEmpty() ? 0 : Math.round(sum / all.size() * 10) / 10.0;
    }

    /** JourneyCard of a review. */
    static JSONObject card(Store s, JSONObject j) {
        String uid = j.optString("user_id");
        List<String> images = Kit.csv(j.optString("images_url"));
        JSONObject o = Store.row(Kit.out(s, j), "id", "message", "city", "country", "place_name", "address", "time", "placeid", "latitude", "longitude",
                "user_id", "user_name", "user_full_name", "user_image", "time_ago");
        set(o, "place_image", images.isEmpty() ? "" : images.get(0));
        set(o, "rate", String.valueOf(rate(s, j.optString("placeid"))));
        set(o, "selfrate", String.valueOf(Kit.num(j, "rate")));
        set(o, "badge", String.valueOf(Ranks.badges(s, uid).size()));
        set(o, "repscore", Accounts.score(s, uid, "reputation_score"));
        return set(o, "journey", String.valueOf(s.table("journeys").where("user_id", uid).size()));
    }

    static List<JSONObject> cards(Store s, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : rows) out.add(card(s, j));
        return out;
    }

    /** Reviews of the people the viewer follows ("2") or of everyone, newest first, without blocked owners. */
    static List<JSONObject> reviews(Req r, JSONObject me) {
        String v = me.optString("id");
        List<String> f = Accounts.following(r.store, v);
        return Kit.filter(Store.newest(r.store.table("journeys").all()), j -> !Accounts.blocks(r.store, j.optString("user_id"), v)
                && (!r.str("request_type").equals("2") || f.contains(j.optString("user_id"))));
    }

    static void register(Map<String, Api> m) {
        m.put("add_map_my_journey_place", r -> {
            JSONObject me = r.user();
            if (r.str("placeid").isEmpty()) throw new Fail("FAIL", "Please choose a place");
            for (JSONObject j : r.store.table("journeys").where("placeid", r.str("placeid")))
                if (j.optString("user_id").equals(me.optString("id"))) throw new Fail("FAIL", "You have already added this place");
            String[] parts = r.str("address").split(",");
            String city = parts.length > 1 ? parts[parts.length - 2] : parts[0];
            r.store.table("journeys").insert(Kit.take(obj("user_id", me.optString("id"), "city", city.replaceAll("[0-9]", "").trim(),
                    "country", parts.length > 1 ? parts[parts.length - 1].trim() : "", "create_time", Kit.date(System.currentTimeMillis())),
                    r, "placeid", "place_name", "address", "latitude", "longitude", "rate", "rate_time", "day", "message", "images_url", "time", "category"));
            return obj("result", "OK", "message", "Place added to your journey");
        });
        m.put("update_map_my_journey_place", r -> {
            JSONObject j = mine(r, r.user());
            for (String k : EDITABLE) if (r.body.has(k)) set(j, k, r.str(k));
            return obj("result", "OK", "message", "Place updated");
        });
        m.put("delete_journey_place", r -> {
            r.store.table("journeys").remove(mine(r, r.user()).optString("id"));
            return obj("result", "OK", "message", "Place removed from your journey");
        });
        m.put("get_my_journey_info", r -> {
            JSONObject j = mine(r, r.user());
            return obj("result", "OK", "message", "", "place_info", set(Store.row(j, "message", "time", "create_time", "images_url", "place_name"), "rate", Kit.num(j, "rate")));
        });
        m.put("get_place_item_list", r -> r.page("post_item_list", cards(r.store, Kit.filter(reviews(r, r.user()),
                j -> Kit.like(j.optString("place_name") + " " + j.optString("address") + " " + j.optString("city"), r.str("search_place"))))));
        m.put("get_nearby_item_list", r -> {
            JSONObject me = r.user();
            return r.page("post_item_list", cards(r.store, Kit.filter(reviews(r, me), j -> Kit.km(r.dbl("latitude"), r.dbl("longitude"),
                    Kit.num(j, "latitude"), Kit.num(j, "longitude")) <= 50)));
        });
        m.put("get_place_review_list", r -> {
            r.user();
            List<JSONObject> rows = Store.newest(r.store.table("journeys").where("placeid", r.str("place_id")));
            JSONObject place = rows.isEmpty() ? r.store.table("places").first("placeid", r.str("place_id")) : rows.get(0);
            if (place == null) throw new Fail("FAIL", "Place not found");
            return set(set(r.page("post_item_list", cards(r.store, rows)), "place_name", place.optString("place_name")), "address", place.optString("address"));
        });
        m.put("get_city_list_for_map_user_journey_place_info", r -> {
            r.user();
            Map<String, JSONObject> cities = new LinkedHashMap<>();
            for (JSONObject j : Store.newest(r.store.table("journeys").where("user_id", r.str("user_id")))) {
                List<String> images = Kit.csv(j.optString("images_url"));
                cities.putIfAbsent(j.optString("city") + "," + j.optString("country"), obj("City_Name", j.optString("city"),
                        "Country_Name", j.optString("country"), "url", images.isEmpty() ? "" : images.get(0)));
            }
            return r.page("map_city_list", new ArrayList<>(cities.values()));
        });
        m.put("update_user_location", r -> {
            JSONObject me = r.user();
            set(set(set(me, "latitude", r.str("latitude")), "longitude", r.str("longitude")), "location_time", System.currentTimeMillis());
            if (r.body.has("altitude")) set(me, "altitude", r.str("altitude"));
            return Store.ok();
        });
    }
}
