/*
 * Callback with one no-argument method, next(), that implementers run when signalled.
 */
package com.beltetra.mp3.downloader.listener;

public interface CheckNetListener {
    void next();
}
