/*
 * Checks the Task await() extension inside runBlocking. A pending task suspends the coroutine
 * until it completes, a failed one rethrows the very same exception, and a cancelled one throws
 * CancellationException. UNDISPATCHED runs each async body on the test thread until its first
 * suspension, so it reaches await before the task completes.
 */
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskAwaitTest {

    @Test
    fun pendingTaskSuspendsUntilItsResult() = runBlocking {
        val source = TaskCompletionSource<String>()
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
        // The coroutine has to be suspended in await here, because the source has not been
        // completed yet.
        assertFalse(waiting.isCompleted)
        source.setResult("done")
        assertEquals("done", waiting.await())
    }

    @Test
    fun failedTaskThrowsItsException() = runBlocking {
        val failure = IllegalStateException("boom")
        // Tasks.forException gives a task that is already complete, which covers the path where
        // await finds the outcome ready.
        val thrown = runCatching { Tasks.forException<String>(failure).await() }.exceptionOrNull()
        assertSame(failure, thrown)
        val source = TaskCompletionSource<String>()
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { runCatching { source.task.await() } }
        source.setException(failure)
        assertSame(failure, waiting.await().exceptionOrNull())
    }

    @Test
    fun cancelledTaskThrowsCancellation() = runBlocking {
        val thrown = runCatching { Tasks.forCanceled<String>().await() }.exceptionOrNull()
        // On the JVM, kotlinx's CancellationException is an alias of the java.util.concurrent one,
        // so this check covers it.
        assert(thrown is CancellationException)
    }
}
