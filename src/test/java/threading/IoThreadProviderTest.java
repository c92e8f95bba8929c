/*
 * Checks that IoThreadProvider hands out one shared handler whose looper runs on a thread named
 * ssdk_io_handler. It also checks that a message sent to that handler reaches the IoHandler
 * callback on that thread, not on the test thread.
 */
package threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import messaging.MessageHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoThreadProviderTest {

    @Test
    public void oneLazyHandlerThreadHandsMessagesToItsCallback() throws Exception {
        MessageHandler handler = IoThreadProvider.getInstance().getHandler();
        assertSame(handler, IoThreadProvider.getInstance().getHandler());
        assertEquals("ssdk_io_handler", handler.getLooper().getThread().getName());

        // The latch lets the test wait up to five seconds for the callback. The one-element array
        // carries the thread name out of the lambda.
        CountDownLatch received = new CountDownLatch(1);
        String[] thread = new String[1];
        ((IoHandler) handler).setCallback((Message m) -> {
            thread[0] = Thread.currentThread().getName();
            received.countDown();
        });
        handler.sendEmptyMessage(1);
        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals("ssdk_io_handler", thread[0]);
    }
}
