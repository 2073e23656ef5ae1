package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    private final Map<String, Table> tables = new HashMap<>();

    public synchronized Table table(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    public static final class Table {
        private final Map<String, JSONObject> rows = new LinkedHashMap<>();
        private int next = 1;

        public synchronized JSONObject insert(JSONObject row) {
            if (!row.has("id")) set(row, "id", String.valueOf(next++));
            else if (row.optInt("id") >= next) next = row.optInt("id") + 1;
            if (!row.has("created")) set(row, "created", System.currentTimeMillis());
            rows.put(row.optString("id"), row);
            return row;
        }

        public synchronized JSONObject get(String id) {
            return rows.get(id);
        }

        /** Rows in insertion order (oldest first). */
        public synchronized List<JSONObject> all() {
            return new ArrayList<>(rows.values());
        }

        public synchronized List<JSONObject> where(String key, Object value) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : rows.values()) if (r.optString(key).equals(String.valueOf(value))) out.add(r);
            return out;
        }

        public synchronized JSONObject first(String key, Object value) {
            for (JSONObject r : rows.values()) if (r.optString(key).equals(String.valueOf(value))) return r;
            return null;
        }

        public synchronized boolean remove(String id) {
            return rows.remove(id) != null;
        }

        public synchronized int removeWhere(String key, Object value) {
            int n = rows.size();
            rows.values().removeIf(r -> r.optString(key).equals(String.valueOf(value)));
            return n - rows.size();
        }
    }

    public static JSONObject ok() {
        return obj("result", "OK", "message", "");
    }

    /** A JSON object from key, value pairs. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** Copies the named fields of src ("" for absent ones). */
    public static JSONObject row(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) set(o, k, src.has(k) ? src.opt(k) : "");
        return o;
    }

    public static JSONObject set(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray arr(List<?> items) {
        return new JSONArray(items);
    }

    /** Newest first. */
    public static <T> List<T> newest(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    public static String timeAgo(long millis) {
        long s = (System.currentTimeMillis() - millis) / 1000;
        if (s < 60) return "just now";
        long[] size = {60, 60, 24, 7, 52};
        String[] unit = {"minute", "hour", "day", "week", "year"};
        long n = s / 60;
        int i = 0;
        while (i < 4 && n >= size[i + 1]) n /= size[++i];
        return n + " " + unit[i] + (n == 1 ? "" : "s") + " ago";
    }
}
