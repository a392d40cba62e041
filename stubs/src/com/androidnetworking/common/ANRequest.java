// Stand-in for Fast Android Networking's ANRequest and its request builders. The request is sent
// with OkHttp on OkHttp's own threads, and every callback is posted to the Android main looper.
// An HTTP status of 400 or more ends in onError with an ANError holding the code and body.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;

public class ANRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Builder b;
    private DownloadProgressListener downloadProgressListener;
    private UploadProgressListener uploadProgressListener;

    ANRequest(Builder builder) {
        this.b = builder;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        enqueue(listener::onError, response -> {
            final String body = response.body().string();
            return () -> listener.onResponse(body);
        });
    }

    public void startDownload(final DownloadListener listener) {
        enqueue(listener::onError, response -> {
            writeFile(response.body());
            return listener::onDownloadComplete;
        });
    }

    private interface Reader {
        /** Reads a successful reply on the network thread; the returned callback runs on the main looper. */
        Runnable read(Response response) throws IOException;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void enqueue(final Consumer<ANError> onError, final Reader reader) {
        final Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            post(() -> onError.accept(new ANError(e, false)));
            return;
        }
        Call call = AndroidNetworking.client().newCall(request);
        AndroidNetworking.track(call, b.tag, true);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                AndroidNetworking.track(c, null, false);
                post(() -> onError.accept(new ANError(e, c.isCanceled())));
            }

            @Override
            public void onResponse(Call c, Response response) {
                Runnable delivery;
                try (Response r = response) {
                    if (r.code() >= 400) {
                        ANError error = new ANError(r.code(), r.body().string());
                        delivery = () -> onError.accept(error);
                    } else {
                        delivery = reader.read(r);
                    }
                } catch (IOException e) {
                    delivery = () -> onError.accept(new ANError(e, c.isCanceled()));
                }
                AndroidNetworking.track(c, null, false);
                post(delivery);
            }
        });
    }

    private Request buildRequest() {
        String url = b.url;
        for (Map.Entry<String, String> e : b.pathParameters.entrySet()) {
            url = url.replace("{" + e.getKey() + "}", e.getValue());
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("Invalid URL: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> e : b.queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        RequestBody body = body();
        Request.Builder rb = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> e : b.headers.entrySet()) {
            // A body carries its own content type; a caller's Content-Type is not sent beside it.
            if (body == null || !"Content-Type".equalsIgnoreCase(e.getKey())) {
                rb.header(e.getKey(), e.getValue());
            }
        }
        return rb.method(b.method, body).build();
    }

    private RequestBody body() {
        if ("GET".equals(b.method)) {
            return null;
        }
        RequestBody body;
        // An upload with no fields and no files falls through here to a JSON, form or empty body.
        // The library always builds a multipart body for upload requests, and OkHttp's
        // MultipartBody.Builder throws when it is built with no parts.
        if (b.multipart && !(b.multipartParameters.isEmpty() && b.multipartFiles.isEmpty())) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : b.multipartParameters.entrySet()) {
                mb.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : b.multipartFiles.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                mb.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(file, mediaType));
            }
            body = mb.build();
        } else if (b.jsonBody != null) {
            body = RequestBody.create(b.jsonBody, JSON);
        } else if (!b.bodyParameters.isEmpty()) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : b.bodyParameters.entrySet()) {
                fb.add(e.getKey(), e.getValue());
            }
            body = fb.build();
        } else {
            body = RequestBody.create(new byte[0], null);
        }
        return uploadProgressListener == null ? body : new ProgressBody(body, uploadProgressListener);
    }

    private void writeFile(ResponseBody body) throws IOException {
        File file = new File(b.dirPath, b.fileName);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (downloadProgressListener != null && now - lastReport >= 100) {
                    lastReport = now;
                    reportDownload(done, total);
                }
            }
        } catch (IOException e) {
            // A partial file would look like a finished download to the callers' exists() checks.
            file.delete();
            throw e;
        }
        if (downloadProgressListener != null) {
            reportDownload(done, total);
        }
    }

    private void reportDownload(long done, long total) {
        DownloadProgressListener listener = downloadProgressListener;
        post(() -> listener.onProgress(done, total));
    }

    /** Writes the wrapped body in chunks, reporting the bytes written so far. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            long total = buffer.size();
            long done = 0;
            while (!buffer.exhausted()) {
                long n = Math.min(8192, buffer.size());
                sink.write(buffer, n);
                done += n;
                long sent = done;
                if (sent == total || sent % (64 * 1024) == 0) {
                    post(() -> listener.onProgress(sent, total));
                }
            }
        }
    }

    /** One builder for get, post, upload and download requests. */
    public static class Builder {
        final String method;
        final String url;
        final boolean multipart;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> pathParameters = new LinkedHashMap<>();
        final Map<String, String> queryParameters = new LinkedHashMap<>();
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        final Map<String, String> multipartParameters = new LinkedHashMap<>();
        final Map<String, File> multipartFiles = new LinkedHashMap<>();
        String jsonBody;
        Object tag;
        String dirPath;
        String fileName;

        public Builder(String method, String url, boolean multipart) {
            this.method = method;
            this.url = url;
            this.multipart = multipart;
        }

        public Builder downloadTo(String dirPath, String fileName) {
            this.dirPath = dirPath;
            this.fileName = fileName;
            return this;
        }

        /** Copies entries as text; entries with a null key or value are left out. */
        private static void putAll(Map<String, String> target, Map<?, ?> source) {
            for (Map.Entry<?, ?> e : source.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    target.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        }

        public Builder addHeaders(Map<String, String> headerMap) {
            putAll(headers, headerMap);
            return this;
        }

        public Builder addPathParameter(Map<String, String> parameterMap) {
            putAll(pathParameters, parameterMap);
            return this;
        }

        public Builder addQueryParameter(Map<String, String> parameterMap) {
            putAll(queryParameters, parameterMap);
            return this;
        }

        /** Form (urlencoded) fields; a JSON body, when also given, is sent instead. */
        public Builder addBodyParameter(Map<String, String> parameterMap) {
            putAll(bodyParameters, parameterMap);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            this.jsonBody = jsonObject.toString();
            return this;
        }

        public Builder addJSONArrayBody(JSONArray jsonArray) {
            this.jsonBody = jsonArray.toString();
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            if (key != null && value != null) {
                multipartParameters.put(key, value);
            }
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Requests run as OkHttp dispatches them; the priority is not used. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
