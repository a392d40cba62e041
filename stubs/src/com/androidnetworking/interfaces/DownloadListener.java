// Stand-in for Fast Android Networking's DownloadListener: the file is written, or an error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
