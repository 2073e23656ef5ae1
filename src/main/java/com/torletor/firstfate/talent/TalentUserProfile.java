/*
 * Shows one user's talent profile: a header with the user's details, plus three horizontal lists
 * of testimonials, talents and portfolio items that load more pages as the user scrolls. The
 * viewer can add a testimonial and, where allowed, delete one. onCreate hides the content behind a
 * shimmer placeholder, attaches each adapter to a list field held by the activity, and starts four
 * AsyncTasks. Each task calls a fetch method on a background thread, which sends a JSON request
 * carrying the stored member key and the shared userId, then parses the reply on the main thread
 * by its result field. An OK reply appends rows or fills the header, and an ERR reply on a list
 * stops further paging for that list.
 */
package com.torletor.firstfate.talent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiTextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

import app.http.ResponseData;

import view.CircleImageView;

public class TalentUserProfile extends AppCompatActivity {
    ImageView bannerImage,homeButton,userImage,verifiedIcon;
    TextView fullName,location,endorsementCount,talentScore,followers,userName;
    RecyclerView testimonialList,talentList,portfolioList;
    RelativeLayout topLayout;
    ScrollView scrollLayout;
    /**
     * Starts as the "user_id" intent extra. showUserInfo replaces it with the id the server
     * returns. Every request, the delete-button check and the visit-profile button read this
     * field, so they use whichever value is current.
     */
    String userId="";

    /**
     * Both fields use the same adapter class. Each one gets its own list and listener, so talents
     * and portfolios page and open details separately.
     */
    TalentListAdapter talentAdapter,portfolioAdapter;
    TestimonialAdapter testimonialAdapter;
    /**
     * The adapters hold these same list objects by reference. Tasks append to them on the main
     * thread and then notify the matching adapter, so nothing else may replace these references
     * after onCreate.
     */
    ArrayList<TalentItem> talents,portfolios;
    ArrayList<Testimonial> testimonials;
    LinearLayout bottomBar;
    /**
     * Zero-based page counters. Each fetch sends page + 1, so the first request asks for page 1. A
     * load-more request increments its counter first: talentPage goes 0 to 1 and the request asks
     * for page 2.
     */
    int portfolioPage=0,talentPage=0,testimonialPage=0;
    /**
     * Hold the dialog text after escapeJava. The done listener sets them before AddTestimonialTask
     * starts, and submitTestimonial reads them on the background thread.
     */
    String title="",message="";
    EmojiEditText titleInput,descriptionInput;
    float rating;
    RatingBar ratingBar;
    Button testimonialButton,visitProfileButton;
    ShimmerLayout shimmerLayout;
    /**
     * A list task clears its flag when the server answers ERR. After that, onLoadMore starts no
     * more requests for that list. No code in this class sets a flag back to true.
     */
    boolean canLoadMoreTalents=true,canLoadMorePortfolios=true,canLoadMoreTestimonials=true;

    /**
     * The adapters report a tap by its row position. They ask for the next page when the last row
     * is bound.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onLoadMore();

    }

    /**
     * Codes: 1 is testimonials, 2 is portfolio, 3 is talents; any other value does nothing. The
     * placeholder is shown only when the adapter has no rows. This method only sets it visible and
     * never sets it back to gone.
     */
    void updateEmptyView(int requestCode) {
        switch (requestCode) {
            case 1://Testimonial
                if (testimonialAdapter.getItemCount() > 0)
                    return;
                findViewById(R.id.noTestimonial).setVisibility(View.VISIBLE);
                break;
            case 2://Portfolio
                if (portfolioAdapter.getItemCount() > 0)
                    return;
                findViewById(R.id.noPortfolio).setVisibility(View.VISIBLE);
                break;
            case 3://Talent
                if (talentAdapter.getItemCount() > 0)
                    return;
                findViewById(R.id.noTalent).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Sends a delete_testimonial request through ApiClient.postJson with the stored member key and
     * the testimonial's sno as testi_id. The callback parses the reply. An OK result removes the
     * matching row. Any other result shows the server's message. A reply that cannot be parsed, or
     * has no result or message key, shows the network_error string instead.
     */
    public void deleteTestimonial(final String testimonialId,final int position){
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "delete_testimonial");
        params.put("memberKey", getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("testi_id", testimonialId);
        ApiClient.postJson("https://api.app-server.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData.getData());
                    if(jsonObject.getString("result").equalsIgnoreCase("OK")){
                        // Removes the row whose sno matches the deleted id, and only after the
                        // server answers OK. Any other answer leaves the list as it is.
                        for (int i = 0; i < testimonials.size(); i++) {
                            if (TextUtils.equals(testimonialId, testimonials.get(i).getSno())) {
                                testimonials.remove(i);
                                break;
                            }
                        }
                        // A full data-set change rebinds every visible row. The positions captured
                        // by the click listeners in onBindViewHolder then match the shortened list
                        // again.
                        testimonialAdapter.notifyDataSetChanged();
                    }else if(jsonObject.getString("result").equalsIgnoreCase("ERR")){
                        SnackbarHelper.showMessage(TalentUserProfile.this, jsonObject.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentUserProfile.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(TalentUserProfile.this, getString(R.string.network_error));
                }
            }
        });
    }
    /**
     * setCancelable(false) stops a tap outside the dialog or the back key from dismissing it. Only
     * the Delete button goes on to deleteTestimonial, and the Back button simply cancels.
     */
    void confirmDeleteTestimonial(final String testimonialId,final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you wish to delete this testimonial? It cannot be restored later.")
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteTestimonial(testimonialId,position);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Delete Testimonial");
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_talent_user_profile);

        // The launching intent must carry extras with "user_id". If the intent has no extras,
        // getExtras() returns null and onCreate throws here.
        userId = getIntent().getExtras().getString("user_id");

        topLayout=(RelativeLayout)findViewById(R.id.top_layout);
        scrollLayout=(ScrollView)findViewById(R.id.scroll_lay);
        // The content stays hidden while the shimmer runs. showUserInfo swaps them once the user
        // info arrives.
        topLayout.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.GONE);

        shimmerLayout=(ShimmerLayout)findViewById(R.id.shimmer_layout);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();

        bannerImage=(ImageView)findViewById(R.id.talent_banner);

        homeButton = (ImageView) findViewById(R.id.home);
        userImage=(ImageView)findViewById(R.id.user_image);
        userName=(TextView) findViewById(R.id.user_name);
        verifiedIcon=(ImageView)findViewById(R.id.verified);
        fullName=(TextView)findViewById(R.id.user_fullname);
        location=(TextView)findViewById(R.id.location);
        endorsementCount=(TextView)findViewById(R.id.endorsement_count);
        talentScore=(TextView)findViewById(R.id.talent_score);
        followers=(TextView)findViewById(R.id.followers);

        LinearLayout testimonialLayout=(LinearLayout)findViewById(R.id.lay_testimonial);
        testimonialList = (RecyclerView) findViewById(R.id.testimonial_picker);
        LinearLayout talentLayout=(LinearLayout)findViewById(R.id.lay_talents);
        talentList = (RecyclerView) findViewById(R.id.talent_picker);
        LinearLayout portfolioLayout=(LinearLayout)findViewById(R.id.lay_portfolio);
        portfolioList = (RecyclerView) findViewById(R.id.item_picker);
        bottomBar=(LinearLayout)findViewById(R.id.bottom_bar);
        testimonialButton=(Button)findViewById(R.id.btn_testimonial);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Builds a new testimonial dialog on each tap. The dialog has a Back button and a Done
        // button whose checks run before anything is sent.
        testimonialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TalentUserProfile.this);

                builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // escapeJava turns quotes, backslashes and line breaks into escape text. For
                // example, a title typed over two lines "Great" and "work" is sent as Great\nwork,
                // and the adapters undo this with unescapeJava. The checks use the raw trimmed
                // text and require a rating above zero. On failure the dialog stays open and shows
                // a snackbar.
                final DialogInterface.OnClickListener doneListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        title=StringEscapeUtils.escapeJava(titleInput.getText().toString());
                        message=StringEscapeUtils.escapeJava(descriptionInput.getText().toString());
                        rating = ratingBar.getRating();
                        if (titleInput.getText().toString().trim().equals("") || descriptionInput.getText().toString().trim().equals("") || rating<=0){
                            SnackbarHelper.showMessage(TalentUserProfile.this,"Fill all details");
                        }else {
                            new AddTestimonialTask().execute();
                            dialog.dismiss();
                        }

                    }
                };
                // The listener passed here is replaced in onShow. It stays so the Done button is
                // created with its label.
                builder.setPositiveButton("Done", doneListener);

                final AlertDialog dialog = builder.create();
                LayoutInflater inflater = getLayoutInflater();
                final View dialogLayout = inflater.inflate(R.layout.testimonial_dialog, null);
                dialog.setView(dialogLayout);
                // requestWindowFeature must run before the dialog is shown, so it comes before
                // show().
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // These views exist only once the dialog is shown, so they are looked up
                        // here. They are stored in activity fields that the done listener reads.
                        titleInput=(EmojiEditText)dialog.findViewById(R.id.title);
                        descriptionInput=(EmojiEditText)dialog.findViewById(R.id.description);
                        ratingBar=(RatingBar)dialog.findViewById(R.id.ratingBar1);
                        // AlertDialog dismisses itself after calling a positive-button listener.
                        // Replacing the button's own click listener keeps the dialog open when
                        // validation fails, and the dialog is dismissed only after the task
                        // starts.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doneListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                            }
                        });
                    }
                });

                dialog.show();
            }
        });

        // Opens the general profile screen for the same user, using userId as it stands when
        // tapped.
        visitProfileButton=(Button)findViewById(R.id.btn_visit_profile);
        visitProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TalentUserProfile.this, OtherProfile.class);
                intent.putExtra("user_id",userId);
                startActivity(intent);            }
        });

        LinearLayoutManager talentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        talents = new ArrayList<>();
        portfolios = new ArrayList<>();
        testimonials = new ArrayList<>();
        // A tap opens TalentDetailActivity with the item's id. Load-more uses execute() rather
        // than executeOnExecutor, so those tasks queue on AsyncTask's default serial executor.
        talentAdapter = new TalentListAdapter(talents, this, new OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TalentUserProfile.this, TalentDetailActivity.class);
                intent.putExtra("talent_id",talents.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onLoadMore() {
                if (canLoadMoreTalents) {
                    talentPage++;
                    new TalentListTask().execute(talentPage);
                }

            }

        });

        // Portfolio rows reuse TalentItem and TalentListAdapter. Only the detail screen, the extra
        // key, the counter and the flag differ from the talent list.
        portfolioAdapter = new TalentListAdapter(portfolios, this, new OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TalentUserProfile.this, PortfolioDetailActivity.class);
                intent.putExtra("portfolio_id",portfolios.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onLoadMore() {
                if (canLoadMorePortfolios) {
                    portfolioPage++;
                    new PortfolioListTask().execute(portfolioPage);
                }

            }

        });

        talentList.setLayoutManager(talentLayoutManager);
        talentList.setAdapter(talentAdapter);


        LinearLayoutManager portfolioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        portfolioList.setLayoutManager(portfolioLayoutManager);
        portfolioList.setAdapter(portfolioAdapter);

        // A tap on a testimonial's avatar opens its author's profile, not the profile shown on
        // this screen.
        testimonialAdapter = new TestimonialAdapter(testimonials, this, new OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TalentUserProfile.this, OtherProfile.class);
                intent.putExtra("user_id",testimonials.get(position).getUserId());
                startActivity(intent);            }

            @Override
            public void onLoadMore() {
                if (canLoadMoreTestimonials) {
                    testimonialPage++;
                    new TestimonialListTask().execute(testimonialPage);
                }
            }

        });

        LinearLayoutManager testimonialLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        testimonialList.setLayoutManager(testimonialLayoutManager);
        testimonialList.setAdapter(testimonialAdapter);

        // The four first loads run in parallel on the thread pool, so their results can arrive in
        // any order. Each onPostExecute touches only its own list, and all of them run on the main
        // thread. The adapters must already exist here because onPostExecute notifies them.
        new UserInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new TestimonialListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, testimonialPage);
        new TalentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, talentPage);
        new PortfolioListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, portfolioPage);

    }


    /**
     * Binds testimonial rows from the activity's list. It calls back into the activity for
     * deletes, and into the listener for profile taps and paging.
     */
    class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.TestimonialViewHolder> {

        private List<Testimonial> items;
        Context context;
        OnItemActionListener listener;


        public class TestimonialViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView userImage;
            TextView username,timeAgoView;
            RatingBar ratingBar;
            EmojiTextView titleView,descriptionView;
            ImageView deleteButton;


            public TestimonialViewHolder(View v) {
                super(v);
                userImage=(CircleImageView)v.findViewById(R.id.user_image);
                username=(TextView)v.findViewById(R.id.username);
                ratingBar=(RatingBar)v.findViewById(R.id.ratingBar1);
                titleView = (EmojiTextView) v.findViewById(R.id.title);
                descriptionView = (EmojiTextView) v.findViewById(R.id.description);
                deleteButton=(ImageView) v.findViewById(R.id.deletetesti);
                timeAgoView=(TextView)v.findViewById(R.id.timeago);
            }
        }


        public TestimonialAdapter(List<Testimonial> items, Context context, OnItemActionListener listener) {
            this.items = items;
            this.context = context;
            this.listener=listener;
        }

        @Override
        public TestimonialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.testimonial_item, parent, false);
            TestimonialViewHolder viewHolder = new TestimonialViewHolder(v);

            return viewHolder;

        }


        @Override
        public void onBindViewHolder(final TestimonialViewHolder holder, final int position) {
            final Testimonial model = items.get(position);
            GlideHelper.with(context).load(model.getUserImage()).into(holder.userImage);

            // The bar only displays the stored rating and ignores touches.
            holder.ratingBar.setEnabled(false);
            holder.ratingBar.setClickable(false);
            // The rating comes as a string. new Float parses it, so "4.5" shows four and a half
            // stars. A value that is not numeric throws NumberFormatException here.
            holder.ratingBar.setRating(new Float(model.getRating()));

            holder.username.setText(model.getUserName());
            // First the escaping done at submit time is undone, then each "<br>" becomes a line
            // break. "Nice<br>job" shows on two lines.
            holder.descriptionView.setText(StringEscapeUtils.unescapeJava(model.getMessage()).replaceAll("<br>", "\n"));
            holder.titleView.setText(StringEscapeUtils.unescapeJava(model.getTitle()).replaceAll("<br>", "\n"));

            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed when the row is bound. It stays right only because
                    // list changes go through notifyDataSetChanged, which rebinds the rows.
                    listener.onItemClick(position);
                }
            });


            // Binding the last row asks for the next page. With ten rows, binding position 9 calls
            // onLoadMore. The position > 0 check means a list holding one row never asks for more.
            if (position > 0 && position == items.size() - 1) {
                listener.onLoadMore();
            }

            holder.timeAgoView.setText(model.getTimeAgo());

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The testimonial's sno is the id the delete request sends.
                    confirmDeleteTestimonial(model.getSno(),position);
                }
            });

            // Only the profile owner or the testimonial's author may delete it
            String currentUserId=getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.currentUserIdPref, "");
            // userId here is the activity field, so the owner check uses the server's id once
            // showUserInfo has run.
            if(currentUserId.equals(userId) || currentUserId.equals(model.getUserId())){
                holder.deleteButton.setVisibility(View.VISIBLE);
            }else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }


    /**
     * One testimonial as plain strings taken from a list element.
     */
    public class Testimonial{
        String userId;
        String userImage;
        String title;
        String message;
        String rating;
        String timeAgo;
        String sno;
        String userName;

        /**
         * Fields are read in order, and any exception is caught. If a key is missing, the fields
         * read before it keep their values and the rest stay null. For example, with no "title"
         * key, only userId and userImage are set.
         */
        Testimonial(JSONObject json){
            try {
                setUserId(json.getString("user_id"));
                setUserImage(json.getString("user_image"));
                setTitle(json.getString("title"));
                setMessage(json.getString("message"));
                setRating(json.getString("rating"));
                setUserName(json.getString("user_name"));
                setSno(json.getString("sno"));
                setTimeAgo(json.getString("timeAgo"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public String getUserImage() {
            return userImage;
        }

        public String getMessage() {
            return message;
        }

        public String getRating() {
            return rating;
        }

        public String getSno() {
            return sno;
        }

        public String getTimeAgo() {
            return timeAgo;
        }

        public String getTitle() {
            return title;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setSno(String sno) {
            this.sno = sno;
        }

        public void setTimeAgo(String timeAgo) {
            this.timeAgo = timeAgo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }


    /**
     * Used for both talent and portfolio rows, since both replies share the same keys.
     */
    public class TalentItem{
        String filename;
        String id;
        String title;
        String viewCount;

        /**
         * Same partial fill as Testimonial. With no "filename" key, only id is set, and title and
         * viewCount stay null.
         */
        TalentItem(JSONObject json){
            try {
                setId(json.getString("id"));
                setFilename(json.getString("filename"));
                setTitle(json.getString("title"));
                setViewCount(json.getString("view_count"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public String getFilename() {
            return filename;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getViewCount() {
            return viewCount;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setViewCount(String viewCount) {
            this.viewCount = viewCount;
        }
    }
    /**
     * Binds talent or portfolio rows. Each row is a KenBurnsView image with a title and a view
     * count, and tapping the image reports the row position.
     */
    class TalentListAdapter extends RecyclerView.Adapter<TalentListAdapter.TalentViewHolder> {

        private List<TalentItem> items;
        Context context;
        OnItemActionListener listener;


        public class TalentViewHolder extends RecyclerView.ViewHolder {
            public KenBurnsView image;
            EmojiTextView titleView;
            TextView viewCountView;

            public TalentViewHolder(View v) {
                super(v);
                image = (KenBurnsView) v.findViewById(R.id.imageView);
                titleView = (EmojiTextView) v.findViewById(R.id.textView);
                viewCountView = (TextView) v.findViewById(R.id.view_count);

            }
        }


        public TalentListAdapter(List<TalentItem> items, Context context, OnItemActionListener listener) {
            this.items = items;
            this.context = context;
            this.listener=listener;
        }

        @Override
        public TalentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talent_list_item, parent, false);
            TalentViewHolder viewHolder = new TalentViewHolder(v);

            return viewHolder;

        }


        @Override
        public void onBindViewHolder(final TalentViewHolder holder, final int position) {
            final TalentItem model = items.get(position);
            // Crops the image to fill its square instead of fitting it inside with empty margins.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideHelper.with(context).load(model.getFilename()).into(holder.image);
            holder.titleView.setText(StringEscapeUtils.unescapeJava(model.getTitle()).replaceAll("<br>", "\n"));

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });

            // Same paging trigger as the testimonial adapter: only the last row at a position
            // above zero asks for more.
            if (position > 0 && position == items.size() - 1) {
                listener.onLoadMore();
            }

            // view_count must parse as a number. A null or non-numeric value makes Double.valueOf
            // throw during binding. The double is passed to ApiClient.formatCount with 1 as its
            // second argument, and the text it returns is shown.
            double count=Double.valueOf(model.getViewCount());
            String str = ApiClient.formatCount(count,1);
            holder.viewCountView.setText(str);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }



    /**
     * Loads one page of talents. fetchTalents runs off the main thread, and onPostExecute then
     * appends the page to talents on the main thread.
     */
    class TalentListTask extends AsyncTask<Integer, Void, String> {



        @Override
        protected String doInBackground(Integer... params) {
            return fetchTalents(params[0]);
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);

            try {

                // When the fetch failed, st is "{}". getString("result") then throws
                // JSONException, which is caught, so nothing is appended and updateEmptyView is
                // not reached.
                JSONObject obj = new JSONObject(st);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = obj.getJSONArray("talent_list");
                    String str;
                    if (!TextUtils.isEmpty(array.toString())) {
                        // Each element is turned back into text and parsed again as its own object
                        // before becoming a TalentItem. Rows are appended after the existing ones,
                        // so pages build up in request order.
                        for (int j = 0; j < array.length(); j++) {
                            str = array.get(j).toString();
                            JSONObject jsonObject = new JSONObject(str);
                            TalentItem item=new TalentItem(jsonObject);
                            talents.add(item);
                        }

                        talentAdapter.notifyDataSetChanged();
                    }
                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    // ERR ends paging for talents. Rows already loaded stay, and no message is
                    // shown.
                    canLoadMoreTalents=false;
                } else {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                }


                // Runs after OK, ERR or any other result, as long as parsing did not throw. An
                // empty first page therefore shows the no-talent placeholder.
                updateEmptyView(3);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Same flow as TalentListTask, but it reads "portfolio_list", fills portfolios and reports
     * empty with code 2.
     */
    class PortfolioListTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return fetchPortfolios(params[0]);
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);
            try {
                JSONObject obj = new JSONObject(st);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = obj.getJSONArray("portfolio_list");
                    String str;
                    if (!TextUtils.isEmpty(array.toString())) {
                        for (int j = 0; j < array.length(); j++) {
                            str = array.get(j).toString();
                            JSONObject jsonObject = new JSONObject(str);
                            TalentItem item=new TalentItem(jsonObject);
                            portfolios.add(item);
                        }

                        portfolioAdapter.notifyDataSetChanged();
                    }
                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    canLoadMorePortfolios=false;
                } else {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                }


                updateEmptyView(2);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Same flow as TalentListTask, but it reads "testimonial_list", builds Testimonial rows and
     * reports empty with code 1.
     */
    class TestimonialListTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return fetchTestimonials(params[0]);
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);
            try {
                JSONObject obj = new JSONObject(st);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = obj.getJSONArray("testimonial_list");
                    String str;
                    if (!TextUtils.isEmpty(array.toString())) {
                        for (int j = 0; j < array.length(); j++) {
                            str = array.get(j).toString();
                            JSONObject jsonObject = new JSONObject(str);
                            Testimonial testimonial=new Testimonial(jsonObject);
                            testimonials.add(testimonial);
                        }

                        testimonialAdapter.notifyDataSetChanged();
                    }
                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    canLoadMoreTestimonials=false;
                } else {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                }


                updateEmptyView(1);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs on the background thread, because ApiClient.sendRequest is called directly and its
     * reply is used at once. The request carries the method name, the stored member key, userId
     * and the one-based page. Any exception leaves jsResult as an empty object, so callers get
     * "{}" rather than null.
     */
    public String fetchTalents(int page){
        JSONObject jsObject = new JSONObject();
        JSONObject jsResult = new JSONObject();

        try {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsObject.put("method", "get_user_talent_list");
            jsObject.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            jsObject.put("user_id", userId);
            jsObject.put("page", page + 1);

            String response= ApiClient.sendRequest(jsObject);

            jsResult = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResult.toString();
    }

    /**
     * Same request shape as fetchTalents with method get_testimonial_list. A failure also returns
     * "{}".
     */
    public String fetchTestimonials(int page){
        JSONObject jsObject = new JSONObject();
        JSONObject jsResult = new JSONObject();

        try {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsObject.put("method", "get_testimonial_list");
            jsObject.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            jsObject.put("user_id", userId);
            jsObject.put("page", page + 1);

            String response= ApiClient.sendRequest(jsObject);

            jsResult = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResult.toString();
    }

    /**
     * Same request shape as fetchTalents with method get_user_portfolio_list. A failure also
     * returns "{}".
     */
    public String fetchPortfolios(int page){
        JSONObject jsObject = new JSONObject();
        JSONObject jsResult = new JSONObject();

        try {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsObject.put("method", "get_user_portfolio_list");
            jsObject.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            jsObject.put("user_id", userId);
            jsObject.put("page", page + 1);

            String response= ApiClient.sendRequest(jsObject);

            jsResult = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResult.toString();
    }

    /**
     * Sends the escaped title and message and the rating taken from the dialog. The float rating
     * goes out as text, so 4.0f becomes "4.0". No page is sent. A failure returns "{}".
     */
    public String submitTestimonial(){
        JSONObject jsObject = new JSONObject();
        JSONObject jsResult = new JSONObject();

        try {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsObject.put("method", "add_user_testimonial");
            jsObject.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            jsObject.put("user_id", userId);
            jsObject.put("title", title);
            jsObject.put("message", message);
            jsObject.put("rating", String.valueOf(rating));

            String response= ApiClient.sendRequest(jsObject);

            jsResult = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResult.toString();
    }

    /**
     * Requests the header data for userId without a page number. A failure returns "{}", which
     * UserInfoTask cannot read as a result.
     */
    public String fetchUserInfo(){
        JSONObject jsObject = new JSONObject();
        JSONObject jsResult = new JSONObject();

        try {
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsObject.put("method", "get_user_info_talent");
            jsObject.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            jsObject.put("user_id", userId);
            String response= ApiClient.sendRequest(jsObject);

            jsResult = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResult.toString();
    }

    /**
     * Sends the testimonial in the background and shows the server's message on every result. This
     * task does not change the testimonials list or the adapter.
     */
    class AddTestimonialTask extends AsyncTask<Void, Void, String> {



        @Override
        protected String doInBackground(Void... params) {
            return submitTestimonial();
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);
            try {
                JSONObject obj = new JSONObject(st);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the header. An OK reply passes its "user_info" object to showUserInfo. On "{}" or a
     * reply without "result", the parse throws and the shimmer keeps running with the content
     * still hidden.
     */
    class UserInfoTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            return fetchUserInfo();
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);
            try {
                JSONObject obj = new JSONObject(st);
                if (obj.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject object = obj.getJSONObject("user_info");
                    showUserInfo(object);
                } else if (obj.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentUserProfile.this, obj.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Swaps the shimmer for the content before reading any field, outside the try. If a field is
     * missing, the layout still shows, with the fields set so far filled in.
     */
    public void showUserInfo(JSONObject obj){

        shimmerLayout.stopShimmerAnimation();
        shimmerLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.VISIBLE);

        try {
            GlideHelper.with(TalentUserProfile.this).load(obj.getString("user_image")).into(userImage);
            userName.setText(obj.getString("user_name"));
            fullName.setText(obj.getString("user_full_name"));
            location.setText(obj.getString("location"));
            followers.setText(obj.getString("followers"));
            endorsementCount.setText(obj.getString("endorsement_count"));
            talentScore.setText(obj.getString("talent_score"));

            // An empty background image falls back to the avatar, so the banner is never left
            // without an image once this line runs.
            if(obj.getString("user_background_image").length()>0){
                GlideHelper.with(TalentUserProfile.this).load(obj.getString("user_background_image")).into(bannerImage);
            }else {
                GlideHelper.with(TalentUserProfile.this).load(obj.getString("user_image")).into(bannerImage);
            }

            // Only the exact string "1" shows the verified badge. Any other value hides it.
            if(obj.getString("is_verified").equals("1")){
                verifiedIcon.setVisibility(View.VISIBLE);
            }else {
                verifiedIcon.setVisibility(View.GONE);
            }

            // Takes the server's id. From here on, load-more requests, new testimonials, delete
            // checks in newly bound rows and the visit-profile button all use it.
            userId = obj.getString("user_id");

            // Hide the action bar when viewing one's own profile
            String currentUserId=getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.currentUserIdPref, "");
            if(currentUserId.equals(userId)){
                bottomBar.setVisibility(View.GONE);
            }else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
