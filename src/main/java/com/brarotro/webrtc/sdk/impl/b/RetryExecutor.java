/*
 * Runs an action on a static single-thread scheduler shared by all instances. It retries after
 * each exception until the action succeeds or maxRetries attempts are used, then calls onSuccess
 * or onExhausted. The attempt counter both sizes the next delay and marks a cycle as in progress,
 * which makes execute ignore new work until the counter is reset. Instances are made through
 * Builder; the callbacks are set afterwards and read when an attempt finishes.
 */
package com.brarotro.webrtc.sdk.impl.b;

import common.core.util.logging.api.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class RetryExecutor {

    public enum BackoffType {
        EXPONENTIAL
    }

    private static final Logger LOGGER = Logger.getLogger(RetryExecutor.class.getName());

    /**
     * Because this scheduler is static and single-threaded, every instance's attempts run one at a
     * time on the same thread, so a slow action delays all the others.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Counts the attempts of the current cycle; zero means idle.
     */
    private AtomicLong attemptCount = new AtomicLong(0);

    private final long maxDelay;
    private final TimeUnit timeUnit;
    private final int maxRetries;
    private final Transformer<Long, Long> delayFunction;

    private Runnable onExhausted;
    private Runnable onSuccess;

    public static Builder builder() {
      return new Builder();
    }

    private RetryExecutor(BackoffType backoffType, long initialDelay, long maxDelay, TimeUnit timeUnit, int maxRetries) {
        this.maxDelay = maxDelay;
        this.timeUnit = timeUnit;
        this.maxRetries = maxRetries;
        // Exponential delay is 2^attempts times initialDelay. Any other backoff, including the
        // Builder's null default, is linear: attempts times initialDelay.
        this.delayFunction = backoffType == BackoffType.EXPONENTIAL
          ? (attempts) -> Math.round(Math.pow(2, attempts)) * initialDelay
          : (attempts) -> attempts * initialDelay;

    }

    /**
     * The count read here is the number of attempts already made. With exponential backoff,
     * initialDelay 500 and the default cap of 10000, attempts run after 500, 1000, 2000, 4000,
     * 8000 and then 10000 ms. With linear backoff the first attempt has a delay of 0.
     */
    private long computeDelay() {
        return Math.min(delayFunction.apply(attemptCount.get()), maxDelay);
    }

    private void attempt(Runnable runnable) {
        try {
            // Incremented before the action runs, so the count includes the attempt in progress,
            // which the maxRetries check below relies on.
            attemptCount.incrementAndGet();
            runnable.run();
            // The counter is reset on success, so later execute calls run again.
            attemptCount.set(0);
            if (onSuccess != null) {
                onSuccess.run();
            }
        } catch (Exception e) {
            LOGGER.warn(String.format("Retrying action failed: %s.", e.getMessage()));
            // maxRetries counts every attempt, including the first one; with 0 the first failure
            // ends the cycle.
            if (attemptCount.get() >= maxRetries) {
                // The counter is reset once the attempts are used up, so later execute calls run
                // again.
                attemptCount.set(0);
                if (onExhausted != null) {
                    onExhausted.run();
                }
                return;
            }

            scheduleAttempt(runnable);
        }
    }

    private void scheduleAttempt(Runnable runnable) {
        scheduler.schedule(() -> attempt(runnable), computeDelay(), timeUnit);
    }

    /**
     * Returns without scheduling once an attempt of the current cycle has started. The counter
     * rises only when an attempt runs, not when it is scheduled.
     */
    public void execute(Runnable runnable) {
        if (attemptCount.get() > 0) {
            return;
        }

        scheduleAttempt(runnable);
    }

    public void setOnExhausted(Runnable onExhausted) {
        this.onExhausted = onExhausted;
    }

    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Defaults are initialDelay 0, maxDelay 10000 in the fixed millisecond unit, maxRetries 0, and
     * a null backoff that the constructor treats as linear.
     */
    public final static class Builder {

        private BackoffType backoff;
        private long initialDelay;
        private long maxDelay = 10000;
        private int maxRetries;
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        public Builder backoff(BackoffType backoffType) {
            this.backoff = backoffType;
            return this;
        }

        public RetryExecutor build() {
            return new RetryExecutor(backoff, initialDelay, maxDelay, timeUnit, maxRetries);
        }

        public Builder initialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder maxDelay(long maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }
    }
}
