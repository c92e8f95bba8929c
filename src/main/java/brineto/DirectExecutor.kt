package brineto

import java.util.concurrent.Executor

private object DirectExecutor : Executor {

  /**
   * Runs the listener on whichever thread completes the task, with no thread switch.
   */
  override fun execute(runnable: Runnable) {
    runnable.run()
  }
}
