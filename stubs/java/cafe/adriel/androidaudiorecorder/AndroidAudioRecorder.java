// Stand-in for AndroidAudioRecorder: starts the stand-in AudioRecorderActivity for a result.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {
    private final Activity activity;
    private final Intent intent;
    private int requestCode;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, AudioRecorderActivity.class);
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        intent.putExtra("filePath", filePath);
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        intent.putExtra("color", color);
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        intent.putExtra("source", source.source);
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        intent.putExtra("channels", channel.channels);
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        intent.putExtra("sampleRate", sampleRate.hz);
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        intent.putExtra("autoStart", autoStart);
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        intent.putExtra("keepDisplayOn", keepDisplayOn);
        return this;
    }

    public void record() {
        activity.startActivityForResult(intent, requestCode);
    }
}
