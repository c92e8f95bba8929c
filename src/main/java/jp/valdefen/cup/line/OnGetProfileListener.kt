package jp.valdefen.cup.line

import androidx.annotation.Keep

/** Gets the LINE profile; an empty one when it cannot be had. */
@Keep
fun interface OnGetProfileListener {
    fun onGetProfile(profile: LineClient.LineProfile)
}
