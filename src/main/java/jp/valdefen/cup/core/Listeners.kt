package jp.valdefen.cup.core

import android.content.Intent
import androidx.annotation.Keep

/** The sign-in clients' callbacks, implemented by the game engine. */
@Keep
fun interface OnInitializeListener {
    fun onInitialize(success: Boolean)
}

@Keep
fun interface OnIsLoginListener {
    fun onIsLogin(isLogin: Boolean)
}

@Keep
fun interface OnLoginListener {
    fun onLogin(success: Boolean)
}

@Keep
fun interface OnLogoutListener {
    fun onLogout(success: Boolean)
}

/** Gets the token, or "" when there is none. */
@Keep
fun interface OnGetAccessTokenListener {
    fun onGetAccessToken(token: String)
}

/** Starts a login screen from [SnsLoginFragment]. */
fun interface OnSnsLogin {
    fun login()
}

/** Takes the result that [SnsLoginFragment] receives. */
fun interface OnActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
