package audio;

import java.util.ArrayDeque;

/**
 * Presentation times (µs) of the decoded video and audio samples waiting for their turn, and the
 * playback position; active while playing.
 */
public class PendingQueue {
    public final ArrayDeque<Long> videoQueue = new ArrayDeque<>();
    public final ArrayDeque<Long> audioQueue = new ArrayDeque<>();
    public volatile boolean active;
    public volatile long positionUs;
    public boolean hasSoundTrack;
}
