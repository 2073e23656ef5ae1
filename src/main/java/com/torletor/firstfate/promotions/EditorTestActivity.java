/*
 * Lets the user write an article, publish it as a promotion, then find their own promotion and
 * preview it. Both requests go through send, which fills BaseActivity's requestJson and calls
 * sendRequest, and each answer comes back in onResponse. An OK answer without item_list shows its
 * message and requests get_focus_discovery_promotion_list. In that list, the first item whose
 * user_id matches the stored user id replaces the editor with a ViewPager of PromotionPagerAdapter
 * pages for its post_id.
 */
package com.torletor.firstfate.promotions;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.R;
import com.torletor.firstfate.promotions.preview.PromotionPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Writes an article (HTML text) and publishes it as a promotion (add_item with is_promote "1");
 * then shows the published promotion in the Preview / HTML pager.
 */
public class EditorTestActivity extends BaseActivity {
    EditText articleEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_test);
        articleEdit = (EditText) findViewById(R.id.edit_article);
        findViewById(R.id.text_publish).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blank or whitespace-only text is refused before any request is built.
                if (articleEdit.getText().toString().trim().isEmpty()) {
                    SnackbarHelper.showMessage(EditorTestActivity.this, "Please write the article");
                    return;
                }
                send("add_item");
            }
        });
        findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * method picks the payload. add_item sends the article as a promoted common post with no file,
     * video or category. Any other method is sent as a list query for page 1 with 30 items and no
     * category or country filter.
     */
    void send(String method) {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", method);
            requestJson.put("memberKey", getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
            if (method.equals("add_item")) {
                requestJson.put("message", articleEdit.getText().toString());
                requestJson.put("is_promote", "1");
                requestJson.put("promote_category", "");
                requestJson.put("post_type", "common");
                requestJson.put("file_url", "");
                requestJson.put("is_video", "0");
            } else {
                requestJson.put("category", "");
                requestJson.put("country", "");
                requestJson.put("page", 1);
                requestJson.put("page_num", "30");
            }
            // Exceptions while building the request are only printed, so nothing is sent and the
            // user sees no message.
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse() {
        super.onResponse();
        // Compares without regard to case, and a missing message falls back to "Network error".
        if (!responseJson.optString("result").equalsIgnoreCase("OK")) {
            SnackbarHelper.showMessage(this, responseJson.optString("message", "Network error"));
            return;
        }
        JSONArray items = responseJson.optJSONArray("item_list");
        // An answer without a list, such as the one to add_item, shows its message and fetches the
        // promotion list, whose answer comes back here.
        if (items == null) {
            SnackbarHelper.showMessage(this, responseJson.optString("message"));
            send("get_focus_discovery_promotion_list");
            return;
        }
        String me = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.userIdPref, "");
        // Only the first item posted by this user is shown, and if none matches, the screen stays
        // unchanged.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optString("user_id").equals(me)) {
                articleEdit.setVisibility(View.GONE);
                findViewById(R.id.text_publish).setVisibility(View.GONE);
                ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
                pager.setVisibility(View.VISIBLE);
                pager.setAdapter(new PromotionPagerAdapter(getSupportFragmentManager(), this, item.optString("post_id")));
                return;
            }
        }
    }
}
