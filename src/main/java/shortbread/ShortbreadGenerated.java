/*
 * Builds four launcher shortcuts, each opening a back stack made by TaskStackBuilder. It also
 * dispatches the one shortcut action that needs code to run after launch. The two methods share
 * the "shortbread_method" extra and its "goFriendtimeloop" value: the see_timeloop shortcut puts
 * them on its top intent, and callMethodShortcut reads them from the started LoopMainActivity's
 * intent and calls openFriendTimeLoop.
 */
package shortbread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;

import com.ar.lorlefen.viewpagercards.LoopMainActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.Lookie.LookieActivityListActivity;
import com.torletor.firstfate.MapMyJourneyStartActivity;
import com.torletor.firstfate.R;
import com.torletor.magiccamera.activity.CameraActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources", "TryWithIdenticalCatches"})
@SuppressLint({"NewApi", "ResourceType"})
public final class ShortbreadGenerated {
    // Only the "goFriendtimeloop" value of the "shortbread_method" extra triggers an action. Other
    // activities and values are ignored.
    public static void callMethodShortcut(Activity activity) {
        // For any other activity type, the method returns without reading the intent.
        if(activity instanceof LoopMainActivity) {
            // When the extra is absent this is null, and calling equals on the literal handles
            // that without a null check.
            String dynamicMethod = activity.getIntent().getStringExtra("shortbread_method");
            if("goFriendtimeloop".equals(dynamicMethod)) {
                ((LoopMainActivity)activity).openFriendTimeLoop();
            }
        }
    }

    // Returns exactly two lists: dynamic shortcuts first, then immutable ones. The immutable list
    // is always empty here.
    public static List<List<ShortcutInfo>> createShortcuts(Context context) {
        // With the ranks below, the shortcuts are displayed as add_post (1), see_lookie (2),
        // mapmyj (3), see_timeloop (4), although they are added in the order see_timeloop,
        // see_lookie, mapmyj, add_post.
        List<ShortcutInfo> dynamicShortcuts = new ArrayList<>();
        List<ShortcutInfo> immutableShortcuts = new ArrayList<>();
        // Shortcut IDs must stay distinct, because an ID identifies the shortcut. Rank, not
        // insertion order, sets display order, with add_post (1) first.
        dynamicShortcuts.add(new ShortcutInfo.Builder(context, "see_timeloop")
        .setShortLabel("See TimeLoops")
        .setIcon(Icon.createWithResource(context, R.drawable.ar_icon_home))
        .setIntents(
            TaskStackBuilder.create(context)
            .addParentStack(LoopMainActivity.class)
            .addNextIntent(
                new Intent(Intent.ACTION_VIEW)
                .setClass(context, LoopMainActivity.class)
            )
            .addNextIntent(
                new Intent(context, LoopMainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("shortbread_method", "goFriendtimeloop")
            )
            .getIntents()
        )
        .setRank(4)
        .build());
        // This shortcut's intent carries no "shortbread_method" extra. Opening the Lookie list
        // therefore triggers nothing in callMethodShortcut, which acts only on LoopMainActivity.
        dynamicShortcuts.add(new ShortcutInfo.Builder(context, "see_lookie")
        .setShortLabel("Browse Lookies")
        .setIcon(Icon.createWithResource(context, R.drawable.lookie_icon))
        .setIntents(
            TaskStackBuilder.create(context)
            .addParentStack(LookieActivityListActivity.class)
            .addNextIntent(
                new Intent(context, LookieActivityListActivity.class)
                .setAction(Intent.ACTION_VIEW)
            )
            .getIntents()
        )
        .setRank(2)
        .build());
        // The stack is MapMyJourneyStartActivity's parents, then FragmentChangeActivity, then
        // MapMyJourneyStartActivity on top, so pressing back from the journey screen returns to
        // FragmentChangeActivity.
        dynamicShortcuts.add(new ShortcutInfo.Builder(context, "mapmyj")
        .setShortLabel("MapMyJourney")
        .setIcon(Icon.createWithResource(context, R.drawable.city_wise))
        .setIntents(
            TaskStackBuilder.create(context)
            .addParentStack(MapMyJourneyStartActivity.class)
            .addNextIntent(
                new Intent(Intent.ACTION_VIEW)
                .setClass(context, FragmentChangeActivity.class)
            )
            .addNextIntent(
                new Intent(context, MapMyJourneyStartActivity.class)
                .setAction(Intent.ACTION_VIEW)
            )
            .getIntents()
        )
        .setRank(3)
        .build());
        dynamicShortcuts.add(new ShortcutInfo.Builder(context, "add_post")
        .setShortLabel("Share a Post")
        .setIcon(Icon.createWithResource(context, R.drawable.ic_action_send))
        .setIntents(
            TaskStackBuilder.create(context)
            .addParentStack(CameraActivity.class)
            .addNextIntent(
                new Intent(context, CameraActivity.class)
                .setAction(Intent.ACTION_VIEW)
            )
            .getIntents()
        )
        .setRank(1)
        .build());
        // Callers rely on the positions: index 0 holds the dynamic list and index 1 holds the
        // immutable list.
        return Arrays.asList(dynamicShortcuts, immutableShortcuts);
    }
}
