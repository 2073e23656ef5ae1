/*
 * Maps three seek bars to brightness, contrast and saturation values and passes user drags to a
 * listener, along with the start and end of each drag. onCreateView finds the bars, sets their
 * ranges and resets them. The listener is set separately and may be null, in which case events are
 * dropped.
 */
package com.torletor.firstfate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

/**
 * Brightness, contrast and saturation sliders for the image being edited.
 */
public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    SeekBar brightnessBar, contrastBar, saturationBar;
    EditImageFragmentListener listener;

    public interface EditImageFragmentListener {
        void onBrightnessChanged(int brightness);

        void onSaturationChanged(float saturation);

        void onContrastChanged(float contrast);

        void onEditStart();

        void onEditStop();
    }

    public void setListener(EditImageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image, container, false);
        brightnessBar = (SeekBar) view.findViewById(R.id.seekbar_brightness);
        contrastBar = (SeekBar) view.findViewById(R.id.seekbar_contrast);
        saturationBar = (SeekBar) view.findViewById(R.id.seekbar_saturation);
        // Ranges are brightness 0 to 200 centred on 100, contrast 0 to 20 and saturation 0 to 30.
        // onProgressChanged maps them to values.
        brightnessBar.setMax(200);
        contrastBar.setMax(20);
        saturationBar.setMax(30);
        // The reset runs before the change listeners are attached, so it reports nothing.
        resetSeekBars();
        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
        return view;
    }

    /** Brightness 0, contrast 1 and saturation 1. */
    public void resetSeekBars() {
        // Does nothing until onCreateView has found the bars.
        if (brightnessBar == null) return;
        brightnessBar.setProgress(100);
        contrastBar.setProgress(0);
        saturationBar.setProgress(10);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as resetSeekBars, are ignored; only touches reach the
        // listener.
        if (listener == null || !fromUser) return;
        // Example: brightness progress 100 gives 0, 0 gives -100 and 200 gives 100. Contrast
        // progress 0 gives 1.0 and 20 gives 3.0. Saturation progress 10 gives 1.0 and 30 gives
        // 3.0.
        if (seekBar == brightnessBar) listener.onBrightnessChanged(progress - 100);
        else if (seekBar == contrastBar) listener.onContrastChanged(.10f * (progress + 10));
        else listener.onSaturationChanged(.10f * progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Fires for whichever bar is touched; the listener is not told which one.
        if (listener != null) listener.onEditStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onEditStop();
    }
}
