// Stand-in for the LINE SDK's login (com.linecorp.linesdk.auth), not served here: only what
// LineClient calls. See README.md.
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineSession

class LineAuthenticationParams private constructor(internal val scopes: List<Scope>) {
    class Builder {
        private var scopes = emptyList<Scope>()
        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }
        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult internal constructor(val responseCode: LineApiResponseCode)

/**
 * The login screen is not here: the login Intent names the channel and scopes it asks for, and the
 * screen's result Intent carries the outcome in extras: "accessToken" and "expiresIn" (seconds) on
 * success, with the profile's "userId", "displayName", "pictureUrl" and "statusMessage". A result
 * without a token is a cancelled login.
 */
object LineLoginApi {
    fun getLoginIntent(context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent("com.linecorp.linesdk.auth.LOGIN").putExtra("channelId", channelId)
            .putExtra("scopes", params.scopes.joinToString(" ") { it.code })

    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        val token = intent?.getStringExtra("accessToken") ?: return LineLoginResult(LineApiResponseCode.CANCEL)
        LineSession.profile = LineProfile(intent.getStringExtra("userId") ?: "",
            intent.getStringExtra("displayName") ?: "", intent.getStringExtra("pictureUrl")?.let(Uri::parse),
            intent.getStringExtra("statusMessage"))
        LineSession.token = LineAccessToken(token, System.currentTimeMillis() + intent.getLongExtra("expiresIn", 0) * 1000)
        return LineLoginResult(LineApiResponseCode.SUCCESS)
    }
}
