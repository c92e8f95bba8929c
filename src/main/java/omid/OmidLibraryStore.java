package omid;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import threading.IoThreadProvider;

/**
 * The SDK-wide store of downloaded OMID JS libraries, by key; each is also written to a file in
 * {@link #directory} on the IO thread.
 */
public class OmidLibraryStore {
    public final Object lock = new Object();
    public final Map<String, String> libraries = new HashMap<>();
    public long lastUpdated;
    public final IoThreadProvider executor = IoThreadProvider.getInstance();
    public final File directory;

    public OmidLibraryStore(File directory) {
        this.directory = directory;
    }
}
