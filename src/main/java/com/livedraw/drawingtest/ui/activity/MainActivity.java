package com.livedraw.drawingtest.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torletor.firstfate.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import untils.ApiClient;
import untils.PrefKeys;

/**
 * LiveDraw session "item_id" between "creator" and "receiver" ("is_new" "yes" for a new one): a
 * canvas drawn with the finger and shared through the server. Each finished stroke is sent
 * ("add_draw_line"), the session's newer strokes are fetched every second while the screen is
 * open ("get_draw_line_list"), and Clear empties the drawing for both ("clear_draw").
 */
public class MainActivity extends Activity {
    private String memberKey;
    private int session;
    private DrawView drawView;
    /** One thread while the screen is open: strokes and clears go out in order, between polls. */
    private ExecutorService worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getIntent().getIntExtra("item_id", 0);
        memberKey = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, "");
        setTitle("LiveDraw #" + session);
        drawView = new DrawView(this);
        Button clear = new Button(this);
        clear.setText("Clear");
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawView.lines.clear();
                drawView.pending.clear();
                drawView.invalidate();
                send("clear_draw", "", "");
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(clear);
        layout.addView(drawView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        worker = Executors.newSingleThreadExecutor();
        worker.execute(new Runnable() {
            public void run() {
                final JSONObject reply = request("get_draw_line_list", "after", String.valueOf(drawView.lastId));
                runOnUiThread(new Runnable() {
                    public void run() {
                        drawView.take(reply);
                    }
                });
                try {
                    Thread.sleep(1000);
                    worker.execute(this);
                } catch (Exception e) {
                    // the screen closed
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        worker.shutdownNow();
    }

    /** Sends a request of this session on the worker thread. */
    void send(final String method, final String key, final String value) {
        worker.execute(new Runnable() {
            public void run() {
                request(method, key, value);
            }
        });
    }

    /** A blocking request of this session; an empty object if it failed. */
    JSONObject request(String method, String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            json.put("memberKey", memberKey);
            json.put("id", session);
            if (!key.isEmpty()) json.put(key, value);
            return new JSONObject(ApiClient.sendRequest(json).trim());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The session's strokes, each "x,y x,y …" in fractions of the canvas's size. */
    class DrawView extends View {
        final List<String> lines = new ArrayList<>();
        /** Strokes drawn here and sent, until the server's list brings them back. */
        final List<String> pending = new ArrayList<>();
        StringBuilder current;
        volatile int lastId;
        String cleared;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DrawView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
        }

        /** A reply of get_draw_line_list: a new clear count empties the canvas, then newer strokes are added. */
        void take(JSONObject reply) {
            if (!reply.has("cleared")) return;
            if (!reply.optString("cleared").equals(cleared)) {
                cleared = reply.optString("cleared");
                lines.clear();
                pending.clear();
            }
            JSONArray list = reply.optJSONArray("line_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject line = list.optJSONObject(i);
                lastId = Math.max(lastId, line.optInt("id"));
                lines.add(line.optString("points"));
                pending.remove(line.optString("points"));
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            List<String> all = new ArrayList<>(lines);
            all.addAll(pending);
            if (current != null) all.add(current.toString());
            for (String line : all) {
                Path path = new Path();
                String[] points = line.trim().split(" ");
                for (int i = 0; i < points.length; i++) {
                    String[] xy = points[i].split(",");
                    if (xy.length < 2) continue;
                    float x = Float.parseFloat(xy[0]) * getWidth(), y = Float.parseFloat(xy[1]) * getHeight();
                    if (i == 0) path.moveTo(x, y);
                    else path.lineTo(x, y);
                }
                canvas.drawPath(path, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) current = new StringBuilder();
            if (current == null) return true;
            current.append(event.getX() / getWidth()).append(',').append(event.getY() / getHeight()).append(' ');
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pending.add(current.toString());
                send("add_draw_line", "points", current.toString());
                current = null;
            }
            invalidate();
            return true;
        }
    }
}
