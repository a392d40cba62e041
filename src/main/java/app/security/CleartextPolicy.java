/*
 * Asks the platform NetworkSecurityPolicy whether cleartext traffic to the given host is
 * permitted.
 */
package app.security;

import android.security.NetworkSecurityPolicy;

public final class CleartextPolicy {
    public static boolean isCleartextPermitted(NetworkSecurityPolicy policy, String host) {
        return policy.isCleartextTrafficPermitted(host);
    }
}
