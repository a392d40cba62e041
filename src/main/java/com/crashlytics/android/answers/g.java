/*
 * Wraps a q_2 sender with retry gating: send forwards the files only when the retry manager allows
 * it for the current time, then reports success or the failure time back to it. The factory a
 * fixes the backoff and retry-policy settings.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.util.List;

class g implements FilesSender {
    private final q_2 a;
    private final n b;

    g(q_2 filesSender, n retryManager) {
        this.a = filesSender;
        this.b = retryManager;
    }

    public static g a(q_2 eventSender) {
        RetryState retryState = new RetryState(new m(new ExponentialBackoff(1000L, 8), 0.1d), new DefaultRetryPolicy(5));
        return new g(eventSender, new n(retryState));
    }

    // Sends only when the retry state allows it, and records the outcome
    @Override
    public boolean send(List<File> files) {
        boolean succeeded = false;
        // One nanoTime reading serves both the gate check and the failure record.
        long nowNanos = System.nanoTime();
        if (this.b.a(nowNanos)) {
            if (this.a.send(files)) {
                succeeded = true;
                this.b.c();
            } else {
                this.b.b(nowNanos);
            }
        }
        // False covers both a skipped send and a failed one.
        return succeeded;
    }
}
