package com.beltetra.mp3.downloader.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import com.beltetra.mp3.downloader.application.AppCache;
import com.beltetra.mp3.downloader.service.PlayService;
import com.beltetra.mp3.downloader.utils.Preferences;
import com.beltetra.mp3.downloader.utils.binding.ViewBinder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of every screen. setContentView fills the @Bind fields and then calls setListener, so
 * subclasses can use their views on the next line.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        ViewBinder.bind(this, BaseActivity.class, getWindow().getDecorView());
        setListener();
    }

    protected void setListener() {
    }

    protected boolean checkServiceAlive() {
        return AppCache.getPlayService() != null;
    }

    protected PlayService getPlayService() {
        return AppCache.getPlayService();
    }

    /**
     * Loads an interstitial ad and shows it once it has loaded. Does nothing when the ads were
     * removed by a donation.
     */
    public void loadAD() {
        if (Preferences.getAdStatus()) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
