// Stand-in for okhttputils' com.zhy.http.okhttp.callback.Callback<T> (2.6.x form, with the request id argument).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /**
     * Runs on OkHttp's worker thread with a successful (2xx) response.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Main thread; progress is a 0 to 1 fraction of total bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
