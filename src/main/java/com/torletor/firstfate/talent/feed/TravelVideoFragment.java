/*
 * Shows the media side of one TalentEntry. For an .mp4 file it plays a looping video without
 * on-screen controls; otherwise it shows an image. The category and a like button are shown too.
 * onViewCreated builds an ExoPlayer reading through a disk-cached data source for each entry, then
 * keeps it only for video and releases it at once for images. isVideo and the player being
 * non-null guard pausePlayer, startPlayer and releasePlayer. Toggling the like button posts the
 * new state to the server, and only a failure is shown to the user.
 */
package com.torletor.firstfate.talent.feed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;

import app.http.ApiClient;
import app.http.ResponseData;

import model2.TalentEntry;

import java.util.HashMap;

import org.json.JSONObject;

import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class TravelVideoFragment extends Fragment{
    TalentEntry travel;
    TextView titleView;
    ImageView imageView;
    PlayerView videoView;
    SimpleExoPlayer player;
    /**
     * Becomes true only after a video source is prepared, so the player controls below do nothing
     * for image entries.
     */
    boolean isVideo;
    ShineButton likeButton;

    public TravelVideoFragment() {
        // Required empty public constructor
    }

    public static TravelVideoFragment newInstance(TalentEntry entry) {
        Bundle args = new Bundle();
        TravelVideoFragment fragment = new TravelVideoFragment();
        args.putSerializable("ARG_TRAVEL", entry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts is_like "1" or "0" for itemId. An OK reply is silent. Any other result shows the
     * server's message, and an unreadable reply shows network_error.
     */
    public void setLike(String itemId, boolean isLike)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "set_like_talent_item");
        params.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("item_id", itemId);
        params.put("is_like", isLike ? "1" : "0");
        ApiClient.postJson("https://www.social-app.example/ff/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // The reply can arrive after the fragment is detached, when there is no Activity
                // to show a message on.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject resultObject = new JSONObject(response.getData());
                    if (!resultObject.getString("result").equalsIgnoreCase("OK")) {
                        if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(getActivity(), resultObject.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(getActivity(), resultObject.getString("message"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Muting and clearing play-when-ready pauses the video; startPlayer resumes it with sound.
     */
    public void pausePlayer()
    {
        if (isVideo && player != null)
        {
            player.setVolume(0);
            player.setPlayWhenReady(false);
        }
    }

    public void startPlayer()
    {
        if (isVideo && player != null)
        {
            player.setVolume(1);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Only stops playback; the player object itself is released in onDestroyView.
     */
    public void releasePlayer()
    {
        if (isVideo && player != null)
        {
            player.setVolume(0);
            player.stop();
        }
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
        return inflater.inflate(R.layout.fragment_front, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CacheDataSourceFactory cacheDataSourceFactory;
        likeButton = (ShineButton)view.findViewById(R.id.likeStatusImageView);

        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource;
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
                new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
        isVideo = false;

        // Passes 100 * 1024 * 1024 = 104,857,600 and 8 * 1024 * 1024 = 8,388,608 bytes as the two
        // sizes the cache factory takes.
        cacheDataSourceFactory = new CacheDataSourceFactory(getActivity(), 100 * 1024 * 1024, 8 * 1024 * 1024);
        player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
        likeButton.init(getActivity());
        // Only "1" counts as liked. The change listener is attached only after this initial state
        // is set, so setting it cannot call setLike.
        if (travel.getLiked().equals("1"))
            likeButton.setChecked(true);
        else
            likeButton.setChecked(false);
        likeButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                setLike(travel.getItemId(), checked);
            }
        });

        imageView = (ImageView)view.findViewById(R.id.image);

        titleView = (TextView)view.findViewById(R.id.title);
        videoView = (PlayerView)view.findViewById(R.id.video);
        titleView.setText(travel.getCategory());
        // The check is case-sensitive: "clip.mp4" plays as video, while "clip.MP4" or "photo.jpg"
        // goes to the image branch.
        if (travel != null && travel.getFilename().endsWith(".mp4")) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setPlayer(player);
            // With the controller off, no on-screen controls appear; playback is driven only
            // through the methods above.
            videoView.setUseController(false);

            mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(travel.getFilename()));
            player.prepare(mediaSource);
            player.setVolume(1);
            // REPEAT_MODE_ALL restarts the clip from the beginning each time it ends.
            player.setRepeatMode(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL);
            isVideo = true;
        } else {
            // Image entries release the player at once and null it, so every later guard and
            // onDestroyView skip it.
            player.release();
            player = null;
            GlideHelper.with(getActivity()).load(travel.getFilename()).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers image entries, whose player was already released in onViewCreated.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
