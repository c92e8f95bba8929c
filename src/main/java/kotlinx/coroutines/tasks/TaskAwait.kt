/*
 * Suspends a coroutine until a Play Services Task finishes, and turns its outcome into a return
 * value, a thrown exception or a cancellation.
 */
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

/**
 * Awaits the completion of the specified [Task] without blocking a thread.
 */
public suspend fun <T> Task<T>.await(): T = awaitTask()

private suspend fun <T> Task<T>.awaitTask(
  cancellationTokenSource: CancellationTokenSource? = null,
): T {
  // Check already complete
  if (isComplete) {
    // A task that has already finished is read directly, with no listener and no suspension; its
    // exception is checked before cancellation.
    val e = exception
    return when {
      e != null -> throw e
      isCanceled -> throw CancellationException("Task $this was cancelled normally.")
      else -> result
    }
  }

  // The listener runs on whichever thread completes the task, because DirectExecutor does not hand
  // the work to another thread.
  return suspendCancellableCoroutine { continuation ->
    addOnCompleteListener(DirectExecutor) { task ->
      val t = task.exception
      when {
        t != null -> {
          continuation.resumeWithException(t)
        }

        task.isCanceled -> {
          // Task cancellation cancels the coroutine, so the caller sees a CancellationException.
          continuation.cancel()
        }

        else -> {
          continuation.resume(task.result)
        }
      }
    }

    // Only a given token source links coroutine cancellation to the task; await passes none, so
    // the task keeps running after the caller is cancelled.
    if (cancellationTokenSource != null) {
      continuation.invokeOnCancellation {
        cancellationTokenSource.cancel()
      }
    }
  }
}
