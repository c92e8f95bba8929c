/*
 * Saves one library text as a file named by its key in the store's directory, then sets the file's
 * modification time to the time it was stored.
 */
package omid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import ad.sdk.RemoteLogger;

/**
 * Writes a stored library to the store's directory, named by its key and dated by its store time.
 */
public class OmidLibraryWriteTask implements Runnable {
    public final OmidLibraryStore store;
    public final String key;
    public final String library;
    public final long storedAt;

    public OmidLibraryWriteTask(OmidLibraryStore store, String key, String library, long storedAt) {
        this.store = store;
        this.key = key;
        this.library = library;
        this.storedAt = storedAt;
    }

    @Override
    public void run() {
        File file = new File(store.directory, key);
        try {
            // The result of mkdirs is ignored; if the directory is missing, opening the file
            // throws and the error is logged.
            store.directory.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(library.getBytes(StandardCharsets.UTF_8));
            }
            // Set only after the stream is closed, because writing would change the time again.
            file.setLastModified(storedAt);
        } catch (IOException e) {
            RemoteLogger.logException(e);
        }
    }
}
