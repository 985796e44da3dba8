package com.beltetra.mp3.downloader.utils.proguard;

/**
 * 防止混淆
 */

public interface NoProGuard {
}
