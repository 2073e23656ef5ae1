package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Req {
    public final JSONObject body;
    public final Store store;

    Req(JSONObject body, Store store) {
        this.body = body;
        this.store = store;
    }

    public String str(String key) {
        return body.optString(key);
    }

    public int num(String key, int def) {
        try {
            return (int) Double.parseDouble(body.optString(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double dbl(String key) {
        try {
            return Double.parseDouble(body.optString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public JSONObject user() {
        String key = str("memberKey");
        JSONObject u = key.isEmpty() ? null : store.table("users").first("memberKey", key);
        if (u == null) throw new Fail("ERR", "session expired");
        return Store.set(u, "last_active", System.currentTimeMillis());
    }

    public JSONObject page(String listKey, List<JSONObject> rows) {
        int from = 0, to = rows.size();
        if (body.has("page") || body.has("page_num")) {
            int n = num("page_num", 10);
            if (n <= 0) n = 10;
            from = Math.min(to, (Math.max(1, num("page", 1)) - 1) * n);
            to = Math.min(to, from + n);
        }
        return Store.obj("result", "OK", "message", "", listKey, new JSONArray(rows.subList(from, to)));
    }
}
