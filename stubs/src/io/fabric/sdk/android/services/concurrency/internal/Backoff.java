// Stand-in for Fabric's Backoff: how long to wait before a retry.
package io.fabric.sdk.android.services.concurrency.internal;

public interface Backoff {
    long getDelayMillis(int retries);
}
