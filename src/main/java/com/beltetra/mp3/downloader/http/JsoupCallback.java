/*
 * Contract for a callback with a success hook carrying parsed data and a failure hook.
 */
package com.beltetra.mp3.downloader.http;

public abstract class JsoupCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFail();
}
