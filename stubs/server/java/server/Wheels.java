package server;

import static server.Store.obj;
import static server.Store.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Lucky wheels: a creator's bet, invited players who accept, rounds spun by the creator, scores and winners. */
final class Wheels {
    /** The creator and the players who accepted. */
    static List<String> players(Store s, JSONObject w) {
        List<String> out = new ArrayList<>();
        out.add(w.optString("user_id"));
        for (JSONObject x : Kit.marks(s, "wheel_player", w.optString("id"))) if (x.optString("status").equals("1")) out.add(x.optString("user_id"));
        return out;
    }

    static JSONObject player(Store s, String id) {
        return Store.row(Kit.who(s, id), "user_id", "user_name", "user_full_name", "user_image");
    }

    /** A player id from an id or a user name. */
    static String id(Store s, String idOrName) {
        JSONObject u = s.table("users").get(idOrName);
        if (u == null) u = s.table("users").first("user_name", idOrName.toLowerCase());
        return u == null ? "" : u.optString("id");
    }

    static JSONObject wheel(Req r, JSONObject me) {
        JSONObject w = Kit.get(r.store, "wheels", r.str("id").isEmpty() ? r.str("post_id") : r.str("id"), "Wheel");
        if (!w.optString("user_id").equals(me.optString("id")) && !Kit.has(r.store, "wheel_player", w.optString("id"), me.optString("id")))
            throw new Fail("FAIL", "You are not invited to this wheel");
        return w;
    }

    static void register(Map<String, Api> m) {
        m.put("add_lucky_item", r -> {
            JSONObject me = r.user();
            int min = r.num("min_people", 0), max = r.num("max_people", 0), rounds = r.num("round", 0);
            if (r.str("message").trim().isEmpty()) throw new Fail("FAIL", "Please write the bet");
            if (min < 2 || max < min || rounds < 1) throw new Fail("FAIL", "Please enter at least 2 people, a maximum not below the minimum and at least 1 round");
            JSONObject w = r.store.table("wheels").insert(obj("user_id", me.optString("id"), "bet_message", r.str("message"), "title", r.str("message"),
                    "min_people", min, "max_people", max, "round", rounds, "current_round", 0, "is_running", "0", "is_completed", "0", "winner", "", "last_winner", ""));
            return obj("result", "OK", "message", "Wheel created", "item_id", w.optString("id"));
        });
        m.put("set_usertag_wheel", r -> {
            JSONObject me = r.user(), w = Kit.own(r.store, "wheels", r.str("post_id"), "Wheel", me);
            List<String> ids = Kit.csv(r.str("user_list"));
            if (Kit.marks(r.store, "wheel_player", w.optString("id")).size() + ids.size() + 1 > w.optInt("max_people"))
                throw new Fail("FAIL", "This wheel takes at most " + w.optInt("max_people") + " people");
            for (String u : ids)
                if (r.store.table("users").get(u) != null && !u.equals(me.optString("id")) && !Kit.has(r.store, "wheel_player", w.optString("id"), u)) {
                    set(Kit.mark(r.store, "wheel_player", w.optString("id"), u, true), "status", "");
                    Notes.notify(r.store, u, me.optString("id"), "25", w.optString("id"), me.optString("user_name") + " invited you to a lucky wheel");
                }
            return obj("result", "OK", "message", "Invitations sent");
        });
        m.put("get_wheel_item_list", r -> {
            JSONObject me = r.user();
            String v = me.optString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject w : Store.newest(r.store.table("wheels").all())) {
                boolean creator = w.optString("user_id").equals(v);
                if (!creator && !Kit.has(r.store, "wheel_player", w.optString("id"), v)) continue;
                String winner = Kit.csv(w.optString("winner")).isEmpty() ? "" : Kit.csv(w.optString("winner")).get(0);
                JSONObject o = Kit.out(r.store, w);
                set(o, "is_creator", Accounts.flag(creator));
                set(o, "is_startable", Accounts.flag(creator && players(r.store, w).size() >= w.optInt("min_people") && !w.optString("is_completed").equals("1")));
                set(o, "winner_user_id", winner);
                out.add(set(o, "winner_image", winner.isEmpty() ? "" : Kit.who(r.store, winner).optString("user_image")));
            }
            return r.page("Wheel_list", out);
        });
        m.put("get_lucky_item_accept", r -> {
            JSONObject me = r.user(), w = wheel(r, me), x = Kit.mark(r.store, "wheel_player", w.optString("id"), me.optString("id"));
            JSONObject o = set(player(r.store, w.optString("user_id")), "bet_message", w.optString("bet_message"));
            return set(set(set(o, "is_accept", x != null && x.optString("status").equals("1") ? "1" : "0"), "result", "OK"), "message", "");
        });
        m.put("set_lucky_item_accept", r -> {
            JSONObject me = r.user(), w = wheel(r, me), x = Kit.mark(r.store, "wheel_player", w.optString("id"), me.optString("id"));
            if (x == null) throw new Fail("FAIL", "You are the creator of this wheel");
            if (!w.optString("is_running").equals("0") || w.optInt("current_round") > 0) throw new Fail("FAIL", "This wheel has already started");
            set(x, "status", r.str("status").equals("1") ? "1" : "0");
            return obj("result", "OK", "message", r.str("status").equals("1") ? "You joined the wheel" : "You declined the wheel");
        });
        m.put("get_lucky_item_detail", r -> {
            JSONObject me = r.user(), w = wheel(r, me);
            List<JSONObject> items = new ArrayList<>(), scores = new ArrayList<>(), winners = new ArrayList<>();
            for (String p : players(r.store, w)) {
                items.add(player(r.store, p));
                scores.add(obj("user_id", p, "score", String.valueOf(w.optJSONObject("scores") == null ? 0 : w.optJSONObject("scores").optInt(p))));
            }
            for (String p : Kit.csv(w.optString("winner"))) winners.add(player(r.store, id(r.store, p)));
            return obj("result", "OK", "message", "", "item_list", Store.arr(items), "round", w.optInt("round"), "current_round", w.optInt("current_round"),
                    "is_creator", Accounts.flag(w.optString("user_id").equals(me.optString("id"))), "creator_name", Kit.who(r.store, w.optString("user_id")).optString("user_name"),
                    "bet_message", w.optString("bet_message"), "is_completed", w.optString("is_completed"), "score_list", Store.arr(scores), "winner_list", Store.arr(winners));
        });
        m.put("send_lucky_item_detail", r -> {
            JSONObject me = r.user(), w = Kit.own(r.store, "wheels", r.str("id"), "Wheel", me);
            if (w.optString("is_completed").equals("1")) throw new Fail("FAIL", "This wheel is over");
            if (players(r.store, w).size() < w.optInt("min_people")) throw new Fail("FAIL", "Not enough people have accepted yet");
            String sub = id(r.store, r.str("subwinner"));
            if (!players(r.store, w).contains(sub)) throw new Fail("FAIL", "The round winner does not play on this wheel");
            JSONObject scores = w.optJSONObject("scores") == null ? obj() : w.optJSONObject("scores");
            int round = r.num("round", w.optInt("current_round") + 1);
            // The final and tie-break sends repeat the last round's winner: a round is scored once.
            if (round > w.optInt("current_round")) set(w, "scores", set(scores, sub, scores.optInt(sub) + r.num("score", 0)));
            set(w, "current_round", Math.max(w.optInt("current_round"), round));
            set(w, "last_winner", sub);
            boolean done = !r.str("winner").isEmpty();
            set(w, "is_running", Accounts.flag(!done && w.optInt("current_round") < w.optInt("round")));
            if (done) {
                List<String> ids = new ArrayList<>();
                for (String p : Kit.csv(r.str("winner"))) ids.add(id(r.store, p));
                set(set(w, "is_completed", "1"), "winner", String.join(",", ids));
                for (String p : ids) Notes.notify(r.store, p, me.optString("id"), "26", w.optString("id"), "You won the lucky wheel: " + w.optString("bet_message"));
            }
            return Store.ok();
        });
        m.put("get_lucky_round_detail", r -> {
            JSONObject w = wheel(r, r.user());
            return obj("result", "OK", "message", "", "round", w.optInt("current_round"), "winner_id", w.optString("last_winner"),
                    "is_running", w.optString("is_running"), "is_completed", w.optString("is_completed"));
        });
        m.put("add_lucky_comment", r -> {
            JSONObject me = r.user(), w = wheel(r, me);
            if (r.str("comment").trim().isEmpty()) throw new Fail("FAIL", "Please write a comment");
            r.store.table("wheel_comments").insert(obj("post_id", w.optString("id"), "user_id", me.optString("id"), "comment", r.str("comment"),
                    "hash_tag", r.str("hash_tag"), "hash_people", r.str("hash_people")));
            return Store.ok();
        });
        m.put("get_lucky_comment_list", r -> {
            JSONObject w = wheel(r, r.user());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : Store.newest(r.store.table("wheel_comments").where("post_id", w.optString("id")))) out.add(Posts.comment(r.store, c));
            JSONObject reply = r.page("comment_list", out);
            return obj("result", "OK", "message", "", "post_item", obj("comment_list", reply.opt("comment_list")));
        });
        m.put("wheel_report_post", r -> {
            JSONObject me = r.user(), w = wheel(r, me);
            Kit.mark(r.store, "wheel_report", w.optString("id"), me.optString("id"), true);
            return obj("result", "OK", "message", "Thank you for your report");
        });
    }
}
