/*
 * Displays the "msg" string extra of the launching intent in tv_text after parsing it with
 * Html.fromHtml, so the caller supplies both the text and its HTML formatting.
 */
package com.beltetra.mp3.downloader.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;

public class UserNotifyActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notify);
        String msg = getIntent().getStringExtra("msg");
        TextView text = (TextView) findViewById(R.id.tv_text);
        text.setText(Html.fromHtml(msg));
    }
}
