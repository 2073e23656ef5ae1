package com.torletor.firstfate.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import c.l.a.c.e_2;

import com.facebook.h_2;
import com.torletor.firstfate.LoginActivity;
import com.torletor.firstfate.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SliderImageLoadingService;

public class MyApp extends Application 
{
	protected c.l.a.b.d_2 imageLoader;
	public static l.c_2 httpCache;
	public static float density;
	public static SharedPreferences.Editor editor;
	public String pendingTitle = "", pendingBody = "", pendingValue;
	public ArrayList<String> imagePaths = new ArrayList<>(), videoPaths = new ArrayList<>(),
							 fileNames = new ArrayList<>(), selectedItems = new ArrayList<>(),
							 recentItems = new ArrayList<>(), selectedPaths = new ArrayList<>();
	public String username = "", password = "", address = "", city = "", region = "";
	public Uri photoUri = null;

	/**
	 * Uses the file named "FirstFate". commit writes synchronously before returning.
	 */
	public static void clearPreferences(Context context) 
	{
		SharedPreferences preferences = context.getSharedPreferences(
				"FirstFate", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * context must be an Activity, since it is cast to one. The dialog closes only through its
	 * button.
	 */
	public static void showLoggedOutDialog(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final AlertDialog dialog = new AlertDialog.Builder(context)
						.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(context.getResources().getString(R.string.alert)
						+ "!");
				dialog.setMessage(context.getResources().getString(R.string.disable)
						+ " " + context.getResources().getString(R.string.register));
				dialog.setButton(context.getResources().getString(R.string.okay),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.v("alert", "alert");
								dialog.dismiss();
								// Preferences are cleared before LoginActivity starts. Then every
								// activity listed in BaseActivity.openActivities is finished.
								MyApp.clearPreferences(context);
								Intent intent=new Intent(context,LoginActivity.class);
								((Activity) context).startActivity(intent);
								for(int i=0;i<BaseActivity.openActivities.size();i++){
									BaseActivity.openActivities.get(i).finish();
								}
							}
						});
				dialog.show();
			}
		});
	}


	/**
	 * context is unused. The request runs on its own thread, while the token is saved locally at
	 * once without waiting for the server's reply.
	 */
	public void sendDeviceToken(Context context) 
	{
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				SharedPreferences preferences = getSharedPreferences(
						getResources().getString(R.string.app_name),
						MODE_PRIVATE);
				JSONObject dataObj = new JSONObject();
				JSONObject rstObj = new JSONObject();
				try {

					dataObj.put("method", "set_token");
					dataObj.put("memberKey", preferences.getString(PrefKeys.memberKeyPref,""));
					dataObj.put("android_device_id", PrefKeys.deviceToken);
					dataObj.put("device_brand", Build.MANUFACTURER);
					dataObj.put("device_model", Build.MODEL);
					dataObj.put("device_os", Build.VERSION.RELEASE);
					String response = ApiClient.postJson(dataObj);
					rstObj = new JSONObject(response.trim());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		editor = getSharedPreferences(getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE).edit();
		editor.putString(PrefKeys.deviceTokenPref, PrefKeys.deviceToken);
		editor.commit();
	}

	@Override
	protected  void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		b.q.a_2.k(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		com.vanniktech.emoji.c_2.e ( new com.vanniktech.emoji.b0.b_2());
		imageLoader=c.l.a.b.d_2.l();
		final File cacheDir= e_2.a(this);
		// Image loader with memory and disk caches
		c.l.a.b.c_2.b_2 builder = new c.l.a.b.c_2.b_2();
		builder.v(true);
		builder.w(true);
		c.l.a.b.c_2 options = builder.u();
		c.l.a.b.e_2.b_2 configBuilder = new c.l.a.b.e_2.b_2(this);
		configBuilder.C(Thread.NORM_PRIORITY - 2);
		// 30 * 1024 * 1024 is 31,457,280 bytes; the same figure is passed again below.
		configBuilder.z(30 * 1024 * 1024);
		configBuilder.v();
		configBuilder.w(new c.l.a.a.a.b.b_2(cacheDir));
		configBuilder.A(c.l.a.b.j.g_2.LIFO);
		configBuilder.y(new c.l.a.a.b.b.b_2(30 * 1024 * 1024));
		configBuilder.u(options);
		configBuilder.B(30);
		c.l.a.b.e_2 config = configBuilder.t();
		imageLoader.m(config);
		ralnolia.a_2.c(this);
		density = getResources().getDisplayMetrics().density;
		int wPx = getResources().getDisplayMetrics().widthPixels;
		int hPx = getResources().getDisplayMetrics().heightPixels;
		h_2.A(getApplicationContext());
		com.facebook.y.g_2.a(this);
		File httpCacheDir = new File(getCacheDir(), "httpcache");
		Slider.init(new SliderImageLoadingService(this));

		// 55 * 1024 * 1024 is 57,671,680 bytes.
		httpCache = new l.c_2(httpCacheDir, 55 * 1024 * 1024);
		// Started from onCreate, so the IP is posted once per process start.
		new FetchIpTask().execute("");
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		imageLoader.b();
		imageLoader.c();
	}

	public class FetchIpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) 
		{
			String ip ="";
			try
			{
				// The "\\A" delimiter makes next() return the whole response body as one token. On
				// IOException the empty default is returned and still posted.
				ip = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A").next();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return ip;
		}

		@Override
		protected void onPostExecute(final String ip) 
		{
			super.onPostExecute(ip);
			// onPostExecute runs on the main thread, so the network post moves to a new thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
					JSONObject dataObj = new JSONObject();
					JSONObject rstObj = new JSONObject();
					try {

						dataObj.put("method", "set_IP");
						dataObj.put("memberKey", preferences.getString(PrefKeys.memberKeyPref,""));
						dataObj.put("ip", ip);
						String response = ApiClient.postJson(dataObj);
						rstObj = new JSONObject(response.trim());
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}


}
