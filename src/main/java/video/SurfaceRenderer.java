package video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Decodes a movie's video track: a platform decoder for the track's MIME type, released on the
 * renderer's thread.
 */
public class SurfaceRenderer {
    public final MediaCodec codec;
    public final Handler handler;

    public SurfaceRenderer(MediaFormat format, Handler handler, SurfaceManager manager) {
        try {
            this.codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.handler = handler;
    }

    public void release() {
        handler.post(codec::release);
    }
}
