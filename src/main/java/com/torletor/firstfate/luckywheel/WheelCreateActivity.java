/*
 * Builds a new lucky wheel from a free-text message, a round choice and a minimum and maximum
 * participant count, then sends it to the server and opens WheelTagPeopleActivity for the created
 * item. submit checks the range and copies the three inputs into fields. CreateWheelTask then runs
 * sendCreateRequest off the main thread, which reads those fields and the message box. Its
 * onPostExecute acts on the JSON reply on the main thread. onCreate must look up messageInput and
 * rootView before setupEmojiPopup, because the popup is built against both.
 */
package com.torletor.firstfate.luckywheel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class WheelCreateActivity extends AppCompatActivity {
    Spinner roundSpinner;
    EditText minInput;
    EditText maxInput;
    Button submitButton;
    ImageView emojiButton;
    ImageView menuButton;
    com.vanniktech.emoji.EmojiPopup emojiPopup;
    /**
     * Static, so it is shared by every instance of this screen. onDestroy clears it only while it
     * still holds this instance's own view.
     */
    public static EmojiEditText messageInput;
    ViewGroup rootView;

    /**
     * Snapshot of the form taken by submit on the main thread. sendCreateRequest reads it later on
     * the background thread, so submit must assign these before the task starts.
     */
    String roundValue;
    String minValue;
    String maxValue;

    /**
     * Builds the emoji popup over rootView for typing into messageInput. It swaps emojiButton
     * between the keyboard icon while the popup shows and the emoji icon once it is dismissed. It
     * needs rootView, messageInput and emojiButton already set, which is why onCreate calls it
     * last.
     */
    private void setupEmojiPopup() {
        com.vanniktech.emoji.EmojiPopup.Builder builder
                = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView);

        builder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View v) {

            }
        });
        builder.setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, com.vanniktech.emoji.emoji.Emoji emoji) {

            }
        });
        builder.setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                emojiButton.setImageResource(R.drawable.ic_keyboard);
            }
        });
        builder.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int i) {

            }
        });
        builder.setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });
        builder.setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                // emojiPopup stays null until builder.build(...) returns below, so a callback arriving
                // earlier does nothing.
                if (emojiPopup != null && (emojiPopup.isShowing()))
                    emojiPopup.dismiss();

            }
        });

        // Ties the popup to messageInput and publishes it in the field that the emoji button and
        // the keyboard-close listener read.
        emojiPopup = builder.build(messageInput);

    }

    public void submit(){
        // The spinner's selected entry is sent as its display string, unchanged.
        roundValue = roundSpinner.getSelectedItem().toString();
        minValue = minInput.getText().toString();
        maxValue = maxInput.getText().toString();

        boolean validRange;
        // Example: min "3", max "10" passes (3 >= 2, 10 <= 50, 10 >= 3). Min "5", max "4" fails on
        // the last test. Min "60", max "50" also fails, because 50 < 60.
        try {
            validRange = Integer.parseInt(minValue) >=2 && Integer.parseInt(maxValue) <=50
                    && Integer.parseInt(maxValue) >= Integer.parseInt(minValue);
        } catch (NumberFormatException e) {
            // empty or non-numeric input
            validRange = false;
        }

        if(validRange) {
            String item = StringEscapeUtils.escapeJava(messageInput.getText().toString());

            // Network work happens in doInBackground. The reply is handled in onPostExecute on the
            // main thread.
            new CreateWheelTask().execute();
        }else{
            SnackbarHelper.showMessage(this,"Invalid Min / Max Values given for Number of Participants. Choose Between 2 and 50");
        }
    }

    class CreateWheelTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return sendCreateRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On any request failure the result is "{}". getString("result") then throws
            // JSONException, and the user is shown a generic error message.
            try {
                JSONObject resultJson = new JSONObject(result);
                // Only "OK" moves on to the tagging screen. "ERR" and any other result just show
                // the server's message.
                if (resultJson.getString("result").equalsIgnoreCase("OK")) {
                    String itemId = resultJson.getString("item_id");

                    SnackbarHelper.showMessage(WheelCreateActivity.this, resultJson.getString("message"));

                    Intent intent = new Intent( WheelCreateActivity.this,
                            WheelTagPeopleActivity.class);
                    // The server-assigned id is the only thing passed on, so the next screen works
                    // from the id alone.
                    intent.putExtra("item_id", itemId );
                    startActivity(intent);

                } else if (resultJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(WheelCreateActivity.this, resultJson.getString("message"));

                } else {
                    SnackbarHelper.showMessage(WheelCreateActivity.this, resultJson.getString("message"));
                }
            } catch (JSONException e) {
                // A reply with no "result" or "message" key also lands here, as well as the "{}"
                // returned on a failed request.
                e.printStackTrace();
                SnackbarHelper.showMessage(WheelCreateActivity.this, "Could not create the lucky wheel. Please try again.");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public String sendCreateRequest() {

        // The preferences file is named after the app_name string. A missing member key gives
        // null, and org.json drops a key put with a null value, so the request then goes without
        // memberKey.
        SharedPreferences sp = getSharedPreferences(getResources().
                getString(R.string.app_name), MODE_PRIVATE);
        JSONObject jobj = new JSONObject();

        JSONObject jRetObj = new JSONObject();
        try {
            jobj.put("method", "add_lucky_item");
            jobj.put("memberKey", sp.getString(PrefKeys.memberKeyPref, null));

            // escapeJava turns characters such as emoji into backslash-u escapes, so the message
            // travels as escaped ASCII text.
            jobj.put("message",
                    StringEscapeUtils.escapeJava(messageInput.getText().toString()));

            // The counts go as the raw strings captured by submit, not as parsed integers.
            jobj.put("max_people", maxValue);

            jobj.put("min_people", minValue);

            jobj.put("round", roundValue);

            String result = ApiClient.sendRequest(jobj);

            // trim removes surrounding whitespace before parsing. Any exception leaves jRetObj
            // empty, so the caller gets "{}".
            jRetObj = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jRetObj.toString();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_create);

        // Looked up first because setupEmojiPopup, run at the end of onCreate, builds the popup on
        // this field.
        messageInput = (EmojiEditText) findViewById(R.id.message);

        emojiButton=(ImageView) findViewById(R.id.emojiBtn2);

        emojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emojiPopup.toggle();
                    }
                }
        );

        menuButton=(ImageView) findViewById(R.id.image_menu);

        menuButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WheelCreateActivity.this.onBackPressed();
                    }
                }
        );

        maxInput = (EditText) findViewById(R.id.txtMax);
        // The emoji popup builder attaches to this root view.
        rootView = (ViewGroup) findViewById(R.id.main_root);
        minInput = (EditText) findViewById(R.id.txtMin);
        roundSpinner = (Spinner) findViewById(R.id.spinner4);

        submitButton = (Button)  findViewById(R.id.button2);

        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                }
        );

        setupEmojiPopup();
    }

    @Override
    protected void onDestroy() {
        // The identity check leaves the field alone if a newer instance has already stored its own
        // view there.
        if (messageInput != null && messageInput == findViewById(R.id.message)) {
            messageInput = null;
        }
        super.onDestroy();
    }




}
