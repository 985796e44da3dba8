/*
 * Dispatches a drawer menu selection by item id. It returns true for the seven ids it knows and
 * false for any other id, so the caller decides what to do with the rest. Share is the only case
 * that shows a dialog; the others start an activity.
 */
package com.beltetra.mp3.downloader.executor;

import android.content.Intent;
import android.view.MenuItem;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.AboutActivity;
import com.beltetra.mp3.downloader.activity.ContainerActivity;
import com.beltetra.mp3.downloader.activity.PayActivity;
import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.fragment.LibSiteFragment;
import com.beltetra.mp3.downloader.fragment.MusicDownloadFragment;
import com.beltetra.mp3.downloader.fragment.MyDownloadFragment;
import com.beltetra.mp3.downloader.fragment.VIPFragment;

/**
 * 导航菜单执行器: the four page items open their fragment in ContainerActivity under the item's
 * title; share, donate and about open their own screens.
 */
public class NaviMenuExecutor {

    public static boolean onNavigationItemSelected(MenuItem item, VideoActivity activity) {
        // The menu title becomes the container's title; a missing title becomes an empty string.
        String title = item.getTitle() == null ? "" : item.getTitle().toString();
        switch (item.getItemId()) {
            case R.id.action_download:
                ContainerActivity.start(activity, title, MyDownloadFragment.class);
                return true;
            case R.id.action_link_download:
                ContainerActivity.start(activity, title, MusicDownloadFragment.class);
                return true;
            case R.id.action_lib_site:
                ContainerActivity.start(activity, title, LibSiteFragment.class);
                return true;
            case R.id.action_bt:
                ContainerActivity.start(activity, title, VIPFragment.class);
                return true;
            case R.id.action_share:
                share(activity);
                return true;
            case R.id.action_donate:
                activity.startActivity(new Intent(activity, PayActivity.class));
                return true;
            case R.id.action_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                return true;
        }
        // Any id not listed above is reported as unhandled.
        return false;
    }

    private static void share(VideoActivity activity) {
        // The app's launcher label is the share title, and the link points at this package's store
        // page. Empty thumbnail and music URLs are passed, so the share carries no image or music
        // link.
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        ShareDialog dialog = ShareDialog.newInstance(appName,
                "MP3 Downloader，一款免费的多引擎音乐搜索下载app",
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                "",
                "");
        // The tag "share" identifies this fragment in the support fragment manager.
        dialog.show(activity.getSupportFragmentManager(), "share");
    }
}
