/*
 * Hosts the main screen: a ViewPager holding one SouFragment, a navigation drawer, and a play bar
 * that mirrors PlayService through the OnPlayerEventListener callbacks. onCreate first requires
 * checkServiceAlive to succeed. It then registers this activity as the service's listener, builds
 * the views, fills the play bar from the currently playing music, starts an update check, prepares
 * two animations and loads an ad; onDestroy detaches the listener again. The update check reads
 * Version records through BmobQuery and, on the dialog's next action, either opens a store page or
 * downloads the APK into FileUtils.getApkDir and hands it to the package installer.
 */
package com.beltetra.mp3.downloader.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.FragmentAdapter;
import com.beltetra.mp3.downloader.application.AppCache;
import com.beltetra.mp3.downloader.dialog.UpdateDialog;
import com.beltetra.mp3.downloader.executor.NaviMenuExecutor;
import com.beltetra.mp3.downloader.fragment.PiaoHuaVideoFragment;
import com.beltetra.mp3.downloader.fragment.PlayFragment;
import com.beltetra.mp3.downloader.fragment.SouFragment;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.model.Version;
import com.beltetra.mp3.downloader.service.OnPlayerEventListener;
import com.beltetra.mp3.downloader.service.PlayService;
import com.beltetra.mp3.downloader.utils.CoverLoader;
import com.beltetra.mp3.downloader.utils.FileUtils;
import com.beltetra.mp3.downloader.utils.SystemUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, OnPlayerEventListener {
    /**
     * Time of the last back press that showed the exit toast; it is zero until the first such
     * press and never goes back to zero afterwards.
     */
    private long lastBackPressDate;
    private boolean isPlayFragmentShow = false;
    private PlayFragment mPlayFragment;
    @Bind(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @Bind(R.id.iv_menu)
    private ImageView ivMenu;
    @Bind(R.id.iv_search)
    private ImageView ivSearch;
    @Bind(R.id.tv_local_music)
    private TextView tvLocalMusic;
    @Bind(R.id.tv_online_music)
    private TextView tvOnlineMusic;
    @Bind(R.id.viewpager)
    private ViewPager mViewPager;
    @Bind(R.id.navigation_view)
    private NavigationView navigationView;
    private View vNavigationHeader;

    private TextView tvAppinfo;
    private ComponentName mRemoteReceiver;
    private AudioManager mAudioManager;
    private TranslateAnimation showAnim;
    private TranslateAnimation hideAnim;
    private MenuItem timerItem;
    @Bind(R.id.fl_play_bar)
    private FrameLayout flPlayBar;
    @Bind(R.id.iv_play_bar_cover)
    private ImageView ivPlayBarCover;
    @Bind(R.id.tv_play_bar_title)
    private TextView tvPlayBarTitle;
    @Bind(R.id.tv_play_bar_artist)
    private TextView tvPlayBarArtist;
    @Bind(R.id.iv_play_bar_play)
    private ImageView ivPlayBarPlay;
    @Bind(R.id.iv_play_bar_next)
    private ImageView ivPlayBarNext;
    @Bind(R.id.pb_play_bar)
    private ProgressBar mProgressBar;
    private PiaoHuaVideoFragment piaoHuaVideoFragment;
    float startY = 0.0F;
    float endY = 0.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // If the service check fails, onCreate stops here: no listener is registered, and the
        // views, update check, animations and ad are never set up.
        if (!checkServiceAlive()) {
            return;
        }
        getPlayService().setOnPlayEventListener(this);
        // The views must be built before the following onChange call fills the play bar from
        // getPlayingMusic.
        setupView();
        // 更新播放状态
        onChange(getPlayService().getPlayingMusic());
        checkUpdate();
        initAnim();
        // Unlike the list activities, this screen calls loadAD on every creation, with no random
        // roll.
        loadAD();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without this, getIntent would keep returning the intent that first created the activity
        // rather than the newest one delivered.
        setIntent(intent);
    }

    /**
     * Clicks on all eight listed views go to the single onClick method, which dispatches on view
     * id. Page changes and drawer menu picks go to the matching interface methods of this
     * activity.
     */
    @Override
    protected void setListener() {
        ivMenu.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvLocalMusic.setOnClickListener(this);
        tvOnlineMusic.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        flPlayBar.setOnClickListener(this);
        ivPlayBarPlay.setOnClickListener(this);
        ivPlayBarNext.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void setupView() {
        // navigationView is passed only for layout params, with attachToRoot false, so the header
        // has no parent yet; addHeaderView needs that, because a view with a parent cannot be
        // added again.
        vNavigationHeader = LayoutInflater.from(this).inflate(R.layout.navigation_header, navigationView, false);
        tvAppinfo = (TextView) vNavigationHeader.findViewById(R.id.tv_appinfo);
        navigationView.addHeaderView(vNavigationHeader);
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            tvAppinfo.setText("version name:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The adapter holds a single SouFragment, so the pager's only page is index 0. The online
        // tab is marked selected, and the search icon is hidden.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new SouFragment());
        tvOnlineMusic.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.GONE);
        tvOnlineMusic.setSelected(true);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_play_bar_play:
                play();
                break;
            case R.id.iv_play_bar_next:
                next();
                break;
            case R.id.tv_local_music:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_online_music:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.iv_search:
                startActivity(new Intent(this,SearchVideoActivity.class));
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // The drawer closes first, and the tapped item is unchecked 500 ms later so its highlight
        // does not stay. The boolean from NaviMenuExecutor goes back to NavigationView, which
        // shows the item as selected when it is true.
        drawerLayout.closeDrawers();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setChecked(false);
            }
        }, 500);
        return NaviMenuExecutor.onNavigationItemSelected(item, this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void play() {
        getPlayService().playPause();
    }

    private void next() {
        getPlayService().next();
    }

    /**
     * Example: the first press at t=10000 records the time and shows the toast. A press at 11500
     * is 1500 ms later, within 2000, so the activity exits. A press at 12500 instead would be 2500
     * ms later, so it shows the toast again and records 12500. An open drawer is closed first,
     * without touching the timer.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (lastBackPressDate == 0) {
            lastBackPressDate = System.currentTimeMillis();
            Toast.makeText(this, "再次点击退出", Toast.LENGTH_LONG).show();
        } else {
            long current = System.currentTimeMillis();
            if (current - lastBackPressDate > 2000) {
                Toast.makeText(this, "再次点击退出", Toast.LENGTH_LONG).show();
                lastBackPressDate = current;
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Because super is not called, outState stays empty and neither fragment nor view state is
     * saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    protected void onDestroy() {
        // The service is fetched from AppCache and null-checked, since onCreate may have returned
        // before it registered anything. Clearing the listener stops the service from calling back
        // into this destroyed activity's views.
        if (mRemoteReceiver != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mRemoteReceiver);
        }
        PlayService service = AppCache.getPlayService();
        if (service != null) {
            service.setOnPlayEventListener(null);
        }
        super.onDestroy();
    }

    /**
     * The query sorts by version_code descending, so list.get(0) is the newest record for this
     * package name. A query error or an empty result ends silently without a dialog.
     */
    private void checkUpdate() {
        BmobQuery<Version> query = new BmobQuery<>();
        query.order("-version_code");
        query.addWhereEqualTo("pageName", getPackageName());
        query.findObjects(new FindListener<Version>() {
            @Override
            public void done(List<Version> list, BmobException e) {
                if (e == null && list != null) {
                    if (list.size() > 0) {
                        final Version version = list.get(0);
                        int code = SystemUtils.getVersionCode(VideoActivity.this);
                        // Example: a server code of 12 against an installed 10 shows the dialog,
                        // while 10 against 10 does nothing.
                        if (version.getVersion_code() > code) {
                            final UpdateDialog dialog = UpdateDialog.newInstance(version.is_force(), version.getVersion_desc());
                            dialog.show(getSupportFragmentManager(), "update");
                            dialog.setDismissCallback(new UpdateDialog.DismissCallback() {
                                @Override
                                public void dismissDialog() {
                                    dialog.dismiss();
                                    // For a forced update, dismissing the dialog also finishes the
                                    // activity.
                                    if (version.is_force()) {
                                        finish();
                                    }
                                }

                                @Override
                                public void nextDialog() {
                                    // A non-empty getPageNameNew opens that package's store page;
                                    // otherwise the APK attached to the record is downloaded.
                                    if (!TextUtils.isEmpty(version.getPageNameNew())) {
                                        Uri uri = Uri.parse("market://details?id=" + version.getPageNameNew());
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(marketIntent);
                                        } catch (Exception es) {
                                            Toast.makeText(VideoActivity.this, "跳转失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        downApk(version.getApk());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * A file that already exists is handed straight to the installer; otherwise it is downloaded
     * under a 0 to 100 progress dialog and opened once the download completes.
     */
    private void downApk(BmobFile file) {
        String path = FileUtils.getApkDir();
        final File saveFile = new File(path, file.getFilename());
        // Names that resolve outside the APK directory end the method with no message. For
        // example, with directory /d, "../x.apk" resolves to /x.apk, which does not start with
        // "/d/".
        if (!isInDirectory(new File(path, "."), saveFile)) {
            return;
        }
        if (saveFile.exists()) {
            Intent promptInstall = new Intent();
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            promptInstall.setAction(Intent.ACTION_VIEW);
            promptInstall.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
            startActivity(promptInstall);
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("downloading...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            file.download(saveFile, new DownloadFileListener() {
                @Override
                public void done(String savePath, BmobException e) {
                    dialog.dismiss();
                    // On error the partial file is deleted, so a later attempt downloads again
                    // instead of trying to install a broken file.
                    if (e != null) {
                        saveFile.delete();
                        Toast.makeText(VideoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    } else if (saveFile.exists()) {
                        Intent promptInstall = new Intent();
                        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        promptInstall.setAction(Intent.ACTION_VIEW);
                        promptInstall.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
                        startActivity(promptInstall);
                    }
                }

                @Override
                public void onProgress(Integer value, long total) {
                    // The value is set as-is against the dialog's maximum of 100.
                    dialog.setProgress(value);
                }
            });
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
     * The target must be strictly longer than the prefix, so the directory itself returns false.
     * An IOException while resolving also returns false.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator only when it is missing keeps a root base like "/" from
            // becoming "//". It also stops "/d" from matching a sibling such as "/dx/file".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    private void initAnim() {
        // Both animations move only vertically, by multiples of the view's own height, over 500
        // ms. showAnim goes from rest to one full height down, and hideAnim from one height down
        // back to rest.
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        showAnim.setDuration(500);
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        hideAnim.setDuration(500);
    }

    @Override
    public void onPublish(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onChange(Music music) {
        onPlay(music);
    }

    @Override
    public void onPlayerPause() {
        ivPlayBarPlay.setSelected(false);
    }

    @Override
    public void onPlayerResume() {
        ivPlayBarPlay.setSelected(true);
    }

    @Override
    public void onTimer(long remain) {
    }

    @Override
    public void onMusicListUpdate() {

    }

    /**
     * A null track leaves the play bar unchanged. Otherwise the cover, title and artist are
     * refreshed and the bar is reset to 0 with the track's duration as its maximum.
     */
    public void onPlay(Music music) {
        if (music == null) return;
        Bitmap cover = CoverLoader.getInstance().loadThumbnail(music);
        ivPlayBarCover.setImageBitmap(cover);
        tvPlayBarTitle.setText(music.getTitle());
        tvPlayBarArtist.setText(music.getArtist());
        // A track that is still preparing counts as playing, so the button shows the playing state
        // before playback has actually started.
        if (getPlayService().isPlaying() || getPlayService().isPreparing()) {
            ivPlayBarPlay.setSelected(true);
        } else {
            ivPlayBarPlay.setSelected(false);
        }
        mProgressBar.setMax((int) music.getDuration());
        mProgressBar.setProgress(0);
    }
}
