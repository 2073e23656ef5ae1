/*
 * Wires the six cards of the share_option_select layout when the live share dialog appears. Each
 * card gets a Live handler, and all of them keep a reference back to this listener. Through it
 * they dismiss the dialog, read isVideo and mediaUri from the activity and use the stored URI.
 * Story and travel are hidden for videos. Lookie and loop stay visible here, though the multi-item
 * dialog hides them.
 */
package com.torletor.magiccamera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.torletor.firstfate.R;

class LiveShareDialogListener implements DialogInterface.OnShowListener {
    /**
     * The camera activity whose flags and URIs the card handlers read and whose startActivity and
     * finish they call.
     */
    final CameraActivity activity;
    final AlertDialog dialog;
    /**
     * The item being shared. Video handlers resolve it to a file path. The profile, talent and
     * travel photo handlers use activity.mediaUri instead.
     */
    final Uri uri;

    LiveShareDialogListener(CameraActivity activity, AlertDialog dialog, Uri uri) {
        this.activity = activity;
        this.dialog = dialog;
        this.uri = uri;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // Looked up in onShow because the dialog's content views exist only once it has been
        // shown.
        CardView card_profile = (CardView) dialog.findViewById(R.id.card_profile),
                card_timeloop = (CardView) dialog.findViewById(R.id.card_timeloop),
                lookie = (CardView) dialog.findViewById(R.id.card_lookie),
                story = (CardView) dialog.findViewById(R.id.card_story),
                card_talent = (CardView) dialog.findViewById(R.id.card_talent),
                card_travelcard = (CardView) dialog.findViewById(R.id.card_travelcard);
        card_talent.setOnClickListener(new LiveTalentClickListener(this));
        // For a video, story and travel are hidden but keep their space in the layout.
        int visibility = activity.isVideo ? View.INVISIBLE : View.VISIBLE;
        story.setVisibility(visibility);
        card_travelcard.setVisibility(visibility);
        card_travelcard.setOnClickListener(new LiveJourneyClickListener(this));
        card_profile.setOnClickListener(new LiveShareToClickListener(this));
        lookie.setOnClickListener(new LiveLookieClickListener(this));
        card_timeloop.setOnClickListener(new LivePhotoLoopClickListener(this));
        story.setOnClickListener(new LiveBulkClickListener(this));
    }
}
