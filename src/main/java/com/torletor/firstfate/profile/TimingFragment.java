/*
 * Lets the user set, for an event, the time after which a rollcall no longer counts. onCreateView
 * splits rollcallMaxTime into the hour and minute text views. The clock icon opens a 24-hour
 * TimePickerDialog seeded from those views, and onTimeSet writes the picked values back
 * zero-padded. The Set button joins the two views as hour:minute and sends them with update_event
 * through fetchJson. readResult acts only while requestJson's method is update_event, and returns
 * to action mode 0 once the server answers OK.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.firstfate.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.json.JSONObject;

import untils.PrefKeys;
import untils.SnackbarHelper;

public class TimingFragment extends MediaPickerFragment implements TimePickerDialog.OnTimeSetListener {

    TextView hourView, minuteView;

    ImageView timeIcon;

    int eventId;

    /**
     * Held as text such as "18:45". onJsonReceived fills it and onCreateView splits it.
     */
    String rollcallMaxTime = "";

    // Falls back to the current hour when no hour is given
    private int parseHour(String time) {

        Calendar calendar = Calendar.getInstance();

        // Non-numeric text throws NumberFormatException.
        String hh = time.split(":").length > 0 ? time.split(":")[0] : "";

        // Example: "14:30" gives 14. For both ":30" and "", hh is empty, because "".split(":")
        // yields one empty string, so the current hour is returned.
        int parsedHour = hh.equals("") ? 0 : Integer.parseInt(hh);

        return hh.equals("") ? calendar.get(Calendar.HOUR_OF_DAY) : parsedHour;
    }

    // Falls back to the current minute when no minute is given
    private int parseMinute(String time) {

        Calendar calendar = Calendar.getInstance();

        // split drops trailing empty strings, so "14:" yields one part and falls back to the
        // current minute. "14:5" gives 5.
        String mm = time.split(":").length > 1 ? time.split(":")[1] : "";

        int parsedMinute = mm.equals("") ? 0 : Integer.parseInt(mm);

        return mm.equals("") ? calendar.get(Calendar.MINUTE) : parsedMinute;
    }

    private void goBack() {
        activity.actionMode = 0;
        activity.refresh();
    }

    private void clearErrors() {


    }

    private void saveTime() {

        // Only the case where both views are empty is refused. A single empty view still saves;
        // for example, hour "09" with no minute sends "09:".
        if (hourView.getText().toString().equals("") && minuteView.getText().toString().equals("")) {

            hourView.setError("Please input the Time after which RollCall will not be considered!");

        } else {

            // Sent as hour:minute with no seconds part.
            rollcallMaxTime = hourView.getText().toString() + ":" + minuteView.getText().toString();

            try {

                // readResult matches the reply on this request's method, so requestJson must still
                // hold it when the reply arrives.
                requestJson = mediaHelper.createRequest();

                requestJson.put("method", "update_event");

                SharedPreferences preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

                requestJson.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));

                requestJson.put("id", eventId);

                requestJson.put("rollcall_max_time", rollcallMaxTime);

                fetchJson();

            } catch (Exception ex) {

                // Failures are only printed; the user gets no message.
                ex.printStackTrace();
            } // End of Catch Block - Main TRY
        }
    }

    private void showTimePicker() {

        Calendar calendar = Calendar.getInstance();

        // With both views empty this is ":", so the picker opens at the current hour and minute.
        String newTime = this.hourView.getText() + ":" + this.minuteView.getText();

        int hour = this.parseHour(newTime);
        int minute = this.parseMinute(newTime);

        // The last argument selects 24-hour mode, which matches the 0 to 23 hour written by
        // onTimeSet.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, hour, minute, true);
        // Closes the picker if the activity pauses. Cancelling only writes a log line.
        tpd.dismissOnPause(true);
        tpd.setAccentColor(Color.parseColor("#9C27B0"));
        tpd.setTitle("TimePicker Title");
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                common.extras.app.android.logging.Logger.log("TimePicker", "Dialog was cancelled");
            }
        });

        tpd.show(activity.getSupportFragmentManager(), "Timepickerdialog");
    }


    @Override
    public void readResult() {
        super.readResult();

        try {

            try {

                if (requestJson.get("method").toString().equals("update_event")) {

                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {

                        SnackbarHelper.showMessage(activity,
                                responseJson.getString("message")
                        );

                        // On OK the screen closes through goBack. ERR or any other result leaves
                        // it open with the message.
                        goBack();

                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {

                        SnackbarHelper.showMessage(activity,
                                responseJson.getString("message")
                        );

                    } else {

                        SnackbarHelper.showMessage(activity,
                                responseJson.getString("message")
                        );
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
    }


    @Override
    public void onJsonReceived(JSONObject json) {

        try {

            // A missing "id" throws before rollcall_max_time is read, leaving both fields
            // unchanged. A missing time keeps the old text.
            eventId = json.getInt("id");

            rollcallMaxTime = json.getString("rollcall_max_time");

        } catch (Exception ex) {

        }

    }

    @Override
    public void onRefreshed() {

        clearErrors();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        // Pads single digits, so 9, 5 and 0 become "09", "05" and "00".
        String hh = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;

        String mm = minute < 10 ? "0" + minute : "" + minute;

        String ss = second < 10 ? "0" + second : "" + second;

        String time = hh + ":" + mm + ":" + ss;

        this.hourView.setText(hh);
        // Clears any error that saveTime put on the hour view.
        this.hourView.setError(null);

        this.minuteView.setText(mm);
        this.minuteView.setError(null);
    }

    @Override
    public void onRefresh() {
        // Only raises the inherited uploadNeeded flag; nothing here reloads the views.
        uploadNeeded = Boolean.valueOf(true);
    }

    @SuppressLint({"WrongViewCast"})
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @SuppressLint({"NewApi"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lay_myevent_timing_fragment, container, false);

        view.findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                clearErrors();

                goBack();
            }
        });

        view.findViewById(R.id.txtSetTime)
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        clearErrors();

                        saveTime();

                    }

                });

        hourView = view.findViewById(R.id.txtHour);
        minuteView = view.findViewById(R.id.txtMin);

        // Cleared first, so the views hold only what rollcallMaxTime provides below.
        hourView.setText("");
        minuteView.setText("");

        timeIcon = view.findViewById(R.id.imgTime);

        timeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePicker();
            }
        });

        // Example: "18:45:00" fills 18 and 45 and ignores the seconds, while "18" fills only the
        // hour.
        if (!rollcallMaxTime.equals("")) {

            String[] time = rollcallMaxTime.split(":");

            if (time.length > 0) {

                hourView.setText(time[0]);
            }

            if (time.length > 1) {

                minuteView.setText(time[1]);
            }
        }


        return view;
    }
}
