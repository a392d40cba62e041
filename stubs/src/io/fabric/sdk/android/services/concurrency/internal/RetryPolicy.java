// Stand-in for Fabric's RetryPolicy: whether another retry may be made.
package io.fabric.sdk.android.services.concurrency.internal;

public interface RetryPolicy {
    boolean shouldRetry(int retries, Throwable e);
}
