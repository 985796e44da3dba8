// Stand-in for okhttputils' com.zhy.http.okhttp.request.RequestCall: runs one request asynchronously;
// parseNetworkResponse runs on OkHttp's thread, onResponse/onError on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final String url;
    private final int id;

    public RequestCall(Request request, String url, int id) {
        this.request = request;
        this.url = url;
        this.id = id;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        if (request == null) {
            // An empty or malformed URL never reaches the network.
            sendError(utils, null, new IllegalArgumentException("bad url: " + url), callback);
            return;
        }
        // The library also calls onBefore and onAfter on the main thread around each request; the
        // stub's Callback has neither.
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(utils, c, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        sendError(utils, c, new IOException("Canceled!"), callback);
                        return;
                    }
                    // The 2xx test is fixed here; the library asks the Callback's validateReponse,
                    // which can be overridden.
                    if (!response.isSuccessful()) {
                        sendError(utils, c, new IOException("request failed , response's code is : "
                                + response.code()), callback);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(utils, c, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void sendError(OkHttpUtils utils, final Call c, final Exception e, final Callback<T> callback) {
        utils.deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
            }
        });
    }
}
