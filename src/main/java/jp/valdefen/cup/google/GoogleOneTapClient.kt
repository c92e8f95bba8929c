/*
 * Wraps the Google Identity One Tap client to get a Google ID token and report each outcome
 * through callback listeners. initialize must run first. It stores the server client ID and
 * request code in the companion object and creates the SignInClient that the other methods use.
 * login starts a sign-in request and launches its pending intent, either from the activity itself
 * or through an SnsLoginFragment. The result comes back through onActivityResult, which stores the
 * SignInCredential and calls the saved login listener. isLogin, getAccessToken and getProfile read
 * that stored credential, and the token counts as valid until 300 seconds before its exp claim.
 */
package jp.valdefen.cup.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.util.Base64
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnSuccessListener
import jp.valdefen.cup.core.OnActivityResultListener
import jp.valdefen.cup.core.OnGetAccessTokenListener
import jp.valdefen.cup.core.OnInitializeListener
import jp.valdefen.cup.core.OnIsLoginListener
import jp.valdefen.cup.core.OnLoginListener
import jp.valdefen.cup.core.OnLogoutListener
import jp.valdefen.cup.core.OnSnsLogin
import jp.valdefen.cup.core.SnsLoginFragment
import org.json.JSONObject

@Keep
class GoogleOneTapClient {

    @Keep
    companion object {
        /**
         * Set only by initialize; building a sign-in request before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var GOOGLE_SERVER_CLIENT_ID: String
        /**
         * Lives in the companion object, so every instance shares it; stays 9914 until initialize
         * overwrites it.
         */
        var REQUEST_CODE = 9914

        private const val TAG = "CupGoogleOneTapClient"
    }

    /**
     * Created in initialize; logout, onActivityResult and sign-in all throw if they are called
     * before it is set.
     */
    private lateinit var mOneTapClient: SignInClient
    /**
     * Holds the listener from the latest login call, so a second login before the first result
     * arrives means only the newer listener hears either result.
     */
    private var mOnLoginListener: OnLoginListener? = null
    /**
     * Null until a sign-in result is read successfully, and null again after logout.
     */
    private var mSignInCredential: SignInCredential? = null

    @Keep
    fun initialize(context: Context, serverClientId: String, requestCode: Int, listener: OnInitializeListener) {
        Log.d(TAG, "initialize Start. server client id : $serverClientId")
        GOOGLE_SERVER_CLIENT_ID = serverClientId
        REQUEST_CODE = requestCode

        mOneTapClient = Identity.getSignInClient(context)

        // Always reports success; nothing here can report a failure.
        listener.onInitialize(true)
    }

    @Keep
    fun isLogin(listener: OnIsLoginListener) {
        // A missing credential counts as expired, so this reports false before any sign-in.
        listener.onIsLogin(!isTokenExpired())
    }

    @Keep
    fun login(activity: Activity, listener: OnLoginListener, withFragment: Boolean = false) {
        mOnLoginListener = listener
        signIn(activity, withFragment)
    }

    @Keep
    fun logout(listener: OnLogoutListener) {
        // Clearing the credential first makes isLogin and getAccessToken report logged out at
        // once; the listener gets true without waiting on signOut's task.
        mSignInCredential = null
        mOneTapClient.signOut()
        listener.onLogout(true)
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored, and the login listener is not called.
        when (requestCode) {
            REQUEST_CODE -> {
                try {
                    // resultCode is not checked, so an intent without a credential reaches the
                    // catch below through ApiException.
                    mSignInCredential = mOneTapClient.getSignInCredentialFromIntent(data)

                    Log.d(TAG, "Got ID token.")
                    mOnLoginListener?.onLogin(true)
                }
                catch (e: ApiException) {
                    Log.w(TAG, "signInResult:failed code=${e.statusCode}")
                    e.printStackTrace()

                    mOnLoginListener?.onLogin(false)
                }
            }
        }
    }

    @Keep
    fun getAccessToken(listener: OnGetAccessTokenListener) {
        // A missing or expired token yields an empty string.
        val token = if (!isTokenExpired()) {
            // The assertion holds because isTokenExpired returns false only when the credential
            // and its token both exist.
            mSignInCredential?.googleIdToken!!
        }
        else {
            ""
        }

        listener.onGetAccessToken(token)
    }

    fun getProfile(listener: GoogleClient.OnGetProfileListener) {
        // With no credential, the listener gets this profile with none of the fields below set.
        val profile = GoogleClient.GoogleProfile()
        mSignInCredential?.let {
            with(profile) {
                id = it.id ?: ""
                displayName = it.displayName ?: ""
                photoURL = it.profilePictureUri?.toString() ?: ""
            }
        }

        listener.onGetProfile(profile)
    }

    private fun signIn(activity: Activity, withFragment: Boolean) {
        if (!withFragment) {
            // In the direct path, the calling activity must pass its result on to onActivityResult
            // itself.
            beginOneTapSignInWithOnSuccessListener {
                activity.startIntentSenderForResult(
                        it.pendingIntent.intentSender, REQUEST_CODE,
                        null, 0, 0, 0)
            }
        }
        else {
            var fragment: SnsLoginFragment?
            var fragmentExists = false

            try {
                // A failed lookup fails the login at once.
                fragment = SnsLoginFragment.findFragment(activity, TAG)
            }
            catch (e: Exception) {
                mOnLoginListener?.onLogin(false)
                e.printStackTrace()
                return
            }

            if (fragment != null) {
                fragmentExists = true
            }
            else {
                fragment = SnsLoginFragment()
            }

            // The callbacks are reassigned even on an existing fragment, so they refer to this
            // call's activity and listener.
            fragment.mOnSnsLogin = object : OnSnsLogin {
                override fun login() {
                    beginOneTapSignInWithOnSuccessListener(onSuccessListener = {
                        try {
                            fragment.startIntentSenderForResult(
                                    it.pendingIntent.intentSender, REQUEST_CODE,
                                    null, 0, 0, 0, null)
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()

                            mOnLoginListener?.onLogin(false)
                        }
                    })
                }
            }

            fragment.mOnActivityResultListener = object : OnActivityResultListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
                    this@GoogleOneTapClient.onActivityResult(requestCode, resultCode, intent)

                    // The fragment is removed after each result, so the next fragment login adds a
                    // new one.
                    fragment.removeFragment(activity as FragmentActivity, TAG)
                }
            }

            // An existing fragment starts sign-in right away; for a new fragment, this method only
            // adds it.
            if (fragmentExists) {
                fragment.mOnSnsLogin?.login()
            }
            else {
                fragment.addFragment(activity as FragmentActivity, TAG)
            }
        }
    }

    private fun beginOneTapSignInWithOnSuccessListener(onSuccessListener: OnSuccessListener<BeginSignInResult>) {
        // Asks for an ID token from any account on the device, since filtering by authorized
        // accounts is off, and allows auto-select.
        val signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId(GOOGLE_SERVER_CLIENT_ID)
                                .setFilterByAuthorizedAccounts(false)
                                .build()
                )
                .setAutoSelectEnabled(true)
                .build()

        // If beginSignIn fails, the login listener gets false; if it succeeds, the result goes to
        // the caller's listener.
        mOneTapClient
                .beginSignIn(signInRequest)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener {
                    it.printStackTrace()

                    mOnLoginListener?.onLogin(false)
                }
    }

    /**
     * トークンが失効しているかチェックする。5分前に切り替える。
     */
    private fun isTokenExpired(): Boolean {
        // Any missing credential, token or second segment, or any decode or parse failure, falls
        // through and returns true.
        mSignInCredential?.googleIdToken?.let {
            it.split(".").getOrNull(1)?.let {
                try {
                    // The second JWT segment holds the JSON claims and is decoded as base64url
                    // before parsing.
                    val payload = String(Base64.decode(it, Base64.URL_SAFE))
                    val json = JSONObject(payload)
                    // With exp 1000000, the cutoff is 999700, so a current time of 999701 seconds
                    // counts as expired and 999699 does not; a missing exp throws and ends in the
                    // catch.
                    return (json.getInt("exp") - 300) < System.currentTimeMillis() / 1000
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }
}
