/*
 * Turns incoming Firebase Cloud Messaging data payloads into in-app broadcasts and system
 * notifications. onMessageReceived copies the payload into a Bundle and passes it to
 * handleNotification, which branches on the string "notification_category": chat categories 1, 6,
 * 7 and 8; admin category 9; AR categories 30 and 31; and a final branch for every other value,
 * covering social activity. The chat and admin branches, the AR branch and each matched social
 * sub-category send package-scoped broadcasts to in-app receivers. Then a high-importance
 * notification is built on a channel named after the category and posted under the shared static
 * notificationId. The SharedPreferences file named by the app_name string supplies the current
 * user's id, which is used to word self-triggered events and to key the chat accept state.
 */
package com.torletor.firstfate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.Lookie.LookieDetailActivity;
import com.torletor.firstfate.Lookie.LookieRequestListActivity;
import com.torletor.firstfate.luckywheel.LuckyWheelAccept;
import com.torletor.firstfate.luckywheel.WheelSpinViewActivity;
import com.torletor.firstfate.story.DetailStory;
import com.torletor.firstfate.story.StoriesActivity;
import com.torletor.firstfate.talent.PortfolioDetailActivity;
import com.torletor.firstfate.talent.TalentDetailActivity;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.torletor.firstfate.talent.TalentUserProfile;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import model.PostData;
import org.apache.commons.text.StringEscapeUtils;
import untils.PrefKeys;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Reassigned from getSystemService at the start of each branch's notification section, so it
     * only holds the manager fetched by the latest message.
     */
    NotificationManager notificationManager;
    /**
     * Starts at 1 and no code here changes it, so every notify call in this class passes the same
     * id. Under Android's NotificationManager, a newer notification with the same id and no tag
     * replaces the one currently shown.
     */
    public static int notificationId = 1;
    /**
     * Assigned only in the social-activity branch of handleNotification, just before that branch
     * reads the user id and user type from it.
     */
    public SharedPreferences prefs;
    /**
     * Static, so it outlives a single service instance within the process; incremented by one for
     * each message in chat categories 1, 6, 7 or 8, including postponed (8) ones.
     */
    public static int chatCount;

    /**
     * Picks the drawable decoded into the large-icon fallback bitmap; the small icon set on each
     * builder names ic_stat_noty1 directly and does not go through this method.
     */
    private int getNotificationIcon() {
        // SDK 21 (Lollipop) and later get the status-bar drawable, and older versions get the
        // launcher mipmap.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.ic_stat_noty1 : R.mipmap.ic_launcher;
    }

    /**
     * Writes src to the error log under tag "Message", wrapped in a fixed prefix; both FCM status
     * callbacks below route their text through it.
     */
    private void logMalformedJson(String src) {
        Log.e("Message", "Could not parse malformed JSON: \"" + src + "\"");
    }

    /**
     * FCM calls this when pending messages for this app were deleted on the server. Here the event
     * is only logged and nothing is fetched again, so no notifications appear for the dropped
     * messages.
     */
    @Override
    public void onDeletedMessages() {
        logMalformedJson("Deleted messages on server");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();

        // getData returns the message's key/value data payload; the raw Map type is why each value
        // needs the String cast below.
        Map data = message.getData();
        // Copying into a Bundle lets handleNotification read every field with getString, which
        // yields null for a key the sender left out instead of failing.
        Bundle bundle = new Bundle();
        Set<String> keys = data.keySet();
        String key = "";
        String value = "";
        Iterator<String> iterator = keys.iterator();
        // Each payload key is copied once as a string extra, e.g.
        // {"notification_category":"2","sender_id":"42"} becomes two Bundle strings with the same
        // keys.
        while (iterator.hasNext()) {
            key = iterator.next();
            value = (String) data.get(key);
            bundle.putString(key, value);
        }
        // FirebaseMessagingService delivers this callback off the main thread, and the blocking
        // Glide get() calls inside handleNotification depend on that.
        handleNotification(bundle);
    }

    @Override
    public void onMessageSent(String msgId) {
        // Logged only; upstream sends get no further handling here.
        logMalformedJson("Upstream message sent. Id=" + msgId);
    }


    /**
     * Dispatches one message. It needs "notification_category" in the payload, because every
     * branch test calls equals on that value. Within each branch, the steps run in order:
     * broadcasts and preference writes first, then channel creation, builder setup, tap intent and
     * finally notify. The early return in the chat branch therefore skips only the visible
     * notification, not the in-app updates.
     */
    private void handleNotification(Bundle bundle) {

        // The file name is the app_name string, the same file the later prefs reads use.
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Falls back to "" when no user id has been stored. Only category 32 reads it, passing it
        // on as the "receiver" extra in both the broadcast and the tap intent.
        String myOwnId =  pref.getString(PrefKeys.USER_ID, "");

        // Dumps the whole payload at error level on every message, which makes incoming categories
        // easy to trace in logcat.
        Log.e("BUNDLE", bundle.toString());

        // Missing title and msg become "-". For msg this matters: the chat branch calls
        // unescapeJava and contains on it, and the empty-message check there sees "-" rather than
        // null, so a chat payload with no msg still posts a notification.
        if (bundle.getString("title") == null) {
            bundle.putString("title", "-");
        }

        if (bundle.getString("msg") == null) {
            bundle.putString("msg", "-");
        }

        PostData notificationData;
        NotificationCompat.Builder builder;
        String notificationText;
        Intent tapIntent;
        // msg and username change meaning by branch. In the chat branch msg holds the sender's
        // name and username the sender's id; in the social branch msg is the notification title
        // and username the sender's name; in the AR branch msg is the sender's name.
        String msg = "";
        String username = "";
        String type = "";

        // Stays 0 unless the social branch falls through to its catch-all tap target, which sets
        // it to 1. That route is the only one that adds item_id as an int extra just before the
        // PendingIntent is made.
        int fallbackRoute = Integer.parseInt("0");
        // Chat messages and chat requests
        if (bundle.getString("notification_category").equals("1") || bundle.getString("notification_category").equals("6") || bundle.getString("notification_category").equals("7") || bundle.getString("notification_category").equals("8")) {
            // type must be present for chat categories, since equals is called on it below.
            type = bundle.getString("type");
            username = bundle.getString("sender_id");
            msg = bundle.getString("sender_name");

            // Type "1" marks a media message, and the unescaped msg decides the wording. For
            // example, sender_name "Sam" with msg "clip.mp4" gives "Sam sent video to you"; any
            // msg without "mp4" gives "Sam sent an image to you".
            if (type.equals("1")) {
                if (StringEscapeUtils.unescapeJava(bundle.getString("msg")).contains("mp4")) {
                    notificationText = msg + " sent video to you";
                } else {
                    notificationText = msg + " sent an image to you";
                }
            } else {
                // Any other type shows the text itself. For example, "Sam" and msg "hi\\nthere"
                // gives "Sam: hi" plus a line break and "there", because unescapeJava turns Java
                // escape sequences into real characters.
                notificationText = msg + ": " + StringEscapeUtils.unescapeJava(bundle.getString("msg"));
            }

            // Notifies the chat screen's receiver with the unescaped message, the sender id and
            // the type. setPackage limits delivery to receivers inside this app.
            Intent messageBroadcast = new Intent("com.torletor.firstfate.ChatPerform");
            messageBroadcast.setPackage(getPackageName());
            messageBroadcast.putExtra("DATA", StringEscapeUtils.unescapeJava(bundle.getString("msg")));
            messageBroadcast.putExtra("sender_id", bundle.getString("sender_id"));
            messageBroadcast.putExtra("TYPE", type);

            // REJECT is "1" only for category 8 (postponed), so the chat receiver can tell a
            // postponement from an ordinary message.
            if (bundle.getString("notification_category").equals("8")) {
                messageBroadcast.putExtra("REJECT", "1");
            } else {
                messageBroadcast.putExtra("REJECT", "0");
            }

            sendBroadcast(messageBroadcast);
            // Counted before any check on msg, so an empty chat message still raises the count
            // even though it posts no notification.
            chatCount++;

            // Same preference file as the one read at the top of the method; it is reopened here
            // for the accept-state write below.
            SharedPreferences chatPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = chatPrefs.edit();


            // Asks the notification list to bump its chat count with TYPE "1". This is sent for
            // all four chat categories, including postponed ones.
            Intent countBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
            countBroadcast.setPackage(getPackageName());
            countBroadcast.putExtra("INCREASE", "1");
            countBroadcast.putExtra("TYPE", "1");
            sendBroadcast(countBroadcast);

            // The chat list gets INCREASE "0" for category 8 and "1" otherwise. For example, a
            // postponement refreshes that sender's row without raising the unread count.
            String increase = "1";
            if (bundle.getString("notification_category").equals("8")) {
                increase = "0";
            }

            Intent chatListBroadcast = new Intent("com.torletor.firstfate.fragment.ChatListFragment");
            chatListBroadcast.setPackage(getPackageName());
            chatListBroadcast.putExtra("INCREASE", increase);
            chatListBroadcast.putExtra("sender_id", bundle.getString("sender_id"));

            sendBroadcast(chatListBroadcast);

            // Categories 6, 7 and 8 replace the type-based text built above with a fixed sentence
            // about the chat request, so for them the message body never reaches the notification.
            if (bundle.getString("notification_category").equals("6")) {
                notificationText = bundle.getString("sender_name") + " requested chat with you";
            }

            if (bundle.getString("notification_category").equals("7")) {
                notificationText = bundle.getString("sender_name") + " accepted chat with you";
            }


            if (bundle.getString("notification_category").equals("8")) {
                notificationText = bundle.getString("sender_name") + " postponed chat with you";
            }

            // Resets the accept state for this sender to 0 under the key userId + "accept_state" +
            // senderId. For example, user "12" and sender "34" give "12accept_stateсл34" without
            // the extra characters, i.e. "12accept_state34". commit writes synchronously and
            // blocks until the value is stored.
            editor.putInt(chatPrefs.getString(PrefKeys.USER_ID, "") + "accept_state" + bundle.getString("sender_id"), 0);
            editor.commit();

            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // One channel per category: category "1" gives "my_channel_011" and category "30"
            // gives "my_channel_0130", so users can mute categories separately on Android 8 and
            // later.
            String channelId = "my_channel_01" + bundle.getString("notification_category");

            // Channels exist only from API 26. Creating a channel whose id already exists does not
            // reset importance, lights or vibration, so changing these values later leaves
            // existing installs unaffected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "FirstFate", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("FirstFate Notifications");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                // Android reads the pattern as alternating off and on durations in milliseconds,
                // starting with a 100 ms delay.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);
            }

            // On versions before API 26 the channel id is ignored, and the builder's own defaults
            // and priority apply instead.
            builder = new NotificationCompat.Builder(this, channelId);


            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // Decoded from the resource chosen by getNotificationIcon. It is the large icon used
            // whenever the sender's picture cannot be loaded.
            Bitmap appIcon = BitmapFactory.decodeResource(getResources(), getNotificationIcon());
            bigPictureStyle.bigPicture(appIcon);
            bigPictureStyle.setSummaryText(notificationText);

            Bitmap senderIcon = null;
            // Blocks this thread until Glide delivers the sender_image bitmap. Any exception, such
            // as a missing URL, a network failure or an interruption, is printed and leaves
            // senderIcon null so the fallback below applies.
            try {
                senderIcon = GlideHelper.with(getApplicationContext()).asBitmap().load(bundle.getString("sender_image")).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (senderIcon == null) {
                senderIcon = appIcon;
            }


            // DEFAULT_ALL requests the default sound, vibration and lights. On API 26 and later
            // the channel's settings govern these instead.
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationText);

            // BigTextStyle lets the expanded notification show the whole text, where the collapsed
            // view truncates it to one line.
            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(R.drawable.ic_stat_noty1);
            // Opaque accent color 0xFF0F5177, shared by every notification this service posts.
            builder.setColor(Color.argb(255, 15, 81, 119));
            builder.setLargeIcon(senderIcon);
            // Tapping the notification dismisses it as well as opening the tap target.
            builder.setAutoCancel(true);

            builder.setContentTitle("You have received a message..");
            builder.setContentText(notificationText);
            builder.build();

            // Categories 6 and 8 (request, postponed) open FragmentChangeActivity marked
            // "GcmService2". Categories 1 and 7 open ChatPerform with target_name set to the
            // sender's name and target_id to the sender's id, following the swapped use of msg and
            // username in this branch.
            if (bundle.getString("notification_category").equals("6")
                    || bundle.getString("notification_category").equals("8")) {
                tapIntent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
                tapIntent.putExtra("from", "GcmService2");
            } else {
                tapIntent = new Intent(getApplicationContext(), ChatPerform.class);
                tapIntent.putExtra("target_name", msg);
                tapIntent.putExtra("target_id", username);
                tapIntent.putExtra("type", "GcmService");
            }

            // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK and
            // CLEAR_TOP start the target on a fresh task rather than on top of screens already
            // open.
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 is used for every PendingIntent here. With FLAG_UPDATE_CURRENT, a new
            // intent for the same activity reuses the existing PendingIntent and overwrites its
            // extras with the latest ones.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);


            // An empty message posts no notification
            if (StringEscapeUtils.unescapeJava(bundle.getString("msg")).equals("")) {
                // Returns only after the broadcasts, counter and preference write above have
                // happened. An empty msg therefore updates the app silently; a msg that was
                // missing became "-" and still posts.
                return;
            }

            notificationManager.notify(notificationId, builder.build());

        } else if (bundle.getString("notification_category").equals("9")) {
            // Message from the admin team

            notificationText = bundle.getString("msg");


            // The PostData setters hold payload fields whose names do not match them: name=sno,
            // caption=category, thumbnail=sender_is_video, country=sender_video,
            // category=sender_image, status=item_id, with url and date both holding msg. The AR
            // and social branches repeat this mapping, so a change here needs to match them.
            notificationData = new PostData();
            notificationData.setName(bundle.getString("sno"));
            notificationData.setId(bundle.getString("sender_id"));
            notificationData.setCaption(bundle.getString("notification_category"));
            // The admin entry carries the fixed avatar value "Admin" in place of a sender name.
            notificationData.setAvatar("Admin");
            notificationData.setThumbnail(bundle.getString("sender_is_video"));
            notificationData.setCountry(bundle.getString("sender_video"));
            notificationData.setCategory(bundle.getString("sender_image"));
            notificationData.setCreator("1");
            notificationData.setUrl(bundle.getString("msg"));
            notificationData.setStatus(bundle.getString("item_id"));
            notificationData.setDate(bundle.getString("msg"));

            // Adds the admin item to the notification list with flag ADMIN and TYPE "6", not the
            // category number 9.
            Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
            entryBroadcast.setPackage(getPackageName());
            entryBroadcast.putExtra("ADMIN", "1");
            entryBroadcast.putExtra("TYPE", "6");
            entryBroadcast.putExtra("NOTY", notificationData);
            sendBroadcast(entryBroadcast);


            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // Category 9 gets its own channel, "my_channel_019".
            String channelId = "my_channel_01" + bundle.getString("notification_category");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "FirstFate", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("FirstFate Notifications");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(this, channelId);


            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // No sender picture is fetched for admin messages; this app-icon bitmap is used
            // directly as the large icon.
            Bitmap appIcon = BitmapFactory.decodeResource(getResources(), getNotificationIcon());
            bigPictureStyle.bigPicture(appIcon);
            bigPictureStyle.setSummaryText("FirstFate Team sent a message to you");


            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationText);

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(R.drawable.ic_stat_noty1);
            builder.setLargeIcon(appIcon);
            builder.setColor(Color.argb(255, 15, 81, 119));
            builder.setAutoCancel(true);

            // The title is the app name, and the text is the raw msg payload with no unescaping.
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(notificationText);
            builder.build();


            // Tapping opens FragmentChangeActivity marked "GcmService1", the same target the AR
            // branch and event categories use.
            tapIntent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
            tapIntent.putExtra("from", "GcmService1");
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notificationManager.notify(notificationId, builder.build());

        } else if (bundle.getString("notification_category").equals("30") || bundle.getString("notification_category").equals("31")) {
            // AR TimeLoop moments

            notificationText = bundle.getString("msg");
            // Here msg holds the sender's name; it fills the PostData avatar and is not used as
            // the title.
            msg = bundle.getString("sender_name");


            notificationData = new PostData();
            notificationData.setName(bundle.getString("sno"));
            notificationData.setId(bundle.getString("sender_id"));
            notificationData.setCaption(bundle.getString("notification_category"));
            notificationData.setAvatar(msg);
            notificationData.setThumbnail(bundle.getString("sender_is_video"));
            notificationData.setCountry(bundle.getString("sender_video"));
            notificationData.setCategory(bundle.getString("sender_image"));
            notificationData.setCreator("1");
            notificationData.setUrl(bundle.getString("msg"));
            notificationData.setStatus(bundle.getString("item_id"));
            notificationData.setDate(bundle.getString("msg"));

            Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
            entryBroadcast.setPackage(getPackageName());
            // Both 30 and 31 are sent to the notification list as TYPE "30"; only the NOTY caption
            // keeps the exact category.
            entryBroadcast.putExtra("AR", "1");
            entryBroadcast.putExtra("TYPE", "30");
            entryBroadcast.putExtra("NOTY", notificationData);
            sendBroadcast(entryBroadcast);


            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // 30 and 31 still get separate channels, "my_channel_0130" and "my_channel_0131".
            String channelId = "my_channel_01" + bundle.getString("notification_category");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "FirstFate", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("FirstFate Notifications");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(this, channelId);


            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            Bitmap appIcon = BitmapFactory.decodeResource(getResources(), getNotificationIcon());
            bigPictureStyle.bigPicture(appIcon);
            bigPictureStyle.setSummaryText("Someone interacted with you using AR TimeLoop Moments on FirstFate");

            Bitmap senderIcon = null;
            try {
                // Same blocking load and fallback as the chat branch: a failed load leaves null,
                // and the app icon is used instead.
                senderIcon = GlideHelper.with(getApplicationContext()).asBitmap().load(bundle.getString("sender_image")).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (senderIcon == null) {
                senderIcon = appIcon;
            }


            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationText);

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(R.drawable.ic_stat_noty1);
            builder.setColor(Color.argb(255, 15, 81, 119));
            builder.setLargeIcon(senderIcon);
            builder.setAutoCancel(true);

            // Fixed title for both AR categories; the body is the unescaped-free raw msg.
            builder.setContentTitle("See Amazing Things Anywhere via AR");
            builder.setContentText(notificationText);
            builder.build();


            tapIntent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
            tapIntent.putExtra("from", "GcmService1");
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notificationManager.notify(notificationId, builder.build());

        } else {
            // Social activity: ratings, comments, follows, events, Lookies, stories, games and talent
            msg = getResources().getString(R.string.app_name);
            // Defaults for the social branch: for a category not matched below, the title stays
            // the app name, the text stays the payload msg and no in-app broadcast is sent.
            notificationText = bundle.getString("msg");
            username = bundle.getString("sender_name");


            // url and status are left unset here because each sub-category fills them itself;
            // categories 3 and 35 set only url.
            notificationData = new PostData();
            notificationData.setName(bundle.getString("sno"));
            notificationData.setId(bundle.getString("sender_id"));
            notificationData.setCaption(bundle.getString("notification_category"));
            notificationData.setAvatar(username);
            notificationData.setThumbnail(bundle.getString("sender_is_video"));
            notificationData.setCountry(bundle.getString("sender_video"));
            notificationData.setCategory(bundle.getString("sender_image"));
            notificationData.setCreator("1");

            // Stored in the field so the tap routing further down can read USER_TYPE from the same
            // file.
            prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            // Each sub-category below has the same shape: choose a title, pick first-person
            // wording when the stored user id equals sender_id, store the text as the entry's url,
            // then broadcast it with a flag extra and TYPE.
            if (bundle.getString("notification_category").equals("2")) {
                msg = "Someone's getting popular :)";

                // The stored id defaults to "". For example, a stored id "42" and sender_id "42"
                // give "You rated your post", while sender "7" named "Sam" gives "Sam rated your
                // post. Check your new Post Score.".
                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You rated your post";
                } else {
                    notificationText = username + " rated your post. Check your new Post Score.";
                }

                // Unlike the admin and AR branches, url here holds the generated sentence rather
                // than the raw msg.
                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));

                // Extras can be added before setPackage; Intent setters are order-independent, and
                // setPackage still confines delivery to this app.
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("RATE", "1");
                entryBroadcast.putExtra("TYPE", "2");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("4")) {
                msg = "Someone's getting popular :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You commented on your post";
                } else {
                    notificationText = username + " commented on your post";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("COMMENT", "1");
                entryBroadcast.putExtra("TYPE", "4");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("3")) {
                msg = "Your network just got bigger :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You followed you";
                } else {
                    notificationText = username + " has started following you";
                }


                // Follows carry no item_id; their tap target is chosen from the user type and the
                // sender id instead.
                notificationData.setUrl(notificationText);
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("FOLLOW", "1");
                entryBroadcast.putExtra("TYPE", "3");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("5")) {
                msg = "Something for you :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You have tagged you";
                } else {
                    notificationText = username + " has tagged you";
                }


                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("TAG", "1");
                entryBroadcast.putExtra("TYPE", "5");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("10")) {

                msg = "Don't forget to RollCall  :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You have invited you to the event";
                } else {
                    notificationText = username + " invited you to an event";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("EVENT_INVITE", "1");
                entryBroadcast.putExtra("TYPE", "10");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("11")) {

                msg = "Congratulations :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You have selected you as winner of an event";
                } else {
                    notificationText = username + " says you have won an event";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("EVENT_WINNER", "1");
                entryBroadcast.putExtra("TYPE", "11");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("12")) {

                msg = "Important";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You set cancelled  the event";
                } else {
                    notificationText = username + " cancelled an event they had created";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                // The extra name is kept exactly as spelled; categories 12, 13 and 14 share it and
                // differ only by TYPE.
                entryBroadcast.putExtra("EVENT_CACENL", "1");
                entryBroadcast.putExtra("TYPE", "12");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("13")) {

                msg = "Reply to Climb up the Lookie Leaderboard :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I sent a Lookie request";
                } else {
                    notificationText = "You have received a nearby Lookie request from "+username;
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));

                // Lookie request entries reuse the event-cancel flag name with TYPE "13", and the
                // reply case below uses TYPE "14".
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("EVENT_CACENL", "1");
                entryBroadcast.putExtra("TYPE", "13");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("14")) {

                msg = "And it's done. :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I created a Lookie request ";
                } else {
                    notificationText = username + " replied to your Lookie request";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("EVENT_CACENL", "1");
                entryBroadcast.putExtra("TYPE", "14");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("15")) {

                msg = "Nicely done!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I liked a Lookie by "+username;
                } else {
                    notificationText = username + " liked your Lookie";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("LOOKIE_LIKED", "1");
                entryBroadcast.putExtra("TYPE", "15");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("16")) {

                msg = "Someone's getting popular :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I added a comment on Lookie by "+username;
                } else {
                    notificationText = username + " commented on your Lookie";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("LOOKIE_COMMENTED", "1");
                entryBroadcast.putExtra("TYPE", "16");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("17")) {

                msg = "Someone's getting popular :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I liked your Story ";
                } else {
                    notificationText = username + " liked your Story on FirstFate!";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("STORY_LIKED", "1");
                entryBroadcast.putExtra("TYPE", "17");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("18")) {

                msg = "Don't forget to check this out!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I recommended a Story ";
                } else {
                    notificationText = username + " recommended you a Story on FirstFate!";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("STORY_RECOMMENDED", "1");
                entryBroadcast.putExtra("TYPE", "18");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("25")) {

                msg = "The Stage has been set!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I invited someone for LuckyWheel Challenge. ";
                } else {
                    notificationText = username + " invited you for a LuckyWheel Contest. Let's respond to the Challenge. !";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("LUCKYWHEEL_INVITE", "1");
                entryBroadcast.putExtra("TYPE", "25");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("26")) {

                msg = "Congrats (or not)..Depends!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I won the LuckyWheel Challenge. ";
                } else {
                    notificationText = "I won the LuckyWheel Contest Challenge by "+username;
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("LUCKYWHEEL_WIN", "1");
                entryBroadcast.putExtra("TYPE", "26");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("27")) {

                msg = "Don't miss out!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "Your LuckyWheel Challenge has begun ";
                } else {
                    notificationText = "LuckyWheel Contest Challenge by "+username+" has begun. Head over there now.";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                // Sends the same LUCKYWHEEL_WIN flag and TYPE "26" as category 26, so only the
                // NOTY caption ("27") separates the two.
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("LUCKYWHEEL_WIN", "1");
                entryBroadcast.putExtra("TYPE", "26");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("32")) {

                msg = "RealTime Collaboration Request";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "Visit the Live Session ";
                } else {
                    notificationText = "Visit the Live Draw Session by "+username+". Head over there now.";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                // Live draw entries also carry the creator (sender) and receiver (this user's id,
                // possibly "") beside the NOTY entry; the tap intent below sends the same pair.
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("DRAW", "1");
                entryBroadcast.putExtra("TYPE", "32");
                entryBroadcast.putExtra("creator", bundle.getString("sender_id"));
                entryBroadcast.putExtra("receiver", myOwnId);
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("35")) {
                msg = "Your talent has just gotten special :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "You endorsed you";
                } else {
                    notificationText = username + " just endorsed you";
                }

                notificationData.setUrl(notificationText);
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("ENDORSE", "1");
                entryBroadcast.putExtra("TYPE", "35");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("36")) {
                msg = "Someone's getting popular :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I added a comment on Talent Item by "+username;
                } else {
                    notificationText = username + " commented on your talent content.";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("TALENTITEM_COMMENTED", "1");
                entryBroadcast.putExtra("TYPE", "36");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("37")) {

                msg = "Someone's getting popular :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I liked my Talent Item ";
                } else {
                    notificationText = username + " liked something in your talent portfolio on FirstFate!";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("TALENTITEM_LIKED", "1");
                entryBroadcast.putExtra("TYPE", "37");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("39")) {

                msg = "Check it out. Your opinion is needed!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I tagged someone in a  Talent Portfolio ";
                } else {
                    notificationText = username + " tagged you in a portfolio item on FirstFate!";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("TALENTITEM_TAGGED", "1");
                entryBroadcast.putExtra("TYPE", "39");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("38")) {
                msg = "Well done. You are going the right way. :)";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I liked my Talent Portfolio ";
                } else {
                    notificationText = username + " liked your talent portfolio on FirstFate!";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("PORTFOLIO_LIKED", "1");
                entryBroadcast.putExtra("TYPE", "38");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            } else if (bundle.getString("notification_category").equals("40")) {
                msg = "Give them your regards!";

                if (prefs.getString(PrefKeys.USER_ID, "").equals(bundle.getString("sender_id"))) {
                    notificationText = "I wrote someone a testimonial ";
                } else {
                    notificationText = username + " wrote you a testimonial recently.";
                }

                notificationData.setUrl(notificationText);
                notificationData.setStatus(bundle.getString("item_id"));
                Intent entryBroadcast = new Intent("com.torletor.firstfate.fragment.NotificationFragment");
                entryBroadcast.putExtra("TESTIMONIAL", "1");
                entryBroadcast.putExtra("TYPE", "40");
                entryBroadcast.putExtra("NOTY", notificationData);
                entryBroadcast.setPackage(getPackageName());
                sendBroadcast(entryBroadcast);

            }


            // The notification part below is shared by all social categories and by unmatched
            // ones, so they all post even when no sub-category matched.
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // Each social category gets its own channel, e.g. "my_channel_012" for ratings.
            String channelId = "my_channel_01" + bundle.getString("notification_category");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "FirstFate", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("FirstFate Notifications");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(this, channelId);


            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            Bitmap appIcon = BitmapFactory.decodeResource(getResources(), getNotificationIcon());
            bigPictureStyle.bigPicture(appIcon);
            bigPictureStyle.setSummaryText(notificationText);

            Bitmap senderIcon = null;
            try {
                // Same blocking Glide load with app-icon fallback as the chat and AR branches.
                senderIcon = GlideHelper.with(getApplicationContext()).asBitmap().load(bundle.getString("sender_image")).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (senderIcon == null) {
                senderIcon = appIcon;
            }


            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationText);

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(R.drawable.ic_stat_noty1);
            builder.setColor(Color.argb(255, 15, 81, 119));
            builder.setLargeIcon(senderIcon);
            builder.setAutoCancel(true);

            // msg is the per-category title chosen above, or the app name when no sub-category
            // matched.
            builder.setContentTitle(msg);
            builder.setContentText(notificationText);
            builder.build();


            // Maps categories to screens. Events 10 to 12 go to FragmentChangeActivity, Lookie
            // requests 13 and 14 to their list, Lookie likes and comments to the Lookie detail,
            // stories, LuckyWheel, live draw and talent items to their own screens, and follows
            // depend on the user type.
            if (bundle.getString("notification_category").equals("10")
                    || bundle.getString("notification_category").equals("11")
                    || bundle.getString("notification_category").equals("12")) {
                tapIntent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
                tapIntent.putExtra("from", "GcmService1");
            } else if (bundle.getString("notification_category").equals("13") || bundle.getString("notification_category").equals("14")) {
                tapIntent = new Intent(getApplicationContext(), LookieRequestListActivity.class);
            } else if (bundle.getString("notification_category").equals("15") || bundle.getString("notification_category").equals("16")) {
                tapIntent = new Intent(getApplicationContext(), LookieDetailActivity.class);
                tapIntent.putExtra("item_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("17")) {
                tapIntent = new Intent(getApplicationContext(), StoriesActivity.class);
                tapIntent.putExtra("item_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("18")) {
                tapIntent = new Intent(getApplicationContext(), DetailStory.class);
                // The story recommendation passes item_id under the key "post_id", not "item_id".
                tapIntent.putExtra("post_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("25")) {
                tapIntent = new Intent(getApplicationContext(), LuckyWheelAccept.class);
                tapIntent.putExtra("item_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("26") || bundle.getString("notification_category").equals("27")) {
                tapIntent = new Intent(getApplicationContext(), WheelSpinViewActivity.class);
                tapIntent.putExtra("item_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("32")) {
                tapIntent = new Intent(getApplicationContext(), com.livedraw.drawingtest.ui.activity.MainActivity.class);
                // item_id must parse as a decimal integer here; otherwise parseInt throws
                // NumberFormatException and the notification is never posted.
                tapIntent.putExtra("item_id", Integer.parseInt(bundle.getString("item_id")));
                tapIntent.putExtra("is_new", "no");
                tapIntent.putExtra("creator", bundle.getString("sender_id"));
                tapIntent.putExtra("receiver", myOwnId);
            } else if (bundle.getString("notification_category").equals("36")
                    || bundle.getString("notification_category").equals("37")
                    || bundle.getString("notification_category").equals("39")) {
                tapIntent = new Intent(getApplicationContext(), TalentItemDetailActivity.class);
                tapIntent.putExtra("item_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("35")) {
                tapIntent = new Intent(getApplicationContext(), TalentDetailActivity.class);
                tapIntent.putExtra("talent_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("38")) {
                tapIntent = new Intent(getApplicationContext(), PortfolioDetailActivity.class);
                tapIntent.putExtra("portfolio_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("40")) {
                tapIntent = new Intent(getApplicationContext(), TalentUserProfile.class);
                tapIntent.putExtra("user_id", bundle.getString("item_id"));
            } else if (bundle.getString("notification_category").equals("3")) {
                // USER_TYPE defaults to 0. A non-zero value opens FragmentChangeActivity, while 0
                // opens the follower's profile with user_id set to sender_id.
                if (prefs.getInt(PrefKeys.USER_TYPE, 0) != 0) {
                    tapIntent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
                    tapIntent.putExtra("from", "GcmService1");
                } else {
                    tapIntent = new Intent(getApplicationContext(), OtherProfile.class);
                    tapIntent.putExtra("user_id", bundle.getString("sender_id"));
                }
            } else {
                // Categories 2, 4 and 5, and any unmatched number below 10, open DetailActivity;
                // unmatched numbers 10 and up, e.g. 19, open FragmentChangeActivity. The category
                // must be numeric here, or parseInt throws.
                tapIntent = Integer.parseInt(bundle.getString("notification_category")) >= 10
                        ? new Intent(getApplicationContext(), FragmentChangeActivity.class) : new Intent(getApplicationContext(), DetailActivity.class);
                // Flags this catch-all route so the int item_id extra is added below.
                fallbackRoute = 1;
            }

            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Routes chosen above already hold their extras and get the PendingIntent directly.
            if (fallbackRoute != 1) {
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
            } else {
                // The catch-all route passes item_id as an int, so the payload must carry a
                // numeric item_id. For example, category "4" with item_id "88" opens
                // DetailActivity with int 88, while a missing item_id makes parseInt throw before
                // notify.
                tapIntent.putExtra("item_id", Integer.parseInt(bundle.getString("item_id")));
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
            }

            // Posted under the shared notificationId, like every other branch.
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
