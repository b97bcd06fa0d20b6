/*
 * Executes an HTTP request synchronously through one shared OkHttp client and exposes the response
 * body for read(). open() sends the User-Agent and the extra request properties, then checks the
 * status and the content type. The subclass IcyOkHttpDataSource replaces inputStream after
 * super.open() and reads response headers through getResponseHeader. The call, response and
 * inputStream fields are volatile: open() sets them, read() and getResponseHeader read them, and
 * close() clears them, cancels the call and closes the response.
 */
package com.renvolia.framework.player;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An HTTP data source over OkHttp. A response that is not 2xx, or whose Content-Type the
 * predicate (if any) rejects, fails the open. close() may be called from another thread to end a
 * blocked read.
 */
public class OkHttpDataSource implements HttpDataSource {

    /**
     * Shared by every instance, so all sources share one client and its timeouts: 10 s to connect
     * and 15 s per read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final Map<String, String> requestProperties = new HashMap<String, String>();

    private volatile Call call;
    private volatile Response response;
    protected volatile InputStream inputStream;

    public OkHttpDataSource(String userAgent, Predicate<String> contentTypePredicate) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        // builder.header replaces an earlier value, so a "User-Agent" entry in requestProperties
        // overrides this one.
        if (userAgent != null) builder.header("User-Agent", userAgent);
        synchronized (requestProperties) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                builder.header(property.getKey(), property.getValue());
            }
        }

        Call newCall = CLIENT.newCall(builder.build());
        // Stored before execute() blocks, so that close() on another thread can cancel the call;
        // execute() then throws IOException.
        call = newCall;
        Response opened = newCall.execute();
        response = opened;

        // isSuccessful() means a code from 200 to 299.
        if (!opened.isSuccessful()) {
            close();
            throw new IOException("Response code " + opened.code() + " for " + dataSpec.uri);
        }
        String contentType = opened.header("Content-Type");
        if (contentTypePredicate != null && !contentTypePredicate.test(contentType)) {
            close();
            throw new IOException("Invalid content type " + contentType + " for " + dataSpec.uri);
        }

        inputStream = opened.body().byteStream();
        // OkHttp reports -1 when the length is unknown.
        return opened.body().contentLength();
    }

    /**
     * A header of the open response, or null.
     */
    protected String getResponseHeader(String name) {
        // Read into a local because close() may null the field at any time.
        Response opened = response;
        return opened == null ? null : opened.header(name);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        InputStream in = inputStream;
        if (in == null) throw new IOException("Not open");
        if (readLength == 0) return 0;
        return in.read(buffer, offset, readLength);
    }

    @Override
    public void close() {
        // Each field is taken and cleared before cancelling and closing, so that reads made
        // afterwards throw "Not open".
        Call openCall = call;
        Response opened = response;
        call = null;
        response = null;
        inputStream = null;
        if (openCall != null) openCall.cancel();
        if (opened != null) {
            try {
                opened.close();
            } catch (Exception e) {
                // The call was cancelled under it.
            }
        }
    }
}
