package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import callbacks.PermissionResultCallback;
import permissions.PermissionRequester;

/** Helpers of the recording plug-in: permissions, folders and files, the media store, sharing, the screen. */
public final class RecordingUtils {
    private static final String TAG = "RecordingUtils";

    private RecordingUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks one runtime permission; the rationale is logged when it still has to be asked. */
    public static void requestPermission(Context context, String permission, String rationale,
                                         PermissionResultCallback callback) {
        if (!hasPermission(context, permission)) {
            Log.i(TAG, rationale);
        }
        PermissionRequester.request(context, Collections.singletonList(permission), callback);
    }

    /** Authority of the FileProvider that the manifest declares for the recordings. */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".replaykit.fileprovider";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Folder the recordings are written to: the app's own Movies folder on external storage. */
    public static String getOutputDirectory(Context context, boolean create) {
        return directory(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), create);
    }

    /** The app's folder in the shared Movies folder, where saved recordings show in the gallery. */
    public static String getGalleryDirectory(Context context, boolean create) {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return directory(new File(movies, getAppName(context)), create);
    }

    private static String directory(File dir, boolean create) {
        if (create) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Makes the file's folders and the file afresh, empty. */
    public static boolean prepareOutputFile(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.delete();
        return file.createNewFile();
    }

    public static boolean copyFile(File source, File destination) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Copying " + source + " failed", e);
            return false;
        }
    }

    /** Has the media scanner add the file to the media store, so the gallery lists it. */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }

    /** Deletes the file and its media-store entry. */
    public static boolean deleteMediaFile(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
        return file.delete();
    }

    /** Opens the share sheet for the video, readable through the FileProvider. */
    public static void shareVideo(Context context, String path, String title, String message) {
        Uri uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Full size of the default display in pixels. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        return size;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
