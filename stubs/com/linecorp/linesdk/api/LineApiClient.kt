// Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api), not served here: only what
// LineClient calls. There is no LINE server: the client answers from the token and profile that the
// last login's result handed back (LineLoginApi.getLoginResultFromIntent). See README.md.
package com.linecorp.linesdk.api

import android.content.Context
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiResponse
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile

/** The SDK's token store; one per process here. */
internal object LineSession {
    @Volatile var token: LineAccessToken? = null
    @Volatile var profile: LineProfile? = null
}

class LineApiClientBuilder(context: Context, channelId: String) {
    fun build() = LineApiClient()
}

class LineApiClient internal constructor() {
    /** The stored token, expired or not. */
    val currentAccessToken: LineApiResponse<LineAccessToken> get() = LineApiResponse(LineSession.token)

    /** Succeeds while the stored token has not expired. */
    fun verifyToken(): LineApiResponse<LineCredential> = whileValid { LineCredential() }

    /** A refresh needs the LINE server, which is not here: it fails, so an expired token means a new login. */
    fun refreshAccessToken(): LineApiResponse<LineAccessToken> = LineApiResponse(null)

    fun logout(): LineApiResponse<Unit> {
        val signedIn = LineSession.token != null
        LineSession.token = null
        LineSession.profile = null
        return LineApiResponse(if (signedIn) Unit else null)
    }

    val profile: LineApiResponse<LineProfile> get() = whileValid { LineSession.profile!! }

    private fun <R : Any> whileValid(data: () -> R): LineApiResponse<R> {
        val token = LineSession.token
        return LineApiResponse(if (token != null && !token.isExpired) data() else null)
    }
}
