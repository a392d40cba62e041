// Stand-in for Fast Android Networking's DownloadProgressListener (totalBytes is -1 when unknown).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
