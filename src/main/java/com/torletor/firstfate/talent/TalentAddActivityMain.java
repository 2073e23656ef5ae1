/*
 * Lets a member pick one of their talents and then one of that talent's portfolios, and sends them
 * either to attach an incoming file or to the camera. onCreate sets up two horizontal lists backed
 * by the talents and portfolios lists, then starts TalentLoadTask. Tapping a talent clears
 * portfolios and starts PortfolioLoadTask for that id. Both tasks call a fetch method off the main
 * thread, then parse its JSON on the main thread into TalentItem rows. The chosen talentId and
 * portfolioId fields are shared state read later by openCamera and the portfolio tap handler, and
 * a first-run spotlight tour and a paged help dialog explain the screen.
 */
package com.torletor.firstfate.talent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.feed.PortfolioAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class TalentAddActivityMain extends AppCompatActivity {
    private RecyclerView talentRecyclerView, portfolioRecyclerView;
    ArrayList<TalentItem> talents = new ArrayList<TalentItem>();
    ArrayList<TalentItem> portfolios = new ArrayList<TalentItem>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    PortfolioAdapter talentAdapter, portfolioAdapter;

    /**
     * Set from the launching intent's "filePath" extra; when non-empty, tapping a portfolio sends
     * the file on to TalentAddItemActivity instead of opening the camera.
     */
    String filePath = "";
    /**
     * talentId comes from the last tapped talent and portfolioId from the last tapped portfolio;
     * both stay empty until then and are forwarded as extras to the next screen, while type is
     * passed through unchanged from the launching intent.
     */
    String talentId = "", type = "", portfolioId = "";
    private TextView addTalentButton, addPortfolioButton;
    private ImageView helpButton;
    // Current page of the help dialog
    int dialogPage = 0;
    // Portfolio load started by the most recent talent tap
    private PortfolioLoadTask portfolioLoadTask;

    // Highlights the add-talent and add-portfolio buttons; remembers when the tour has been completed.
    public void showTutorial() {
        // A circle of radius 100 is drawn around addTalentButton; this target's start and end
        // callbacks do nothing.
        SimpleTarget firstSlide = new SimpleTarget.Builder(this).setPoint(this.addTalentButton).setShape(new Circle(100.0f)).setTitle("Add New Talent").setDescription("Tap this to Add a New Talent to your Profile").setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
            @Override
            public void onStarted(SimpleTarget showcaseView) {
            }

            @Override
            public void onEnded(SimpleTarget showcaseView) {
            }
        }).build();
        // Points at addPortfolioButton, which onWindowFocusChanged makes visible just before
        // calling showTutorial so this target has a shown view to circle.
        SimpleTarget secondSlide = new SimpleTarget.Builder(this).setPoint(this.addPortfolioButton).setShape(new Circle(100.0f)).setTitle("Add a Portfolio").setDescription("To add Images/Videos to show your Talent, you need a Portfolio e.g. Trip 2019. This allows you to create portfolio and add content in one go.").setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
            @Override
            public void onStarted(SimpleTarget showcaseView) {
            }

            @Override
            public void onEnded(SimpleTarget showcaseView) {
            }
        }).build();
        Spotlight sequence = Spotlight.with(this);
        sequence.setOverlayColor(R.color.quantum_googred300);
        sequence.setDuration(1000);
        sequence.setAnimation(new DecelerateInterpolator(2.0f));
        // Targets are shown in array order: the talent button first, then the portfolio button.
        sequence.setTargets(new SimpleTarget[]{firstSlide, secondSlide});
        sequence.setClosedOnTouchedOutside(true);
        sequence.setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
            @Override
            public void onEnded() {
                // Storing 1 stops onWindowFocusChanged from starting the tour again; commit writes
                // synchronously, so the flag is stored before the callback goes on.
                TalentAddActivityMain.this.prefsEditor.putInt(PrefKeys.tutorialShown, 1);
                TalentAddActivityMain.this.prefsEditor.commit();
                // The button was made visible only so the tour had something to point at; normally
                // it appears once a talent is tapped.
                TalentAddActivityMain.this.addPortfolioButton.setVisibility(View.GONE);
            }

            @Override
            public void onStarted() {
            }
        });
        sequence.start();
    }

    /**
     * Loads the portfolios for one talent id, using only talentIds[0]. When the task is cancelled
     * with cancel(false), AsyncTask skips onPostExecute, so a superseded load never adds its items
     * to the list.
     */
    private class PortfolioLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... talentIds) {
            return TalentAddActivityMain.this.fetchPortfolioList(talentIds[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // A failed fetch returns the string "{}", so getString("result") throws a
                // JSONException, which is caught below and no message is shown.
                JSONObject jsonRootObject = new JSONObject(response);
                // The result field picks the branch: OK with items fills the list, OK with an
                // empty item_list shows a notice, and any other value shows the server's message.
                if (jsonRootObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("item_list");
                    if (jsonArray.length() > 0) {
                        int i = 0;
                        while (i < jsonArray.length()) {
                            // Each element is parsed again from its string form into a new
                            // JSONObject before it is wrapped as a TalentItem.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            TalentAddActivityMain.this.portfolios.add(new TalentItem(jsonObject));
                            i++;
                        }
                        // Items were appended to the same list object the adapter holds, so one
                        // full refresh redraws them; the early return skips the empty-list notice.
                        TalentAddActivityMain.this.portfolioAdapter.notifyDataSetChanged();
                        return;
                    }
                    SnackbarHelper.showMessage(TalentAddActivityMain.this, "Sorry, Looks like no recent portfolios were added by you.");
                } else if (jsonRootObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentAddActivityMain.this, jsonRootObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentAddActivityMain.this, jsonRootObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the member's talents once, from onCreate, with the same parsing and result handling as
     * PortfolioLoadTask but filling talents.
     */
    private class TalentLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return TalentAddActivityMain.this.fetchTalentList();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject jsonRootObject = new JSONObject(response);
                if (jsonRootObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("item_list");
                    if (jsonArray.length() > 0) {
                        int i = 0;
                        while (i < jsonArray.length()) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            TalentAddActivityMain.this.talents.add(new TalentItem(jsonObject));
                            i++;
                        }
                        TalentAddActivityMain.this.talentAdapter.notifyDataSetChanged();
                        return;
                    }
                    SnackbarHelper.showMessage(TalentAddActivityMain.this, "Sorry, Looks like no recent talents were added by you.");
                } else if (jsonRootObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentAddActivityMain.this, jsonRootObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentAddActivityMain.this, jsonRootObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One row from an item_list response; both the talent list and the portfolio list use it.
     */
    public class TalentItem {
        String id;
        String filename;
        String title;

        /**
         * Fields are read in the order id, filename, title, and one exception stops the rest. For
         * example, a row without filename keeps its id but has null filename and title.
         */
        TalentItem(JSONObject jsonObject) {
            try {
                setId(jsonObject.getString("id"));
                setFilename(jsonObject.getString("filename"));
                setTitle(jsonObject.getString("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setFilename(String name) {
            this.filename = name;
        }

        public void setTitle(String name) {
            this.title = name;
        }

        public void setId(String name) {
            this.id = name;
        }

        public String getFilename() {
            return this.filename;
        }

        public String getTitle() {
            return this.title;
        }

        public String getId() {
            return this.id;
        }
    }

    /**
     * Runs on the background thread inside TalentLoadTask. Sends the method name and the stored
     * member key (empty if none is stored) through ApiClient.sendRequest and returns the parsed
     * reply as a string, or "{}" when building, sending or parsing fails.
     */
    public String fetchTalentList() {
        JSONObject argJsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferences memPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            argJsonObject.put("method", "get_add_talent_list");
            argJsonObject.put("memberKey", memPref.getString(PrefKeys.memberKeyPref, ""));
            jsonObject = new JSONObject(ApiClient.sendRequest(argJsonObject).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same request pattern as fetchTalentList, with talent_id added so the reply lists that
     * talent's portfolios; returns "{}" on any failure.
     */
    public String fetchPortfolioList(String talent_id) {
        JSONObject argJsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferences memPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            argJsonObject.put("method", "get_add_portfolio_list");
            argJsonObject.put("memberKey", memPref.getString(PrefKeys.memberKeyPref, ""));
            argJsonObject.put("talent_id", talent_id);
            jsonObject = new JSONObject(ApiClient.sendRequest(argJsonObject).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_add_talent_main);
        Intent intent = getIntent();
        // Both extras are read only when the intent carries a bundle; otherwise filePath stays
        // empty, which sends portfolio taps to the camera.
        if (!(intent == null || intent.getExtras() == null)) {
            this.filePath = intent.getExtras().getString("filePath");
            this.type = intent.getExtras().getString("type");
        }
        // The adapters built below are given these exact list objects, and the load tasks and tap
        // handlers change them in place, so they must not be reassigned once the adapters exist.
        this.talents = new ArrayList<>();
        this.portfolios = new ArrayList<>();
        // Each RecyclerView gets its own manager because a LayoutManager cannot be attached to two
        // RecyclerViews at once.
        LinearLayoutManager talentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager portfolioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.helpButton = (ImageView) findViewById(R.id.help);
        this.addTalentButton = (TextView) findViewById(R.id.add_talent);
        this.talentRecyclerView = (RecyclerView) findViewById(R.id.talent_recycleview);
        this.addPortfolioButton = (TextView) findViewById(R.id.add_portfolio);
        this.portfolioRecyclerView = (RecyclerView) findViewById(R.id.portfolio_recycleview);
        // Opens a ten-page help dialog; dialogPage is reset to 0 on each open and on Close, so the
        // next open starts from the first page.
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TalentAddActivityMain.this);
                TalentAddActivityMain.this.dialogPage = 0;
                dialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TalentAddActivityMain.this.dialogPage = 0;
                    }
                });
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setView(TalentAddActivityMain.this.getLayoutInflater().inflate(R.layout.help_talent_dialog, null));
                // It has to be requested before show() builds the window.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Ten texts share four images: page 0 shows images[0], pages 1 to 3 images[1],
                // pages 4 to 7 images[2], and pages 8 and 9 images[3].
                final String[] talentTexts = {TalentAddActivityMain.this.getString(R.string.talent_1), TalentAddActivityMain.this.getString(R.string.talent_2), TalentAddActivityMain.this.getString(R.string.talent_3), TalentAddActivityMain.this.getString(R.string.talent_4), TalentAddActivityMain.this.getString(R.string.talent_5), TalentAddActivityMain.this.getString(R.string.talent_6), TalentAddActivityMain.this.getString(R.string.talent_7), TalentAddActivityMain.this.getString(R.string.talent_8), TalentAddActivityMain.this.getString(R.string.talent_9), TalentAddActivityMain.this.getString(R.string.talent_10)};
                final int[] images = {R.drawable.talent, R.drawable.talent_sampl, R.drawable.talent_sample2, R.drawable.talent_user};
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // These views exist only once show() has inflated the content, so they are
                        // looked up in the show listener.
                        final ImageView centerImage = (ImageView) alertDialog.findViewById(R.id.center_image);
                        final TextView textView = (TextView) alertDialog.findViewById(R.id.textView);
                        final Button nextButton = (Button) alertDialog.findViewById(R.id.nextButton);
                        Button backButton = (Button) alertDialog.findViewById(R.id.backButton);
                        centerImage.setImageResource(images[0]);
                        textView.setText(talentTexts[TalentAddActivityMain.this.dialogPage]);
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Trace: from page 8 a tap gives 9, the last index, so Next is
                                // hidden and the image stays images[3]; from page 3 a tap gives 4,
                                // which is not above 7 but is above 3, so images[2]. Next is
                                // hidden on page 9, so the index never passes the end of
                                // talentTexts.
                                TalentAddActivityMain.this.dialogPage = TalentAddActivityMain.this.dialogPage + 1;
                                if (TalentAddActivityMain.this.dialogPage == talentTexts.length - 1) {
                                    nextButton.setVisibility(View.GONE);
                                } else if (TalentAddActivityMain.this.dialogPage > talentTexts.length - 3) {
                                    centerImage.setImageResource(images[3]);
                                } else if (TalentAddActivityMain.this.dialogPage > 3) {
                                    centerImage.setImageResource(images[2]);
                                } else if (TalentAddActivityMain.this.dialogPage > 0) {
                                    centerImage.setImageResource(images[1]);
                                }
                                textView.setText(talentTexts[TalentAddActivityMain.this.dialogPage]);
                                textView.startAnimation(AnimationUtils.loadAnimation(TalentAddActivityMain.this, R.anim.fade_in));
                            }
                        });
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Back on page 0 stays at 0. The image is chosen with the same
                                // thresholds Next uses, and page 0 gets images[0].
                                TalentAddActivityMain.this.dialogPage = TalentAddActivityMain.this.dialogPage - 1;
                                if (TalentAddActivityMain.this.dialogPage < 0) {
                                    TalentAddActivityMain.this.dialogPage = 0;
                                }
                                // Going back always leaves a page after the current one, so Next
                                // is restored.
                                nextButton.setVisibility(View.VISIBLE);
                                textView.setText(talentTexts[TalentAddActivityMain.this.dialogPage]);
                                if (TalentAddActivityMain.this.dialogPage > talentTexts.length - 3) {
                                    centerImage.setImageResource(images[3]);
                                } else if (TalentAddActivityMain.this.dialogPage > 3) {
                                    centerImage.setImageResource(images[2]);
                                } else if (TalentAddActivityMain.this.dialogPage > 0) {
                                    centerImage.setImageResource(images[1]);
                                } else {
                                    centerImage.setImageResource(images[0]);
                                }
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
        this.addTalentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalentAddActivityMain.this.startActivity(new Intent(TalentAddActivityMain.this, TalentAddTalent.class));
            }
        });
        // Both lists use PortfolioAdapter with different listeners; onLastItemBound does nothing
        // in either.
        this.talentAdapter = new PortfolioAdapter(this.talents, this, new PortfolioAdapter.OnPortfolioActionListener() {
            @Override
            public void onLastItemBound() {
            }

            // Shows the portfolio section and empties it before the new load, so the previous
            // talent's portfolios do not remain; it also records the talent id that later intents
            // carry.
            @Override
            public void onItemClick(int position) {
                TalentAddActivityMain.this.portfolioRecyclerView.setVisibility(View.VISIBLE);
                TalentAddActivityMain.this.addPortfolioButton.setVisibility(View.VISIBLE);
                TalentAddActivityMain.this.portfolios.clear();
                TalentAddActivityMain.this.portfolioAdapter.notifyDataSetChanged();
                TalentAddActivityMain.this.talentId = TalentAddActivityMain.this.talents.get(position).getId();
                // Cancelling the earlier task means only the latest tap fills the list, because a
                // cancelled AsyncTask does not run onPostExecute; two quick taps on different
                // talents would otherwise mix both sets of portfolios.
                if (TalentAddActivityMain.this.portfolioLoadTask != null) {
                    TalentAddActivityMain.this.portfolioLoadTask.cancel(false);
                }
                TalentAddActivityMain.this.portfolioLoadTask = new PortfolioLoadTask();
                TalentAddActivityMain.this.portfolioLoadTask.execute(new String[]{TalentAddActivityMain.this.talentId});
            }
        });
        this.talentRecyclerView.setLayoutManager(talentLayoutManager);
        this.talentRecyclerView.setAdapter(this.talentAdapter);
        this.portfolioAdapter = new PortfolioAdapter(this.portfolios, this, new PortfolioAdapter.OnPortfolioActionListener() {
            @Override
            public void onLastItemBound() {
            }

            @Override
            public void onItemClick(int position) {
                // With a file from the launching intent, the file, its type and both ids go to
                // TalentAddItemActivity; without one, the camera is opened for the chosen
                // portfolio.
                TalentAddActivityMain.this.portfolioId = TalentAddActivityMain.this.portfolios.get(position).getId();
                if (!TalentAddActivityMain.this.filePath.equals("")) {
                    Intent intent = new Intent(TalentAddActivityMain.this, TalentAddItemActivity.class);
                    intent.putExtra("filePath", TalentAddActivityMain.this.filePath);
                    intent.putExtra("type", TalentAddActivityMain.this.type);
                    intent.putExtra("talent_id", TalentAddActivityMain.this.talentId);
                    intent.putExtra("portfolio_id", TalentAddActivityMain.this.portfolioId);
                    TalentAddActivityMain.this.startActivity(intent);
                    return;
                }
                TalentAddActivityMain.this.openCamera();
            }
        });
        // Opens the camera with whatever portfolioId is set at that moment: the last tapped
        // portfolio, or empty if none was tapped.
        this.addPortfolioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalentAddActivityMain.this.openCamera();
            }
        });
        this.portfolioRecyclerView.setLayoutManager(portfolioLayoutManager);
        this.portfolioRecyclerView.setAdapter(this.portfolioAdapter);
        // Hidden until a talent is tapped.
        this.portfolioRecyclerView.setVisibility(View.GONE);
        // prefs and prefsEditor are set before onCreate returns, so they exist when
        // onWindowFocusChanged and showTutorial read them.
        this.prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // An empty Void array, because TalentLoadTask takes no parameters.
        new TalentLoadTask().execute(new Void[0]);
    }

    void openCamera() {
        // Only the storage permission is checked here, but the request asks for camera and storage
        // together under code 124.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 124);
            return;
        }
        // Permission is already held: the camera screen gets the current talent and portfolio ids.
        Intent intent = new Intent(this, TalentCameraActivity.class);
        intent.putExtra("talent_id", this.talentId);
        intent.putExtra("portfolio_id", this.portfolioId);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera is opened only when every requested permission was granted
        boolean allGranted = grantResults.length > 0;
        // requestCode is not checked, so any permission result where everything was granted opens
        // the camera. An empty result, as when the request is cancelled, counts as not granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            Intent intent = new Intent(this, TalentCameraActivity.class);
            intent.putExtra("talent_id", this.talentId);
            intent.putExtra("portfolio_id", this.portfolioId);
            startActivity(intent);
            return;
        }
        // When any permission was refused, nothing opens and the result is passed to the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window gains focus while the flag is still 0, so the tour starts
        // again on each focus gain until its onEnded stores 1.
        if (hasFocus && this.prefs.getInt(PrefKeys.tutorialShown, 0) == 0) {
            this.addPortfolioButton.setVisibility(View.VISIBLE);
            showTutorial();
        }
    }
}
