// Stand-in for PRDownloader's Error: what made a download fail (an HTTP status or an I/O failure).
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
