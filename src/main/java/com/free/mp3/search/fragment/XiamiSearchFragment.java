/*
 * Searches songs by the keyword passed in through newInstance and shows the matches in an
 * auto-loading list. init requests page 1 with a page size of 100. Scrolling then calls onLoad,
 * which fetches the page number the adapter reports and appends it. Tapping a row converts every
 * loaded XiamiMusic into an online Music entry, hands that list to the play service and starts at
 * the tapped index. The per-row more button opens a menu whose first item downloads the song's
 * listen URL behind a progress dialog. share and setRingtone look up DownloadInfo by song id, and
 * onActivityResult finishes the write-settings permission round trip that setRingtone starts.
 */
package com.free.mp3.search.fragment;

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

import com.free.mp3.search.R;
import com.beltetra.mp3.downloader.activity.BaseActivity;
import com.beltetra.mp3.downloader.adapter.OnMoreClickListener;
import com.beltetra.mp3.downloader.adapter.SearchXiamiMusicAdapter;
import com.beltetra.mp3.downloader.application.VideoApplication;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.fragment.BaseFragment;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.listener.CheckNetListener;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.model.TodayMusic;
import com.beltetra.mp3.downloader.model.XiamiMusic;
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

/**
 * Acts as both the list's paging listener (onLoad) and the adapter's more-button listener
 * (onMoreClick), so init registers this same instance for both roles.
 */
public class XiamiSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {
    /**
     * Every first-page state change passes these three bound views, along with the list, to
     * ViewUtils.changeViewState.
     */
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;

    /**
     * Its data backs three things: the play queue built on item click, the row lookup in
     * onMoreClick and the page number used by onLoad.
     */
    private SearchXiamiMusicAdapter adapter = new SearchXiamiMusicAdapter();
    private String keyword;
    private ProgressDialog mProgressDialog;
    /**
     * Shared by the item-click path. nextInt(5) yields 0 to 4, so the check for 1 passes on about
     * one draw in five.
     */
    private Random random = new Random();
    /**
     * Passed to startActivityForResult in setRingtone and matched again in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    /**
     * Stores the keyword under the "keyword" key so that it survives with the fragment's
     * arguments. onCreate reads it back with the same key.
     */
    public static Fragment newInstance(String keyword) {
        Fragment fragment = new XiamiSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, which is what sets the arguments read
        // here.
        this.keyword = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        // The more-click listener is set before the adapter is attached, so the rows already have
        // it when they are first drawn.
        adapter.setOnMoreClickListener(this);
        lvSearchMusic.setAdapter(adapter);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        lvSearchMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The play queue is built only if the network check calls next.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        // The list is disabled on the UI thread before the background work and
                        // re-enabled afterwards, so taps are blocked until the queue has been
                        // handed over.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                lvSearchMusic.setEnabled(false);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvSearchMusic.setEnabled(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Converts the whole result list, not just the tapped row, so the
                                // click position lines up with the same song in the queue. For
                                // example, tapping the third row gives position 2, and play(2)
                                // starts the third converted entry.
                                List<Music> musicList = new ArrayList<>();
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    XiamiMusic song = adapter.getData().get(i);
                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(song.getSong_id());
                                    music.setArtist(song.getArtist_name());
                                    music.setTitle(song.getSong_name());
                                    music.setFrom(Music.From.XIAMI);
                                    // The listen URL becomes the playback path. Rows without one
                                    // were already filtered out when the page was added.
                                    music.setPath(song.getListen_file());
                                    musicList.add(music);
                                }
                                // Replaces the queue before play so that position indexes the new
                                // list.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();
                    }
                });
                // Posted with zero delay, so it runs after the current click handling. It sits
                // outside the network callback and therefore runs whether or not next is called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Casts the host to BaseActivity, so the hosting activity must be one.
                        if (random.nextInt(5) == 1) {
                            ((BaseActivity) getActivity()).loadAD();
                        }
                    }
                }, 0);
            }
        });
        // Registered before the first search starts.
        lvSearchMusic.setOnLoadListener(this);
        searchMusic(keyword);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        // The chosen layout must contain ll_loading, ll_load_fail and lv_music for the bound
        // fields.
        return R.layout.fragment_today_recommend;
    }

    /**
     * Shows the loading state, then requests page 1 with 100 items. A null response switches to
     * the fail state, and anything else is filtered and shown.
     */
    private void searchMusic(String keyword) {
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
        HttpClient.searchXiamiMusic(1, 100, keyword, new HttpCallback<List<XiamiMusic>>() {
            @Override
            public void onSuccess(List<XiamiMusic> response) {
                if (response == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    List<XiamiMusic> xiamiMusics = new ArrayList<>();
                    for (int i = 0; i < response.size(); i++) {
                        // Drops entries whose listen_file is null or empty, because both playback
                        // and download use that URL. For example, if 100 items arrive and 3 have
                        // no URL, 97 are added.
                        if (!TextUtils.isEmpty(response.get(i).getListen_file())) {
                            XiamiMusic music = response.get(i);
                            xiamiMusics.add(music);
                        }
                    }
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    // Clearing before addPage makes a fresh search replace the list instead of
                    // appending to it.
                    adapter.clear();
                    adapter.addPage(xiamiMusics);
                    lvSearchMusic.requestFocus();
                    // Posted so that the jump to the top runs after the current callback, once the
                    // new data has gone to the adapter.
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

    /**
     * Asks for the page the adapter reports through getPageNo, using the same size of 100 and the
     * same keyword as the first search.
     */
    @Override
    public void onLoad() {
        HttpClient.searchXiamiMusic(adapter.getPageNo(), 100, keyword, new HttpCallback<List<XiamiMusic>>() {
            @Override
            public void onSuccess(List<XiamiMusic> response) {
                // Called on success and failure alike, before any data is added.
                lvSearchMusic.onLoadComplete();
                // A null or empty page adds nothing and shows no message. onFail, by contrast,
                // shows a toast.
                if (response == null || response.size() == 0) {
                } else {
                    List<XiamiMusic> xiamiMusics = new ArrayList<>();
                    for (int i = 0; i < response.size(); i++) {
                        if (!TextUtils.isEmpty(response.get(i).getListen_file())) {
                            XiamiMusic music = response.get(i);
                            xiamiMusics.add(music);
                        }
                    }
                    adapter.addPage(xiamiMusics);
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
    public void onMoreClick(final int position) {
        // position indexes the adapter's current data, so the row must still be loaded when the
        // button is pressed.
        final XiamiMusic song = adapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSong_name());
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtist_name(), song.getSong_name());
        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0 of search_music_dialog is handled. Other choices close the menu
                // without doing anything.
                switch (which) {
                    case 0: //下载
                        // Downloads only when the listen URL is non-empty. Otherwise it shows a
                        // toast.
                        if (!TextUtils.isEmpty(song.getListen_file())) {
                            download(song);
                        } else {
                            ToastUtils.show("暂时无法下载");
                        }
                        break;
                }
            }
        });
        dialog.show();
    }


    private void download(final XiamiMusic song) {
        // A horizontal 0 to 100 dialog that cannot be cancelled, so it stays up until onSuccess or
        // onFail dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("下载中...");
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        // Saves into the music directory under the name FileUtils.getMp3FileName builds from the
        // artist and song name.
        HttpClient.downloadFile(song.getListen_file(), FileUtils.getMusicDir(), FileUtils.getMp3FileName(song.getArtist_name(), song.getSong_name()), new HttpCallback<File>() {
            @Override
            public void onSuccess(File file) {
                ToastUtils.show("下载完成");
                dialog.dismiss();
                // Broadcasts a media-scanner request for the saved file. It is sent through
                // VideoApplication.CONTEXT, not the fragment's activity.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                VideoApplication.CONTEXT.sendBroadcast(intent);
            }

            @Override
            public void onProgress(float progress) {
                // Scales the progress fraction to the dialog's range, so 0.42 becomes 42. The cast
                // truncates, so 0.999 shows 99.
                dialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show("下载失败");
                dialog.dismiss();
            }
        });
        // The same one-in-five check as the item click, but it draws from a new Random on each
        // call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                if (random.nextInt(5) == 1) {
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);
    }

    /**
     * 分享
     */
    private void share(final TodayMusic song) {
        // Looks up DownloadInfo by song id. The thumbnail prefers pic_radio and falls back to the
        // song's pic_big, and the title and author stay empty if songinfo is missing.
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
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
                // The share dialog needs the bitrate's file link. Without it, the code calls its
                // own onFail(null), which does nothing, so no dialog appears.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    // The share title is formed as "author - title", and the bitrate link is
                    // passed as the music URL.
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, "华语音乐，一款免费下载的在线音乐app", "https://play.google.com/store/apps/details?id=com.example.player", thumb, musicUrl);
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

    /**
     * 设置铃声
     */
    private void setRingtone(final TodayMusic mSong) {
        // On API 23 and later, writing system settings needs a user grant. Without it, the code
        // opens the write-settings screen for this package and returns before any dialog or
        // download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
            if (!Settings.System.canWrite(getActivity())) {
                ToastUtils.show("没有权限，无法设置铃声，请授予权限");
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                return;
            }
        }
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("先下载到本地然后设置...");
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        // Deletes every file in the sound directory first, so only the newly downloaded ringtone
        // remains there.
        File file = new File(FileUtils.getSoundDir());
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].exists()) {
                files[i].delete();
            }
        }
        // Works in two steps: it resolves the URL from the song id, then downloads it into the
        // sound directory under a fixed prefix plus the title before calling MusicUtils.setRinger.
        // A missing bitrate goes to this callback's onFail, which only dismisses the dialog.
        HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                if (response != null && response.getBitrate() != null) {
                    String songUrl = response.getBitrate().getFile_link();
                    HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "华语音乐铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            dialog.dismiss();
                            MusicUtils.setRinger(getActivity(), file);
                        }

                        @Override
                        public void onProgress(float progress) {
                            dialog.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onFail(Exception e) {
                            ToastUtils.show("设置失败");
                            dialog.dismiss();
                        }
                    });
                } else {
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
                Random random = new Random();
                if (random.nextInt(5) == 1) {
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the write-settings request. On a grant it asks the user to repeat the
        // action, since setRingtone is not called again here.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
                if (Settings.System.canWrite(getActivity())) {
                    ToastUtils.show("授权成功，请在再次操作以设置铃声");
                }
            }
        }
    }
}
