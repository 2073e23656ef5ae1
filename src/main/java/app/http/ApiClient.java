/*
 * Posts a map of string parameters as a JSON body on a shared pool thread and hands the result
 * back through a Handler to the thread that called postJson, where the callback runs. The worker
 * fills a Message whose what field becomes the status, and the handler turns it into a
 * ResponseData.
 */
package app.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {
    /** The server's address; MyApp sets it from R.string.server_url at start. */
    public static String serverUrl = "http://localhost:8642/";

    /**
     * With an unbounded queue the pool never grows past its six core threads, so extra requests
     * wait in line.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(6, 30, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * 기본적으로 post방식으로 json이 넘어가는 형태이다.
     * 따로 바인딩하고 싶다면 여기에 추가한다.
     * 요청은 url 인자와 관계없이 serverUrl로 전송된다.
     */
    public static void postJson(final String url, final HashMap<String, String> params, final ResponseCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so postJson must be called
        // from a thread that has one, such as the main thread.
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                ResponseData data = new ResponseData();
                data.setStatus(msg.what);
                // The worker never puts hasmore or count into the bundle, so these read as false
                // and 0.
                data.setHasMore(msg.getData().getBoolean("hasmore"));
                data.setData((String) msg.obj);
                data.setMessage(msg.getData().getString("message"));
                data.setCount(msg.getData().getLong("count"));
                callback.onResponse(data);
            }
        };

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The what code stays 200 when an exception is thrown before a reply is
                // classified; a successful reply sets 1 and an unsuccessful one 300.
                Message msg = handler.obtainMessage(200);
                JSONObject jsonObject = new JSONObject(params);
                MediaType JSON = MediaType.parse("application/json");
                OkHttpClient okHttpClient = new OkHttpClient();
                String jsonString = jsonObject.toString();
                Request request = new Request.Builder()
                        .url(serverUrl)
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-type", "application/json")
                        .post(RequestBody.create(JSON, jsonString))
                        .build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        response.body().close();
                        // A body that is not a JSON object throws here, before the status is set,
                        // leaving it at 200.
                        JSONObject responseObject = new JSONObject(data);
                        msg.what = 1;
                        msg.obj = data;
                        if(responseObject.has("message")) {
                            msg.getData().putString("message", responseObject.getString("message"));
                        }
                    } else {
                        msg.what = 300;
                        response.close();
                    }
                } catch (Exception e) {e.printStackTrace();}
                handler.sendMessage(msg);
            }
        });
    }
    public interface ResponseCallback {
        void onResponse(ResponseData data);
    }


}
