/*
 * Tests GoogleClient's sign-in flow in Robolectric: initialize takes the server client ID and a
 * request code, login starts the sign-in screen for result, and onActivityResult delivers the
 * account as Intent extras. The callbacks of initialize, login, isLogin, getAccessToken, logout
 * and getProfile all append to one list, so each test checks the order and values of everything
 * reported.
 */
package jp.valdefen.cup.google

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleClientTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val client = GoogleClient()
    private val got = mutableListOf<Any>()
    private val profile = object : GoogleClient.OnGetProfileListener {
        override fun onGetProfile(profile: GoogleClient.GoogleProfile) {
            got.add(listOf(profile.id, profile.displayName, profile.photoURL))
        }
    }

    /**
     * Account result as the sign-in screen returns it; expiresAt is in seconds since the epoch, so
     * tests pass the current time plus or minus an offset.
     */
    private fun account(expiresAt: Long) = Intent().putExtra("id", "g1").putExtra("displayName", "Bo")
        .putExtra("idToken", "id-token").putExtra("expiresAt", expiresAt)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun signsInThroughTheSignInScreenThenReadsTokenAndProfileAndSignsOut() {
        client.initialize(activity, "server-id", 41) { got.add(it) }
        client.login(activity, { got.add(it) })
        val screen = shadowOf(activity).nextStartedActivityForResult
        assertEquals(41, screen.requestCode)
        assertEquals("server-id", screen.intent.getStringExtra("serverClientId"))
        // Signs in with a token that stays valid for another hour.
        client.onActivityResult(41, Activity.RESULT_OK, account(System.currentTimeMillis() / 1000 + 3600))
        client.isLogin { got.add(it) }
        idle()
        client.getAccessToken { got.add(it) }
        client.getProfile(profile)
        client.logout { got.add(it) }
        idle()
        client.isLogin { got.add(it) }
        idle()
        // Expected order: initialize, login and isLogin each report true, then the token, then the
        // profile with an empty photo URL, then logout's true and isLogin's false after signing
        // out.
        assertEquals(listOf(true, true, true, "id-token", listOf("g1", "Bo", ""), true, false), got)
    }

    @Test
    fun foreignRequestCodeIsIgnoredAndFailedOrExpiredSignInGivesNoToken() {
        client.initialize(activity, "server-id", 41) {}
        client.login(activity, { got.add(it) })
        // A result for request code 42 does not belong to this client and is ignored; then a
        // canceled result and an account that expired a second ago arrive for code 41.
        client.onActivityResult(42, Activity.RESULT_OK, account(Long.MAX_VALUE))
        client.onActivityResult(41, Activity.RESULT_CANCELED, Intent().putExtra("statusCode", 12501))
        client.onActivityResult(41, Activity.RESULT_OK, account(System.currentTimeMillis() / 1000 - 1))
        client.getAccessToken { got.add(it) }
        // An expired account does not sign in silently: login shows the screen again.
        client.login(activity, { got.add(it) })
        idle()
        client.logout {}
        idle()
        // The list ends as false, true and an empty token: the expired account is not handed out
        // as a token, and the second login adds nothing because it only shows the screen.
        assertEquals(listOf(false, true, ""), got)
        // generateSequence stops at the first null, so this counts the activities started for
        // result: the first login and the login after the expired account.
        assertEquals(2, generateSequence { shadowOf(activity).nextStartedActivityForResult }.count())
    }
}
