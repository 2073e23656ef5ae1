// Stand-in for AndroidAudioRecorder's AudioChannel.
package cafe.adriel.androidaudiorecorder.model;

/**
 * Only stereo is defined here; the library also has mono.
 */
public enum AudioChannel {
    STEREO(2);

    public final int channels;

    AudioChannel(int channels) {
        this.channels = channels;
    }
}
