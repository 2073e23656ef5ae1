/*
 * Shows one AR post: its author, a like star, a score, how long ago it was posted, a description,
 * and its media, which is either an image or an .mp4 video played on demand. The constructors set
 * up a memory-and-disk image cache, then initViews binds every view from the ArItem. Taps on the
 * author views, the star and the two action icons all go to one DialogClickListener, which must be
 * set before the dialog can be tapped. After a like is toggled, setLiked can redraw the star
 * without rebuilding the dialog.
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
import android.widget.MediaController;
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

public class ArDetailDialog extends Dialog implements android.view.View.OnClickListener {

    Context context;
    DialogClickListener listener;
    ImageLoader imageLoader;
    ImageView likedImageView;
    EmojiTextView descriptionView;
    TextView timeAgoView,likedScoreView;
    ImageView lookieImageView,firstActionView,secondActionView;
    ImageButton playButton;
    VideoView videoView;
    ProgressWheel progressWheel;
    MediaController mediaController;

    private TextView usernameView;
    private TextView fullNameView;
    private CircularImageView userImageView;
    /**
     * One set of options caches in memory and on disk. Both the media image and the avatar share
     * it.
     */
    DisplayImageOptions displayOptions;
    /**
     * Read by initViews, so it only has an effect when given to the constructor.
     */
    private boolean showSecondAction = false;

    public ArDetailDialog(Context context,final ArItem item) {
        super(context);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        displayOptions = optionsBuilder.build();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        initViews(item);
    }

    /**
     * The flag is stored before initViews runs because initViews reads it to decide whether the
     * second action icon is shown.
     */
    public ArDetailDialog(Context context,final ArItem item, boolean showSecondAction) {
        super(context);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        displayOptions = optionsBuilder.build();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.showSecondAction = showSecondAction;
        initViews(item);
    }

    private void initViews(final ArItem item)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ar_detail);
        likedScoreView = (TextView)findViewById(R.id.likedScoreTextView);
        userImageView = (CircularImageView)findViewById(R.id.userimg);
        usernameView = (TextView)findViewById(R.id.text_username);
        fullNameView = (TextView)findViewById(R.id.text_fullname);
        timeAgoView = (TextView)findViewById(R.id.timeAgoTextView);
        descriptionView = (EmojiTextView)findViewById(R.id.descriptionTextView);
        lookieImageView = (ImageView)findViewById(R.id.lookieImageView);
        videoView = (VideoView)findViewById(R.id.lookieVideoView);
        progressWheel =  (ProgressWheel)findViewById(R.id.progressWheel);
        playButton = (ImageButton)findViewById(R.id.playImageButton);
        likedImageView = (ImageView)findViewById(R.id.likedImageView);


        likedScoreView.setText(item.getLikedScore());
        timeAgoView.setText(item.getTimeAgo());

        // The test is case-sensitive and only looks at the end of the URL: "clip.mp4" takes the
        // video branch, while "clip.MP4" or "clip.mp4?x=1" go to the image branch.
        if(item.getMediaUrl().endsWith(".mp4"))
        {
            videoView.setVisibility(View.VISIBLE);
            lookieImageView.setVisibility(View.GONE);
            playButton.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_play_video));
            // Either the play button or the progress wheel is shown, chosen by whether the video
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

            // The controller is anchored to the video view so the standard playback controls
            // appear over it.
            mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            // The button works as a toggle. If the video is playing it stops playback and the
            // button comes back. Otherwise the video is loaded and started, and the button stays
            // hidden until playback ends or fails.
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
                        // The URI is set again on every start, so a video stopped with
                        // stopPlayback can be replayed from the beginning.
                        videoView.setVideoURI(Uri.parse(item.getMediaUrl()));
                        progressWheel.setVisibility(View.VISIBLE);
                        // Playback only starts once the player is prepared. Until then the wheel
                        // shows that the video is loading.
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
                        // Returning true marks the error as handled. The completion listener is
                        // then not called as well, so the button and wheel are restored here.
                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("video", "setOnErrorListener ");
                                progressWheel.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }
                }
            });
        }
        else
        {
            // Image posts hide all the video controls, and the image is fetched through the shared
            // cached options.
            lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getMediaUrl(), lookieImageView, displayOptions);
            videoView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }
        // Java escape sequences in the stored text are turned into real characters first, then
        // each "<br>" becomes a newline. For example, "Hi<br>there" is shown on two lines.
        descriptionView.setText(StringEscapeUtils.unescapeJava(item.getDescription()).replaceAll("<br>","\n"));

        // Only the exact string "1" counts as liked; any other value shows the plain star.
        if(item.getIsLike().equals("1"))
            likedImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.star_liked));
        else
            likedImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.star_icon_25));


        usernameView.setText(item.getUserName());
        fullNameView.setText(item.getFullName());
        firstActionView = (ImageView)findViewById(R.id.imageView11);
        secondActionView = (ImageView)findViewById(R.id.imageView12);
        // If the flag is false, the second icon keeps whatever visibility the layout gives it. Its
        // click listener is attached either way.
        if (showSecondAction)
            secondActionView.setVisibility(View.VISIBLE);
        usernameView.setOnClickListener(this);
        fullNameView.setOnClickListener(this);
        userImageView.setOnClickListener(this);
        likedImageView.setOnClickListener(this);
        secondActionView.setOnClickListener(this);
        firstActionView.setOnClickListener(this);

        // A null avatar URL falls back to the default profile photo. Any other value is handed to
        // the image loader.
        if(item.getUserImageUrl() != null) {
            imageLoader.displayImage(item.getUserImageUrl(), userImageView,displayOptions);
        }else
        {
            userImageView.setImageResource(R.drawable.profile_default_photo);
        }

        listener = null;
    }
    public void setListener(DialogClickListener listener)
    {
        this.listener = listener;
    }
    /**
     * true shows the filled star and false the plain one, the same pair of drawables initViews
     * chooses from.
     */
    public void setLiked(Boolean isLiked)
    {
        if(isLiked)
            likedImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.star_liked));
        else
            likedImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.star_icon_25));

    }
    /**
     * Every tappable view funnels into this one listener call, so the listener must branch on
     * view.getId().
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        listener.onViewClick(view);
    }
}
