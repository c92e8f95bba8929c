package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import asset.AssetLoader;
import common.ErrorCause;
import common.ErrorCode;
import threading.IoThreadProvider;
import util.NetResult;

/**
 * Loads a creative's bitmap from the asset store (downloading it when missing) on the IO thread
 * and hands it, or the error, to the listener on the main thread.
 */
public class ImageLoader {
    public final AssetLoader assets;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageLoader(AssetLoader assets) {
        this.assets = assets;
    }

    public void load(final String url, final Listener listener) {
        IoThreadProvider.getInstance().getHandler().post(() -> {
            NetResult<byte[]> asset = assets.fetch(url);
            Bitmap bitmap = asset.success ? BitmapFactory.decodeByteArray(asset.value, 0, asset.value.length) : null;
            ErrorCause error = asset.success ? new ErrorCause(ErrorCode.ASSET_UNAVAILABLE, url + ": not an image") : asset.error;
            main.post(() -> {
                if (bitmap != null) {
                    listener.onLoaded(bitmap);
                } else {
                    listener.onError(error);
                }
            });
        });
    }

    public interface Listener {
        void onLoaded(Bitmap bitmap);

        void onError(ErrorCause cause);
    }
}
