// Stand-in for Fast Android Networking's AndroidNetworking entry point. Requests go out through
// OkHttp (see ANRequest); running calls are kept by tag so they can be cancelled.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static OkHttpClient client;
    private static final Map<Call, Object> RUNNING = new HashMap<>();

    private AndroidNetworking() {
    }

    /** Keeps the client given earlier, if any; otherwise a default one is made. */
    public static void initialize(Context context) {
        client();
    }

    public static synchronized void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url, false);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url, false);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder("POST", url, true);
    }

    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder("GET", url, false).downloadTo(dirPath, fileName);
    }

    /** Cancels every running request with this tag; each one ends in onError. */
    public static void cancel(Object tag) {
        synchronized (RUNNING) {
            for (Map.Entry<Call, Object> e : RUNNING.entrySet()) {
                if (Objects.equals(e.getValue(), tag)) {
                    e.getKey().cancel();
                }
            }
        }
    }

    public static void forceCancel(Object tag) {
        cancel(tag);
    }

    public static boolean isRequestRunning(Object tag) {
        synchronized (RUNNING) {
            for (Object t : RUNNING.values()) {
                if (Objects.equals(t, tag)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Called by ANRequest when a call starts and when it ends. */
    public static void track(Call call, Object tag, boolean running) {
        synchronized (RUNNING) {
            if (running) {
                RUNNING.put(call, tag);
            } else {
                RUNNING.remove(call);
            }
        }
    }
}
