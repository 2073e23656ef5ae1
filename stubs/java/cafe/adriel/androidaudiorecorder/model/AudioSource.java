// Stand-in for AndroidAudioRecorder's AudioSource.
package cafe.adriel.androidaudiorecorder.model;

/**
 * Only the microphone is defined here; the library also has a camcorder source.
 */
public enum AudioSource {
    MIC(android.media.MediaRecorder.AudioSource.MIC);

    public final int source;

    AudioSource(int source) {
        this.source = source;
    }
}
