/*
 * Shows four action icons for one event and turns each tap into an actionMode number on the host
 * activity, then asks the activity to refresh. The give-prize choice depends on noWinner, which
 * onJsonReceived sets from the event's "winner_number" when onActivityCreated finds the activity
 * already holding itemInfo.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletor.firstfate.R;

import org.json.JSONObject;

public class EventActionsFragment extends MediaPickerFragment implements View.OnClickListener {

    ImageView changeTimingIcon, givePrizeIcon, rollCallIcon, cancelEventIcon;

    /**
     * Starts false, so if winner_number is missing or not an int the exception is swallowed and a
     * prize tap picks mode 5.
     */
    Boolean noWinner = false;
    @Override
    public void onJsonReceived(JSONObject obj) {
        try {
            int winNum = obj.getInt("winner_number");
            // For example, a winner_number of 0 or -1 gives true, and 3 gives false.
            noWinner = winNum <= 0;
        } catch (Exception ex) {

        }
    }
    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no itemInfo yet, noWinner keeps its false default.
        if (activity.itemInfo != null) {
            onJsonReceived(activity.itemInfo);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.lay_myevent_action_fragment, container, false);

        changeTimingIcon = (ImageView) layout.findViewById(R.id.imgChangeTiming);
        givePrizeIcon = (ImageView) layout.findViewById(R.id.imgGivePrize);
        rollCallIcon = (ImageView) layout.findViewById(R.id.imgRollCall);
        cancelEventIcon = (ImageView) layout.findViewById(R.id.imgCancelEvent);

        changeTimingIcon.setOnClickListener(this);
        givePrizeIcon.setOnClickListener(this);
        rollCallIcon.setOnClickListener(this);
        cancelEventIcon.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgChangeTiming:
                activity.actionMode = 1;
                break;
            case R.id.imgGivePrize:
                // Mode 2 is used when no winner is set and mode 5 otherwise, so the same icon
                // leads to two different screens.
                if (noWinner) {
                    activity.actionMode = 2;
                } else {
                    activity.actionMode = 5;
                }
                break;
            case R.id.imgRollCall:
                activity.actionMode = 3;
                break;
            case R.id.imgCancelEvent:
                activity.actionMode = 4;
                break;
            default:
                break;
        }
        // Refresh runs after every click, including the default case where actionMode is left
        // unchanged.
        activity.refresh();
    }


}
