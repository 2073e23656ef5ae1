/*
 * Lets the user write a comment on one post, with a button that toggles an emoji keyboard. The
 * post id arrives as the "item_id" intent extra. Submitting non-empty text sends it to the server
 * together with the member key from preferences. On an "OK" result the server message is shown and
 * the screen closes; any other result only shows the message.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;

import java.util.HashMap;

import app.http.ApiClient;
import app.http.ResponseData;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LookieAddCommentActivity extends BaseActivity {

    RelativeLayout backLayout;

    TextView submitButton;
    com.vanniktech.emoji.EmojiPopup emojiPopup;
    EmojiEditText contentEditText;
    ImageView emojiButton;
    ViewGroup rootView;
    String postId = "";

    /**
     * Needs rootView, contentEditText and emojiButton assigned first; onCreate calls it after all
     * three. The shown and dismissed listeners swap the button icon between the keyboard and emoji
     * images, and the other listeners do nothing.
     */
    private void setupEmojiPopup() {
        com.vanniktech.emoji.EmojiPopup.Builder builder = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView);
        builder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View view) {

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
        builder.setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int h) {

            }
        });
        builder.setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });
        builder.setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {

            }
        });

        emojiPopup = builder.build(contentEditText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_comment_add_activity);

        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        postId = getIntent().getStringExtra("item_id");

        contentEditText = (EmojiEditText) findViewById(R.id.contentEditText);
        rootView = findViewById(R.id.main_root);
        submitButton = findViewById(R.id.addTextView);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked without trimming, so whitespace-only text such as two spaces
                // (length 2) is still submitted.
                if(contentEditText.getText().toString().length() > 0) {
                    submitComment(contentEditText.getText().toString());
                }
            }
        });

        emojiButton = (ImageView) findViewById(R.id.emojiBtnImageView);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
            }
        });

        setupEmojiPopup();

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submitComment(String comment) {
        HashMap<String, String> mapData = new HashMap<>();

        mapData.put("method", "add_lookie_comment");
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        mapData.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
        mapData.put("post_id", postId);

        mapData.put("comment", StringEscapeUtils.escapeJava(comment));
        showProgress();
        ApiClient.postJson("https://social.example/api/main", mapData, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                // Hidden before parsing, so the progress indicator clears for every response,
                // including ones that fail to parse.
                hideProgress();
                try {
                    JSONObject res = new JSONObject(responseData.getData());
                    String result = res.getString("result");
                    // Only "OK" (any case) closes the screen. "ERR" and any other value just show
                    // the message, and a parse failure or missing key shows the network error text
                    // instead.
                    if(result.equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(LookieAddCommentActivity.this, res.getString("message"));
                        finish();
                    }
                    else if(result.equalsIgnoreCase("ERR"))
                        SnackbarHelper.showMessage(LookieAddCommentActivity.this, res.getString("message"));
                    else {
                        SnackbarHelper.showMessage(LookieAddCommentActivity.this, res.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(LookieAddCommentActivity.this, getString(R.string.network_error));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
