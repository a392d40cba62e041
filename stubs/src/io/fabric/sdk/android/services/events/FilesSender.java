// Stand-in for Fabric's FilesSender: sends a batch of event files, true on success.
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

public interface FilesSender {
    boolean send(List<File> files);
}
