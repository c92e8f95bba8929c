// Stand-in for Google One Tap sign-in (com.google.android.gms.auth.api.identity), not served here:
// only what GoogleOneTapClient calls, answering with real Tasks. See README.md.
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Identity {
    fun getSignInClient(context: Context) = SignInClient(context)
}

class SignInCredential internal constructor(
    val id: String, val displayName: String?, val profilePictureUri: Uri?, val googleIdToken: String?)

/** Asks for an ID token for one server client id; the other choices are not modelled. */
class BeginSignInRequest private constructor(internal val serverClientId: String?) {
    class GoogleIdTokenRequestOptions private constructor(internal val serverClientId: String?) {
        class Builder {
            private var serverClientId: String? = null
            fun setSupported(supported: Boolean) = this
            fun setServerClientId(serverClientId: String) = apply { this.serverClientId = serverClientId }
            fun setFilterByAuthorizedAccounts(filter: Boolean) = this
            fun build() = GoogleIdTokenRequestOptions(serverClientId)
        }

        companion object {
            fun builder() = Builder()
        }
    }

    class Builder {
        private var serverClientId: String? = null
        fun setGoogleIdTokenRequestOptions(options: GoogleIdTokenRequestOptions) =
            apply { serverClientId = options.serverClientId }
        fun setAutoSelectEnabled(enabled: Boolean) = this
        fun build() = BeginSignInRequest(serverClientId)
    }

    companion object {
        fun builder() = Builder()
    }
}

class BeginSignInResult internal constructor(val pendingIntent: PendingIntent)

/**
 * The One Tap screen is not here: beginSignIn hands back a PendingIntent naming the request, and
 * the screen's result Intent carries the credential in extras named after SignInCredential's
 * members ("id", "displayName", "profilePictureUri", "googleIdToken"), or, without an "id", a
 * failure's "statusCode" (CANCELED if none).
 */
class SignInClient internal constructor(private val context: Context) {
    fun beginSignIn(request: BeginSignInRequest): Task<BeginSignInResult> = Tasks.forResult(BeginSignInResult(
        PendingIntent.getActivity(context, 0, Intent("com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN")
            .putExtra("serverClientId", request.serverClientId), PendingIntent.FLAG_IMMUTABLE)))

    fun getSignInCredentialFromIntent(data: Intent?): SignInCredential {
        val id = data?.getStringExtra("id")
            ?: throw ApiException(Status(data?.getIntExtra("statusCode", CommonStatusCodes.CANCELED) ?: CommonStatusCodes.CANCELED))
        return SignInCredential(id, data.getStringExtra("displayName"),
            data.getStringExtra("profilePictureUri")?.let(Uri::parse), data.getStringExtra("googleIdToken"))
    }

    fun signOut(): Task<Void> = Tasks.forResult(null)
}
