/*
 * Wraps Google Sign-In behind listener callbacks and keeps the signed-in account as state shared
 * by every method. initialize builds the sign-in client, which asks for an ID token for the given
 * server client ID, and it must run before isLogin, login or logout because the client is
 * lateinit. login first tries a silent sign-in when an account was signed in before; otherwise it
 * opens the sign-in screen from the caller's activity or through a SnsLoginFragment. The screen's
 * result has to be routed back into onActivityResult, which stores the account and reports to the
 * listener saved by login. getProfile and getAccessToken read the stored account, and logout
 * clears it.
 */
package jp.valdefen.cup.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import jp.valdefen.cup.core.OnActivityResultListener
import jp.valdefen.cup.core.OnGetAccessTokenListener
import jp.valdefen.cup.core.OnInitializeListener
import jp.valdefen.cup.core.OnIsLoginListener
import jp.valdefen.cup.core.OnLoginListener
import jp.valdefen.cup.core.OnLogoutListener
import jp.valdefen.cup.core.OnSnsLogin
import jp.valdefen.cup.core.SnsLoginFragment

@Keep
class GoogleClient {
	@Keep
	class GoogleProfile {
		var id: String = ""
		var displayName: String = ""
		var photoURL: String = ""
	}

	@Keep
	interface OnGetProfileListener {
		fun onGetProfile(profile: GoogleProfile)
	}

	@Keep
	companion object {
		private const val TAG = "CupGoogleClient"
		/**
		 * A companion var, so it is shared by all instances and overwritten by each initialize;
		 * onActivityResult ignores results with any other code.
		 */
		var REQUEST_CODE = 9913
		private var GOOGLE_SERVER_CLIENT_ID: String? = null
	}

	private lateinit var mGoogleSignInClient: GoogleSignInClient
	/**
	 * Set on a successful silent or interactive sign-in and cleared by logout; while it is null,
	 * getProfile returns empty fields and getAccessToken returns an empty string.
	 */
	private var mGoogleSignInAccount: GoogleSignInAccount? = null
	/**
	 * Holds the listener from the latest login call, so a second login replaces the first and only
	 * the newer listener gets later results.
	 */
	private var mOnLoginListener: OnLoginListener? = null

	/**
	 * 初期化処理
	 *
	 * @param context      対象Activity
	 * @param serverClientId   Google Client ID
	 * @param requestCode サインイン画面のリクエストコード
	 * @param listener     通信するとかそんな話はこの関数にはないので成功しか返ってこない
	 */
	@Keep
	fun initialize(
		context: Context, serverClientId: String, requestCode: Int, listener: OnInitializeListener
	) {
		Log.d(TAG, "initialize Start. server client id : $serverClientId")
		GOOGLE_SERVER_CLIENT_ID = serverClientId
		REQUEST_CODE = requestCode

		// GoogleSignInClientの取得
		val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestIdToken(serverClientId).build()
		mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
		// 初期化完了
		listener.onInitialize(true)
	}

	/**
	 * ログイン(認証)のチェック(再確認)
	 *
	 * @param listener ログインのチェック結果が返ってくる
	 */
	@Keep
	fun isLogin(listener: OnIsLoginListener) {
		// A failure here only reports false and leaves any account stored earlier in place.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener { task: Task<GoogleSignInAccount> ->
			val success = task.isSuccessful
			if (success) {
				mGoogleSignInAccount = task.result
			}
			listener.onIsLogin(success)
		}
	}

	/**
	 * GoogleSignInAccountを取得
	 *
	 * @param activity  対象Activity
	 * @param listener ログインの結果が返ってくる
	 */
	@Keep
	fun login(activity: Activity, listener: OnLoginListener, useSnsLoginFragment: Boolean = false) {
		// 既にログイン済みか。
		val account = GoogleSignIn.getLastSignedInAccount(activity)
		// Stored before branching because both paths report their result later through this field,
		// not through the parameter.
		mOnLoginListener = listener
		if (account != null) {
			// 既に以前ログイン済みなのでサイレントログインでアクセストークンの更新を行う
			silentSignIn(activity, useSnsLoginFragment)
			Log.d(TAG, "Already Logged-In")
		} else {
			// 未ログインなのでGoogleSignIn.Clientに接続し、アカウントを取得
			signIn(activity, useSnsLoginFragment)
		}
	}

	/**
	 * サイレントログイン(アクセストークンの更新)
	 *
	 * @param activity 対象Activity
	 */
	private fun silentSignIn(activity: Activity, useSnsLoginFragment: Boolean) {
		mGoogleSignInClient.silentSignIn().addOnCompleteListener { task: Task<GoogleSignInAccount> ->
			if (task.isSuccessful) {
				mGoogleSignInAccount = task.result
				mOnLoginListener?.onLogin(true)
			} else {
				// When silent sign-in fails, interactive sign-in follows, so the listener hears
				// nothing until the sign-in screen returns.
				signIn(activity, useSnsLoginFragment)
			}
		}
	}

	/**
	 * アカウント取得用Activityの起動
	 *
	 * @param activity 対象Activity
	 */
	private fun signIn(activity: Activity, useSnsLoginFragment: Boolean) {
		// Without the fragment, the caller's Activity receives the result and must pass it to
		// onActivityResult itself.
		if (!useSnsLoginFragment) {
			val signInIntent = mGoogleSignInClient.signInIntent
			activity.startActivityForResult(signInIntent, REQUEST_CODE)
		} else {
			var existingFragment: SnsLoginFragment? = null
			// If the lookup throws, login reports false at once and no screen is opened.
			try {
				existingFragment = SnsLoginFragment.findFragment(activity, TAG)
			} catch (e: Exception) {
				mOnLoginListener?.onLogin(false)
				e.printStackTrace()
				return
			}

			var fragmentExists = false
			val fragment: SnsLoginFragment = if (existingFragment != null) {
				fragmentExists = true
				existingFragment
			} else {
				SnsLoginFragment()
			}

			// Both callbacks are reassigned even on an existing fragment, so they use this call's
			// activity and client.
			fragment.mOnSnsLogin = object : OnSnsLogin {
				override fun login() {
					val signInIntent = mGoogleSignInClient.signInIntent
					fragment.startActivityForResult(signInIntent, REQUEST_CODE)
				}
			}
			fragment.mOnActivityResultListener = object : OnActivityResultListener {
				override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
					this@GoogleClient.onActivityResult(requestCode, resultCode, data)
					// The cast requires activity to be a FragmentActivity. The fragment is removed
					// only after the result is handled.
					fragment.removeFragment(activity as FragmentActivity, TAG)
				}
			}

			// An existing fragment starts the sign-in screen at once; a new fragment is only added
			// here, and this method does not start sign-in for it.
			if (fragmentExists) {
				fragment.mOnSnsLogin?.login()
			} else {
				fragment.addFragment(activity as FragmentActivity, TAG)
			}
		}
	}

	/**
	 * ログアウト
	 *
	 * @param listener ログアウトの結果が返却される
	 */
	@Keep
	fun logout(listener: OnLogoutListener) {
		// Cleared before signOut completes, so the profile and token come back empty even if
		// sign-out then fails.
		mGoogleSignInAccount = null
		mGoogleSignInClient.signOut().addOnCompleteListener { task: Task<*> ->
			Log.d(TAG, "signOut:isSuccess=" + task.isSuccessful)
			listener.onLogout(task.isSuccessful)
		}
	}

	/**
	 * Always calls the listener synchronously; any field the account lacks becomes an empty
	 * string.
	 */
	fun getProfile(listener: OnGetProfileListener) {
		val profile = GoogleProfile()
		mGoogleSignInAccount?.let {
			profile.id = it.id ?: ""
			profile.displayName = it.displayName ?: ""
			profile.photoURL = it.photoUrl?.toString() ?: ""
		}
		listener.onGetProfile(profile)
	}

	/**
	 * AccessTokenの取得
	 *
	 * @param listener リクエスト結果の待ち受け
	 */
	@Keep
	fun getAccessToken(listener: OnGetAccessTokenListener) {
		// Returns the ID token requested in initialize, or an empty string when there is no
		// account or it has expired.
		var result: String? = null
		mGoogleSignInAccount?.let {
			if (!it.isExpired) {
				result = it.idToken
			}
		}
		listener.onGetAccessToken(result ?: "")
	}

	/**
	 * startActivityForResult()の結果を取得
	 *
	 * @param requestCode onActivityResultのrequestCode
	 * @param resultCode  onActivityResultのresultCode
	 * @param data        null or onActivityResultのIntent
	 */
	@Suppress("UNUSED_PARAMETER")
	@Keep
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
		if (requestCode == REQUEST_CODE) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.

			val task = GoogleSignIn.getSignedInAccountFromIntent(data)
			// getResult rethrows a sign-in failure as ApiException; a success returns early, so
			// the false report below runs only after an exception.
			try {
				mGoogleSignInAccount = task.getResult(ApiException::class.java)
				mOnLoginListener?.onLogin(true)
				return
			} catch (e: ApiException) {
				Log.w(TAG, "signInResult:failed code=" + e.statusCode)
				e.printStackTrace()
			} catch (e: Exception) {
				e.printStackTrace()
			}
			// Any failure reports false here, while results with another request code return
			// without calling the listener.
			mOnLoginListener?.onLogin(false)
		}
	}
}
