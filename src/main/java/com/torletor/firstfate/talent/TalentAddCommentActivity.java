/*
 * Lets a member write a comment, with an emoji popup, on the item whose id arrives in the
 * "item_id" extra, and posts it to the server. onCreate finds the views and builds the popup
 * around the edit text. The add button sends non-empty text through submitComment, which shows
 * progress and posts the request; on an OK result it shows the server message and closes the
 * screen.
 */
package com.torletor.firstfate.talent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ApiClient;
import app.http.ResponseData;

import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.util.HashMap;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class TalentAddCommentActivity extends BaseActivity {
    RelativeLayout backLayout;
    EmojiEditText contentEditText;
    EmojiPopup emojiPopup;
    ImageView emojiButton;
    String itemId = "";
    ViewGroup rootView;
    TextView addButton;

    // The emoji button icon switches between emoji and keyboard as the popup opens and closes
    private void setupEmojiPopup() {
        // Needs rootView and contentEditText to be found already, which onCreate does before
        // calling this; the popup is attached to contentEditText, so chosen emoji go into that
        // field.
        EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(rootView);
        builder.setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View view) {
            }
        });
        builder.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {
            }
        });
        builder.setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                emojiButton.setImageResource(R.drawable.ic_keyboard);
            }
        });
        builder.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int keyboardHeight) {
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
            }
        });
        emojiPopup = builder.build(contentEditText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_comment_add_activity);
        // May be null if the extra is absent; it is sent unchanged as item_id.
        itemId = getIntent().getStringExtra("item_id");
        contentEditText = (EmojiEditText) findViewById(R.id.contentEditText);
        rootView = (ViewGroup) findViewById(R.id.main_root);
        addButton = (TextView) findViewById(R.id.addTextView);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty text is blocked; text made only of spaces is still submitted.
                if (contentEditText.getText().toString().length() > 0) {
                    submitComment(contentEditText.getText().toString());
                }
            }
        });
        emojiButton = (ImageView) findViewById(R.id.emojiBtnImageView);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // emojiPopup is built by setupEmojiPopup later in onCreate, before any tap can
                // arrive.
                emojiPopup.toggle();
            }
        });
        setupEmojiPopup();
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void submitComment(String comment) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "add_talent_item_comment");
        params.put("memberKey", getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("item_id", itemId);
        // escapeJava turns quotes, backslashes, control characters and any character above ASCII,
        // emoji included, into Java escape sequences, so the text is sent as plain ASCII; for
        // example, a newline becomes a backslash followed by n.
        params.put("comment", StringEscapeUtils.escapeJava(comment));
        showProgress();
        ApiClient.postJson("https://api.service.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // Progress is hidden before parsing, so it closes on every reply, including ones
                // that fail to parse.
                hideProgress();
                try {
                    JSONObject object = new JSONObject(response.getData());
                    // Only OK closes the screen; ERR or any other result shows the server's
                    // message and keeps the typed text for another try.
                    if (object.getString("result").equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(TalentAddCommentActivity.this, object.getString("message"));
                        TalentAddCommentActivity.this.finish();
                    } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentAddCommentActivity.this, object.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentAddCommentActivity.this, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(TalentAddCommentActivity.this, getString(R.string.network_error));
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
