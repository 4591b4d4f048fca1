/*
 * Checks that two threads sending a sender's first inner request at the same moment are both
 * handled on one handler thread. Each of 300 rounds builds a fresh RequestSender whose callback
 * records the current thread and counts down a latch. Two threads meet at a barrier so their
 * sendInnerReq calls overlap. The round then expects no exceptions, both messages handled within
 * five seconds and exactly one thread seen. Quitting the round's looper keeps its thread from
 * outliving the round.
 */
package com.huawei.android.clone.cloneprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Message;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSenderTest {
    @Test
    public void twoFirstRequestsAtOnceGoToOneLooperThread() throws Exception {
        // Many rounds, because a race between two first sends fails only on some interleavings.
        for (int round = 0; round < 300; round++) {
            Set<Thread> loopers = ConcurrentHashMap.newKeySet();
            CountDownLatch handled = new CountDownLatch(2);
            RequestSender sender = new RequestSender(msg -> {
                loopers.add(Thread.currentThread());
                handled.countDown();
                return true;
            });
            // A barrier of two releases both threads together, so their first sends overlap as
            // closely as the scheduler allows.
            CyclicBarrier together = new CyclicBarrier(2);
            List<Throwable> errors = new CopyOnWriteArrayList<>();
            Runnable send = () -> {
                try {
                    together.await();
                    sender.sendInnerReq(Message.obtain());
                } catch (Throwable e) {
                    errors.add(e);
                }
            };
            Thread first = new Thread(send);
            Thread second = new Thread(send);
            first.start();
            second.start();
            first.join(5000);
            second.join(5000);
            // Comparing the list's text puts any caught exception into the failure message; an
            // empty list prints as [].
            assertEquals("round " + round, "[]", errors.toString());
            assertTrue("round " + round, handled.await(5, TimeUnit.SECONDS));
            assertEquals("round " + round, 1, loopers.size());
            sender.mReqHandler.getLooper().quit();
        }
    }
}
