// Stand-in for Fabric's DefaultRetryPolicy: retries while fewer than maxRetries were made.
package io.fabric.sdk.android.services.concurrency.internal;

public class DefaultRetryPolicy implements RetryPolicy {
    private final int maxRetries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean shouldRetry(int retries, Throwable e) {
        return retries < maxRetries;
    }
}
