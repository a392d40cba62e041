// Stand-in for PRDownloader's DownloadRequest. start() hands the GET to OkHttp, which runs it on its
// own threads; the body is written to dirPath/fileName there, and the listener is called on the
// Android main looper. An HTTP status of 400 or more, or an I/O failure, ends in onError and
// leaves no partial file.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final DownloadRequestBuilder b;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.b = builder;
    }

    public void start(final OnDownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File target = new File(b.dirPath, b.fileName);
        Request request;
        try {
            request = new Request.Builder().url(b.url).build();
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onError(new Error(e.getMessage())));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new Error(String.valueOf(e.getMessage()))));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (r.code() >= 400) {
                        throw new IOException("HTTP " + r.code());
                    }
                    File partial = new File(target.getPath() + ".part");
                    target.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream()) {
                        Files.copy(in, partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        partial.delete();
                    }
                    main.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    main.post(() -> listener.onError(new Error(String.valueOf(e.getMessage()))));
                }
            }
        });
    }
}
