/*
 * Checks that getDataStoreFile, a Kotlin top-level function reached from Java through
 * DataStoreFileKt, puts the named file in a datastore folder under the app's files directory.
 */
package datastore;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreFileTest {

    @Test
    public void fileLiesUnderTheAppsDatastoreFolder() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(new File(context.getFilesDir(), "datastore/prefs.pb"),
                DataStoreFileKt.getDataStoreFile(context, "prefs.pb"));
    }
}
