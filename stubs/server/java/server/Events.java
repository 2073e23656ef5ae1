package server;

import static server.Store.obj;
import static server.Store.set;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Events: creation and editing, invitations, RSVPs, roll calls and prize winners. */
final class Events {
    static final String[] CATEGORIES = {"Party", "Sports", "Music", "Education", "Business", "Travel", "Food", "Other"};
    static final String[] FIELDS = {"category", "event_name", "is_public", "email", "phone", "place_name", "address", "latitude",
            "longitude", "link", "description", "start_date", "end_date", "entry", "image", "image_list"};
    static final String TERMS = "Events must be lawful and described truthfully. The host is responsible for the event, its prizes and "
            + "the safety of its guests. Cancelled events are announced to the invited members.";

    static long time(String date) {
        try {
            return new SimpleDateFormat("y-M-d H:m:s").parse(date.trim()).getTime();
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("y-M-d").parse(date.trim()).getTime();
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    /** Roll call length from "H:M" (0 = until the event ends). */
    static long span(String hm) {
        String[] p = hm.split(":");
        try {
            return p.length == 2 ? (Long.parseLong(p[0].trim()) * 60 + Long.parseLong(p[1].trim())) * 60000 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject small(Store s, String id) {
        JSONObject u = s.table("users").get(id);
        return obj("id", Integer.parseInt(id), "user_name", u == null ? "" : u.optString("user_name"), "user_image", u == null ? "" : u.optString("user_image"));
    }

    static List<JSONObject> smalls(Store s, List<String> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) out.add(small(s, id));
        return out;
    }

    static boolean started(JSONObject e) {
        long t = time(e.optString("start_date"));
        return t > 0 && System.currentTimeMillis() >= t;
    }

    static boolean ended(JSONObject e) {
        long t = time(e.optString("end_date"));
        return t > 0 && System.currentTimeMillis() > t;
    }

    /** EventInfo as the viewer sees it. */
    static JSONObject info(Store s, JSONObject e, JSONObject me) {
        String id = e.optString("id"), v = me.optString("id");
        JSONObject o = Kit.out(s, e), rsvp = Kit.mark(s, "event_rsvp", id, v);
        long max = span(e.optString("rollcall_max_time"));
        boolean roll = started(e) && !ended(e) && !e.optString("is_cancel").equals("1") && !Kit.has(s, "event_rollcall", id, v)
                && (max == 0 || System.currentTimeMillis() <= time(e.optString("start_date")) + max);
        int cat = (int) Kit.num(e, "category");
        List<String> invited = Kit.markers(s, "event_invite", id);
        set(o, "id", Integer.parseInt(id));
        set(o, "category", cat);
        set(o, "category_name", cat >= 1 && cat <= CATEGORIES.length ? CATEGORIES[cat - 1] : "");
        set(o, "latitude", Kit.num(e, "latitude"));
        set(o, "longitude", Kit.num(e, "longitude"));
        set(o, "rsvp_state", rsvp == null ? "" : rsvp.optString("rsvp"));
        set(o, "is_invited", invited.contains(v) ? 1 : 0);
        set(o, "is_rollcall", roll ? 1 : 0);
        set(o, "is_event_started", started(e) ? 1 : 0);
        set(o, "is_event_end", ended(e) ? 1 : 0);
        set(o, "host_user", small(s, e.optString("user_id")));
        set(o, "you_user", small(s, v));
        set(o, "invited_user_count", invited.size());
        set(o, "invited_user_list", Store.arr(smalls(s, invited)));
        return set(o, "winner_user_list", Store.arr(smalls(s, Kit.markers(s, "event_winner", id))));
    }

    /** Picks winner_number winners at random among the checked-in users and tells them. */
    static void draw(Store s, JSONObject e) {
        String id = e.optString("id");
        Kit.unmarkAll(s, id, "event_winner");
        List<String> here = Kit.markers(s, "event_rollcall", id);
        Collections.shuffle(here);
        for (String u : here.subList(0, Math.max(0, Math.min(here.size(), (int) Kit.num(e, "winner_number"))))) {
            Kit.mark(s, "event_winner", id, u, true);
            Notes.notify(s, u, e.optString("user_id"), "11", id, "You won a prize at " + e.optString("event_name") + ": " + e.optString("prize_key"));
        }
    }

    static JSONObject users(Req r, String kind) {
        JSONObject me = r.user();
        Kit.get(r.store, "events", r.str("event_id"), "Event");
        return r.page("user_list", Kit.users(r.store, Kit.markers(r.store, kind, r.str("event_id")), me, r.str("key")));
    }

    static void register(Map<String, Api> m) {
        m.put("get_event_list", r -> {
            JSONObject me = r.user();
            String v = me.optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject e : Store.newest(r.store.table("events").all())) {
                boolean mine = e.optString("user_id").equals(v);
                if (r.str("is_own").equals("1") ? !mine : !mine && (e.optString("is_cancel").equals("1")
                        || !e.optString("is_public").equals("1") && !Kit.has(r.store, "event_invite", e.optString("id"), v))) continue;
                if (!r.str("country").isEmpty() && !e.optString("country").equalsIgnoreCase(Kit.country(r.store, r.str("country")))) continue;
                if (!Kit.like(e.optString("event_name") + " " + e.optString("description") + " " + e.optString("place_name"), r.str("search_key"))) continue;
                out.add(info(r.store, e, me));
            }
            return r.page("event_list", out);
        });
        m.put("get_event_item", r -> obj("result", "OK", "message", "", "event_info",
                info(r.store, Kit.get(r.store, "events", r.str("event_id"), "Event"), r.user())));
        m.put("add_event", r -> {
            JSONObject me = r.user();
            if (r.str("event_name").trim().isEmpty()) throw new Fail("FAIL", "Please enter the event name");
            JSONObject e = Kit.take(obj("user_id", me.optString("id"), "country", me.optString("country"), "is_cancel", "0",
                    "winner_number", "0", "prize_key", "", "rollcall_max_time", ""), r, FIELDS);
            r.store.table("events").insert(e);
            return obj("result", "OK", "message", "Event created");
        });
        m.put("update_event", r -> {
            JSONObject e = Kit.own(r.store, "events", r.str("id"), "Event", r.user());
            for (String k : FIELDS) if (r.body.has(k)) set(e, k, r.str(k));
            for (String k : new String[] {"winner_number", "prize_key", "rollcall_max_time", "is_cancel"}) if (r.body.has(k)) set(e, k, r.str(k));
            if (r.str("is_cancel").equals("1"))
                for (String u : Kit.markers(r.store, "event_invite", e.optString("id")))
                    Notes.notify(r.store, u, e.optString("user_id"), "12", e.optString("id"), e.optString("event_name") + " was cancelled");
            if (r.body.has("winner_number")) draw(r.store, e);
            return obj("result", "OK", "message", "Event updated");
        });
        m.put("get_event_category_list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) out.add(obj("id", i + 1, "category", CATEGORIES[i]));
            return obj("result", "OK", "message", "", "event_category_list", Store.arr(out));
        });
        m.put("get_event_terms", r -> obj("result", "OK", "message", "", "event_term", obj("value", TERMS)));
        m.put("set_rsvp", r -> {
            String v = r.user().optString("id");
            if (!r.str("rsvp").matches("yes|no|maybe")) throw new Fail("FAIL", "Please answer yes, no or maybe");
            set(Kit.mark(r.store, "event_rsvp", Kit.get(r.store, "events", r.str("event_id"), "Event").optString("id"), v, true), "rsvp", r.str("rsvp"));
            return Store.ok();
        });
        m.put("set_event_roll_call", r -> {
            JSONObject me = r.user(), e = Kit.get(r.store, "events", r.str("event_id"), "Event");
            if (info(r.store, e, me).optInt("is_rollcall") != 1) throw new Fail("FAIL", "Roll call is not open for this event");
            Kit.take(Kit.mark(r.store, "event_rollcall", e.optString("id"), me.optString("id"), true), r, "latitude", "longitude");
            return obj("result", "OK", "message", "You are checked in");
        });
        m.put("set_event_invite", r -> {
            JSONObject me = r.user(), e = Kit.own(r.store, "events", r.str("event_id"), "Event", me);
            for (String u : Kit.csv(r.str("invited_user_ids")))
                if (r.store.table("users").get(u) != null && !Kit.has(r.store, "event_invite", e.optString("id"), u)) {
                    Kit.mark(r.store, "event_invite", e.optString("id"), u, true);
                    Notes.notify(r.store, u, me.optString("id"), "10", e.optString("id"), me.optString("user_name") + " invited you to " + e.optString("event_name"));
                }
            return obj("result", "OK", "message", "Invitations sent");
        });
        m.put("get_event_attending_user_list", r -> {
            JSONObject me = r.user();
            List<String> yes = new ArrayList<>();
            for (JSONObject x : Kit.marks(r.store, "event_rsvp", Kit.get(r.store, "events", r.str("event_id"), "Event").optString("id")))
                if (x.optString("rsvp").equals("yes")) yes.add(x.optString("user_id"));
            return r.page("user_list", Kit.users(r.store, yes, me, r.str("key")));
        });
        m.put("get_event_rollcall_user_list", r -> users(r, "event_rollcall"));
        m.put("get_event_winner_user_list", r -> users(r, "event_winner"));
    }
}
