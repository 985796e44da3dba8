/*
 * Callback pair reporting whether a permission request was granted or denied.
 */
package com.beltetra.mp3.downloader.utils.permission;

public interface PermissionResult {
    void onGranted();

    void onDenied();
}
