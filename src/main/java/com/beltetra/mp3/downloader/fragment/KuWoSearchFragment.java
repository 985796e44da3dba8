/*
 * Shows a list of Kuwo search results for the keyword passed in through newInstance, lets a tapped
 * row start online playback of the whole result list, and gives each row a menu whose first entry
 * starts a download. The list, loading and failure views are always switched together through
 * ViewUtils.changeViewState. The adapter is the single store of loaded rows: searchMusic replaces
 * its contents with page 1, and onLoad appends further pages by page number. The share and
 * ringtone helpers ask HttpClient for a DownloadInfo by song id and act on its file link. The
 * ringtone path first needs write-settings permission, which is requested with
 * REQUEST_WRITE_SETTINGS and confirmed in onActivityResult.
 */
package com.beltetra.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.BaseActivity;
import com.beltetra.mp3.downloader.adapter.OnMoreClickListener;
import com.beltetra.mp3.downloader.adapter.SearchKuwoMusicAdapter;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.listener.CheckNetListener;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.KuwoMusic;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.model.TodayMusic;
import com.beltetra.mp3.downloader.utils.FileUtils;
import com.beltetra.mp3.downloader.utils.MusicUtils;
import com.beltetra.mp3.downloader.utils.NetworkUtils;
import com.beltetra.mp3.downloader.utils.ToastUtils;
import com.beltetra.mp3.downloader.utils.ViewUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.beltetra.mp3.downloader.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KuWoSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {
    /**
     * Request code passed to startActivityForResult for the write-settings screen and matched
     * again in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.tv_load_fail_text)
    private TextView tv_load_fail_text;
    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;

    /**
     * Read from the fragment arguments in onCreate; onLoad reuses it for every later page.
     */
    private String keyword;
    /**
     * Its row positions match the list view's, which both the row click handler and onMoreClick
     * rely on when they index getData().
     */
    private SearchKuwoMusicAdapter adapter = new SearchKuwoMusicAdapter();
    private ProgressDialog mProgressDialog;

    /**
     * Drives the one-in-five ad chance after a row tap: nextInt(5) yields 0 to 4, and only 1
     * triggers loadAD.
     */
    private Random random=new Random();

    /**
     * Stores the keyword under the "keyword" argument key so that onCreate can read it back,
     * including after the fragment is recreated.
     */
    public static Fragment newInstance(String keyword) {
        KuWoSearchFragment fragment = new KuWoSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; getArguments() is null when no
        // arguments were set.
        keyword = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        adapter.setOnMoreClickListener(this);
        lvSearchMusic.setAdapter(adapter);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        lvSearchMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Playback starts only when the network check calls next(); what
                // checkWifiAndMobile does before that call is decided in NetworkUtils.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Disables the list while the play list is being built so a second
                                // tap cannot start a competing task; onPostExecute enables it
                                // again.
                                lvSearchMusic.setEnabled(false);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvSearchMusic.setEnabled(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Converts every adapter row, not only the tapped one, into an
                                // ONLINE Music so the play service holds the whole result list,
                                // and position then picks the tapped entry; Integer.parseInt
                                // throws on a non-numeric song id.
                                List<Music> musicList = new ArrayList<>();
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    KuwoMusic song = adapter.getData().get(i);
                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(Integer.parseInt(song.getSong_id()));
                                    music.setArtist(song.getArtist_name());
                                    music.setTitle(song.getSong_name());
                                    musicList.add(music);
                                }
                                // Runs inside doInBackground, so the play service is called from
                                // the AsyncTask worker thread rather than the main thread.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();
                    }
                });
                // A zero delay still defers the ad check until after the current click has been
                // handled on the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // One of five equally likely values, so an ad is requested on about 20% of
                        // taps.
                        if(random.nextInt(5)==1){
                            ((BaseActivity)getActivity()).loadAD();
                        }
                    }
                },0);
            }
        });
        lvSearchMusic.setOnLoadListener(this);
        // The failure panel is shown from the start with this message; init requests no results
        // itself, and the list only becomes visible once searchMusic reaches LOAD_SUCCESS.
        tv_load_fail_text.setText("暂未开放");
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        // The chosen layout has to contain the views with the ids bound in the @Bind fields above.
        return R.layout.fragment_today_recommend;
    }

    /**
     * 按关键字搜索音乐
     *
     * @param keyword 关键字
     */
    private void searchMusic(String keyword) {
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
        // Always asks for page 1 with a page size of 100; later pages arrive through onLoad.
        HttpClient.searchKuwoMusic(1, 100, keyword, new HttpCallback<List<KuwoMusic>>() {
            @Override
            public void onSuccess(List<KuwoMusic> response) {
                // A null body is handled the same way as a network failure.
                if (response == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    // Clearing before addPage resets the adapter to this single page, so a new
                    // search does not append to old results.
                    adapter.clear();
                    adapter.addPage(response);
                    lvSearchMusic.requestFocus();
                    // Posting the scroll lets the list lay out the new rows first, so
                    // setSelection(0) lands on the first new result.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            lvSearchMusic.setSelection(0);
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    @Override
    public void onLoad() {
        // Uses the adapter's own page counter, so each load asks for the next page of 100 rows for
        // the same keyword; how getPageNo advances is kept in SearchKuwoMusicAdapter.
        HttpClient.searchKuwoMusic(adapter.getPageNo(), 100, keyword, new HttpCallback<List<KuwoMusic>>() {
            @Override
            public void onSuccess(List<KuwoMusic> response) {
                // onLoadComplete is called on both success and failure so the list view can start
                // another load later.
                lvSearchMusic.onLoadComplete();
                // A null page is ignored silently: no rows are added and no message is shown.
                if (response != null) {
                    adapter.addPage(response);
                }
            }

            @Override
            public void onFail(Exception e) {
                lvSearchMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });
    }

    @Override
    public void onMoreClick(int position) {
        final KuwoMusic song = adapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSong_name());
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtist_name(), song.getSong_name());
        // Only index 0 of the search_music_dialog items is handled; picking any other item closes
        // the dialog and does nothing else.
        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://下载
                        download(song);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void download(KuwoMusic song) {
        HttpClient
                .downloadFile("",
                        FileUtils.getMusicDir(),
                        "",
                        new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                ToastUtils.show("下载完成");
                                // The media-scanner broadcast adds the finished file to the
                                // device's media library.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(file));
                                getActivity().sendBroadcast(intent);
                            }

                            @Override
                            public void onProgress(float progress) {

                            }

                            @Override
                            public void onFail(Exception e) {
                                ToastUtils.show("下载失败");
                            }
                        });
        // The same one-in-five ad chance as a row tap, deferred with a zero delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(new Random().nextInt(5) ==1){
                    ((BaseActivity)getActivity()).loadAD();
                }
            }
        },0);
    }

    private void share(final TodayMusic song) {
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                // The cover prefers the response's radio picture and falls back to the song's
                // large picture; title and author stay empty when songinfo is missing.
                String thumb = "";
                String title = "";
                String author = "";
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = song.getPic_big();
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }
                // The dialog is shown only when a bitrate entry supplies the file link; otherwise
                // the empty onFail below is called with null.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title,
                            "华语音乐，一款免费下载的在线音乐app",
                            "https://play.google.com/store/apps/details?id=com.example.app",
                            thumb,
                            musicUrl
                    );
                    dialog.show(getActivity().getSupportFragmentManager(), "share");
                } else {
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private void setRingtone(final TodayMusic mSong) {
        // From API 23 onward, writing system settings needs a grant on the system screen; this
        // branch opens that screen for this package and returns without setting a ringtone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
            ToastUtils.show("没有权限，无法设置铃声，请授予权限");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            // Horizontal progress from 0 to 100 that cannot be dismissed by the user, so it stays
            // up until a callback dismisses it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("先下载到本地然后设置...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            // Every file in the sound directory is deleted first, so the directory holds only the
            // new ringtone download.
            File soundDir = new File(FileUtils.getSoundDir());
            File[] files = soundDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
            HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response != null && response.getBitrate() != null) {
                        String songUrl = response.getBitrate().getFile_link();
                        // Saves into the sound directory under a fixed prefix plus the song title,
                        // and the finished file is handed to MusicUtils.setRinger.
                        HttpClient
                                .downloadFile(
                                        songUrl,
                                        FileUtils.getSoundDir(),
                                        "华语音乐铃声_" + mSong.getTitle(),
                                        new HttpCallback<File>() {
                                            @Override
                                            public void onSuccess(File file) {
                                                dialog.dismiss();
                                                MusicUtils.setRinger(getActivity(), file);
                                            }

                                            @Override
                                            public void onProgress(float progress) {
                                                // Scaled by 100 to match setMax(100): a reported
                                                // 0.42 shows as 42.
                                                dialog.setProgress((int) (100 * progress));
                                            }

                                            @Override
                                            public void onFail(Exception e) {
                                                ToastUtils.show("设置失败");
                                                dialog.dismiss();
                                            }
                                        });
                    } else {
                        // A missing bitrate is sent to the outer onFail, which only dismisses the
                        // progress dialog.
                        onFail(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    dialog.dismiss();
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(new Random().nextInt(5)==1){
                        ((BaseActivity)getActivity()).loadAD();
                    }
                }
            },0);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirms the grant; the ringtone is not set here, so the user has to start the
        // action again.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getActivity())) {
            ToastUtils.show("授权成功，请在再次操作以设置铃声");
        }
    }
}
