/*
 * Runs the same checks on SuppressStrategy and AndroidSuppressStrategy. After addSuppressed, the
 * second exception must be the only one suppressed by the first, and createRandom must give a
 * generator that produces an int.
 */
package suppress

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuppressStrategyTest {

    @Test
    fun bothStrategiesAttachTheSuppressedException() {
        for (strategy in listOf(SuppressStrategy(), AndroidSuppressStrategy())) {
            val cause = RuntimeException("cause")
            val suppressed = IllegalStateException("suppressed")
            strategy.addSuppressed(cause, suppressed)
            assertArrayEquals(arrayOf<Throwable>(suppressed), cause.suppressed)
            assertNotNull(strategy.createRandom().nextInt())
        }
    }
}
