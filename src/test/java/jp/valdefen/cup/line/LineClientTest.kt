/*
 * Drives LineClient from a Robolectric FragmentActivity and pushes each callback answer onto one
 * queue that the test reads in order, so each assertion checks the next answer given. A login is
 * expected to start a screen for result that carries the request code and channel id given to
 * initialize. The test answers that screen through onActivityResult or through the activity's
 * shadow. The client answers from other threads, so the helpers wait on the queue with a timeout
 * and idle the main looper until a started screen shows up.
 */
package jp.valdefen.cup.line

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import jp.valdefen.cup.core.SnsLoginFragment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult

@RunWith(RobolectricTestRunner::class)
class LineClientTest {
    /**
     * setup() takes the activity through create, start and resume, so it can add fragments and
     * start activities for result.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val client = LineClient()
    private val got = LinkedBlockingQueue<Any?>()
    private val signedIn = Intent().putExtra("accessToken", "tok").putExtra("expiresIn", 3600L)
        .putExtra("userId", "u1").putExtra("displayName", "Ann").putExtra("pictureUrl", "https://p/a.png")

    /**
     * Gives null after five seconds without an answer, so a missing callback fails as a mismatch
     * instead of hanging the test.
     */
    private fun next() = got.poll(5, TimeUnit.SECONDS)

    /** The tasks run on their own threads: idle the main looper until the login screen is started. */
    private fun startedScreen(): IntentForResult {
        // Gives up after 500 rounds of about 10 ms each, roughly five seconds.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Reading the next started activity removes it from the shadow's record, so each login
            // has to start the screen again before the next call can find it.
            shadowOf(activity).nextStartedActivityForResult?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no login screen started")
    }

    private fun initialize() {
        client.initialize(activity, "channel", 77) { got.add(it) }
        assertEquals(true, next())
    }

    @Test
    fun logsInThroughTheLoginScreenThenReadsTokenAndProfileAndLogsOut() {
        initialize()
        client.login(activity, { got.add(it) })
        val screen = startedScreen()
        assertEquals(77, screen.requestCode)
        assertEquals("channel", screen.intent.getStringExtra("channelId"))
        client.onActivityResult(77, Activity.RESULT_OK, signedIn)
        assertEquals(true, next())
        client.isLogin { got.add(it) }
        assertEquals(true, next())
        client.getAccessToken { got.add(it) }
        assertEquals("tok", next())
        client.getProfile { got.add(listOf(it.userId, it.displayName, it.pictureURL, it.statusMessage)) }
        assertEquals(listOf("u1", "Ann", "https://p/a.png", null), next())
        client.logout { got.add(it) }
        assertEquals(true, next())
        // After logout the token is expected to be an empty string, not null.
        client.getAccessToken { got.add(it) }
        assertEquals("", next())
    }

    @Test
    fun withoutInitializeNoClientAnswersSignedOut() {
        client.isLogin { got.add(it) }
        client.login(activity, { got.add(it) })
        client.logout { got.add(it) }
        client.getAccessToken { got.add(it) }
        client.getProfile { got.add(it.userId) }
        // The queue is read without waiting, so each call must answer before it returns: isLogin
        // and login answer false, logout answers true, and the token and user id are empty.
        assertEquals(listOf(false, false, true, "", ""), got.toList())
    }

    @Test
    fun foreignRequestCodeIsIgnoredAndCancelledOrExpiredLoginFailsAndReadsNoProfile() {
        initialize()
        client.login(activity, { got.add(it) })
        startedScreen()
        // Request code 78 must produce no answer. The cancelled result with 77 then answers false,
        // so the queue holds exactly one entry.
        client.onActivityResult(78, Activity.RESULT_OK, signedIn)
        client.onActivityResult(77, Activity.RESULT_CANCELED, Intent())
        assertEquals(listOf(false), got.toList())
        got.clear()
        // An expired token is not refreshed here: logging in again shows the screen.
        client.onActivityResult(77, Activity.RESULT_OK, Intent(signedIn).putExtra("expiresIn", 0L))
        client.login(activity, { got.add(it) })
        startedScreen()
        client.getAccessToken { got.add(it) }
        // Two answers are expected, in this order: true for the result with expiresIn 0, then an
        // empty token.
        assertEquals(listOf(true, ""), listOf(next(), next()))
        client.getProfile { got.add(it.userId) }
        assertEquals("", next())
        client.logout { got.add(it) }
        assertEquals(true, next())
    }

    @Test
    fun fragmentPathAddsAFragmentThenReusesTheOneFound() {
        initialize()
        // The third argument takes the fragment path, which is expected to add a SnsLoginFragment
        // tagged CupLineClient to the activity.
        client.login(activity, { got.add(it) }, true)
        startedScreen()
        val fragment = SnsLoginFragment.findFragment(activity, "CupLineClient")
        // The screen never answered: the next login starts it again from the fragment found.
        client.login(activity, { got.add(it) }, true)
        val screen = startedScreen()
        // The second login must reuse the fragment it found instead of adding another one.
        assertSame(fragment, SnsLoginFragment.findFragment(activity, "CupLineClient"))
        // The result goes through the activity to the fragment, not through
        // client.onActivityResult.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, signedIn)
        assertEquals(true, next())
        // The fragment is expected to be gone only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(SnsLoginFragment.findFragment(activity, "CupLineClient"))
        client.logout { got.add(it) }
        assertEquals(true, next())
    }
}
