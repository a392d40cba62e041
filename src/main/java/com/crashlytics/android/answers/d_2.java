/*
 * Assembles a p_2 from the context, a fresh w_2, a system clock and a gzip queue file storage in
 * the FileStore's files directory, and refuses to do so on the main thread.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.os.Looper;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.events.GZIPQueueFileEventStorage;
import io.fabric.sdk.android.services.persistence.FileStore;

import java.io.File;
import java.io.IOException;

class d_2 {
    final Context a;
    final FileStore b;

    public d_2(Context context, FileStore fileStore) {
        this.a = context;
        this.b = fileStore;
    }

    public p_2 a() throws IOException {
        // Looper.myLooper() returns null on threads without a looper, so only the main thread
        // itself is rejected here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("AnswersFilesManagerProvider cannot be called on the main thread");
        }
        w_2 metadataCollector = new w_2();
        SystemCurrentTimeProvider systemCurrentTimeProvider = new SystemCurrentTimeProvider();
        File file = b.getFilesDir();
        GZIPQueueFileEventStorage gZIPQueueFileEventStorage = new GZIPQueueFileEventStorage(this.a, file, "session_analytics.tap", "session_analytics_to_send");
        return new p_2(this.a, metadataCollector, systemCurrentTimeProvider, gZIPQueueFileEventStorage);
    }
}
