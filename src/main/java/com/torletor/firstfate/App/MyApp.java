/*
 * Application class that sets up process-wide services at start-up and holds state that screens
 * share. onCreate sets the server address, emoji support, the Universal Image Loader, the banner
 * slider, the Facebook SDK and an OkHttp disk cache, then starts FetchIpTask, which reads an IP
 * string from the server and reports it with a set_IP request. The public instance fields hold
 * lists and choices reached through the application object, while the static fields and dataState
 * are reachable without it. showLoggedOutDialog and clearPreferences together send the user back
 * to LoginActivity, and sendDeviceToken reports PrefKeys.registerId to the server.
 */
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

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.torletor.firstfate.LoginActivity;
import com.torletor.firstfate.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import okhttp3.Cache;

import org.json.JSONException;
import org.json.JSONObject;

import shortbread.Shortbread;
import ss.com.bannerslider.Slider;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SliderImageLoadingService;

public class MyApp extends Application 
{
	protected ImageLoader imageLoader;
	/**
	 * Built in onCreate with a 55 MiB limit; null until then.
	 */
	public static Cache httpCache;
	/**
	 * Display density set in onCreate, for example 2.0 where one dp is two pixels.
	 */
	public static float density;
	/**
	 * Static editor assigned by sendDeviceToken; null until that method has run.
	 */
	public static SharedPreferences.Editor editor;
	/**
	 * pendingValue starts as null, while pendingTitle and pendingBody start empty.
	 */
	public String pendingTitle = "", pendingBody = "", pendingValue;
	public ArrayList<String> imagePaths = new ArrayList<>(), videoPaths = new ArrayList<>(),
							 fileNames = new ArrayList<>(), selectedItems = new ArrayList<>(),
							 recentItems = new ArrayList<>(), selectedPaths = new ArrayList<>();
	public String username = "", password = "", address = "", city = "", region = "";
	public Uri photoUri = null;
	/** Filter lists and choices shared by the feed, story and talent screens. */
	public ArrayList<String> countryNames = new ArrayList<>(), countryCodes = new ArrayList<>(), categoryNames = new ArrayList<>(),
							 postTypeNames = new ArrayList<>(), countries = new ArrayList<>();
	public String country = "", countryCode = "", countryName = "", category = "", selectedCategory = "", talentCategory = "", talentType = "";
	/** Marked when a screen changes shared data that other screens show. */
	public static final DataState dataState = new DataState();

	/**
	 * markChanged only ever sets changed to true; no code in this class sets it back to false, so
	 * readers decide when to clear it.
	 */
	public static class DataState {
		public boolean changed;

		public void markChanged() {
			changed = true;
		}
	}

	/**
	 * Clears the preferences file named FirstFate with a synchronous commit; files opened
	 * elsewhere under R.string.app_name are separate files unless that string has the same value.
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
	 * context must be an Activity, since it is cast for runOnUiThread and startActivity; posting
	 * to the UI thread lets this be called from a worker thread.
	 */
	public static void showLoggedOutDialog(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final AlertDialog dialog = new AlertDialog.Builder(context)
						.create();
				// Neither back nor a touch outside closes the dialog, so the okay button is the
				// only way out.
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
								// activity listed in BaseActivity.activityList is finished.
								MyApp.clearPreferences(context);
								Intent intent=new Intent(context,LoginActivity.class);
								((Activity) context).startActivity(intent);
								for(int i=0;i<BaseActivity.activityList.size();i++){
									BaseActivity.activityList.get(i).finish();
								}
							}
						});
				dialog.show();
			}
		});
	}


	/**
	 * The set_token request runs on a new thread because it is network I/O, while the token is
	 * saved to preferences at once, before the request ends and whether or not it succeeds. Any
	 * failure, including a null response, lands in the catch blocks and is only printed.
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
					dataObj.put("android_device_id", PrefKeys.registerId);
					dataObj.put("device_brand", Build.MANUFACTURER);
					dataObj.put("device_model", Build.MODEL);
					dataObj.put("device_os", Build.VERSION.RELEASE);
					String response = ApiClient.sendRequest(dataObj);
					rstObj = new JSONObject(response.trim());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		// editor is the static field, so after this call it stays bound to this preferences file.
		editor = getSharedPreferences(getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE).edit();
		editor.putString(PrefKeys.deviceTokenPref, PrefKeys.registerId);
		editor.commit();
	}

	@Override
	protected  void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, since FetchIpTask, started at the end of onCreate, builds its URL from
		// serverUrl.
		app.http.ApiClient.serverUrl = getString(R.string.server_url);
		EmojiManager.install ( new GoogleEmojiProvider());
		imageLoader=ImageLoader.getInstance();
		final File cacheDir= StorageUtils.getCacheDirectory(this);
		// Image loader with memory and disk caches
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		DisplayImageOptions options = builder.build();
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3.
		configBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
		// 30 * 1024 * 1024 is 31,457,280 bytes, the same limit given to the LruMemoryCache below.
		configBuilder.memoryCacheSize(30 * 1024 * 1024);
		configBuilder.denyCacheImageMultipleSizesInMemory();
		configBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
		// LIFO makes the loader work on the most recently queued image requests first.
		configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		configBuilder.memoryCache(new LruMemoryCache(30 * 1024 * 1024));
		configBuilder.defaultDisplayImageOptions(options);
		configBuilder.threadPoolSize(30);
		ImageLoaderConfiguration config = configBuilder.build();
		imageLoader.init(config);
		Shortbread.create(this);
		density = getResources().getDisplayMetrics().density;
		int wPx = getResources().getDisplayMetrics().widthPixels;
		int hPx = getResources().getDisplayMetrics().heightPixels;
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		File httpCacheDir = new File(getCacheDir(), "httpcache");
		Slider.init(new SliderImageLoadingService(this));

		// 55 * 1024 * 1024 gives a 57,671,680-byte limit for the httpcache directory.
		httpCache = new Cache(httpCacheDir, 55 * 1024 * 1024);
		// doInBackground does not read the string argument.
		new FetchIpTask().execute("");
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Reads an IP string from the server in the background, then reports it with a set_IP request.
	 */
	public class FetchIpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) 
		{
			String ip ="";
			Scanner scanner = null;
			try
			{
				// The \\A delimiter matches only at the start of input, so next() returns the
				// whole response body as one token.
				scanner = new Scanner(new URL(app.http.ApiClient.serverUrl + "ip").openStream(), "UTF-8").useDelimiter("\\A");
				// An empty body or an IOException leaves ip as the empty string, and that empty
				// value is still sent in onPostExecute.
				ip = scanner.hasNext() ? scanner.next() : "";
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (scanner != null)
				{
					scanner.close();
				}
			}
			return ip;
		}

		@Override
		protected void onPostExecute(final String ip) 
		{
			super.onPostExecute(ip);
			// onPostExecute runs on the main thread, so the set_IP request moves to its own
			// thread.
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
						String response = ApiClient.sendRequest(dataObj);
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
