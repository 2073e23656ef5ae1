/*
 * Drives the Map My Journey screens under Robolectric against ServerTest's server. Each test seeds
 * the "journeys" table through the add_map_my_journey_place call, signs a user in, reaches a
 * screen by clicks or by building it with an intent, and checks the views it fills or the rows the
 * server stores. The shared helpers build the routes: placeMe grants permissions and feeds one fix
 * to both location providers, start clicks from the hub to the start screen, and open checks and
 * builds whichever activity was started next. tapTheCards checks what the first card of a slider
 * opens, and addPhoto runs a form through gallery, crop and photo editor. The Louvre geocoder
 * shadow applies only where a test names it in @Config.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.torletor.firstfate.journey.AddJourneyActivity;
import com.torletor.firstfate.journey.JourneyMyCityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Map My Journey. */
public class JourneyTest extends ServerTest {

    /**
     * Clears the journeys table by row id before each test, so counts such as "exactly two cards"
     * depend only on that test's visits. Users are not cleared here.
     */
    @Before
    public void emptyJourneys() {
        for (JSONObject row : server.store.table("journeys").all()) server.store.table("journeys").remove(row.optString("id"));
    }

    /** The device is at the given place, with the permissions the start screen asks for. */
    static void placeMe(double latitude, double longitude) {
        // These are the same four permissions that travelCardsNeedALocationFix grants, so that
        // test differs from the others only in having no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS and network are both enabled and given the same coordinates, so the screen gets this
        // place whichever provider it reads.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** A place that the user with this key visited. */
    static void visit(String key, String placeid, String name, String address, double lat, double lon, String rate) throws Exception {
        // Every visit gets the message "Loved <name>", a fixed "2 hours" time and one image URL.
        // editThenDeleteAVisitedPlace waits for "Loved Louvre", which comes from here. Coordinates
        // go as strings: 48.86 becomes "48.86".
        call("add_map_my_journey_place", "memberKey", key, "placeid", placeid, "place_name", name, "address", address,
                "latitude", String.valueOf(lat), "longitude", String.valueOf(lon), "rate", rate, "message", "Loved " + name, "time", "2 hours",
                "images_url", server.url() + "files/none.jpg");
    }

    /**
     * Waits until from has queued a started activity and takes it with next. It asserts that the
     * activity is type, then builds type through setup with that same intent so its extras arrive.
     * If another screen started first, the assertion fails instead of skipping it.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the hub page of the main screen to the start screen of Map My Journey. */
    static MapMyJourneyStartActivity start() throws Exception {
        // The hub screen; clicking its lay_Map_My_Journey entry has to start
        // MapMyJourneyStartActivity, which open asserts.
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        home.findViewById(R.id.lay_Map_My_Journey).performClick();
        return open(home, MapMyJourneyStartActivity.class);
    }

    /** The slider lays out its cards: the first opens its detail, the user icon the profile, and the badge icon answers. */
    static void tapTheCards(Activity screen) throws Exception {
        RecyclerView slider = screen.findViewById(R.id.recycler_view);
        // getChildAt(0) is only valid once the slider has laid out a child, so the first click
        // waits for that.
        waitFor(() -> slider.getChildCount() > 0);
        slider.getChildAt(0).performClick();
        // started reads the intent the card click launched; the first card must open
        // DetailsActivity.
        assertEquals(DetailsActivity.class.getName(), started(screen).getComponent().getClassName());
        screen.findViewById(R.id.userimg).performClick();
        assertEquals(OtherProfile.class.getName(), started(screen).getComponent().getClassName());
        // The badge click has no assertion; this step passes as long as its handler doesn't throw.
        screen.findViewById(R.id.image_badge).performClick();
    }

    /** Puts a photo in the travel-card form's first slot: gallery, crop, the photo editor's Save, back to the form, and waits for any upload's progress dialog to close. */
    static void addPhoto(androidx.fragment.app.FragmentActivity form, String name) throws Exception {
        // The slot's click shows a chooser dialog, and the next line picks its list item 0, which
        // the following step feeds from the gallery.
        form.findViewById(R.id.add_img1).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Hands TalentTest's photo with this file name to the form as the gallery result.
        TalentTest.pickFromGallery(form, TalentTest.photo(name));
        CaptureTest.crop(form, next(form));
        // After the crop, the form starts the photo editor. This intent is kept both to build
        // PhotoActivity and to hand its result back below.
        Intent edit = next(form);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, edit).setup().get();
        save(photo);
        // The editor's result code and intent are read only after it finishes, so the wait comes
        // before receiveResult.
        waitFor(photo::isFinishing);
        // The result is delivered against the same intent that started the editor, so the form can
        // match it to its request.
        shadowOf(form).receiveResult(edit, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        // The dialog showing at this point is the upload's progress dialog. Waiting until it
        // closes means the form has the uploaded image before the caller saves.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Two visits in two cities give exactly two grid cells. Madrid comes at index 0 even though
     * the Louvre was visited first, so the grid isn't in visit order.
     */
    @Test
    public void startShowsTheCitiesIVisited() throws Exception {
        JSONObject alice = signIn("alice");
        visit(alice.getString("memberKey"), "p1", "Louvre", "Rue de Rivoli, Paris, France", 48.86, 2.33, "5");
        visit(alice.getString("memberKey"), "p2", "Prado", "Calle Ruiz, Madrid, Spain", 40.41, -3.69, "4");
        placeMe(48.85, 2.35);
        MapMyJourneyStartActivity start = start();
        // The start screen must label its two entries "My journey" and "AR view"; the first leads
        // to the city grid.
        assertTrue(shows(start.findViewById(R.id.let_start_txt), "My journey") && shows(start.findViewById(R.id.let_start_txt3), "AR view"));
        start.findViewById(R.id.let_start_txt).performClick();
        JourneyMyCityActivity cities = open(start, JourneyMyCityActivity.class);
        GridView grid = cities.findViewById(R.id.city_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertTrue(shows(grid.getAdapter().getView(0, null, grid), "Madrid") && shows(grid.getAdapter().getView(1, null, grid), "Paris"));
    }

    /**
     * Another user's three visits are seen by the signed-in user. Two are in Paris near the fix at
     * 48.85, 2.35, and one is in Madrid, so the slider must hold exactly 2 cards.
     */
    @Test
    public void travelCardsNearMe() throws Exception {
        String bob = member("bob").getString("memberKey");
        visit(bob, "p3", "Eiffel Tower", "Champ de Mars, Paris, France", 48.858, 2.294, "5");
        visit(bob, "p4", "Notre Dame", "Parvis, Paris, France", 48.853, 2.349, "4");
        visit(bob, "p5", "Prado", "Calle Ruiz, Madrid, Spain", 40.41, -3.69, "4");
        signIn("alice");
        placeMe(48.85, 2.35);
        MapMyJourneyStartActivity start = start();
        start.findViewById(R.id.let_start_txt).performClick();
        JourneyMyCityActivity cities = open(start, JourneyMyCityActivity.class);
        // globaltextView on the city screen leads to FriendJourney, the slider of travel cards
        // near the device.
        cities.findViewById(R.id.globaltextView).performClick();
        FriendJourney cards = open(cities, FriendJourney.class);
        RecyclerView slider = cards.findViewById(R.id.recycler_view);
        waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getItemCount() == 2);
        assertTrue(shows(cards.getWindow().getDecorView(), "Notre Dame"));
        tapTheCards(cards);
    }

    /** Bob's and carol's reviews of Paris places, and one of Madrid. */
    static void reviews() throws Exception {
        String bob = member("bob").getString("memberKey"), carol = member("carol").getString("memberKey");
        visit(bob, "p3", "Eiffel Tower", "Champ de Mars, Paris, France", 48.858, 2.294, "5");
        visit(carol, "p3", "Eiffel Tower", "Champ de Mars, Paris, France", 48.858, 2.294, "3");
        visit(bob, "p4", "Notre Dame", "Parvis, Paris, France", 48.853, 2.349, "4");
        visit(carol, "p5", "Prado", "Calle Ruiz, Madrid, Spain", 40.41, -3.69, "4");
    }

    /**
     * Opens MainActivity straight with post_type "1" as the recent-places list. Its 4 items are
     * the four rows from reviews(), so the two p3 reviews count separately.
     */
    @Test
    public void recentPlacesWithSearch() throws Exception {
        reviews();
        signIn("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("post_type", "1");
        MainActivity places = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView slider = places.findViewById(R.id.recycler_view);
        waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getItemCount() == 4);
        // "Madrid" narrows the list to the single Prado row; "Nowhere" later narrows it to
        // nothing.
        type(places, R.id.search_text, "Madrid");
        waitFor(() -> slider.getAdapter().getItemCount() == 1);
        assertTrue(shows(places.getWindow().getDecorView(), "Prado"));
        tapTheCards(places);
        type(places, R.id.search_text, "Nowhere");
        waitFor(() -> shows(places.getWindow().getDecorView(), "Sorry, Looks like no recent places were added in Map My Journey."));
        // The next frame lays the slider out again if it has asked for that.
        slider.measure(android.view.View.MeasureSpec.makeMeasureSpec(slider.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(slider.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        slider.layout(slider.getLeft(), slider.getTop(), slider.getRight(), slider.getBottom());
        // After the forced layout, the emptied adapter must leave no card views behind.
        assertEquals(0, slider.getChildCount());
        places.findViewById(R.id.userimg).performClick();
        // With no cards left, the userimg click must start no screen.
        assertEquals(null, next(places));
    }

    @Test
    public void recentPlacesSaysSoWhenThereAreNone() throws Exception {
        // The journeys table is empty, so the list must show its no-places message.
        signIn("dora");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("post_type", "1");
        MainActivity places = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> shows(places.getWindow().getDecorView(), "Sorry, Looks like no recent places were added in Map My Journey."));
    }

    @Test
    public void reviewsOfAPlace() throws Exception {
        reviews();
        signIn("alice");
        // Built with place_id p3, the detail screen shows that place's two reviews from reviews().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.torletor.firstfate.journey.JourneyDetail.class).putExtra("place_id", "p3");
        Activity detail = Robolectric.buildActivity(com.torletor.firstfate.journey.JourneyDetail.class, intent).setup().get();
        RecyclerView slider = detail.findViewById(R.id.recycler_view);
        waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getItemCount() == 2);
        assertTrue(shows(detail.getWindow().getDecorView(), "Eiffel Tower"));
        tapTheCards(detail);
    }

    @Test
    public void travelPlacesAroundMeInAr() throws Exception {
        reviews();
        signIn("alice");
        // The fix is in Paris, and 3 AR items match the Paris rows from reviews(): two for p3 and
        // one for p4. The Madrid row is left out.
        placeMe(48.857, 2.35);
        MapMyJourneyStartActivity start = start();
        start.findViewById(R.id.let_start_txt3).performClick();
        open(start, com.ar.lorlefen.activity.JourneyAReality.class);
        waitFor(() -> com.ar.lorlefen.data.ArSession.getItems().size() == 3);
    }

    @Test
    public void editThenDeleteAVisitedPlace() throws Exception {
        JSONObject alice = signIn("alice");
        visit(alice.getString("memberKey"), "p1", "Louvre", "Rue de Rivoli, Paris, France", 48.86, 2.33, "5");
        visit(alice.getString("memberKey"), "p2", "Prado", "Calle Ruiz, Madrid, Spain", 40.41, -3.69, "4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.torletor.firstfate.journey.JourneyEditActivity.class).putExtra("place_id", "p1");
        com.torletor.firstfate.journey.JourneyEditActivity edit = Robolectric.buildActivity(com.torletor.firstfate.journey.JourneyEditActivity.class, intent).setup().get();
        // The form loads the stored message that visit wrote before the test changes it.
        waitFor(() -> shows(edit.getWindow().getDecorView(), "Loved Louvre"));
        addPhoto(edit, "rivoli.jpg");
        type(edit, R.id.txtCommentEdit, "Go early");
        // The first save with no day picked must show the day prompt rather than save.
        edit.findViewById(R.id.txtSave).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "Please select a good day of the week to visit. Select any if all days are good :)"));
        ((android.view.ViewGroup) edit.findViewById(R.id.day_picker)).getChildAt(1).performClick();
        // Child 1 of day_picker is stored as "MONDAY", which the check below asserts;
        // addAVisitedPlace shows child 6 as "SATURDAY".
        edit.findViewById(R.id.txtSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Go early", server.store.table("journeys").first("placeid", "p1").getString("message"));
        assertEquals("MONDAY", server.store.table("journeys").first("placeid", "p1").getString("day"));
        // Pattern.quote makes the URL's dots literal. After it, the name must be digits plus
        // ".jpg", for example ".../files/17.jpg".
        assertTrue(server.store.table("journeys").first("placeid", "p1").getString("images_url").matches(java.util.regex.Pattern.quote(server.url() + "files/") + "\\d+\\.jpg"));
        // Rebuilds the edit screen for p1 with the same intent; deleting there leaves only the p2
        // row, hence a size of 1.
        Activity again = Robolectric.buildActivity(com.torletor.firstfate.journey.JourneyEditActivity.class, intent).setup().get();
        again.findViewById(R.id.delete).performClick();
        waitFor(again::isFinishing);
        assertEquals(1, server.store.table("journeys").all().size());
    }

    @Test
    public void travelCardsNeedALocationFix() throws Exception {
        signIn("alice");
        // Permissions without any simulated fix: the travel-card step has no location to search
        // around.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MapMyJourneyStartActivity start = start();
        start.findViewById(R.id.let_start_txt).performClick();
        JourneyMyCityActivity cities = open(start, JourneyMyCityActivity.class);
        cities.findViewById(R.id.globaltextView).performClick();
        waitFor(() -> shows(cities.getWindow().getDecorView(), "Unable to get your Recent Location. Try going outside for better GPS signal or try again later, or search by Nearby Address!"));
        // The location message replaces navigation, so no activity may be queued.
        assertEquals(null, next(cities));
    }

    /** The device's geocoder: every name it is asked for is the Louvre. */
    @Implements(android.location.Geocoder.class)
    public static class Louvre {
        /**
         * Reports a geocoder as present, so app code that checks Geocoder.isPresent goes on to
         * geocode.
         */
        @Implementation
        protected static boolean isPresent() { return true; }

        /**
         * Ignores the name, the limit and the bounds. It answers at once through the listener with
         * the same single address, so any text typed into the place search gives one suggestion.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude, android.location.Geocoder.GeocodeListener answer) {
            android.location.Address louvre = new android.location.Address(java.util.Locale.US);
            louvre.setFeatureName("Louvre");
            louvre.setAddressLine(0, "Rue de Rivoli, Paris, France");
            louvre.setLatitude(48.86);
            louvre.setLongitude(2.33);
            // A one-element immutable list; the search adapter in addAVisitedPlace waits for
            // exactly this one entry.
            answer.onGeocode(java.util.List.of(louvre));
        }
    }

    @Test
    @Config(shadows = Louvre.class)
    public void addAVisitedPlace() throws Exception {
        JSONObject alice = signIn("alice");
        placeMe(48.85, 2.35);
        Activity cities = Robolectric.buildActivity(JourneyMyCityActivity.class).setup().get();
        cities.findViewById(R.id.addnewTravel).performClick();
        AddJourneyActivity add = open(cities, AddJourneyActivity.class);
        AutoCompleteTextView search = add.findViewById(R.id.txtLocation);
        type(add, R.id.txtLocation, "Louvre");
        // The typed text reaches the shadowed geocoder, whose single answer fills the suggestion
        // adapter.
        waitFor(() -> search.getAdapter().getCount() == 1);
        // Invokes the item listener directly for position 0, with null views, rather than clicking
        // a dropdown row.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((RatingBar) add.findViewById(R.id.ratingBarEdit)).setRating(4);
        type(add, R.id.txtCommentEdit, "Go early");
        ((android.view.ViewGroup) add.findViewById(R.id.day_picker)).getChildAt(6).performClick();
        // The visit-date icon opens the date-time library's time picker, which the fragment
        // manager tracks under the tag "Timepickerdialog".
        add.findViewById(R.id.imgVisitDate).performClick();
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("Timepickerdialog") != null);
        // Pressing OK accepts the picker's default time. The stored time is checked below only for
        // its shape: hours, minutes and ":00" seconds.
        add.getSupportFragmentManager().findFragmentByTag("Timepickerdialog").getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        addPhoto(add, "louvre.jpg");
        add.findViewById(R.id.txtSave).performClick();
        // Saving goes back to JourneyMyCityActivity.
        assertEquals(JourneyMyCityActivity.class.getName(), started(add).getComponent().getClassName());
        JSONObject row = server.store.table("journeys").first("place_name", "Louvre");
        assertEquals(alice.getString("id"), row.getString("user_id"));
        // Joins three columns into one check: day child 6 gives "SATURDAY", the rating of 4 is
        // stored as "4", and the message is the typed comment.
        assertEquals("SATURDAY 4 Go early", row.getString("day") + " " + row.getString("rate") + " " + row.getString("message"));
        assertTrue(row.getString("time").matches("\\d\\d:\\d\\d:00"));
        assertTrue(row.getString("images_url").startsWith(server.url() + "files/"));
    }

    @Test
    public void aTravelCardNeedsAPhoto() throws Exception {
        signIn("alice");
        Activity add = Robolectric.buildActivity(AddJourneyActivity.class).setup().get();
        // Saving with no photo must stop at the photo prompt and store nothing.
        add.findViewById(R.id.txtSave).performClick();
        waitFor(() -> shows(add.getWindow().getDecorView(), "Please add atleast 1 Image for a Great User Experience :).. Tip: Great, Authentic Pictures are often featured on Home Screen TravelCards."));
        assertEquals(0, server.store.table("journeys").all().size());
    }

    @Test
    public void aDeselectedDayAsksForAGoodDay() throws Exception {
        signIn("dean");
        // The place extras fill the form without a search, so only the day and the photo matter
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddJourneyActivity.class).putExtra("place_id", "p6").putExtra("place_name", "Orsay");
        AddJourneyActivity add = Robolectric.buildActivity(AddJourneyActivity.class, intent).setup().get();
        android.view.View saturday = ((android.view.ViewGroup) add.findViewById(R.id.day_picker)).getChildAt(6);
        // The second click on Saturday deselects it, so even with a photo added the save must ask
        // for a day.
        saturday.performClick();
        saturday.performClick();
        addPhoto(add, "orsay.jpg");
        add.findViewById(R.id.txtSave).performClick();
        waitFor(() -> shows(add.getWindow().getDecorView(), "Please select a good day of the week to visit. Select any if all days are good :)"));
        assertEquals(0, server.store.table("journeys").all().size());
    }

    @Test
    public void aStaleSessionShowsTheSignedOutAlert() throws Exception {
        signIn("alice");
        // Replaces the stored member key with one the server doesn't know. The city screen must
        // then show the alert built from the disable and register strings.
        StartTest.prefs().edit().putString(untils.PrefKeys.memberKeyPref, "stale").commit();
        Activity cities = Robolectric.buildActivity(JourneyMyCityActivity.class).setup().get();
        android.app.AlertDialog alert = dialog();
        assertTrue(shows(alert.getWindow().getDecorView(), cities.getString(R.string.disable) + " " + cities.getString(R.string.register)));
    }
}
