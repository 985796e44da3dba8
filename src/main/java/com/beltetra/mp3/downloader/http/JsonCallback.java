package com.beltetra.mp3.downloader.http;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Parses a response body as JSON into mClass using one Gson per callback instance. A body that
 * cannot be read or parsed goes to onError.
 */
public abstract class JsonCallback<T> extends Callback<T> {
    private Class<T> mClass;
    private Gson mGson;

    public JsonCallback(Class<T> clazz) {
        mClass = clazz;
        mGson = new Gson();
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        T result = null;
        try {
            String jsonString = response.body().string();
            result = mGson.fromJson(jsonString, mClass);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return result;
    }
}
