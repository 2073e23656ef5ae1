/*
 * Shows a paged, searchable and filterable feed of stories in a RecyclerView, and sends actions on
 * single stories to a server. LoadStoriesTask runs fetchStoriesPage on a worker thread and appends
 * the parsed StoryItems to stories, the list that StoryAdapter displays. Search edits,
 * swipe-to-refresh and the filter popup's apply button each clear that list, reset page to 0 and
 * start a new load, while onReachedEnd raises page to fetch the next one. Like, delete, report,
 * hide and unhide go through ApiClient.postJson with the stored member key and update the list in
 * their callbacks. Filter choices live in static StoryFilters fields, which the popup fills and
 * fetchStoriesPage reads.
 */
package com.torletor.firstfate.story;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.http.ApiClient;
import app.http.ResponseData;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class StoriesActivity extends BaseActivity implements SwipeCallback.SwipeListener, SwipeRefreshLayout.OnRefreshListener {
   public RecyclerView recyclerView;
   /**
    * The same list object is handed to StoryAdapter, so appending to or clearing it here changes
    * what the adapter shows once it is notified.
    */
   private ArrayList<StoryItem> stories;
   private StoryAdapter storyAdapter;
   private CoordinatorLayout mainContent;
   private ImageView backdropImage, menuImage;
   private EditText searchText;
   private TextView filterText;
   /**
    * Endpoint for the postJson actions only; the page and detail fetches go through
    * untils.ApiClient.sendRequest instead.
    */
   final private static String SERVER_URL = "https://api.stories-app.example/main";
   SwipeRefreshLayout swipeRefreshLayout;
   ImageLoader imageLoader;
   /**
    * Updated by the search watcher and sent as "key" in every page request.
    */
   String searchKeyword = "";
   /**
    * Set true only by onReachedEnd before a next-page load and cleared in onPostExecute, so
    * repeated end-reached callbacks start one page load at a time.
    */
   boolean isLoading;
   /**
    * Most recent page load; only the search watcher cancels it before starting another.
    */
   LoadStoriesTask loadTask;
   /**
    * Zero-based page index; fetchStoriesPage sends page + 1 to the server.
    */
   int page = 0;
   /**
    * Inflated once and reused, so spinner state survives closing and reopening the popup.
    */
   View filterView = null;
   ArrayList<String> storyPrefixes = new ArrayList<>();
   /**
    * Static, so the last cover URL outlives this activity instance and onCreate can show it before
    * the new load answers.
    */
   private static String coverUrl = "";
   /**
    * countryNames and countryCodes are parallel: index i in the country spinner picks both the
    * name and the code at i.
    */
   public ArrayList<String> countryNames = new ArrayList<>();
   public ArrayList<String> countryCodes = new ArrayList<>();
   public ArrayList<String> categoryNames = new ArrayList<>();
   public ArrayList<String> postTypeNames = new ArrayList<>();
   public ArrayList<String> storyFileNames = new ArrayList<>();
   ArrayAdapter<String> countryAdapter;
   ArrayAdapter<String> categoryAdapter;
   ArrayAdapter<String> postTypeAdapter;
   Spinner countrySpinner;
   Spinner categorySpinner;
   Spinner postTypeSpinner;
   private PopupWindow filterPopup = null;
   /**
    * True when the intent carries "userid"; it adds user_id to page requests, hides the backdrop
    * and collapses the app bar after each load.
    */
   boolean isUserFeed = false;
   String userId = "";
   RelativeLayout backdropLayout;
   /**
    * Turned false when a load answers ERR, which stops onReachedEnd from paging; each reset and
    * each non-empty page turns it back on.
    */
   boolean canLoadMore = true;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main_stories);
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
      backdropImage = findViewById(R.id.backdrop);
      backdropLayout = findViewById(R.id.backdrop_lay);
      setupCollapsingToolbar();
      // The matching hideProgress runs at the end of LoadStoriesTask.onPostExecute.
      showProgress();
      imageLoader = ImageLoader.getInstance();
      mainContent = findViewById(R.id.main_content);
      searchText =  findViewById(R.id.search_txt);
      recyclerView = findViewById(R.id.recycler_view);
      swipeRefreshLayout =  findViewById(R.id.contentContainer);
      swipeRefreshLayout.setOnRefreshListener(this);

      Intent intent = getIntent();
      // getExtras() is non-null here because hasExtra just found the key.
      if (intent != null && intent.hasExtra("userid")) {
          userId = intent.getExtras().getString("userid");
          isUserFeed = true;
          backdropLayout.setVisibility(View.GONE);
      }
      searchText.addTextChangedListener(new TextWatcher() {

         @Override
         public void beforeTextChanged(CharSequence s, int start,
                                       int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start,
                                   int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
            searchKeyword = editable.toString();
             // Search only once the keyword is cleared or has at least 3 characters
             if ((searchKeyword.length() == 0 || searchKeyword.length() >= 3)){
                 canLoadMore = true;
                 // The list is cleared and the adapter told before the new load, so old results
                 // never mix with the new keyword's first page.
                 stories.clear();
                 storyAdapter.notifyDataSetChanged();
                 page = 0;
                 if (loadTask != null) {
                     // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                     // superseded load cannot append its stories after the new one.
                     loadTask.cancel(true);
                 }
                 loadTask = new LoadStoriesTask();
                 loadTask.execute(new Integer[]{page});
             }

         }
      });
      menuImage = findViewById(R.id.image_menu);
      menuImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The menu image acts as a back button and simply closes this screen.
            finish();
         }
      });
      filterText =  findViewById(R.id.txtFilter);

      stories = new ArrayList<>();
      // Every callback receives an adapter position and reads the story at that index of stories.
      storyAdapter = new StoryAdapter(this, stories, new StoryAdapter.StoryActionListener() {
          @Override
          public void onLikeToggled(int position) {
              likeStory(stories.get(position).getStoryId(), position);
          }

          @Override
          public void onFavouriteAdded(int position) {
              // Opens the tag screen for this story, passing only its id.
              String postId = stories.get(position).getStoryId();
              Intent intent = new Intent(StoriesActivity.this, StoryTagPeopleActivity.class);
              intent.putExtra("post_id", postId);
              startActivity(intent);
          }

          @Override
          public void onItemClick(int position) {
              String userId = stories.get(position).getUserId();
              Intent intent = new Intent(StoriesActivity.this, OtherProfile.class);
              intent.putExtra("user_id", userId);
              startActivity(intent);
          }

          @Override
          public void onItemLongClick(int position) {
              String ownerId = stories.get(position).getUserId();
              // Only the owner of a story gets the delete dialog; a long press on anyone else's
              // story does nothing.
              String myUserId = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.userIdPref, "");
              if (ownerId.equals(myUserId)) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(StoriesActivity.this);
                  builder.setMessage(getResources().getString(R.string.are_you_sure_delete));
                  builder.setCancelable(false);
                  builder.setPositiveButton(
                          "Delete",
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,
                                                  int id) {
                                  // Uses the position captured when the dialog was built.
                                  deleteStory(stories.get(position).getStoryId(), position);
                              }
                          });
                  builder.setNegativeButton(
                          "Back",
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog,
                                                  int id) {
                                  dialog.cancel();
                              }
                          });
                  AlertDialog alert = builder.create();
                  alert.setTitle("Delete Image");
                  alert.show();
              }
          }

          @Override
          public void onThumbnailClick(int position, ImageView imageView) {
              String postId = stories.get(position).getStoryId();
              // The detail load opens DetailStory itself once the server answers.
              new LoadStoryDetailTask().execute(new String[]{postId});
          }

          @Override
          public void onPlayNext(int position) {
            // Reports the story; on an OK answer reportStory removes its row.
            reportStory(stories.get(position).getStoryId(), position);
          }

          @Override
          public void onReachedEnd(int position) {
              // Each time the end is reached with no load running, the next page is requested
              // until a load answers ERR.
              if (canLoadMore && !isLoading){
                  // Set before the task starts, so a second end-reached callback arriving
                  // meanwhile is ignored.
                  isLoading = true;
                  page++;
                  loadTask = new LoadStoriesTask();
                  loadTask.execute(new Integer[]{page});
              }

          }
      });

      // A one-span grid lays the cards out as a single column.
      GridLayoutManager layoutManager=new GridLayoutManager(this,1);
      recyclerView.setLayoutManager(layoutManager);
       recyclerView.addItemDecoration(new GridSpacingDecoration(1, dpToPx(10), true));
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      recyclerView.setAdapter(storyAdapter);
      // Drag is disabled (0) and left or right swipes call back into onSwiped.
      SwipeCallback swipeCallback = new SwipeCallback(0,  ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT,this );
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
      itemTouchHelper.attachToRecyclerView(recyclerView);
      // Initial load of page 0 with whatever filters StoryFilters already holds.
      loadTask = new LoadStoriesTask();
      loadTask.execute(new Integer[]{page});
      try {
         backdropImage = findViewById(R.id.backdrop);
         // Shows the cover kept from an earlier load; onPostExecute replaces it with the server's
         // cover_url.
         imageLoader.displayImage(coverUrl , backdropImage);
      } catch (Exception e) {
         e.printStackTrace();
      }

      filterText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // A click on the filter label toggles the popup: if it is showing, it is closed and
            // nothing else happens.
            if (filterPopup != null && filterPopup.isShowing()){
               filterPopup.dismiss();
               return;
            }

            // The popup and its wiring are built only on the first open; later opens reuse the
            // same window and spinners.
            if (filterPopup == null){
               if (filterView == null){
                  filterView = getLayoutInflater().inflate(R.layout.custom_story_filter_popup, null);
               }

               setupFilterPopup(filterView);
               filterPopup = new PopupWindow(filterView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            filterPopup.setAnimationStyle(-1);

            filterPopup.showAsDropDown(filterText, 0, -15);

            filterPopup.showAtLocation(filterView, Gravity.TOP | Gravity.LEFT, 0, 0);

            filterPopup.setFocusable(true);

            // update() applies the focusable flag set after the popup was shown.
            filterPopup.update();
         }
      });
   }

    /**
     * Spaces grid items so every gap is the same width. With includeEdge the outer edges get the
     * full spacing too.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position of the item whose offsets are being asked for.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 2 and spacing 10: column 0 gets left 10, right 5 and
                // column 1 gets left 5, right 10, so the middle gap adds to 10. With spanCount 1
                // both sides are 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every row gets a bottom one, so rows sit
                // one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 10 give column 0 left 0, right 5 and
                // column 1 left 5, right 0, leaving 10 between them and none at the sides. Integer
                // division can drop a pixel when spacing is not a multiple of spanCount.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

   /**
    * Scales dp by the display density and rounds, e.g. 10 dp at density 2.0 gives 20 px.
    */
   private int dpToPx(int dp) {
      Resources r = getResources();
      return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
   }

   /**
    * Linear search for the first story with this id; returns -1 when no story matches.
    */
   private int indexOfStory(String storyId) {
      for (int i = 0; i < stories.size(); i++) {
         if (stories.get(i).getStoryId().equals(storyId)) {
            return i;
         }
      }
      return -1;
   }

   private void setupCollapsingToolbar() {
      final CollapsingToolbarLayout collapsingToolbar =  findViewById(R.id.collapsing_toolbar);
      // A blank title keeps the expanded toolbar free of text until it fully collapses.
      collapsingToolbar.setTitle(" ");
      AppBarLayout appBarLayout =  findViewById(R.id.appbar);
      appBarLayout.setExpanded(true);
      appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
         boolean collapsed = false;
         int scrollRange = -1;


         @Override
         public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Read on the first callback and cached for later ones.
            if (scrollRange == -1) {
               scrollRange = appBarLayout.getTotalScrollRange();
            }
            // verticalOffset runs from 0 down to minus the scroll range, so the sum is 0 only when
            // fully collapsed, e.g. range 300 and offset -300.
            if (scrollRange + verticalOffset == 0) {
               collapsingToolbar.setTitle("Meetly Stories..");

               collapsed = true;
            } else if (collapsed) {
               collapsingToolbar.setTitle(" ");

               collapsed = false;
            }
         }
      });
   }

   /**
    * Wires the popup's two buttons and its spinners; the spinners fill at once or after the
    * country list request answers.
    */
   private void setupFilterPopup(View popupView){
      popupView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            filterPopup.dismiss();
         }
      });
      popupView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Apply closes the popup and reloads from page 0, so fetchStoriesPage sends the
            // StoryFilters values chosen in the spinners.
            filterPopup.dismiss();
            stories.clear();
            canLoadMore = true;
            storyAdapter.notifyDataSetChanged();
            page = 0;
            loadTask = new LoadStoriesTask();
            loadTask.execute(new Integer[]{page});
         }
      });
      countrySpinner = popupView.findViewById(R.id.spinner_country);
      categorySpinner = popupView.findViewById(R.id.spinner_category);
      postTypeSpinner = popupView.findViewById(R.id.spinner_posttype);
    // The lists sit in static StoryFilters fields, so the server is asked for them only while they
    // are still empty.
    if (StoryFilters.countryNames.size() == 0){
       requestCountryList();
    }
    else {
       setupFilterSpinners(popupView);
    }

   }
   /**
    * Uses the request helpers inherited from BaseActivity; the answer arrives in onResponse.
    * Failures building the request are only printed.
    */
   private void requestCountryList(){
      try {
         requestJson = requestHelper.createRequest();
         requestJson.put("method", "get_country_story");
         sendRequest();
      } catch (Exception e){
         e.printStackTrace();
      }
   }

    // Receives the country and category lists requested for the filter popup
    @Override
    public void onResponse() {
        super.onResponse();
        try {
            // Stops a running pull-to-refresh indicator, because this answer can arrive during a
            // refresh.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Only the country request is handled; answers to any other method name are ignored
            // here.
            if (requestJson.get("method").toString().equals("get_country_story")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    // country_list arrives as a string holding a JSON array, so it is parsed a
                    // second time. Codes and names are appended in the same order to keep their
                    // indexes aligned.
                    String countryList = responseJson.getString("country_list");
                    JSONArray jsonArray = new JSONArray(countryList);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject country = jsonArray.getJSONObject(i);

                        StoryFilters.countryCodes.add(country.getString("country_code"));
                        StoryFilters.countryNames.add(country.getString("country_name"));
                    }

                    String categoryList = responseJson.getString("category_list");
                    JSONArray categoryArray = new JSONArray(categoryList);
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject category = categoryArray.getJSONObject(i);
                        StoryFilters.categoryNames.add(category.getString("category_name"));
                    }

                    // The three post types are fixed entries appended after the server data.
                    StoryFilters.postTypeNames.add("My Stories");
                    StoryFilters.postTypeNames.add("My Favorites");
                    StoryFilters.postTypeNames.add("Referred by Friends");

                    // Builds the spinners on the stored popup view, since the answer arrives after
                    // setupFilterPopup has returned.
                    setupFilterSpinners(filterView);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any parse failure, including a missing key, is reported as a network error.
            SnackbarHelper.showMessage(this, getString(R.string.network_error));

        }

    }

   /**
    * Copies the StoryFilters lists into this activity's spinner lists, each starting with an empty
    * entry. Index 0 then means no choice, and index i from 1 up maps to StoryFilters index i - 1.
    */
   private void setupFilterSpinners(View popupView){
      try {
        countryCodes.clear();
        countryNames.add("");
        countryCodes.add("");
        for (int c = 0; c < StoryFilters.countryNames.size(); c++){
           countryNames.add(StoryFilters.countryNames.get(c));
           countryCodes.add(StoryFilters.countryCodes.get(c));
        }

        categoryNames.clear();
        categoryNames.add("");
        categoryNames.addAll(StoryFilters.categoryNames);

        postTypeNames.clear();
        postTypeNames.add("");
        postTypeNames.addAll(StoryFilters.postTypeNames);

        // The adapter shows countryNames directly, so the lists must be complete before it is set.
        countryAdapter = new ArrayAdapter<String>(popupView.getContext(), android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
              // A selection only updates StoryFilters. Nothing reloads until the apply button is
              // pressed, which also resets page.
              StoryFilters.selectedCountry = countryNames.get(i);
              // Takes the code at the same index, relying on countryNames and countryCodes being
              // parallel.
              StoryFilters.selectedCountryCode = countryCodes.get(i);
           }

           @Override
           public void onNothingSelected(AdapterView<?> adapterView) {

           }
        });

        categoryAdapter = new ArrayAdapter<String>(popupView.getContext(), android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
              // The category is stored by name and sent as story_category.
              StoryFilters.selectedCategory = categoryNames.get(i);
           }

           @Override
           public void onNothingSelected(AdapterView<?> adapterView) {

           }
        });

        postTypeAdapter = new ArrayAdapter<String>(popupView.getContext(), android.R.layout.simple_spinner_item, postTypeNames);
        postTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postTypeSpinner.setAdapter(postTypeAdapter);
      postTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The post type is stored by name and sent as story_type.
            StoryFilters.selectedPostType = postTypeNames.get(i);
         }

         @Override
         public void onNothingSelected(AdapterView<?> adapterView) {

         }
      });
      } catch (Exception e){
         // Any failure while building the spinners is shown to the user as its exception message.
         SnackbarHelper.showMessage(this , e.getMessage());
      }

   }


   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
       // A right swipe toggles the like, the same as the like button does.
       if (direction == ItemTouchHelper.RIGHT) {
           likeStory(stories.get(position).getStoryId() , position);
       }
      if (direction == ItemTouchHelper.LEFT) {
         String storyId = stories.get(position).getStoryId();
         // The hide request is sent at once, but the row is only removed when the server answers
         // OK, looked up again by id.
         hideStory(storyId , position);
         // Title, item and position are captured now so the undo action can restore them after the
         // row is gone.
         final String removedTitle = stories.get(viewHolder.getAdapterPosition()).getTitle();
         final StoryItem removedItem = stories.get(viewHolder.getAdapterPosition());
         final int removedPosition = viewHolder.getAdapterPosition();
         Snackbar snackbar = Snackbar.make(mainContent, removedTitle + " removed from your Daily Stories List!", Snackbar.LENGTH_LONG);
         snackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Undo sends the unhide request and reinserts the captured item at its old index
               // without waiting for the answer.
               unhideStory(storyId , position);
               storyAdapter.insertItem(removedItem, removedPosition);
            }
         });
         snackbar.setActionTextColor(Color.YELLOW);
         snackbar.show();
      }
   }

   /**
    * Runs on the LoadStoriesTask worker thread. Any failure leaves result empty, so the caller
    * receives "{}" and its cover_url lookup throws a caught JSONException.
    */
   public String fetchStoriesPage(int pageNumber) {
      JSONObject result = new JSONObject();
      JSONObject jObject = new JSONObject();
      try {
         SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

         jObject.put("method", "get_stories_item_list");
         jObject.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
         // The user_id key is sent only for a single user's feed.
         if (isUserFeed){
             jObject.put("user_id" , userId);
         }
         jObject.put("country", StoryFilters.selectedCountry);
         jObject.put("key", searchKeyword);
         jObject.put("story_category", StoryFilters.selectedCategory);
         jObject.put("story_type" , StoryFilters.selectedPostType);
         // The server pages start at 1, so page 0 is sent as 1.
         jObject.put("page",  page + 1);
         // Pages hold 10 stories each.
         jObject.put("page_num", 10);
         String response = untils.ApiClient.sendRequest(jObject);

             // Trimmed first, since surrounding whitespace would make the parse fail.
             result = new JSONObject(response.trim());

      } catch (JSONException e) {
         e.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
      }

      return result.toString();
   }

   /**
    * Same request pattern as fetchStoriesPage for a single story; returns "{}" on any failure.
    */
   public String fetchStoryDetail(String storyId) {
      JSONObject result = new JSONObject();
      JSONObject jObject = new JSONObject();
      try {
         SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

         jObject.put("method", "get_detailed_story");
         jObject.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
         jObject.put("post_id", storyId);
         String response = untils.ApiClient.sendRequest(jObject);

         result = new JSONObject(response.trim());

      } catch (JSONException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result.toString();
   }

   @Override
   public void onRefresh() {
      // Resets the list and paging as the search and filter paths do, then starts a fresh page 0
      // load.
      stories.clear();
      page = 0;
      loadTask = new LoadStoriesTask();
      loadTask.execute(new Integer[]{page});
      canLoadMore = true;
      storyAdapter.notifyDataSetChanged();
      // The indicator is cleared by onPostExecute, or by onResponse if that answer arrives first.
      swipeRefreshLayout.setRefreshing(true);
   }

   /**
    * Sends the opposite of the current like flag and changes the local row only after the server
    * answers OK.
    */
   public void likeStory(final String story_id, final int position) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "set_like_story");
      SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
      params.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
      params.put("story_id", story_id);
      // The flag is a "1" or "0" string, and any value but "1" counts as not liked.
      if(stories.get(position).getIsLike().equals("1")) {
          params.put("is_like", "0");
      }else{
         params.put("is_like", "1");
      }
      showProgress();
      ApiClient.postJson(SERVER_URL, params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData result) {
            // Called first, so the progress indicator closes whatever the answer holds.
            hideProgress();
            try {
               JSONObject json = new JSONObject(result.getData());
               if (json.getString("result").equalsIgnoreCase("OK")) {
                  // Flips the flag and moves the count by one, e.g. liked with count "5" becomes
                  // "0" with "4". A non-numeric count throws, and the catch shows the network
                  // error.
                  if( stories.get(position).getIsLike().equals("1")) {
                      stories.get(position).setIsLike("0");
                      stories.get(position).setLikesCount(String.valueOf(Integer.parseInt(stories.get(position).getLikesCount()) - 1));
                  }else {
                      stories.get(position).setIsLike("1");
                      stories.get(position).setLikesCount(String.valueOf(Integer.parseInt(stories.get(position).getLikesCount()) + 1));
                  }
                  // Redraws only this row.
                  storyAdapter.refreshItem( position);
                  }
               else if (json.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(StoriesActivity.this, getString(R.string.network_error));
            }
         }
      });
   }

   /**
    * Deletes on the server and removes the row at the given position after an OK answer.
    */
   public void deleteStory(final String story_id , final int position) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "set_delete_story");
      SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
      params.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
      params.put("story_id", story_id);
      showProgress();
      ApiClient.postJson(SERVER_URL, params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData result) {
            hideProgress();
            try {
               JSONObject json = new JSONObject(result.getData());
               if (json.getString("result").equalsIgnoreCase("OK")) {
                  // Removes by the position captured when the dialog opened.
                  storyAdapter.removeItem(position);
                  SnackbarHelper.showMessage(StoriesActivity.this, "Successfully Deleted your Story");
               }
               else if (json.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(StoriesActivity.this, getString(R.string.network_error));
            }
         }
      });
   }

   /**
    * Reports the story by post_id; after an OK answer the server message is shown and the row
    * removed.
    */
   public void reportStory(final String story_id , final int position) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "story_report_post");
      SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
      params.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
      params.put("post_id", story_id);
      showProgress();
      ApiClient.postJson(SERVER_URL, params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData result) {
            hideProgress();
            try {
               JSONObject json = new JSONObject(result.getData());
               if (json.getString("result").equalsIgnoreCase("OK")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
                  storyAdapter.removeItem(position);
               }
               else if (json.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(StoriesActivity.this, getString(R.string.network_error));
            }
         }
      });
   }


   /**
    * Hides the story on the server. The row is removed only after an OK answer.
    */
   public void hideStory(final String story_id , final int position) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "set_hide_story");
      SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
      params.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
      params.put("story_id", story_id);
      showProgress();
      ApiClient.postJson(SERVER_URL, params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData result) {
            hideProgress();
            try {
               JSONObject json = new JSONObject(result.getData());
               if (json.getString("result").equalsIgnoreCase("OK")) {
                  // The index is looked up again at answer time, so the right row goes even if the
                  // list shifted, and nothing happens if the story is no longer loaded.
                  int current = indexOfStory(story_id);
                  if (current != -1) {
                     storyAdapter.removeItem(current);
                  }
                  }
               else if (json.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(StoriesActivity.this, getString(R.string.network_error));
            }
         }
      });
   }

   /**
    * Undoes a hide through the same method, adding unhide=1. The caller has already put the row
    * back, so success only scrolls to it.
    */
   public void unhideStory(final String story_id , final int position) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("method", "set_hide_story");
      SharedPreferences accPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
      params.put("memberKey", accPref.getString(PrefKeys.memberKeyPref, ""));
      params.put("story_id", story_id);
      params.put("unhide" , "1");
      showProgress();
      ApiClient.postJson(SERVER_URL, params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData result) {
            hideProgress();
            try {
               JSONObject json = new JSONObject(result.getData());
               if (json.getString("result").equalsIgnoreCase("OK")) {
                  recyclerView.scrollToPosition(position);
               }
               else if (json.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(StoriesActivity.this, getString(R.string.network_error));
            }
         }
      });
   }



   /**
    * Loads one page off the main thread; onPostExecute then updates the list and views on the main
    * thread.
    */
   class LoadStoriesTask extends AsyncTask<Integer, Void, String> {

      @Override
      protected String doInBackground(Integer... args) {
         // Forwards the page argument to fetchStoriesPage.
         return fetchStoriesPage(args[0]);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
         }
         // Cleared before parsing, so a failed parse still lets the next end-reached callback load
         // again.
         isLoading = false;
         try {
            JSONObject json = new JSONObject(result);
            // cover_url is read before the result check. If the key is missing, the JSONException
            // skips the whole list and only hideProgress runs.
            coverUrl = json.getString("cover_url");
            imageLoader.displayImage(coverUrl, backdropImage);
            if (json.getString("result").equalsIgnoreCase("OK")) {

               JSONArray jsonArray = json.getJSONArray("stories_list");
               hideProgress();
               // An empty page appends nothing and leaves canLoadMore unchanged.
               if (jsonArray.length() > 0) {
                  // Size before appending, e.g. 10 stories already shown and 10 new ones give an
                  // inserted range starting at 10 with count 10.
                  int startIndex = 0;
                  if (!stories.isEmpty()){
                     startIndex = stories.size();
                  }
                  // Ends up holding the name from the last story of the page.
                  String sharerName = "";
                  for (int i = 0; i < jsonArray.length(); i++){
                     JSONObject storyJson = new JSONObject(jsonArray.get(i).toString());
                     StoryItem item = new StoryItem(storyJson);
                     stories.add(item);
                     sharerName = item.getUserFullName();
                  }

                  if (isUserFeed){
                      SnackbarHelper.showMessage(StoriesActivity.this , "Loading Stories shared by " + sharerName);
                      AppBarLayout appBarLayout =  findViewById(R.id.appbar);
                      appBarLayout.setExpanded(false);
                  }

                  // Page 0 follows a clear, so the whole list is redrawn.
                  if (page == 0){
                    storyAdapter.notifyDataSetChanged();
                  }
                  else {
                      storyAdapter.notifyItemRangeInserted(startIndex, stories.size() - startIndex);
                      storyAdapter.notifyDataSetChanged();
                  }
                  canLoadMore = true;
               } else if (stories.isEmpty()) {
                  SnackbarHelper.showMessage(StoriesActivity.this, "Sorry, Looks like no recent stories were added by people you are connected with.");
               }
            } else {
               if (json.getString("result").equalsIgnoreCase("ERR")) {
                  // ERR stops paging until a search, refresh or filter reset turns canLoadMore
                  // back on.
                  canLoadMore = false;
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         } catch (NullPointerException e) {
            e.printStackTrace();
         }
         // Runs after the try, including when the JSON parse failed.
         hideProgress();
      }
   }

   /**
    * Loads one story's details, stores its file list, username and title, and opens DetailStory
    * with them.
    */
   class LoadStoryDetailTask extends AsyncTask<String, Void, String> {

      @Override
      protected String doInBackground(String... args) {
         return fetchStoryDetail(args[0]);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         String postId = "";
         // Cleared first, so a failed load leaves no username from an earlier story in PrefKeys.
         PrefKeys.storyUsername = "";
         try {
            JSONObject json = new JSONObject(result);
            if (json.getString("result").equalsIgnoreCase("OK")) {

               JSONArray jsonArray = json.getJSONArray("stories_list");
               if (jsonArray.length() > 0) {
                  // When the array holds several entries, each pass overwrites the last, so the
                  // final entry's values are used.
                  for (int i = 0; i < jsonArray.length(); i++){
                     JSONObject storyJson = new JSONObject(jsonArray.get(i).toString());
                     String imagenames = storyJson.getString("filename");
                     // Splits the comma-separated filename field and drops the spaces around
                     // commas, e.g. "a.jpg , b.jpg" becomes ["a.jpg", "b.jpg"].
                     storyFileNames = new ArrayList<String>(Arrays.asList(imagenames.split("\\s*,\\s*")));
                     postId = storyJson.getString("id");
                     PrefKeys.storyUsername = storyJson.getString("username");
                     PrefKeys.storyTitle = storyJson.getString("title");
                  }
                  // Passes the post id and file name list as extras.
                  Intent intent = new Intent(StoriesActivity.this, DetailStory.class);
                  intent.putExtra("post_id" , postId);
                  intent.putStringArrayListExtra("list" ,storyFileNames);
                  startActivity(intent);
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, "Sorry, Unable to load the story. It might have been removed by the user.");
               }
            } else {
               if (json.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               } else {
                  SnackbarHelper.showMessage(StoriesActivity.this, json.getString("message"));
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         } catch (NullPointerException e) {
            e.printStackTrace();
         }
         hideProgress();
      }
   }


   @Override
   public void onBackPressed () {
      // Hides the progress indicator after the default back handling, then closes the screen.
      super.onBackPressed();
      hideProgress();
      finish();
   }
}
