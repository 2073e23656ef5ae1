/*
 * Shows a paged, searchable and filterable feed of talent works, with a row of main categories and
 * a row of sub-categories above it. Search edits, category taps, the filter popup's apply button,
 * pull-to-refresh and reaching the last row each set pageIndex and start a FeedLoadTask. That task
 * builds its request on a background thread from the fragment's shared filter fields, then appends
 * the parsed items to talentWorks, the list the feed adapter was built over. Category rows fill
 * through their own load tasks, and a main-category tap starts a sub-category load. Likes, hides,
 * undo and reports post separate requests whose replies update single rows.
 */
package com.torletor.firstfate.talent.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.talent.TalentAddWork;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.vanniktech.emoji.EmojiTextView;

import untils.ApiClient;
import app.http.ResponseData;
import model2.ServiceListing;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.DotsView;

/**
 * Fragment holding all feed state in plain fields that the tasks, listeners and reply callbacks
 * read and change. It refreshes the feed on pull-to-refresh and handles left and right swipes on
 * feed rows.
 */
public class TalentWorkFeedFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeCallback.SwipeListener {
   /**
    * Built over talentWorks in onActivityCreated; the fragment changes that list and then notifies
    * this adapter so the rows match it.
    */
   TalentWorkAdapter feedAdapter;
   CoordinatorLayout mainContentLayout;
   public RecyclerView feedRecyclerView;
   public RecyclerView primaryCategoryRecyclerView;
   public RecyclerView secondaryCategoryRecyclerView;
   TalentWorkFeedFragment.CategoryAdapter primaryCategoryAdapter;
   TalentWorkFeedFragment.CategoryAdapter secondaryCategoryAdapter;
   /**
    * Replaced by a fresh list in onActivityCreated before the adapter is built; row positions from
    * the adapter callbacks index into this list.
    */
   ArrayList<ServiceListing> talentWorks = new ArrayList<>();
   ArrayList<TalentWorkFeedFragment.TalentCategory> primaryCategories = new ArrayList<>();
   ArrayList<TalentWorkFeedFragment.TalentCategory> secondaryCategories = new ArrayList<>();
   Spinner countrySpinner;
   Spinner levelSpinner;
   Spinner experienceSpinner;
   Spinner pricingSpinner;
   /**
    * Spinner options for the filter popup; each list starts with a blank entry so the first
    * spinner position leaves that filter empty.
    */
   public ArrayList<String> countryNames = new ArrayList();
   public ArrayList<String> countryCodes = new ArrayList();
   public ArrayList<String> levelOptions = new ArrayList();
   public ArrayList<String> experienceOptions = new ArrayList();
   public ArrayList<String> pricingOptions = new ArrayList();
   ArrayAdapter<String> countryAdapter;
   ArrayAdapter<String> levelAdapter;
   ArrayAdapter<String> experienceAdapter;
   ArrayAdapter<String> pricingAdapter;
   /**
    * Stays null until the first tap on the filter button, then is reused for every later show and
    * dismiss.
    */
   private PopupWindow filterPopup = null;
   /**
    * Inflated once and kept, because readResult fills its spinners after the country list arrives,
    * possibly after the popup has been built.
    */
   View filterView = null;
   RelativeLayout searchLayout;
   RelativeLayout filterLayout;
   RelativeLayout searchBoxLayout;
   EditText searchEditText;
   ImageView addButton;
   SwipeRefreshLayout swipeRefreshLayout;
   /**
    * Zero-based page of the feed. Every action that replaces the feed sets it to 0, and reaching
    * the last row adds one; fetchTalentWorks sends it to the server as page plus one.
    */
   int pageIndex;
   /**
    * Updated on every edit of the search box, even when the text is too short to start a search,
    * so a later load from a category or filter sends whatever text is in the box.
    */
   String searchKeyword = "";
   /**
    * Only searches started from the search box are kept here. With cancel(false) a running
    * background fetch still finishes, but AsyncTask skips onPostExecute for a cancelled task, so
    * its items are never appended.
    */
   FeedLoadTask searchTask;
   RelativeLayout menuLayout;
   /**
    * Both ids are sent with every feed request; they start empty, and a main-category tap sets the
    * main id and empties the sub-category id.
    */
   String primaryCategoryId = "";
   String secondaryCategoryId = "";
   // The most recent sub-category load; replies from older loads are dropped.
   SecondaryCategoryLoadTask secondaryTask;
   /**
    * Hold the text of the chosen spinner entry, with an empty string for the blank first entry;
    * fetchTalentWorks sends them as level, experience and pricing.
    */
   String selectedLevel = "";
   String selectedExperience = "";
   String selectedPricing = "";
   /**
    * Starts at progress 0 and is shown only while the burst plays after a successful like.
    */
   DotsView dotsView;
   /**
    * A single interpolator instance shared by every like animation.
    */
   private static final AccelerateDecelerateInterpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();

   /**
    * Only inflates the layout; all views are wired in onActivityCreated, which reads them through
    * getView().
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.lay_talent_work, container, false);
   }
   /**
    * The listener caches the app bar's total scroll range on its first callback and treats range
    * plus offset equal to zero as fully collapsed. Both branches set an empty title, so only the
    * isCollapsed flag differs between them.
    */
   private void setupCollapsingToolbar() {
      CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)this.getView().findViewById(R.id.collapsing_toolbar);
      collapsingToolbarLayout.setTitle(" ");
      AppBarLayout appBarLayout = (AppBarLayout)this.getView().findViewById(R.id.appbar);
      appBarLayout.setExpanded(true);
      appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
         boolean isCollapsed = false;
         int scrollRange = -1;

         @Override
         public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // A value of -1 marks the range as not yet read; the range is read once and then
            // reused for every later offset.
            if (this.scrollRange == -1) {
               this.scrollRange = appBarLayout.getTotalScrollRange();
            }
            // The offset is negative while collapsing. For example, with a range of 300 an offset
            // of -300 gives 0, which means fully collapsed, while -120 gives 180, which means
            // partly expanded.
            if (this.scrollRange + verticalOffset == 0) {
               collapsingToolbarLayout.setTitle("");
               this.isCollapsed = true;
            } else if (this.isCollapsed) {
               collapsingToolbarLayout.setTitle("");
               this.isCollapsed = false;
            }
         }
      });
   }
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.initActivity();
      this.mainContentLayout = (CoordinatorLayout)this.getView().findViewById(R.id.main_content);
      this.feedRecyclerView = (RecyclerView)this.getView().findViewById(R.id.feed_view);
      this.primaryCategoryRecyclerView = (RecyclerView)this.getView().findViewById(R.id.primary_category);
      this.secondaryCategoryRecyclerView = (RecyclerView)this.getView().findViewById(R.id.secondary_category);
      this.swipeRefreshLayout = (SwipeRefreshLayout)this.getView().findViewById(R.id.contentContainer);
      this.swipeRefreshLayout.setOnRefreshListener(this);
      this.filterLayout = (RelativeLayout)this.getView().findViewById(R.id.lay_filter);
      this.searchLayout = (RelativeLayout)this.getView().findViewById(R.id.lay_search);
      this.searchBoxLayout = (RelativeLayout)this.getView().findViewById(R.id.lay_search_box);
      this.addButton = (ImageView)this.getView().findViewById(R.id.addTalent);
      this.dotsView = this.getView().findViewById(R.id.vDotsView);
      this.dotsView.setCurrentProgress(0);
      this.setupCollapsingToolbar();
      // A fresh list is made here, before the adapter is created, so the adapter and every load
      // task work on the same instance.
      this.talentWorks = new ArrayList<>();
      RelativeLayout homeTopLayout = (RelativeLayout)this.getView().findViewById(R.id.lay_top);
      TextView titleTextView = (TextView)this.getView().findViewById(R.id.image_name);
      this.menuLayout = (RelativeLayout)this.getView().findViewById(R.id.lay_menu);
      ImageView imageMenu = (ImageView)this.getView().findViewById(R.id.image_menu);
      RelativeLayout searchRelative = (RelativeLayout)this.getView().findViewById(R.id.search_relative);
      this.pageIndex = 0;
      ImageView imageSearch = (ImageView)this.getView().findViewById(R.id.image_search);
      // Each tap shows the search box when it is hidden and hides it when it is shown.
      this.searchLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            searchBoxLayout.setVisibility(searchBoxLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
         }
      });
      this.menuLayout.setOnClickListener(new View.OnClickListener() {
         // The host activity must be a TalentMainActivity, or this cast throws when the menu is
         // tapped.
         public void onClick(View view) {
            ((TalentMainActivity)TalentWorkFeedFragment.this.getActivity()).toggleDrawer();
         }
      });
      ImageView imageFilter = (ImageView)this.getView().findViewById(R.id.image_filter);
      // A tap dismisses the popup when it is showing. Otherwise it builds the popup once
      // (inflating filterView if needed and wiring its buttons and spinners) and then shows it
      // below the filter bar.
      this.filterLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (filterPopup != null && filterPopup.isShowing()) {
               filterPopup.dismiss();
            } else {
               // setupFilterPopup runs only while filterPopup is null, so buttons and spinners are
               // wired once; the buttons read filterPopup when they are clicked, after it has been
               // assigned on the next line.
               if (filterPopup == null) {
                  if (filterView == null) {
                     filterView = getLayoutInflater().inflate(R.layout.custom_talent_work_filter_popup, null);
                  }

                  setupFilterPopup(filterView);
                  filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               }

               filterPopup.setAnimationStyle(-1);
               filterPopup.showAsDropDown(filterLayout, 0, -15);
               filterPopup.showAtLocation(filterView, Gravity.TOP | Gravity.LEFT, 0, 0);
               // Focusability is changed after the popup is already showing, so update() is needed
               // for the change to take effect on this showing.
               filterPopup.setFocusable(true);
               filterPopup.update();
            }
         }
      });
      this.searchEditText = (EditText)this.getView().findViewById(R.id.search_text);
      this.searchEditText.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         // Typing "des" one letter at a time stores "d" and then "de" without loading, and on
         // "des" it clears the feed and loads page 0 with key "des". Deleting all the text reloads
         // page 0 with an empty key.
         public void afterTextChanged(Editable editable) {
            TalentWorkFeedFragment.this.searchKeyword = editable.toString();
            // Search runs only when the box is empty or at least three characters long
            if (TalentWorkFeedFragment.this.searchKeyword.length() <= 0 || TalentWorkFeedFragment.this.searchKeyword.length() >= 3) {
               TalentWorkFeedFragment.this.talentWorks.clear();
               TalentWorkFeedFragment.this.feedAdapter.notifyDataSetChanged();
               TalentWorkFeedFragment.this.pageIndex = 0;
               // Only the previous search is cancelled here; loads started by categories, filters,
               // refresh or paging are not tracked and still run to completion.
               if (TalentWorkFeedFragment.this.searchTask != null) {
                  TalentWorkFeedFragment.this.searchTask.cancel(false);
               }
               TalentWorkFeedFragment.this.searchTask = TalentWorkFeedFragment.this.new FeedLoadTask();
               TalentWorkFeedFragment.this.searchTask.execute(TalentWorkFeedFragment.this.pageIndex);
            }
         }
      });
      LinearLayout recyclerViewFilter = (LinearLayout)this.getView().findViewById(R.id.feed_filter);
      RelativeLayout addPortfolio = (RelativeLayout)this.getView().findViewById(R.id.relative_portfolio);
      this.addButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Intent intent = new Intent(TalentWorkFeedFragment.this.getActivity(), TalentAddWork.class);
            TalentWorkFeedFragment.this.getActivity().startActivity(intent);
         }
      });
      TextView blankTextView = (TextView)this.getView().findViewById(R.id.top_textview);
      TextView headingTextView = (TextView)this.getView().findViewById(R.id.heading_textview);
      // The callbacks receive adapter positions and look the item up in talentWorks at that index.
      this.feedAdapter = new TalentWorkAdapter(this.getActivity(), this.talentWorks, new TalentWorkAdapter.WorkListener() {
         // A next page is requested only once the list holds at least 10 items, the page size sent
         // as page_num. For example, a first page of 10 items makes binding the last row load
         // pageIndex 1, which is server page 2, while a first page of 7 items never requests more.
         public void onLastItemBound(int position) {
            if (TalentWorkFeedFragment.this.talentWorks.size() >= 10) {
               TalentWorkFeedFragment.this.pageIndex++;
               TalentWorkFeedFragment.this.new FeedLoadTask().execute(TalentWorkFeedFragment.this.pageIndex);
            }

         }

         public void onItemClicked(int position) {
            // The profile screen is opened with the item's user id under the extra key user_id.
            Intent talentUserProfile = new Intent(TalentWorkFeedFragment.this.getActivity(), TalentUserProfile.class);
            talentUserProfile.putExtra("user_id", TalentWorkFeedFragment.this.talentWorks.get(position).getUserId());
            TalentWorkFeedFragment.this.getActivity().startActivity(talentUserProfile);
         }

         public void onReport(int position, int reportCode) {
            // The position is passed along so that reportTalentWork can remove this row when the
            // server accepts the report.
            TalentWorkFeedFragment.this.reportTalentWork(TalentWorkFeedFragment.this.talentWorks.get(position).getId(), reportCode, position);
         }

         // The server takes the like state as "1" or "0".
         public void onLikeChanged(int position, boolean isLike) {
            String isFavourite;
            if (isLike) {
               isFavourite = "1";
            } else {
               isFavourite = "0";
            }

            String itemId = TalentWorkFeedFragment.this.talentWorks.get(position).getId();
            TalentWorkFeedFragment.this.setInterestTalentWork(itemId, position, isFavourite);
         }
      });
      // The sub-category row stays hidden until a main category's sub-categories arrive with at
      // least one entry.
      this.secondaryCategoryRecyclerView.setVisibility(View.GONE);
      // A grid with a span count of 1 lays the feed out as a single column.
      GridLayoutManager feedLayoutManager = new GridLayoutManager(this.getActivity(), 1);
      this.feedRecyclerView.setLayoutManager(feedLayoutManager);
      this.feedRecyclerView.setItemAnimator(new DefaultItemAnimator());
      this.feedRecyclerView.setAdapter(this.feedAdapter);
      LinearLayoutManager primaryManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
      LinearLayoutManager secondaryManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
      this.primaryCategories = new ArrayList();
      this.secondaryCategories = new ArrayList();
      this.primaryCategoryAdapter = new TalentWorkFeedFragment.CategoryAdapter(this.primaryCategories, this.getActivity(), new TalentWorkFeedFragment.OnCategoryClickListener() {
         // The sub-category list is emptied and its row hidden first, so sub-categories of the
         // previous main category cannot be tapped. Then the ids and the page are reset, the feed
         // is cleared, and a sub-category load and a page-0 feed load start side by side.
         public void onCategoryClick(int position) {
            TalentWorkFeedFragment.this.secondaryCategories.clear();
            TalentWorkFeedFragment.this.secondaryCategoryAdapter.notifyDataSetChanged();
            TalentWorkFeedFragment.this.secondaryCategoryRecyclerView.setVisibility(View.GONE);
            TalentWorkFeedFragment.this.primaryCategoryId = TalentWorkFeedFragment.this.primaryCategories.get(position).getId();
            TalentWorkFeedFragment.this.secondaryCategoryId = "";
            TalentWorkFeedFragment.this.pageIndex = 0;
            TalentWorkFeedFragment.this.talentWorks.clear();
            TalentWorkFeedFragment.this.feedAdapter.notifyDataSetChanged();
            // The new task is stored before it runs, so SecondaryCategoryLoadTask.onPostExecute
            // can tell whether its reply belongs to the latest tap.
            TalentWorkFeedFragment.this.secondaryTask = TalentWorkFeedFragment.this.new SecondaryCategoryLoadTask();
            TalentWorkFeedFragment.this.secondaryTask.execute(TalentWorkFeedFragment.this.primaryCategoryId);
            TalentWorkFeedFragment.this.new FeedLoadTask().execute(TalentWorkFeedFragment.this.pageIndex);
         }
      });
      this.primaryCategoryRecyclerView.setLayoutManager(primaryManager);
      this.primaryCategoryRecyclerView.setAdapter(this.primaryCategoryAdapter);
      this.secondaryCategoryAdapter = new TalentWorkFeedFragment.CategoryAdapter(this.secondaryCategories, this.getActivity(), new TalentWorkFeedFragment.OnCategoryClickListener() {
         public void onCategoryClick(int position) {
            // The main category id is kept, so the reloaded feed is narrowed by both ids; the
            // sub-category row stays as it is.
            TalentWorkFeedFragment.this.secondaryCategoryId = TalentWorkFeedFragment.this.secondaryCategories.get(position).getId();
            TalentWorkFeedFragment.this.talentWorks.clear();
            TalentWorkFeedFragment.this.feedAdapter.notifyDataSetChanged();
            TalentWorkFeedFragment.this.pageIndex = 0;
            TalentWorkFeedFragment.this.new FeedLoadTask().execute(TalentWorkFeedFragment.this.pageIndex);
         }
      });
      this.secondaryCategoryRecyclerView.setLayoutManager(secondaryManager);
      this.secondaryCategoryRecyclerView.setAdapter(this.secondaryCategoryAdapter);
      // No drag directions (0) and swipes in both horizontal directions; each swipe is delivered
      // to onSwipe on this fragment.
      SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
      (new ItemTouchHelper(swipeCallback)).attachToRecyclerView(this.feedRecyclerView);
      // The first feed page and the main-category list load at the same time, both after the
      // adapters exist.
      this.new FeedLoadTask().execute(this.pageIndex);
      TalentWorkFeedFragment.PrimaryCategoryLoadTask primaryCategoryTask = this.new PrimaryCategoryLoadTask();
      primaryCategoryTask.execute();
   }

   /**
    * Fills the four spinners from their option lists. Each selection listener only copies the
    * chosen entry into a field (country into the app's name and code fields), and nothing reloads
    * until the popup's yes button is pressed. Any exception here is shown as a snackbar message.
    */
   private void setupSpinners(View filterView) {
      try {
         this.countryCodes.clear();
         // The same two leading entries, blank and Worldwide, both with an empty code, go into
         // names and codes. Because the app lists are then appended after them, a spinner position
         // picks the matching code: position 2 gives the first app country name and its code.
         this.countryNames.add("");
         this.countryCodes.add("");
         this.countryNames.add("Worldwide");
         this.countryCodes.add("");
         this.countryNames.addAll(this.app.countryNames);
         this.countryCodes.addAll(this.app.countryCodes);
         this.levelOptions.clear();
         this.levelOptions.add("");
         this.levelOptions.add("Beginner");
         this.levelOptions.add("Professional");
         this.levelOptions.add("Expert");
         this.levelOptions.add("Legend");
         this.pricingOptions.clear();
         this.pricingOptions.add("");
         this.pricingOptions.add("Economy");
         this.pricingOptions.add("Budget");
         this.pricingOptions.add("Premium");
         this.pricingOptions.add("High");
         this.experienceOptions.clear();
         this.experienceOptions.add("");
         this.experienceOptions.add("Less than 1 year");
         this.experienceOptions.add("1 - 2 yrs");
         this.experienceOptions.add("3-5 years");
         this.experienceOptions.add("5-10 years");
         this.experienceOptions.add("Above 10 years");
         this.countryAdapter = new ArrayAdapter(filterView.getContext(), android.R.layout.simple_spinner_item, this.countryNames);
         this.countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         this.countrySpinner.setAdapter(this.countryAdapter);
         this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // The choice is written to the app object's fields rather than this fragment's.
               // fetchTalentWorks sends the country name, not the code, so picking Worldwide sends
               // the text Worldwide and the blank entry sends an empty string.
               TalentWorkFeedFragment.this.app.countryName = TalentWorkFeedFragment.this.countryNames.get(position);
               TalentWorkFeedFragment.this.app.countryCode = TalentWorkFeedFragment.this.countryCodes.get(position);
               // The page is reset here, but the feed reloads only when the yes button is pressed.
               TalentWorkFeedFragment.this.pageIndex = 0;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
         });
         this.experienceAdapter = new ArrayAdapter(filterView.getContext(), android.R.layout.simple_spinner_item, this.experienceOptions);
         this.experienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         this.experienceSpinner.setAdapter(this.experienceAdapter);
         this.experienceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               TalentWorkFeedFragment.this.selectedExperience = TalentWorkFeedFragment.this.experienceOptions.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
         });
         this.levelAdapter = new ArrayAdapter(filterView.getContext(), android.R.layout.simple_spinner_item, this.levelOptions);
         this.levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         this.levelSpinner.setAdapter(this.levelAdapter);
         this.levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               TalentWorkFeedFragment.this.selectedLevel = TalentWorkFeedFragment.this.levelOptions.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
         });
         this.pricingAdapter = new ArrayAdapter(filterView.getContext(), android.R.layout.simple_spinner_item, this.pricingOptions);
         this.pricingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         this.pricingSpinner.setAdapter(this.pricingAdapter);
         this.pricingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               TalentWorkFeedFragment.this.selectedPricing = TalentWorkFeedFragment.this.pricingOptions.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
         });
      } catch (Exception e) {
         SnackbarHelper.showMessage(this.getActivity(), e.getMessage());
      }

   }

   /**
    * Wires the popup's two buttons and finds its four spinners. If the app has no countries yet,
    * the spinners are filled later from readResult after the country list loads; otherwise they
    * are filled now.
    */
   private void setupFilterPopup(View filterView) {
      filterView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            filterPopup.dismiss();
         }
      });
      filterView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Applies every filter field at once: the feed is cleared and page 0 is loaded with
            // the current country, level, experience, pricing, categories and keyword.
            filterPopup.dismiss();
            talentWorks.clear();
            feedAdapter.notifyDataSetChanged();
            pageIndex = 0;
            new FeedLoadTask().execute(pageIndex);
         }
      });
      this.countrySpinner = (Spinner)filterView.findViewById(R.id.spinner_country);
      this.levelSpinner = (Spinner)filterView.findViewById(R.id.spinner_level);
      this.experienceSpinner = (Spinner)filterView.findViewById(R.id.spinner_experience);
      this.pricingSpinner = (Spinner)filterView.findViewById(R.id.spinner_pricing);
      if (this.app.countryNames.size() == 0) {
         this.loadCountryList();
      } else {
         this.setupSpinners(filterView);
      }

   }

   /**
    * Uses the inherited request fields; readResult below picks out this reply by the method name
    * stored in requestJson. An exception while building the request is only logged, and the
    * spinners then stay empty.
    */
   private void loadCountryList() {
      try {
         this.requestJson = ApiClient.createRequest();
         this.requestJson.put("method", "get_country_list");
         this.fetchJsonWithLoader();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void readResult() {
      super.readResult();

      try {
         if (this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
         }
         uploadNeeded = false;
         if (this.requestJson.get("method").toString().equals("get_country_list")) {
            if (this.responseJson.getString("result").equalsIgnoreCase("OK")) {
               String countryList = this.responseJson.getString("country_list");
               JSONArray jsonArray = new JSONArray(countryList);

               for(int i = 0; i < jsonArray.length(); ++i) {
                  JSONObject jsonItem = jsonArray.getJSONObject(i);
                  // Codes and names are appended in the same loop, so index i refers to the same
                  // country in both app lists.
                  this.app.countryCodes.add(jsonItem.getString("country_code"));
                  this.app.countryNames.add(jsonItem.getString("country_name"));
               }

               this.setupSpinners(this.filterView);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         SnackbarHelper.showMessage(this.getActivity(), this.getString(R.string.network_error));
      }

   }

   @Override
   public void onRefresh() {
      this.talentWorks.clear();
      this.pageIndex = 0;
      this.new FeedLoadTask().execute(this.pageIndex);
      this.feedAdapter.notifyDataSetChanged();
      this.swipeRefreshLayout.setRefreshing(true);
   }


   /**
    * Fetches one page in doInBackground with the page index as its single parameter, then parses
    * and appends the items on the main thread in onPostExecute.
    */
   class FeedLoadTask extends AsyncTask<Integer, Void, String> {
      protected String doInBackground(Integer... params) {
         return TalentWorkFeedFragment.this.fetchTalentWorks(params[0]);
      }

      protected void onPostExecute(String jsonString) {
         super.onPostExecute(jsonString);
         // The refresh indicator is cleared on every reply, whether it succeeded or failed, so a
         // pull-to-refresh never stays spinning after a load.
         if (TalentWorkFeedFragment.this.swipeRefreshLayout.isRefreshing()) {
            TalentWorkFeedFragment.this.swipeRefreshLayout.setRefreshing(false);
         }

         try {
            // When the fetch failed the string is "{}", so getString("result") throws and the
            // JSONException branch below shows the network error message.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
               JSONArray workArray = jsonObject.getJSONArray("work_list");
               if (workArray.length() > 0) {
                  int startIndex;
                  // startIndex is the list size before appending; both branches give 0 for an
                  // empty list. With 10 items held and 10 new ones, startIndex is 10 and the
                  // inserted range covers positions 10 to 19, a count of 10.
                  if (!TalentWorkFeedFragment.this.talentWorks.isEmpty()) {
                     startIndex = TalentWorkFeedFragment.this.talentWorks.size();
                  } else {
                     startIndex = 0;
                  }

                  for(int i = 0; i < workArray.length(); ++i) {
                     String jsonRes = workArray.get(i).toString();
                     JSONObject jsonObjectResult = new JSONObject(jsonRes);
                     // Each array element is turned into a string and parsed again before
                     // ServiceListing is built from it.
                     ServiceListing workItem = new ServiceListing(jsonObjectResult);
                     TalentWorkFeedFragment.this.talentWorks.add(workItem);
                  }

                  // A first page redraws the whole list; later pages announce the inserted range
                  // and then also redraw the whole list.
                  if (TalentWorkFeedFragment.this.pageIndex == 0) {
                     TalentWorkFeedFragment.this.feedAdapter.notifyDataSetChanged();
                  } else {
                     TalentWorkFeedFragment.this.feedAdapter.notifyItemRangeInserted(startIndex, TalentWorkFeedFragment.this.talentWorks.size() - startIndex);
                     TalentWorkFeedFragment.this.feedAdapter.notifyDataSetChanged();
                  }
               } else if (TalentWorkFeedFragment.this.pageIndex == 0) {
                  SnackbarHelper.showMessage(TalentWorkFeedFragment.this.getActivity(), "Sorry, Looks like no recent gigs were added by people you are connected with.");
               }
            } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
               SnackbarHelper.showMessage(TalentWorkFeedFragment.this.getActivity(), jsonObject.getString("message"));
            } else {
               SnackbarHelper.showMessage(TalentWorkFeedFragment.this.getActivity(), jsonObject.getString("message"));
            }
         } catch (JSONException e) {
            e.printStackTrace();
            // The activity is checked because the fragment may be detached by the time the reply
            // arrives.
            if (TalentWorkFeedFragment.this.getActivity() != null) {
               SnackbarHelper.showMessage(TalentWorkFeedFragment.this.getActivity(), TalentWorkFeedFragment.this.getActivity().getString(R.string.network_error));
            }
         } catch (NullPointerException e) {
            e.printStackTrace();
         }

      }

      protected void onPreExecute() {
         super.onPreExecute();
      }
   }

   @Override
   public void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position) {

      switch (direction){
         case ItemTouchHelper.RIGHT:
            setInterestTalentWork(talentWorks.get(position).getId(),position,"1");
            break;

         case ItemTouchHelper.LEFT:

            // The item id, the item and its adapter position are all read after the hide request
            // is sent; the row itself is removed only inside hideTalentWork's reply handler, on an
            // OK result.
            final String itemId = talentWorks.get(position).getId();
            hideTalentWork(itemId,position);

            final ServiceListing item = talentWorks.get(viewHolder.getAdapterPosition());
            final int adapterPosition = viewHolder.getAdapterPosition();

            Snackbar snackbar = Snackbar
                    .make(mainContentLayout, "Removed from your Recommendations", Snackbar.LENGTH_SHORT);
            // UNDO sends the unhide request and puts the captured item back at its old adapter
            // position right away, without waiting for the server's reply.
            snackbar.setAction("UNDO", new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                  unhideTalentWork(itemId,position);
                  feedAdapter.insertItem(item, adapterPosition);

               }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();

            break;
      }

   }
   /**
    * Runs once from onActivityCreated and appends to primaryCategories without clearing it first.
    * A failed fetch returns "{}", which throws JSONException in onPostExecute and is only logged,
    * so no message is shown.
    */
   class PrimaryCategoryLoadTask extends AsyncTask<Void, Void, String> {

      @Override
      protected void onPreExecute(){
         super.onPreExecute();
      }

      protected String doInBackground(Void... params) {

         return fetchPrimaryCategories();
      }

      protected void onPostExecute(String result) {
         super.onPostExecute(result);

         try {
            // The reply string is parsed on the main thread; categories are added in the order the
            // server lists them.
            JSONObject jObj = new JSONObject(result);
            if (jObj.getString("result").equalsIgnoreCase("OK")) {
               JSONArray categoryArray = jObj.getJSONArray("category_list");
               if (categoryArray.length() > 0) {

                  for (int i=0;i<categoryArray.length();i++) {
                     String jsonRes = categoryArray.get(i).toString();
                     JSONObject jsonObjectResult = new JSONObject(jsonRes);
                     TalentWorkFeedFragment.TalentCategory category = new TalentWorkFeedFragment.TalentCategory(jsonObjectResult);
                     primaryCategories.add(category);
                  }
                  primaryCategoryAdapter.notifyDataSetChanged();
               } else {
                  SnackbarHelper.showMessage(getActivity(), "Sorry, Looks like no recent talent categories are available.");
               }
            }else if(jObj.getString("result").equalsIgnoreCase("ERR")){
               SnackbarHelper.showMessage(getActivity(),jObj.getString("message"));
            }
            else {
               SnackbarHelper.showMessage(getActivity(),jObj.getString("message"));
            }
         } catch (JSONException e) {
            e.printStackTrace();
         } catch (NullPointerException e){
            e.printStackTrace();
         }
      }
   }

   /**
    * Loads the sub-categories of the main category passed as its single parameter and fills the
    * sub-category row.
    */
   class SecondaryCategoryLoadTask extends AsyncTask<String, Void, String> {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      protected String doInBackground(String ... params) {
         return fetchSecondaryCategories(params[0]);
      }

      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         // After tapping main categories A and then B, A's reply finds secondaryTask pointing at
         // B's task and returns here, so only B's sub-categories are added.
         if (this != secondaryTask) {
            return;
         }
         try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.getString("result").equalsIgnoreCase("OK")) {

               JSONArray categoryArray = jObj.getJSONArray("category_list");
               if (categoryArray.length() > 0) {
                  // The row is made visible only when at least one sub-category arrives; an empty
                  // list leaves it hidden, as the tap left it, and shows a message.
                  secondaryCategoryRecyclerView.setVisibility(View.VISIBLE);

                  for (int i=0;i<categoryArray.length();i++) {
                     String jsonRes = categoryArray.get(i).toString();
                     JSONObject jsonObjectResult = new JSONObject(jsonRes);

                     TalentWorkFeedFragment.TalentCategory category = new TalentWorkFeedFragment.TalentCategory(jsonObjectResult);
                     secondaryCategories.add(category);
                  }

                  secondaryCategoryAdapter.notifyDataSetChanged();
               } else {
                  SnackbarHelper.showMessage(getActivity(), "Sorry, Looks like no recent talent categories are available.");
               }
            }else if(jObj.getString("result").equalsIgnoreCase("ERR")){
               SnackbarHelper.showMessage(getActivity(),jObj.getString("message"));
            }
            else {
               SnackbarHelper.showMessage(getActivity(),jObj.getString("message"));
            }
         } catch (JSONException e) {
            e.printStackTrace();
         } catch (NullPointerException e){
            e.printStackTrace();
         }
      }
   }


   /**
    * Serves both category rows. Each cell loads the category image through GlideHelper, shows the
    * unescaped name, and reports image taps to the listener given at construction.
    */
   class CategoryAdapter extends RecyclerView.Adapter<TalentWorkFeedFragment.CategoryAdapter.CategoryViewHolder> {
      Context context;
      private List<TalentWorkFeedFragment.TalentCategory> items;
      TalentWorkFeedFragment.OnCategoryClickListener listener;

      public CategoryAdapter(List<TalentWorkFeedFragment.TalentCategory> data, Context context, TalentWorkFeedFragment.OnCategoryClickListener listener) {
         this.items = data;
         this.context = context;
         this.listener = listener;
      }

      public TalentWorkFeedFragment.CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_category_item, parent, false);
         return new TalentWorkFeedFragment.CategoryAdapter.CategoryViewHolder(view);
      }

      public void onBindViewHolder(final TalentWorkFeedFragment.CategoryAdapter.CategoryViewHolder holder, final int position) {
         TalentWorkFeedFragment.TalentCategory item = this.items.get(position);

         GlideHelper.with(this.context).load(item.getFileName()).into(holder.imageView);

         // Java escapes in the name are unescaped, then each <br> becomes a line break, so
         // "Music<br>Production" is shown on two lines.
         holder.titleView.setText(StringEscapeUtils.unescapeJava(item.getName()).replaceAll("<br>", "\n"));

         holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // The position is captured when the cell is bound; the listener looks the category
               // up in its own list at that index.
               TalentWorkFeedFragment.CategoryAdapter.this.listener.onCategoryClick(position);
            }
         });

      }

      public int getItemCount() {
         return this.items.size();
      }

      public class CategoryViewHolder extends RecyclerView.ViewHolder {
         public ImageView imageView;
         EmojiTextView titleView;

         public CategoryViewHolder(View rowView) {
            super(rowView);
            this.imageView = (ImageView)rowView.findViewById(R.id.imageView);
            this.titleView = (EmojiTextView)rowView.findViewById(R.id.textView);

         }
      }
   }

   /**
    * Parsed in the order id, name, filename. If a key is missing, the exception is logged and that
    * field and the ones after it stay null; a missing id therefore leaves all three null.
    */
   class TalentCategory{
      String name;
      String id;
      String fileName;

      TalentCategory(JSONObject json){
         try {
            this.setId(json.getString("id"));
            this.setName(json.getString("name"));
            this.setFileName(json.getString("filename"));
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      public String getFileName() {
         return fileName;
      }

      public String getId() {
         return this.id;
      }

      public String getName() {
         return this.name;
      }

      public void setFileName(String category_file_name) {
         fileName = category_file_name;
      }

      public void setId(String category_id) {
         this.id = category_id;
      }

      public void setName(String category_name) {
         this.name = category_name;
      }
   }

   /**
    * Runs on the background thread. The member key is read from the preferences file named by the
    * app_name string, defaulting to an empty string. Any failure leaves jsonResult empty, so the
    * method returns "{}".
    */
   public String fetchPrimaryCategories(){

      JSONObject jsonObject = new JSONObject();
      JSONObject jsonResult = new JSONObject();

      try {

         SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

         jsonObject.put("method", "get_primary_category_list");
         jsonObject.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
         String responseString = ApiClient.sendRequest(jsonObject);
         jsonResult = new JSONObject(responseString.trim());
      } catch (JSONException e) {
         e.printStackTrace();
      } catch (Exception e){
         e.printStackTrace();
      }

      return jsonResult.toString();
   }

   /**
    * Same as fetchPrimaryCategories but sends the chosen main category id as primary_category; it
    * also returns "{}" on failure.
    */
   public String fetchSecondaryCategories(String primaryId){

      JSONObject jsonObject = new JSONObject();
      JSONObject jsonResult = new JSONObject();

      try {

         SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

         jsonObject.put("method", "get_secondary_category_list");
         jsonObject.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
         jsonObject.put("primary_category",primaryId);
         String responseString = ApiClient.sendRequest(jsonObject);
         jsonResult = new JSONObject(responseString.trim());

      } catch (JSONException e) {
         e.printStackTrace();
      } catch (Exception e){
         e.printStackTrace();
      }

      return jsonResult.toString();

   }

   /**
    * Runs on the AsyncTask background thread. The server page is one-based, so page 0 asks for
    * page 1 and page 2 for page 3. Any failure leaves jsonResult empty and returns "{}".
    */
   public String fetchTalentWorks(int page){

      // The filter fields are read here, on the background thread when the task runs, rather than
      // at the moment the task was started.
      JSONObject jsonObject = new JSONObject();
      JSONObject jsonResult = new JSONObject();

      try {

         SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

         jsonObject.put("method", "get_talent_work_feed_list");
         jsonObject.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
         jsonObject.put("primary_category",primaryCategoryId);
         jsonObject.put("secondary_category",secondaryCategoryId);
         jsonObject.put("country", app.countryName);
         jsonObject.put("key", searchKeyword);
         jsonObject.put("pricing", selectedPricing);
         jsonObject.put("experience", selectedExperience);
         jsonObject.put("level", selectedLevel);
         jsonObject.put("page", page+1);
         // A page size of 10 matches the item-count threshold of 10 in onLastItemBound.
         jsonObject.put("page_num", 10);
         String responseString = ApiClient.sendRequest(jsonObject);
         jsonResult = new JSONObject(responseString.trim());

      } catch (JSONException e) {
         e.printStackTrace();
      } catch (Exception e){
         e.printStackTrace();
      }

      return jsonResult.toString();

   }

   @Override
   public void onDestroy() {
      // Releases every video player the adapter holds before the fragment is destroyed; null
      // entries in the list are skipped.
      if (feedAdapter.getVideoPlayers() != null) {
         for (int i = 0; i < feedAdapter.getVideoPlayers().size(); i++) {
            if (feedAdapter.getVideoPlayers().get(i) != null) {
               feedAdapter.getVideoPlayers().get(i).release();
            }
         }
      }
      super.onDestroy();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Players are stopped, not released, on pause, so the adapter keeps the same player objects.
      if (feedAdapter.getVideoPlayers() != null) {
         for (int i = 0; i < feedAdapter.getVideoPlayers().size(); i++) {
            if (feedAdapter.getVideoPlayers().get(i) != null) {
               feedAdapter.getVideoPlayers().get(i).stop();
            }
         }
      }

   }

   /**
    * Shows the loader while the request runs. On OK the row at the position captured at swipe time
    * is removed; ERR or any other result only shows the server's message.
    */
   public void hideTalentWork(String itemId, final int position){

      HashMap<String, String> params = new HashMap<>();
      params.put("method", "set_hide_talent_work");
      SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), android.content.Context.MODE_PRIVATE);
      params.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
      params.put("item_id", itemId);
      showLoader();
      ApiClient.postJson("https://www.talentapp.example/api/main", params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData data) {
            hideProgress();
            try {

               JSONObject jObj = new JSONObject(data.getData());
               if (jObj.getString("result").equalsIgnoreCase("OK")) {
                  feedAdapter.removeItem(position);
               } else if (jObj.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               } else {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               }

            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
            }
         }
      });
   }

   /**
    * Sends the same hide method with unhide set to "1". On OK it only scrolls to the old position,
    * because the caller has already put the row back.
    */
   public void unhideTalentWork(String itemId, final int position){

      HashMap<String, String> params = new HashMap<>();
      params.put("method", "set_hide_talent_work");
      SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), android.content.Context.MODE_PRIVATE);
      params.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
      params.put("item_id", itemId);
      params.put("unhide","1");
      showLoader();
      ApiClient.postJson("https://www.talentapp.example/api/main", params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData data) {
            hideProgress();
            try {

               JSONObject jObj = new JSONObject(data.getData());
               if (jObj.getString("result").equalsIgnoreCase("OK")) {
                  feedRecyclerView.scrollToPosition(position);
               } else if (jObj.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               } else {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               }

            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
            }
         }
      });
   }
   /**
    * Shows no loader and returns early if the fragment has been detached by the time the reply
    * arrives. On OK it plays the dots burst on the UI thread, stores the new like value on the
    * item at the position and redraws that row.
    */
   public void setInterestTalentWork(String itemId,final int position,final String isLike){

      HashMap<String, String> params = new HashMap<>();
      params.put("method", "set_interest_talent_work");
      SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), android.content.Context.MODE_PRIVATE);
      params.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
      params.put("item_id", itemId);
      params.put("is_like", isLike);
      ApiClient.postJson("https://www.talentapp.example/api/main", params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData data) {
            if (getActivity() == null) {
               return;
            }
            try {

               JSONObject jObj = new JSONObject(data.getData());
               if (jObj.getString("result").equalsIgnoreCase("OK")) {
                  getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        dotsView.setVisibility(View.VISIBLE);
                        dotsView.setCurrentProgress(0);
                        // Animates the view's progress property from 0 to 1 over 900 ms after a 50
                        // ms delay; the view is hidden again whether the animation ends or is
                        // cancelled.
                        ObjectAnimator animator = ObjectAnimator
                                .ofFloat(dotsView, DotsView.CURRENT_PROGRESS, 0, 1);
                        animator.setDuration(900);
                        animator.setStartDelay(50);
                        animator.setInterpolator(accelerateInterpolator);
                        animator.addListener(new AnimatorListenerAdapter() {
                           @Override
                           public void onAnimationCancel(Animator animation) {
                              dotsView.setVisibility(View.GONE);
                              super.onAnimationCancel(animation);
                           }

                           @Override
                           public void onAnimationEnd(Animator animation) {
                              dotsView.setVisibility(View.GONE);
                              super.onAnimationEnd(animation);
                           }
                        });
                        animator.start();
                     }
                  });
                  talentWorks.get(position).setLiked(isLike);

                  feedAdapter.notifyItemChanged(position);

               } else if (jObj.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               } else {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               }

            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
            }
         }
      });
   }

   /**
    * The report code from the adapter is sent as category. On OK the server's message is shown and
    * the reported row is removed from the feed.
    */
   public void reportTalentWork(String itemId, int category, final int position){

      HashMap<String, String> params = new HashMap<>();
      params.put("method", "talent_work_report_post");
      SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), android.content.Context.MODE_PRIVATE);
      params.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
      params.put("item_id", itemId);
      params.put("category", String.valueOf(category));
      showLoader();
      ApiClient.postJson("https://www.talentapp.example/api/main", params, new ApiClient.ResponseCallback() {
         @Override
         public void onResponse(ResponseData data) {
            hideProgress();
            try {

               JSONObject jObj = new JSONObject(data.getData());
               if (jObj.getString("result").equalsIgnoreCase("OK")) {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
                  feedAdapter.removeItem(position);
               } else if (jObj.getString("result").equalsIgnoreCase("ERR")) {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               } else {
                  SnackbarHelper.showMessage(getActivity(), jObj.getString("message"));
               }

            } catch (Exception e) {
               e.printStackTrace();
               SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
            }
         }
      });
   }

   /**
    * Receives the index of the tapped category in the list of the adapter that reports it.
    */
   public interface OnCategoryClickListener {
      void onCategoryClick(int position);
   }
}
