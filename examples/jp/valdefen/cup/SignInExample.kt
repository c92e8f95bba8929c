/*
 * Drives the three sign-in clients from one FragmentActivity and runs a full Google session:
 * initialise, log in through a started sign-in screen, read the token and profile, then log out.
 * Activity results reach the clients only through Host.onActivityResult, and each callback appends
 * to one log whose order is asserted at the end.
 */
package jp.valdefen.cup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import jp.valdefen.cup.google.GoogleClient
import jp.valdefen.cup.google.GoogleOneTapClient
import jp.valdefen.cup.line.LineClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the game engine: it sets up the three sign-in clients and signs in with Google. */
@RunWith(RobolectricTestRunner::class)
class SignInExample {
    /** The engine's activity hands every result on; each client keeps only its own request code. */
    class Host : FragmentActivity() {
        val line = LineClient()
        val google = GoogleClient()
        val oneTap = GoogleOneTapClient()

        /**
         * super goes first so the activity's fragments, including the one that started the sign-in
         * screen, get the result; each client then sees every result and keeps only its own
         * request code.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            line.onActivityResult(requestCode, resultCode, data)
            google.onActivityResult(requestCode, resultCode, data)
            oneTap.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Test
    fun engineSignsInWithGoogleThroughTheFragment() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Counts only successful initialisations, so a false from any client makes the await below
        // time out after 5 seconds and fail.
        val ready = CountDownLatch(3)
        // The request codes 3938, 9913 and 9914 differ, so no client takes another's result.
        host.line.initialize(host, "line-channel-id", 3938) { if (it) ready.countDown() }
        host.google.initialize(host, "server-client-id", 9913) { if (it) ready.countDown() }
        host.oneTap.initialize(host, "server-client-id", 9914) { if (it) ready.countDown() }
        assertTrue(ready.await(5, TimeUnit.SECONDS))

        val log = mutableListOf<String>()
        host.google.login(host, { log += "login $it" }, true)
        // Idling the main looper lets the fragment start its sign-in activity before the test
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        // The user picks an account on the sign-in screen that the fragment started.
        val screen = shadowOf(host).nextStartedActivityForResult
        // receiveResult delivers this intent as the result for the screen's request code;
        // expiresAt is in seconds, one hour ahead.
        shadowOf(host).receiveResult(screen.intent, Activity.RESULT_OK, Intent().putExtra("id", "1042")
            .putExtra("displayName", "Player One").putExtra("idToken", "eyJ.id.token")
            .putExtra("expiresAt", System.currentTimeMillis() / 1000 + 3600))
        host.google.getAccessToken { log += "token $it" }
        host.google.getProfile(object : GoogleClient.OnGetProfileListener {
            override fun onGetProfile(profile: GoogleClient.GoogleProfile) { log += "hello ${profile.displayName}" }
        })
        host.google.logout { log += "logout $it" }
        // Runs callbacks still queued on the main looper before the log is compared.
        shadowOf(Looper.getMainLooper()).idle()
        // The expected token is the idToken extra from the sign-in result.
        assertEquals(listOf("login true", "token eyJ.id.token", "hello Player One", "logout true"), log)
    }
}
