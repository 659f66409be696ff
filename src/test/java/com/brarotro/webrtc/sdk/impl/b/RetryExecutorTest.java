/*
 * Checks that a RetryExecutor built without callbacks takes new work after a retry cycle ends,
 * whether the cycle ends by using up its retries or by succeeding. The helper submits the same
 * action again and again until it has counted the expected number of runs.
 */
package com.brarotro.webrtc.sdk.impl.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RetryExecutorTest {

    /**
     * Hands the action to the executor, again while it is ignored, until it has run the given
     * number of times (5 s at most).
     */
    private static void runs(RetryExecutor executor, int times, boolean fails) throws InterruptedException {
        // Counts down once per run. A failing action counts before it throws, so each failed
        // attempt still counts.
        CountDownLatch attempts = new CountDownLatch(times);
        long end = System.currentTimeMillis() + 5000;
        do {
            executor.execute(() -> {
                attempts.countDown();
                if (fails) throw new IllegalStateException("down");
            });
        } while (!attempts.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end);
        assertEquals(0, attempts.getCount());
    }

    @Test
    public void anExecutorWithoutCallbacksRunsAgainAfterACycleEnds() throws InterruptedException {
        RetryExecutor executor = RetryExecutor.builder().maxRetries(2).build();
        // A cycle that ends in used-up retries or in success leaves the executor ready.
        runs(executor, 2, true);
        runs(executor, 1, false);
        runs(executor, 1, false);
    }
}
