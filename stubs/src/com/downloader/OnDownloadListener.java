// Stand-in for PRDownloader's OnDownloadListener: the file is written, or an error.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
