// Stand-in for AndroidAudioRecorder's AudioSampleRate.
package cafe.adriel.androidaudiorecorder.model;

/**
 * Only 48000 Hz is defined here; the library also offers lower rates.
 */
public enum AudioSampleRate {
    HZ_48000(48000);

    public final int hz;

    AudioSampleRate(int hz) {
        this.hz = hz;
    }
}
