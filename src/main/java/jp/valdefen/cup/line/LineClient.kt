/*
 * Wraps the LINE SDK client so that each public call returns at once and sends its answer to a
 * listener. A call made before initialize has built the SDK client reports a fallback value on the
 * caller's thread. Otherwise the work runs on a new thread, and the listener is called from that
 * thread. Login either succeeds at once from a stored token or opens the LINE login screen, either
 * directly or through SnsLoginFragment. The result of that screen must come back through
 * onActivityResult, which notifies the listener stored by the latest login. So initialize must
 * succeed before any other call does real work.
 */
package jp.valdefen.cup.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.linecorp.linesdk.LineApiResponse
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import jp.valdefen.cup.core.OnGetAccessTokenListener
import jp.valdefen.cup.core.OnInitializeListener
import jp.valdefen.cup.core.OnIsLoginListener
import jp.valdefen.cup.core.OnLoginListener
import jp.valdefen.cup.core.OnLogoutListener
import jp.valdefen.cup.core.SnsLoginFragment
import kotlin.jvm.internal.Ref

@Keep
class LineClient {
    /**
     * This state is shared by every LineClient instance. REQUEST_CODE starts at 3938, initialize
     * replaces it, and onActivityResult compares against it. The lateinit channel id is read by
     * LoginTask, and reading it before any initialize call throws.
     */
    @Keep
    companion object {
        private const val TAG = "CupLineClient"

        /* LINEログインのリクエストコード */
        var REQUEST_CODE = 3938

        /** LINEチャンネルID */
        private lateinit var LINE_CHANNEL_ID: String
    }

    /** LINEのSDKクライアント。 */
    private var lineApiClient: LineApiClient? = null

    /** ログイン完了/失敗を通知されるリスナ */
    private var mOnLoginListener: OnLoginListener? = null

    /**
     * The channel id and request code are set on the caller's thread before the thread starts. So
     * both are in place by the time lineApiClient becomes non-null, which the guarded calls depend
     * on.
     */
    @Keep
    fun initialize(
            context: Context,
            channelId: String,
            requestCode: Int,
            listener: OnInitializeListener
    ) {
        Log.d(TAG, "initialize Start. channel id : $channelId")
        LINE_CHANNEL_ID = channelId
        REQUEST_CODE = requestCode
        Thread(InitializeTask(context, channelId, listener)).start()
    }

    /**
     * With no client this reports false at once. Otherwise the answer is whether verifyToken
     * succeeds, reported from a worker thread.
     */
    @Keep
    fun isLogin(listener: OnIsLoginListener) {
        if (lineApiClient != null) {
            Thread(IsLoginTask(listener)).start()
        } else {
            listener.onIsLogin(false)
        }
    }

    @Keep
    fun login(activity: Activity, listener: OnLoginListener, useSnsLoginFragment: Boolean = false) {
        if (lineApiClient != null) {
            Thread(LoginTask(activity, listener, useSnsLoginFragment)).start()
        } else {
            listener.onLogin(false)
        }
    }

    @Keep
    fun logout(listener: OnLogoutListener) {
        if (lineApiClient != null) {
            Thread(LogoutTask(listener)).start()
        } else {
            // With no client there is nothing to log out of, so this reports success.
            listener.onLogout(true)
        }
    }

    @Keep
    fun getAccessToken(listener: OnGetAccessTokenListener) {
        if (lineApiClient != null) {
            Thread(GetAccessTokenTask(listener)).start()
        } else {
            // An empty string means no token. GetAccessTokenTask gives the same value when verify
            // and refresh both fail.
            listener.onGetAccessToken("")
        }
    }

    /**
     * Every field defaults to an empty string, so a fresh LineProfile is what listeners receive
     * when no client exists or when fetching fails. statusMessage alone may hold null, copied from
     * the response.
     */
    @Keep
    class LineProfile {
        var displayName = ""
        var userId = ""
        var pictureURL = ""
        var statusMessage: String? = ""
    }

    fun getProfile(listener: OnGetProfileListener) {
        if (lineApiClient != null) {
            Thread(GetProfileTask(listener)).start()
        } else {
            listener.onGetProfile(LineProfile())
        }
    }

    /**
     * 初期化処理を行うクラス。
     */
    inner class InitializeTask(
            private val context: Context,
            private val lineChannelId: String,
            private val onInitializeListener: OnInitializeListener
    ) : Runnable {

        override fun run() {
            Log.d(TAG, "Run SampleLinePlugin init.")
            try {
                // If building throws, lineApiClient keeps its previous value. On a first call that
                // is null, so later calls keep taking their fallback paths.
                lineApiClient = LineApiClientBuilder(context, lineChannelId).build()
                onInitializeListener.onInitialize(true)
            } catch (e: Exception) {
                onInitializeListener.onInitialize(false)
            }
        }
    }

    /**
     * ログイン済みかを判定するためのクラス。
     */
    inner class IsLoginTask(private val onIsLoginListener: OnIsLoginListener) : Runnable {

        override fun run() {
            val accessTokenResult: LineApiResponse<LineCredential> = lineApiClient!!.verifyToken()
            val success = accessTokenResult.isSuccess
            onIsLoginListener.onIsLogin(success)
        }
    }

    /**
     * ログインを行うクラス。
     */
    inner class LoginTask(
            val activity: Activity,
            private val onLoginListener: OnLoginListener,
            private val useSnsLoginFragment: Boolean
    ) : Runnable {

        override fun run() {

            // If a stored token exists and either verifies or can be refreshed, login reports
            // success without showing the login screen. In that case mOnLoginListener is left
            // unchanged.
            val succeed = lineApiClient!!.currentAccessToken.isSuccess
            if (succeed) {
                if (lineApiClient!!.verifyToken().isSuccess) {
                    onLoginListener.onLogin(true)
                    return
                }
                if (lineApiClient!!.refreshAccessToken().isSuccess) {
                    onLoginListener.onLogin(true)
                    return
                }
            }
            // Kept in a field so that onActivityResult, reached later from the activity, can
            // report the outcome. A newer login overwrites it, so only the latest caller is told.
            mOnLoginListener = onLoginListener
            // Only the PROFILE scope is requested.
            val intent: Intent =
                LineLoginApi.getLoginIntent(
                    activity.applicationContext,
                LINE_CHANNEL_ID, LineAuthenticationParams.Builder()
                    .scopes(listOf(Scope.PROFILE))
                    .build())

            if(useSnsLoginFragment)
            {
                // The holder is shared with the callback and the forwarder, so both read whichever
                // fragment is finally stored in it.
                val fragmentRef = Ref.ObjectRef<SnsLoginFragment?>()
                try
                {
                    // If the lookup throws, login is reported as failed and the login intent is
                    // not used.
                    fragmentRef.element = SnsLoginFragment.findFragment(activity, TAG)
                } catch (e: Exception) {
                    onLoginListener.onLogin(false)
                    return
                }
                var fragmentExists = true

                if (fragmentRef.element == null) {
                    // 見つからなかったらあらたに作る
                    fragmentRef.element = SnsLoginFragment()
                    fragmentExists = false
                }
                fragmentRef.element!!.mOnSnsLogin = SnsLoginCallback(fragmentRef, intent)
                fragmentRef.element!!.mOnActivityResultListener = ActivityResultForwarder(this@LineClient, fragmentRef, this@LoginTask)

                if (fragmentExists)
                {
                    // 既存のフラグメントではその場でログインを開始する
                    fragmentRef.element!!.mOnSnsLogin?.login()
                }
                else
                {
                    // 新しく作った場合 fragment追加
                    fragmentRef.element!!.addFragment(activity as FragmentActivity, TAG)
                }
            }
            else
            {
                // On this path the host activity must pass its results to onActivityResult, or
                // mOnLoginListener is never called.
                activity.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    /**
     * ログアウト処理。
     */
    inner class LogoutTask(private val onLogoutListener: OnLogoutListener) : Runnable {
        override fun run() {
            try {
                // The server logout is called only when the token verifies. An unverifiable token
                // counts as already logged out and reports true, and any exception reports false.
                val logIn = lineApiClient!!.verifyToken().isSuccess
                if (logIn) {
                    val response = lineApiClient!!.logout()
                    onLogoutListener.onLogout(response.isSuccess)
                } else {
                    onLogoutListener.onLogout(true)
                }
            } catch (e: Exception) {
                onLogoutListener.onLogout(false)
            }
        }
    }

    /**
     * アクセストークン取得。
     */
    inner class GetAccessTokenTask(private val onGetAccessTokenListener: OnGetAccessTokenListener) : Runnable {

        override fun run() {
            val token: String?
            if (lineApiClient!!.verifyToken().isSuccess) {
                // The token is read again after verification. A missing credential or token string
                // becomes "".
                token = lineApiClient?.currentAccessToken?.responseData?.tokenString
                onGetAccessTokenListener.onGetAccessToken(token ?: "")
            } else {
                // If verification fails, one refresh is tried before giving up with "".
                if (lineApiClient!!.refreshAccessToken().isSuccess) {
                    token = lineApiClient?.currentAccessToken?.responseData?.tokenString
                    onGetAccessTokenListener.onGetAccessToken(token ?: "")
                } else {
                    onGetAccessTokenListener.onGetAccessToken("")
                }
            }
        }
    }

    /**
     * プロフィール情報を取得。
     */
    inner class GetProfileTask(private val onGetProfileListener: OnGetProfileListener?) : Runnable {

        override fun run() {
            try {
                val getProfileResponse = lineApiClient!!.profile
                if (getProfileResponse.isSuccess) {
                    val lineProfile = LineProfile().apply {
                        displayName = getProfileResponse.responseData.displayName
                        // pictureUrl may be null, and mapping it to "" keeps pictureURL non-null.
                        pictureURL = getProfileResponse.responseData.pictureUrl?.toString() ?: ""
                        userId = getProfileResponse.responseData.userId
                        statusMessage = getProfileResponse.responseData.statusMessage
                    }
                    onGetProfileListener?.onGetProfile(lineProfile)
                } else {
                    onGetProfileListener?.onGetProfile(LineProfile())
                }
            } catch (e: Exception) {
                // An exception yields the same empty profile as an unsuccessful response, so the
                // listener cannot tell the two apart.
                onGetProfileListener?.onGetProfile(LineProfile())
                e.printStackTrace()
            }
        }
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored, so the host can forward every result here.
        // For example, with the default 3938, a result with code 100 does nothing.
        if (requestCode == REQUEST_CODE) {
            val loginResult: LineLoginResult = LineLoginApi.getLoginResultFromIntent(data)

            // Any response code other than SUCCESS, such as a cancel, is reported as false.
            val isSuccess = loginResult.responseCode == LineApiResponseCode.SUCCESS

            mOnLoginListener?.onLogin(isSuccess)
        }
    }
}
