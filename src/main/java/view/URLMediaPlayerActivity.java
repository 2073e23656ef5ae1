/*
 * Builds its whole screen in code: a cover image that takes the spare height, then the title, then
 * a play/pause button. The audio is streamed with a MediaPlayer prepared asynchronously. The
 * button stays disabled until preparation finishes, then toggles playback and its own label. The
 * completion listener resets the label, and onDestroy releases the player.
 */
package view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Plays an audio URL (extra "audio_url") under its title ("lookie_title") and cover image
 * ("image_url"), with a play/pause button.
 */
public class URLMediaPlayerActivity extends Activity {
    private MediaPlayer player;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView cover = new ImageView(this);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("lookie_title"));
        playButton = new Button(this);
        playButton.setText("Play");
        // Kept disabled until onPrepared runs, because starting an unprepared MediaPlayer is not
        // allowed.
        playButton.setEnabled(false);
        // Height 0 with weight 1 lets the cover fill whatever height the title and button leave.
        layout.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(title);
        layout.addView(playButton);
        setContentView(layout);
        String imageUrl = getIntent().getStringExtra("image_url");
        // A null or empty URL skips Glide and leaves the cover blank.
        if (imageUrl != null && imageUrl.length() > 0)
            Glide.with(this).load(imageUrl).into(cover);

        player = new MediaPlayer();
        try {
            player.setDataSource(getIntent().getStringExtra("audio_url"));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    playButton.setEnabled(true);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText("Play");
                }
            });
            // Prepares off the main thread; the button is enabled only when onPrepared reports
            // success.
            player.prepareAsync();
        } catch (Exception e) {
            // If the data source is refused, the error text replaces the title. Preparation never
            // starts, so the button stays disabled.
            title.setText(e.toString());
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After completion isPlaying is false, so the next press starts playback again.
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setText("Play");
                } else {
                    player.start();
                    playButton.setText("Pause");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
