// Stand-in for Fabric's GZIPQueueFileEventStorage: event files live under workingDir, with a
// folder (targetDirName) for the files waiting to be sent, made here.
package io.fabric.sdk.android.services.events;

import android.content.Context;

import java.io.File;

public class GZIPQueueFileEventStorage {
    public GZIPQueueFileEventStorage(Context context, File workingDir, String workingFileName,
            String targetDirName) {
        new File(workingDir, targetDirName).mkdirs();
    }
}
