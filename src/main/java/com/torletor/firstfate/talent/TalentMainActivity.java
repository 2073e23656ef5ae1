/*
 * Hosts the talent section: a slide-out drawer menu and a container whose fragment changes with
 * the chosen menu entry. onCreate builds the drawer, loads three parallel resource arrays (icons,
 * titles, descriptions) indexed by menu position, and builds an 11-entry menu with entry 0 checked
 * and selected. onItemSelected closes the drawer, then either starts another activity and returns,
 * or replaces the container fragment through showFragment. isDrawerOpen and toggleDrawer let other
 * code use the drawer built here.
 */
package com.torletor.firstfate.talent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import slide.menu.core.SlideDrawer;
import slide.menu.core.SlideDrawerBuilder;

import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.feed.LikedTalentFragment;
import com.torletor.firstfate.talent.feed.PortfolioFeedFragment;
import com.torletor.firstfate.talent.feed.TalentFeedFragment;
import com.torletor.firstfate.talent.feed.TalentListFragment;
import com.torletor.firstfate.talent.feed.TalentSettingsFragment;
import com.torletor.firstfate.talent.feed.TalentWorkFeedFragment;
import com.torletor.firstfate.talent.feed.WorkListFragment;
import com.torletor.firstfate.talent.menu.DividerItem;
import com.torletor.firstfate.talent.menu.DrawerItem;
import com.torletor.firstfate.talent.menu.MenuAdapter;
import com.torletor.firstfate.talent.menu.SimpleDrawerItem;

import java.util.Arrays;
import java.util.List;

import untils.BaseActivity;
import untils.PrefKeys;

public class TalentMainActivity extends BaseActivity
        implements MenuAdapter.OnMenuItemSelectedListener {
    private String[] titles;
    private Drawable[] icons;
    private String[] descriptions;

    private SlideDrawer drawer;

    private int resolveColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * Tints only the text, so the icon keeps its own colors; highlighted items also tint the icon.
     */
    private DrawerItem createItem(int position) {
        SimpleDrawerItem item = new SimpleDrawerItem(this.icons[position], this.titles[position], this.descriptions[position]);
        item.setTextTint(resolveColor(R.color.myblue));
        item.setSelectedTextTint(resolveColor(R.color.quantum_googred300));
        return item;
    }

    private DrawerItem createHighlightedItem(int position) {
        SimpleDrawerItem item = new SimpleDrawerItem(this.icons[position], this.titles[position], this.descriptions[position]);
        item.setIconTint(resolveColor(R.color.myblue));
        item.setTextTint(resolveColor(R.color.myblue));
        item.setSelectedIconTint(resolveColor(R.color.quantum_googred300));
        item.setSelectedTextTint(resolveColor(R.color.quantum_googred300));
        return item;
    }

    private String[] getDescriptions() {
        return getResources().getStringArray(R.array.ld_activityScreenDesc);
    }

    /**
     * Entries whose resource id is 0 are left null in the returned array. The loop ends only at
     * the bound check, which recycles the TypedArray before returning.
     */
    private Drawable[] getIcons() {
        TypedArray drawableArray = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] drawables = new Drawable[drawableArray.length()];

        for (int i = 0; ; i++) {
            if (i >= drawableArray.length()) {
                drawableArray.recycle();
                return drawables;
            }

            int drawableId = drawableArray.getResourceId(i, 0);

            if (drawableId != 0) {
                drawables[i] = ContextCompat.getDrawable(this, drawableId);
            }
        }
    }

    private String[] getTitles() {
        return getResources().getStringArray(R.array.ld_activityScreenTitles);
    }

    /**
     * replace removes whatever fragment is in the container; the transaction goes on no back
     * stack, so Back does not return to the previous fragment.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    public boolean isDrawerOpen() {
        return this.drawer.isOpen();
    }

    public void toggleDrawer() {
        this.drawer.toggle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_talent);
        SlideDrawerBuilder drawerBuilder = new SlideDrawerBuilder(this);
        drawerBuilder.setOpenedAtStart(false);
        drawerBuilder.setContentClickable(false);
        drawerBuilder.setSavedState(savedInstanceState);
        drawerBuilder.setMenuLayout(R.layout.menu_left_drawer);
        this.drawer = drawerBuilder.build();
        this.icons = getIcons();

        this.titles = getTitles();

        this.descriptions = getDescriptions();

        // Slot numbers must match the indices of the three resource arrays and the cases in
        // onItemSelected; slot 9 is a divider, so the array entries at index 9 are not read.
        DrawerItem[] menuItems = new DrawerItem[11];

        menuItems[0] = createHighlightedItem(0);
        menuItems[1] = createHighlightedItem(1);
        menuItems[2] = createItem(2);
        menuItems[3] = createItem(3);
        menuItems[4] = createItem(4);
        menuItems[5] = createItem(5);
        menuItems[6] = createHighlightedItem(6);
        menuItems[7] = createItem(7);
        menuItems[8] = createHighlightedItem(8);
        menuItems[9] = new DividerItem(5);
        menuItems[10] = createHighlightedItem(10);

        List menuItemList = Arrays.asList(menuItems);

        // Entry 0 starts checked and selected, so the menu opens on its first item.
        menuItems[0].setChecked(true);

        MenuAdapter menuAdapter = new MenuAdapter(menuItemList);
        menuAdapter.setListener(this);
        RecyclerView menuList =
                findViewById(R.id.list);
        menuList.setNestedScrollingEnabled(false);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(menuAdapter);
        menuAdapter.setSelected(0);
    }



    /**
     * The profile, TalentUserActivity and add-talent cases start an activity and return before
     * showFragment; the other cases pick the fragment to show.
     */
    @Override
    public void onItemSelected(int position) {
        drawer.close();
        Fragment nFragment = null;

        switch (position) {
            case 0:
                nFragment = new TalentFeedFragment();
                break;

            case 3:
                nFragment = new TalentListFragment();
                break;

            case 4:
                startActivity(new Intent(this, TalentUserActivity.class));
                return;

            case 1:
                Intent intent = new Intent(this, TalentUserProfile.class);

                SharedPreferences prefs = getSharedPreferences(
                        getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

                // Yields "" when no user id is stored, and the profile screen then receives an
                // empty id.
                String myUserId = prefs.getString(PrefKeys.userIdPref, "");

                intent.putExtra("user_id", myUserId);

                startActivity(intent);
                return;

            case 5:
                nFragment = new LikedTalentFragment();
                break;

            case 6:
                startActivity(new Intent(this, TalentAddActivityMain.class));
                return;

            case 2:
                nFragment = new PortfolioFeedFragment();
                break;

            case 7:
                nFragment = new TalentWorkFeedFragment();
                break;

            case 8:
                nFragment = new WorkListFragment();
                break;

            case 10:
                nFragment = new TalentSettingsFragment();
                break;
        }

        showFragment(nFragment);
    }
}
