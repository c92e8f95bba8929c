/*
 * Reports exceptions and other key-value logs to a remote HTTPS endpoint when the current settings
 * enable logging. logException packs the throwable's text and stack trace into a map. sendLog,
 * under a static lock, starts a single background HandlerThread on first use and posts a task to
 * it. That task turns the map into an escaped query string and sends it as the request body.
 * Failures while starting the thread, or while building or sending the request, are dropped
 * silently.
 */
package ad.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import settings.LogConfig;

public class RemoteLogger {
    public static final String LOG_TAG = "com.five_corp.ad.h0";
    /**
     * Serializes the settings check and the lazy creation of logThread and logHandler, so
     * concurrent callers create each only once.
     */
    public static final Object lock = new Object();
    public static HandlerThread logThread;
    public static Handler logHandler;

    public static void logException(final Throwable throwable) {
        HashMap<String, String> logParams = new HashMap<>();
        // "err" holds the throwable's toString and "st" its full stack trace.
        logParams.put("err", throwable.toString());
        logParams.put("st", Log.getStackTraceString(throwable));
        sendLog(logParams);
    }

    public static void sendLog(final Map<String, String> logParams) {
        synchronized (lock) {
            // Settings are read on every call, so turning logging on or off applies to the next
            // log. While logging is disabled, no thread is created.
            final LogConfig logConfig = AdEnvironment.getInstance().core.settings.get().logConfig;

            // ログ送信が無効なら何もしない
            if (logConfig == null || !logConfig.enabled) {
                return;
            }

            try {
                // ログをHTTPで送信するスレッドを初期化する
                if (logThread == null) {
                    logThread = new HandlerThread(LOG_TAG);
                    logThread.start();
                }
                if (logHandler == null) {
                    logHandler = new Handler(logThread.getLooper());
                }

                // ログのHTTP送信を登録する
                logHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The environment is looked up when the task runs, not when it was
                            // posted.
                            final SdkEnvironment core = AdEnvironment.getInstance().core;

                            // URIを生成する
                            Uri uri = new Uri.Builder().scheme("https").
                                    authority("telemetry.example").build();
                            uri = uri.buildUpon().path("ander").build();

                            // ボディを生成する
                            String body = core.queryBuilder.getEscapedQuery(logParams);

                            // HTTPで送信する
                            if (!core.network.send(uri.toString(), body).success) {
                                // どうしようもないのでログを捨てる
                            }
                        } catch (Throwable e) {
                            // このログ送信自体の処理でエラーが出てもどうしようもないのでログを捨てる
                        }
                    }
                });
            } catch (Throwable e) {
                // ログのスレッド初期化時にエラーが出てもどうしようもないのでログを捨てる
            }
        }
    }
}
