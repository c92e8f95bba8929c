package omid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import ad.sdk.RemoteLogger;

/**
 * Writes a stored library to the session's directory, named by its key and dated by its store time.
 */
public class AdSessionPostTask implements Runnable {
    public final AdSession session;
    public final String key;
    public final String library;
    public final long storedAt;

    public AdSessionPostTask(AdSession session, String key, String library, long storedAt) {
        this.session = session;
        this.key = key;
        this.library = library;
        this.storedAt = storedAt;
    }

    @Override
    public void run() {
        File file = new File(session.directory, key);
        try {
            session.directory.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(library.getBytes(StandardCharsets.UTF_8));
            }
            file.setLastModified(storedAt);
        } catch (IOException e) {
            RemoteLogger.logException(e);
        }
    }
}
