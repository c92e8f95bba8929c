/*
 * Tests GoogleOneTapClient: login starts the one-tap screen through an IntentSender request, and a
 * result with an id, a display name and an ID token signs in. The exp claim inside the token
 * decides whether isLogin and getAccessToken treat the session as live, so the helpers build
 * tokens with a chosen lifetime.
 */
package jp.valdefen.cup.google

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleOneTapClientTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val client = GoogleOneTapClient()
    private val got = mutableListOf<Any>()

    /** An ID token as they are built: base64url claims, here with a name whose encoding holds "_". */
    private fun token(expIn: Long) = "h." + Base64.encodeToString(
        """{"exp":${System.currentTimeMillis() / 1000 + expIn},"name":"高橋さくら"}""".toByteArray(),
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".s"

    /**
     * Request code 51 matches the one given to initialize, so the client takes this result as its
     * sign-in.
     */
    private fun signIn(token: String) = client.onActivityResult(51, Activity.RESULT_OK,
        Intent().putExtra("id", "o1").putExtra("displayName", "Cy").putExtra("googleIdToken", token))

    /**
     * Clears got first, so the returned list holds only isLogin's answer followed by the token.
     */
    private fun isLoginAndToken(): List<Any> {
        got.clear()
        client.isLogin { got.add(it) }
        client.getAccessToken { got.add(it) }
        return got.toList()
    }

    @Test
    fun signsInThroughTheOneTapScreenThenReadsTokenAndProfileAndSignsOut() {
        client.initialize(activity, "server-id", 51) {}
        client.login(activity, { got.add(it) })
        shadowOf(Looper.getMainLooper()).idle()
        // The one-tap screen starts through an IntentSender, so it is read from
        // lastIntentSenderRequest rather than from the started activities.
        assertEquals(51, shadowOf(activity).lastIntentSenderRequest.requestCode)
        val idToken = token(3600)
        assertTrue(idToken.contains("_"))
        signIn(idToken)
        client.getProfile(object : GoogleClient.OnGetProfileListener {
            override fun onGetProfile(profile: GoogleClient.GoogleProfile) {
                got.add(listOf(profile.id, profile.displayName, profile.photoURL))
            }
        })
        // At this point got holds login's true and the profile, whose photo URL is empty.
        assertEquals(listOf(true, listOf("o1", "Cy", "")), got)
        assertEquals(listOf(true, idToken), isLoginAndToken())
        client.logout { }
        assertEquals(listOf(false, ""), isLoginAndToken())
    }

    @Test
    fun tokenCountsAsExpiredFiveMinutesEarlyOrWhenUnparsable() {
        client.initialize(activity, "server-id", 51) {}
        // A token expiring 310 seconds ahead still counts as valid, while one at 290 seconds does
        // not, so the cut-off lies between them, around the 300 seconds the test name gives.
        val fresh = token(310)
        signIn(fresh)
        assertEquals(listOf(true, fresh), isLoginAndToken())
        // A token with no dots and one whose middle segment does not decode to claims are both
        // treated as signed out, with an empty token.
        for (bad in listOf(token(290), "no-segments", "h.abcde.s")) {
            signIn(bad)
            // bad is the assertion message, so a failure names the token that was wrongly
            // accepted.
            assertEquals(bad, listOf(false, ""), isLoginAndToken())
        }
    }
}
