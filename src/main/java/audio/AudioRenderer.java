package audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a movie's audio track: a 16-bit PCM AudioTrack at the track's sample rate and channel
 * count, driven on the given looper.
 */
public class AudioRenderer {
    public final AudioTrack track;
    public final Handler handler;
    public final AudioSyncController sync;

    public AudioRenderer(MediaFormat format, Looper looper, AudioSyncController sync) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int mask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        this.track = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(rate).setChannelMask(mask).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT))
                .build();
        this.handler = new Handler(looper);
        this.sync = sync;
    }

    /**
     * Starts the track, then tells the sync controller.
     */
    public void prepare() {
        handler.post(() -> {
            track.play();
            sync.onPrepared();
        });
    }

    public void release() {
        track.release();
    }
}
