/*
 * Shows a fixed about screen: the info string is parsed with Html.fromHtml and set on the tv_aboat
 * view of the activity_about layout.
 */
package com.beltetra.mp3.downloader.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;

public class AboutActivity extends BaseActivity {
    /**
     * The string is markup, not plain text: once parsed, the br tags become line breaks and the
     * font tag turns the second sentence red.
     */
    private String info = "MP3 Downloader, multi - engine music aggregate search download tool." +
            "<br/><br/><font color='red'>Search engines do not store source files, aggregate data, easy to find, listen to and download.</font>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv_aboat = (TextView) findViewById(R.id.tv_aboat);
        tv_aboat.setText(Html.fromHtml(info));
    }
}
