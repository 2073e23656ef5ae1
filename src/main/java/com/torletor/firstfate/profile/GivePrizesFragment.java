/*
 * Lets the user set how many winners an event has and the key used to calculate its prizes.
 * onCreateView runs onJsonReceived to copy id, winner_number, prize_key and is_event_started from
 * the event JSON, then fills the two inputs. The Set button is enabled only for a started event.
 * Set checks the inputs and sends an update_event request through fetchJson. readResult later
 * matches the reply by that request's method and shows the server message; on OK it also switches
 * the activity to action mode 5 and refreshes it.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.firstfate.R;

import org.json.JSONObject;

import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Form for an event's number of winners and prize key. The fields are filled from
 * activity.itemInfo each time the view is created.
 */
public class GivePrizesFragment extends MediaPickerFragment {

    int eventId;

    TextView titleView, setButton;

    EditText winnersInput, prizeInput;

    /**
     * A value of 1 means the event has started and is the only value that enables the Set button.
     * The default 0, which is also kept when is_event_started is missing, disables it.
     */
    int eventStarted = 0;

    String winnerNumber = "", prizeKey = "";

    /**
     * Hands both inputs to the inherited showTextError. It runs before each submit, on back and
     * title taps, and from onRefreshed.
     */
    private void hideKeyboards() {

        showTextError(winnersInput);
        showTextError(prizeInput);
    }

    private void submitWinners() {

        // Only the exact texts "0" and "" are rejected, so "00" or "5" pass. Either error stops
        // the request.
        if (winnersInput.getText().toString().equals("0") || winnersInput.getText().toString().equals("")) {

            winnersInput.setError("Please,specify number of Winners!");

        } else if (prizeInput.getText().length() < 3) {

            // This is reached only when the winner count passed. A key shorter than 3 characters,
            // such as "12", is refused, while "123" goes on to the request.
            prizeInput.setError("Please input  min 3 digit key for Prize Calculation!");

        } else {

            winnerNumber = winnersInput.getText().toString();
            prizeKey = prizeInput.getText().toString();

            try {

                // requestJson is a shared field. readResult reads its "method" when the reply
                // arrives, so it must still hold this request until then.
                requestJson = mediaHelper.createRequest();

                requestJson.put("method", "update_event");

                // The member key comes from the private preferences file named after the app, and
                // is sent as an empty string if it was never saved.
                SharedPreferences preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

                requestJson.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));

                requestJson.put("id", eventId);

                requestJson.put("winner_number", winnersInput.getText().toString());

                requestJson.put("prize_key", prizeInput.getText());

                // Any exception while building or sending is only printed, so the user sees no
                // message and the inputs keep their text.
                fetchJson();

            } catch (Exception ex) {

                ex.printStackTrace();
            } // End of Catch Block - Main TRY
        }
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

                        // Only a successful update moves the activity to action mode 5. ERR and
                        // any other result just show the message and leave the form open; replies
                        // to other methods are ignored.
                        activity.actionMode = 5;
                        activity.refresh();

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
                // A reply without "result" or "message" throws JSONException, which is printed and
                // shows nothing.
                e.printStackTrace();
            }
        } finally {
        }
    }

    @Override
    public void onJsonReceived(JSONObject json) {

        try {

            // Keys are read in order, and a missing one throws, leaving that field and every later
            // one at its previous value. For example, without "prize_key", both prizeKey and
            // eventStarted keep what they had.
            eventId = json.getInt("id");

            winnerNumber = json.getString("winner_number");

            prizeKey = json.getString("prize_key");

            int is_event_end = json.getInt("is_event_end");

            eventStarted = json.getInt("is_event_started");


        } catch (Exception ex) {

        }

    }

    @Override
    public void onRefreshed() {

        hideKeyboards();
    }

    @Override
    public void onRefresh() {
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
        // onCreateView reads activity, so initActivity runs here before any view is created.
        initActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lay_myevent_give_prizes_fragment, container, false);

        // This must run before the inputs are filled below, because it sets winnerNumber and
        // prizeKey.
        onJsonReceived(activity.itemInfo);

        view.findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hideKeyboards();

                // Action mode 0 followed by refresh leaves the form without sending anything.
                activity.actionMode = 0;
                activity.refresh();
            }
        });

        titleView = view.findViewById(R.id.txtTitle);
        setButton = view.findViewById(R.id.txtSet);
        winnersInput = view.findViewById(R.id.txtWinners);
        prizeInput = view.findViewById(R.id.txtPrize);

        titleView.setSelected(true);

        winnersInput.setText(winnerNumber);
        prizeInput.setText(prizeKey);

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboards();
            }
        });

        // Looks up the same view as setButton. A disabled view takes no clicks, so this listener
        // fires only for a started event.
        view.findViewById(R.id.txtSet)
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        hideKeyboards();

                        submitWinners();

                    }

                });

        if (eventStarted == 1) {

            setButton.setEnabled(true);

            setButton.setBackgroundResource(R.drawable.event_edit_button);

        } else {

            setButton.setEnabled(false);

            setButton.setBackgroundResource(R.drawable.event_edit_disable_button);

        }

        return view;
    }
}
