package com.beltetra.mp3.downloader.application;

import com.beltetra.mp3.downloader.service.PlayService;

/**
 * Holds the bound PlayService. It is null until the launcher has bound the service.
 */
public class AppCache {
    private static PlayService sPlayService;

    public static PlayService getPlayService() {
        return sPlayService;
    }

    public static void setPlayService(PlayService service) {
        sPlayService = service;
    }
}
