/*
 * Wires the six share-option cards of the dialog opened after a camera capture or a crop. The
 * wiring happens in onShow because the dialog's views exist only once it is shown. It keeps the
 * activity, the dialog and the media URI in package-visible final fields, and each card's listener
 * reads them back through this object when clicked. For a video the story and journey cards are
 * made INVISIBLE, which keeps their place in the layout; for a photo they are shown.
 */
package com.torletor.magiccamera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.torletor.firstfate.R;

class ShareOptionsDialogListener implements DialogInterface.OnShowListener {
    final LandscapeCameraActivity activity;
    final AlertDialog dialog;
    final Uri uri;

    ShareOptionsDialogListener(LandscapeCameraActivity landscapeCameraActivity, AlertDialog alertDialog, Uri uri) {
        this.activity = landscapeCameraActivity;
        this.dialog = alertDialog;
        this.uri = uri;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        androidx.cardview.widget.CardView cardProfile = ((androidx.cardview.widget.CardView)this.dialog.findViewById(R.id.card_profile));
        androidx.cardview.widget.CardView cardTimeLoop = ((androidx.cardview.widget.CardView)this.dialog.findViewById(R.id.card_timeloop));
        androidx.cardview.widget.CardView cardLookie = ((androidx.cardview.widget.CardView)this.dialog.findViewById(R.id.card_lookie));
        androidx.cardview.widget.CardView cardStory = ((androidx.cardview.widget.CardView)this.dialog.findViewById(R.id.card_story));
        androidx.cardview.widget.CardView cardTalent = ((androidx.cardview.widget.CardView)this.dialog.findViewById(R.id.card_talent));
        androidx.cardview.widget.CardView cardJourney = ((androidx.cardview.widget.CardView)this.dialog.findViewById(R.id.card_travelcard));
        // Each listener gets this object rather than copies of its fields, so it sees the
        // activity's state at click time.
        cardTalent.setOnClickListener(new ShareOptionsTalentClickListener(this));
        // Visibility is set again on every show, so the cards always match the isVideo value at
        // that moment.
        if(this.activity.isVideo) {
            cardStory.setVisibility(View.INVISIBLE);
            cardJourney.setVisibility(View.INVISIBLE);
        } else {
            cardStory.setVisibility(View.VISIBLE);
            cardJourney.setVisibility(View.VISIBLE);
        }

        cardJourney.setOnClickListener(new ShareOptionsJourneyClickListener(this));

        cardProfile.setOnClickListener(new ShareOptionsShareToClickListener(this));

        cardLookie.setOnClickListener(new ShareOptionsLookieClickListener(this));

        cardTimeLoop.setOnClickListener(new ShareOptionsPhotoLoopClickListener(this));

        cardStory.setOnClickListener(new ShareOptionsPhotoBulkClickListener(this));
    }
}
