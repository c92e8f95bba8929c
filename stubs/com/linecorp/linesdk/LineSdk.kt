// Stand-in for the LINE SDK's value types (com.linecorp.linesdk), not served here: only what
// LineClient calls. See README.md.
package com.linecorp.linesdk

import android.net.Uri

/** A permission the login asks for. */
class Scope private constructor(val code: String) {
    companion object {
        @JvmField val PROFILE = Scope("profile")
    }
}

enum class LineApiResponseCode { SUCCESS, CANCEL }

/** An API answer: [responseData] exists only on success. */
class LineApiResponse<R : Any> internal constructor(private val data: R?) {
    val isSuccess: Boolean get() = data != null
    val responseData: R get() = data ?: throw NoSuchElementException("not a success response")
}

class LineAccessToken internal constructor(val tokenString: String, private val expiresAtMillis: Long) {
    internal val isExpired: Boolean get() = System.currentTimeMillis() >= expiresAtMillis
}

class LineCredential internal constructor()

class LineProfile internal constructor(
    val userId: String, val displayName: String, val pictureUrl: Uri?, val statusMessage: String?)
