// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), not served here: only what
// GoogleClient calls, answering with real Tasks. See README.md.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInOptions private constructor(internal val serverClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GoogleSignInOptions(serverClientId)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

/** An account as the sign-in screen handed it back; expired from [expiresAt] (epoch seconds) on. */
class GoogleSignInAccount internal constructor(
    val id: String, val displayName: String?, val photoUrl: Uri?, val idToken: String?, private val expiresAt: Long
) {
    val isExpired: Boolean get() = System.currentTimeMillis() / 1000 >= expiresAt
}

/**
 * The sign-in screen is not here. Its result Intent carries the account in extras named after
 * GoogleSignInAccount's members ("id", "displayName", "photoUrl", "idToken", "expiresAt"), or,
 * without an "id", a failure's "statusCode" (CANCELED if none). The account stays signed in until
 * signOut.
 */
object GoogleSignIn {
    @Volatile internal var lastAccount: GoogleSignInAccount? = null

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra("id") ?: return Tasks.forException(
            ApiException(Status(data?.getIntExtra("statusCode", CommonStatusCodes.CANCELED) ?: CommonStatusCodes.CANCELED)))
        val account = GoogleSignInAccount(id, data.getStringExtra("displayName"),
            data.getStringExtra("photoUrl")?.let(Uri::parse), data.getStringExtra("idToken"), data.getLongExtra("expiresAt", 0))
        lastAccount = account
        return Tasks.forResult(account)
    }
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.serverClientId)

    /** No server renews tokens here: only a signed-in account that has not expired signs in silently. */
    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.lastAccount?.takeUnless { it.isExpired }
        ?.let { Tasks.forResult(it) } ?: Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    fun signOut(): Task<Void> {
        GoogleSignIn.lastAccount = null
        return Tasks.forResult(null)
    }
}
