/*
 * Shows a title-less dialog with a numbered progress bar and one of two animated scenes, picked at
 * random with equal odds, and keeps the screen on while it is shown. Callers push progress through
 * applyProgress, which moves the bar and also drives the chosen scene until the user first moves
 * the seek bar. After that, onProgressChanged drives the scene from the seek bar, and outside
 * progress only updates the bar. The no button dismisses the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.torletor.firstfate.R;

import java.util.Random;

import no.velmetia.depth.BearSceneView;
import no.velmetia.depth.WaterSceneView;

public class ProgressDialogFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    View rootView;

    Button noButton;

    BearSceneView bearScene;
    WaterSceneView waterScene;
    boolean useWaterScene;

    NumberProgressBar progressBar;

    boolean seekTouched;
    SeekBar weatherSeekBar;


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.no_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.progress_dialog_frag, container, false);
        initViews();
        return rootView;
    }

    private void initViews(){
        // Reset on each view creation, so outside progress drives the scene again until the seek
        // bar is touched.
        seekTouched = false;

        noButton = (Button)rootView.findViewById(R.id.no_btn);
        final TextView txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);

        bearScene = (BearSceneView) rootView.findViewById(R.id.bear_scene);
        progressBar = (NumberProgressBar) rootView.findViewById(R.id.progressbar);
        waterScene = (WaterSceneView) rootView.findViewById(R.id.water_scene);
        weatherSeekBar = (SeekBar) rootView.findViewById(R.id.weather_seekbar);

        rootView.setKeepScreenOn(true);

        // nextInt(10) gives 0 to 9, and five of those values are even, so each scene is picked
        // half the time.
        if(new Random().nextInt(10)%2 == 0){
            useWaterScene = true;
        }else{
            useWaterScene = false;
        }

        if(!useWaterScene) {
            // The listener only unregisters itself on the first layout pass and does nothing else.
            bearScene.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    bearScene.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });
            waterScene.setVisibility(View.GONE);
            bearScene.setVisibility(View.VISIBLE);
        }else{
            waterScene.setVisibility(View.VISIBLE);
            bearScene.setVisibility(View.GONE);
        }
        // Tints the seek bar's track and thumb with the app blue.
        tintSeekBar(weatherSeekBar, getResources().getColor(R.color.myblue));

        noButton.setOnClickListener(this);
        weatherSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * A StateListDrawable is filtered as a whole and a LayerDrawable layer by layer; for any other
     * drawable type the method returns before reaching the thumb, so neither the track nor the
     * thumb is changed.
     */
    public static void tintSeekBar(SeekBar seekBar, int color) {
        if(seekBar.getProgressDrawable() instanceof StateListDrawable) {
            StateListDrawable progressDrawable = (StateListDrawable)seekBar.getProgressDrawable();
            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if(seekBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable progressDrawable = (LayerDrawable)seekBar.getProgressDrawable();
            for (int idx = 0; idx < progressDrawable.getNumberOfLayers(); idx++){
                Drawable drawable = progressDrawable.getDrawable(idx);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else {
            return;
        }

        Drawable thumb = seekBar.getThumb();
        thumb.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Returns without effect when the fragment is not attached or before initViews has found the
     * scenes. For example, with density 2 and progress 40, the noise intensity is 0.4 and the wave
     * height is 40 / 4 * 2 = 20.
     */
    public void applyProgress(int progress){
        if(getActivity() == null || !isAdded() || bearScene == null || waterScene == null)
            return;

        progressBar.setProgress(progress);

        if(!seekTouched) {
            if (!useWaterScene) {
                bearScene.setFlamesHeight(progress);
                bearScene.setWind(progress);
            } else {
                waterScene.setNoiseIntensity((float) progress / 100f);
                waterScene.setWaveHeight(
                        (float) progress / 4f * getResources().getDisplayMetrics().density
                );
            }
        }
    }

    /**
     * Maps progress onto the scene the same way applyProgress does, but from the seek bar;
     * seekTouched is set whatever fromUser says, and from then on applyProgress no longer drives
     * the scene.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {



        if(!useWaterScene) {
            bearScene.setFlamesHeight(progress);
            bearScene.setWind(progress);
        }else{
            waterScene.setNoiseIntensity((float) progress/100f);
            waterScene.setWaveHeight(
                    (float) progress/4f * getResources().getDisplayMetrics().density
            );
        }

        seekTouched = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
