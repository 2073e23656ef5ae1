/*
 * Fills a read-only event summary from the activity's itemInfo JSON: ten text fields plus up to
 * four images loaded through the shared Universal Image Loader instance. onCreateView finds and
 * blanks the views, and onActivityCreated gets the loader and then feeds itemInfo to
 * onJsonReceived, so views and loader both exist before data arrives. The edit icon sets the
 * activity's overviewMode to 1 and refreshes.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.firstfate.R;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class EventOverviewFragment extends MediaPickerFragment{

    /**
     * Four fixed image slots filled in order from image_list.
     */
    ImageView[] eventImages = new ImageView[4];
    TextView eventNameText, typeNameText, emailText, phoneText, locationText,
            linkText, descriptionText, entryText, startDateText, endDateText;

    ImageLoader eventImageLoader;

    @Override
    public void onJsonReceived(JSONObject obj) {
        try {

            // All keys are read before any view is touched, so a missing key throws before any
            // text is set and every field keeps its previous text.
            String eventName = obj.getString("event_name");
            String email = obj.getString("email");
            String phone = obj.getString("phone");
            String startDate = obj.getString("start_date");
            String endDate = obj.getString("end_date");
            String address = obj.getString("address");
            String typeName = obj.getString("category_name");
            String description = obj.getString("description");
            String link = obj.getString("link");
            String entryType = obj.getString("entry");
            // The raw "entry" value is passed through activity.formatText and only the formatted
            // text is shown.
            String entry = activity.formatText(entryType);

            eventNameText.setText(eventName);
            typeNameText.setText(typeName);
            emailText.setText(email);
            phoneText.setText(phone);
            locationText.setText(address);
            descriptionText.setText(description);
            linkText.setText(link);
            entryText.setText(entry);
            startDateText.setText(startDate);
            endDateText.setText(endDate);

            // For example, "a.jpg,b.jpg" splits into two URLs that fill slots 0 and 1.
            String[] imageUrls = obj.getString("image_list").split(",");

            // All four slots are hidden first, so images from an earlier call do not stay visible
            // when the new list is shorter.
            for (int j=0; j<eventImages.length; j++) {
                eventImages[j].setVisibility(View.GONE);
            }

            // Each URL goes to the slot with the same index; with five or more URLs, the fifth one
            // indexes past the array and the throw lands in the catch below, after the first four
            // are shown.
            for (int i = 0; i<imageUrls.length; i++) {
                eventImageLoader.displayImage(
                        imageUrls[i],
                        eventImages[i]
                );
                eventImages[i].setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            // Any missing key or loading failure is logged here, leaving the screen as it was at
            // the point of failure.
            Log.e("EventOverviewFragment", "Failed to show event data", ex);
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Init Event Image Loader
        eventImageLoader = ImageLoader.getInstance();

        // With no itemInfo, the fields stay blank as set in onCreateView.
        if (activity.itemInfo != null) {
            onJsonReceived(activity.itemInfo);
        }

    }


    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.lay_myevent_over_view_fragment, container, false);

        eventNameText = (TextView) layout.findViewById(R.id.txtEventName);
        typeNameText = (TextView) layout.findViewById(R.id.txtTypeName);
        emailText = (TextView) layout.findViewById(R.id.txtEmail);
        phoneText = (TextView) layout.findViewById(R.id.txtPhone);
        locationText = (TextView) layout.findViewById(R.id.txtLocation);
        descriptionText = (TextView) layout.findViewById(R.id.txtDescription);
        linkText = (TextView) layout.findViewById(R.id.txtLink);
        entryText = (TextView) layout.findViewById(R.id.txtEntry);
        startDateText = (TextView) layout.findViewById(R.id.txtStartDate);
        endDateText = (TextView) layout.findViewById(R.id.txtEndDate);

        // Fields start empty so nothing stale shows before onJsonReceived fills them.
        eventNameText.setText("");
        typeNameText.setText("");
        emailText.setText("");
        phoneText.setText("");
        locationText.setText("");
        descriptionText.setText("");
        linkText.setText("");
        entryText.setText("");
        startDateText.setText("");
        endDateText.setText("");

        eventImages[0] = (ImageView) layout.findViewById(R.id.imgEvent1);
        eventImages[1] = (ImageView) layout.findViewById(R.id.imgEvent2);
        eventImages[2] = (ImageView) layout.findViewById(R.id.imgEvent3);
        eventImages[3] = (ImageView) layout.findViewById(R.id.imgEvent4);

        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll; the type,
        // description and entry fields are not selected.
        eventNameText.setSelected(true);
        emailText.setSelected(true);
        phoneText.setSelected(true);
        locationText.setSelected(true);
        linkText.setSelected(true);
        startDateText.setSelected(true);
        endDateText.setSelected(true);


        layout.findViewById(R.id.imgEventNameEdit)
            .setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // overviewMode 1 together with refresh lets the activity switch the overview
                    // to its edit state.
                    activity.overviewMode = 1;
                    activity.refresh();
                }
            });
        return layout;
    }

}
