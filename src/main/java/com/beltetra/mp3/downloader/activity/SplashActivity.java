/*
 * The launcher screen. It starts PlayService and binds to it. When the binder arrives, it stores
 * the service in AppCache, opens VideoActivity and finishes. onDestroy then releases the binding,
 * and the started service keeps running.
 */
package com.beltetra.mp3.downloader.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.beltetra.mp3.downloader.application.AppCache;
import com.beltetra.mp3.downloader.service.PlayService;

/**
 * Launcher. Starts and binds PlayService, hands it to AppCache, then opens VideoActivity.
 */
public class SplashActivity extends BaseActivity {
    /**
     * True only when bindService accepted the connection, so onDestroy unbinds only a connection
     * that exists.
     */
    private boolean bound;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on AppCache.getPlayService() is non-null, which
            // BaseActivity.checkServiceAlive relies on.
            AppCache.setPlayService(((PlayService.PlayBinder) service).getService());
            startActivity(new Intent(SplashActivity.this, VideoActivity.class));
            // Finishing leads to onDestroy, which drops the binding.
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PlayService.class);
        // Started as well as bound, so the service outlives this activity's unbind.
        startService(intent);
        // If the bind fails, the callback never comes and the splash stays open.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding a connection that was never bound throws IllegalArgumentException.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
