// Stand-in for android-pdf-viewer's OnErrorListener: the file could not be opened or shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
