/*
 * Shows the text side of one TalentEntry: its location as a title, its message, and the poster's
 * image and user name. newInstance stores the entry in the arguments under "ARG_TRAVEL", so it is
 * restored when the fragment is created again. onCreate reads it back and onViewCreated fills the
 * views.
 */
package com.torletor.firstfate.talent.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;

import model2.TalentEntry;

import org.apache.commons.text.StringEscapeUtils;

import view.CircleImageView;

public class TravelInfoFragment extends Fragment{
    /**
     * Read from the arguments in onCreate; a fragment made without newInstance has no arguments
     * and leaves this unset.
     */
    TalentEntry travel;
    TextView title;
    TextView description;
    CircleImageView userImage;
    TextView username;


    public TravelInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor, since only here does the entry reach the
     * arguments.
     */
    public static TravelInfoFragment newInstance(TalentEntry entry) {
        Bundle args = new Bundle();
        TravelInfoFragment fragment = new TravelInfoFragment();
        args.putSerializable("ARG_TRAVEL", entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            travel = (TalentEntry) getArguments().getSerializable("ARG_TRAVEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (TextView)view.findViewById(R.id.title);
        description = (TextView)view.findViewById(R.id.description);
        userImage = (CircleImageView)view.findViewById(R.id.userImage);
        username = (TextView)view.findViewById(R.id.username);

        // An empty location removes the title from the layout, so it leaves no empty gap.
        if (!travel.getLocation().equals(""))
        {
            title.setText(travel.getLocation());
            title.setVisibility(View.VISIBLE);
        }
        else
            title.setVisibility(View.GONE);
        // Example: a message "Day one<br>Done" is shown as two lines.
        description.setText(StringEscapeUtils.unescapeJava(travel.getMessage()).replaceAll("<br>", "\n"));
        GlideHelper.with(getActivity()).load(travel.getUserImage()).into(userImage);
        // Example: a user name "abc" is displayed as "@abc".
        username.setText("@"+travel.getUserName());
    }
}
