/*
 * Shows the activity_piaohua_video_list layout under a fixed title. Once onCreate has returned, it
 * rolls nextInt(5) and calls loadAD only on a 1, so roughly one opening in five tries an ad.
 */
package com.beltetra.mp3.downloader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.beltetra.mp3.downloader.R;

import java.util.Random;

public class PiaoHuaVideoListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piaohua_video_list);
        setTitle("飘花电影");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int roll = new Random().nextInt(5);
                if (roll == 1) {
                    loadAD();
                }
            }
        }, 0);
    }
}
