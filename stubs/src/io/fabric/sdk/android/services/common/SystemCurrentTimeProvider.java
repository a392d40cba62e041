// Stand-in for Fabric's SystemCurrentTimeProvider: the wall-clock time.
package io.fabric.sdk.android.services.common;

public class SystemCurrentTimeProvider {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
