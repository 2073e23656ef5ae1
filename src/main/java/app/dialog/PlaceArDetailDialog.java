/*
 * Shows one place-based AR post: its author, a star rating, how long ago it was posted, a
 * description, and its media, which is either an image or an .mp4 video that plays when the button
 * is tapped. The constructor sets up a memory-and-disk image cache and then binds every view from
 * the ArItem in initViews. Taps on the author views and the action icon go to one
 * DialogClickListener, which must be set before the dialog can be tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.ar.lorlefen.overlay.ArItem;
import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.text.StringEscapeUtils;

import view.ProgressWheel;

public class PlaceArDetailDialog extends Dialog implements android.view.View.OnClickListener {

    Context context;
    DialogClickListener listener;
    ImageLoader imageLoader;
    RatingBar likedScoreView;
    EmojiTextView descriptionView;
    TextView timeAgoView;
    ImageView lookieImageView,actionImageView,secondActionView;
    ImageButton playButton;
    VideoView videoView;
    ProgressWheel progressWheel;

    private TextView usernameView;
    private TextView fullNameView;
    private CircularImageView userImageView;

    /**
     * Caches in memory and on disk. Both the media image and the avatar use these options.
     */
    DisplayImageOptions displayOptions;

    private boolean showSecondAction = false;

    public PlaceArDetailDialog(Context context, final ArItem item) {
        super(context);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        displayOptions = optionsBuilder.build();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        initViews(item);
    }
    private void initViews(final ArItem item)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.place_ar_detail);
        likedScoreView = (RatingBar) findViewById(R.id.likedScoreRatingView);
        userImageView = (CircularImageView)findViewById(R.id.userimg);
        usernameView = (TextView)findViewById(R.id.text_username);
        fullNameView = (TextView)findViewById(R.id.text_fullname);
        timeAgoView = (TextView)findViewById(R.id.timeAgoTextView);
        descriptionView = (EmojiTextView)findViewById(R.id.descriptionTextView);
        lookieImageView = (ImageView)findViewById(R.id.lookieImageView);
        videoView = (VideoView)findViewById(R.id.lookieVideoView);
        progressWheel =  (ProgressWheel)findViewById(R.id.progressWheel);
        playButton = (ImageButton)findViewById(R.id.playImageButton);

        // The item's score is turned into a float with Float.valueOf and shown as a rating, not as
        // text.
        likedScoreView.setRating(Float.valueOf(item.getLikedScore()));
        timeAgoView.setText(item.getTimeAgo());

        // The check is case-sensitive and only looks at the end of the URL: "a.mp4" plays as
        // video, and "a.MP4" is loaded as an image.
        if(item.getMediaUrl().endsWith(".mp4"))
        {
            videoView.setVisibility(View.VISIBLE);
            lookieImageView.setVisibility(View.GONE);
            playButton.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_play_video));
            // Shows either the play button or the loading wheel, depending on whether the video
            // view reports that it is playing.
            if(videoView.isPlaying())
            {
                playButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
            // No media controller is attached, so this button is the only playback control.
            // Tapping it while the video plays stops playback and shows the button again.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playButton.setVisibility(View.GONE);
                    if(videoView.isPlaying())
                    {
                        videoView.stopPlayback();
                        playButton.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                    else {
                        // Setting the URI again on each start lets a stopped video be played again
                        // from the beginning.
                        videoView.setVideoURI(Uri.parse(item.getMediaUrl()));
                        progressWheel.setVisibility(View.VISIBLE);
                        // Start waits for preparation. The wheel stays visible until the player is
                        // ready.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                progressWheel.setVisibility(View.GONE);
                                videoView.requestFocus();
                                videoView.start();
                            }
                        });
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playButton.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.GONE);
                            }
                        });
                        // Returning true marks the error as handled, so the completion listener
                        // does not also run. The button and wheel are reset here.
                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("video", "setOnErrorListener ");
                                playButton.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.GONE);
                                return true;
                            }
                        });
                    }
                }
            });
        }
        else
        {
            // For image posts every video control is hidden and the image is loaded with the
            // cached options.
            lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getMediaUrl(), lookieImageView, displayOptions);
            videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }
        // Java escape sequences are decoded first, then each "<br>" becomes a newline. For
        // example, "a<br>b" is shown on two lines.
        descriptionView.setText(StringEscapeUtils.unescapeJava(item.getDescription()).replaceAll("<br>","\n"));

        usernameView.setText(item.getUserName());
        fullNameView.setText(item.getFullName());
        actionImageView = (ImageView)findViewById(R.id.imageView11);
        if (showSecondAction)
            secondActionView.setVisibility(View.VISIBLE);
        usernameView.setOnClickListener(this);
        fullNameView.setOnClickListener(this);
        userImageView.setOnClickListener(this);
        actionImageView.setOnClickListener(this);
        if (!showSecondAction) {
            // A null avatar URL shows the default profile photo. Otherwise the image loader
            // fetches it.
            if (item.getUserImageUrl() != null) {
                imageLoader.displayImage(item.getUserImageUrl(), userImageView, displayOptions);
            } else {
                userImageView.setImageResource(R.drawable.profile_default_photo);
            }
        }

        listener = null;
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * All tappable views share this handler, so the listener has to tell them apart by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        listener.onViewClick(view);
    }
}
