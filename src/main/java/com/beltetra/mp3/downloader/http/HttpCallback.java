package com.beltetra.mp3.downloader.http;

/**
 * Result of one HttpClient request, delivered on the main thread. onProgress is only called by
 * downloadFile, with a fraction from 0 to 1.
 */
public abstract class HttpCallback<T> {
    public abstract void onSuccess(T response);

    public abstract void onFail(Exception e);

    public void onProgress(float progress) {
    }
}
