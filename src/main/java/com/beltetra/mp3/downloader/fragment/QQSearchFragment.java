/*
 * Shows the songs matching one keyword in a paged list and lets the user play or download them.
 * init wires the adapter, the item-click and load-more listeners, then runs searchMusic, which
 * replaces the adapter contents with the first page of results. onLoad appends later pages as the
 * list scrolls. A tap converts every loaded QQMusic row into an online Music list for the play
 * service. The per-row menu opens the download choices. Both play and download posts have a random
 * chance to ask the hosting BaseActivity to load an ad.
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
import com.beltetra.mp3.downloader.adapter.SearchQQMusicAdapter;
import com.beltetra.mp3.downloader.application.AppConfig;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.executor.DownloadQQMusic;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.listener.CheckNetListener;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.model.QQMusic;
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

/**
 * Listens to the list for load-more requests and to the adapter for taps on each row's "more"
 * button.
 */
public class QQSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener
        , OnMoreClickListener {

    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;

    /**
     * Holds every result page loaded so far, and its pagination state is what onLoad uses to ask
     * for the next page.
     */
    private SearchQQMusicAdapter adapter = new SearchQQMusicAdapter();
    private static final int REQUEST_WRITE_SETTINGS = 1;
    /**
     * Created in init and shared by all download tasks, so download must not run before init.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Read once in onCreate and reused by both the first search and every later page request.
     */
    private String keyword;
    @Bind(R.id.tv_load_fail_text)
    private TextView tv_load_fail_text;
    /**
     * Drives the roughly one-in-five chance (nextInt(5) == 1) of requesting an ad after a song
     * tap.
     */
    private Random random = new Random();

    /**
     * The keyword travels in the arguments bundle, so it survives fragment re-creation; onCreate
     * reads it back, and a fragment built without this factory would have no arguments there.
     */
    public static Fragment newInstance(String keyword) {
        QQSearchFragment fragment = new QQSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment comes from newInstance.
        keyword = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        adapter.setOnMoreClickListener(this);
        lvSearchMusic.setAdapter(adapter);
        // One dialog instance is reused for every download, and each download task shows it in
        // onPrepare and cancels it when it finishes.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        /**
         * 播放网络音乐
         */
        lvSearchMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position,
                                    long id) {
                // Playback starts only when the network check calls next(); otherwise nothing is
                // queued.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        // The whole result list, not just the tapped row, becomes the play queue,
                        // so position indexes the same order the adapter shows.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Disabling the list while the queue is built stops a second tap
                                // from starting another conversion; onPostExecute turns it back
                                // on.
                                lvSearchMusic.setEnabled(false);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvSearchMusic.setEnabled(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                List<Music> musicList = new ArrayList<Music>();
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    QQMusic song = adapter.getData().get(i);
                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(song.getSongid());
                                    music.setSongmid(song.getSongmid());
                                    String artist = "";
                                    // Singer names are joined with commas and no trailing comma,
                                    // e.g. singers A, B, C give "A,B,C"; a null or empty singer
                                    // list leaves the artist as "".
                                    if (song.getSinger() != null
                                            && song.getSinger().size() > 0) {
                                        for (int j = 0; j < song.getSinger().size(); j++) {
                                            if (j < song.getSinger().size() - 1) {
                                                artist += song.getSinger()
                                                        .get(j).getName() + ",";
                                            } else {
                                                artist += song.getSinger()
                                                        .get(j).getName();
                                            }
                                        }
                                    }
                                    music.setArtist(artist);
                                    music.setTitle(song.getSongname());
                                    music.setFrom(Music.From.QQ);
                                    // The interval is multiplied by 1000, so a value of 215
                                    // becomes a duration of 215000.
                                    music.setDuration(song.getInterval() * 1000);
                                    // The stream address is built from the row's songmid plus the
                                    // key and guid held in AppConfig, so a change in either value
                                    // affects every queued song.
                                    music.setPath("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3" + "?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                                    musicList.add(music);
                                }
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();
                    }
                });
                // A zero delay still defers the ad check until after the current click handling
                // finishes on this thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (random.nextInt(5) == 1) {
                            ((BaseActivity) getActivity()).loadAD();
                        }
                    }
                }, 0);
            }
        });
        // Registered before the first search so scrolling to the end of the first page can request
        // page two.
        lvSearchMusic.setOnLoadListener(this);
        // Runs the initial search as soon as the views are bound.
        searchMusic(keyword);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_today_recommend;
    }

    /**
     * 搜索音乐
     */
    private void searchMusic(String keyword) {
        // Shows the loading panel until the callback switches to success or failure.
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
        // Always requests page 1 with 100 rows per page; onLoad continues from the adapter's page
        // number.
        HttpClient.searchQQMusic(1, 100, keyword, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(List<QQMusic> response) {
                // A null body counts as a failure, while an empty list still counts as success and
                // shows an empty list.
                if (response == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                            LoadStateEnum.LOAD_FAIL);
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                            LoadStateEnum.LOAD_SUCCESS);
                    // Clearing first makes a repeated search replace the old results instead of
                    // appending to them.
                    adapter.clear();
                    adapter.addPage(response);
                    lvSearchMusic.requestFocus();

                    // Selection is posted so it runs after the list has laid out the new rows,
                    // scrolling back to the top.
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
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                        LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    @Override
    public void onLoad() {
        // The page number comes from the adapter, which tracks how many pages addPage has
        // received, and the page size matches the first request at 100.
        HttpClient.searchQQMusic(adapter.getPageNo(), 100, keyword,
                new HttpCallback<List<QQMusic>>() {
                    @Override
                    public void onSuccess(List<QQMusic> response) {
                        // onLoadComplete is called on both paths before anything else, so the list
                        // can trigger the next load even when this page was empty or failed.
                        lvSearchMusic.onLoadComplete();
                        // A null or empty page is ignored, so the list keeps its current rows.
                        if (response != null && response.size() != 0) {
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
    public void onMoreClick(final int position) {
        final QQMusic song = adapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSongname());
        String artist = "";
        // Uses the same comma join as playback, e.g. singers A, B give "A,B".
        if (adapter.getItem(position).getSinger() != null
                && adapter.getItem(position).getSinger().size() > 0) {
            for (int j = 0; j < adapter.getItem(position).getSinger().size(); j++) {
                if (j < adapter.getItem(position).getSinger().size() - 1) {
                    artist += adapter.getItem(position).getSinger()
                            .get(j).getName() + ",";
                } else {
                    artist += adapter.getItem(position).getSinger()
                            .get(j).getName();
                }
            }
        }
        // The joined artist is stored on the song because download() builds its dialog title from
        // song.getArtist(); skipping this would leave that title without the artist.
        song.setArtist(artist);
        String path = FileUtils.getMusicDir() +
                FileUtils.getMp3FileName(artist, song.getSongname());
        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first menu entry does anything, and it leads to the download choice
                // dialog.
                switch (which) {
                    case 0:
                        download(song);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Offers three download entries that differ only in the integer passed to DownloadQQMusic:
     * entry 0 passes 1, entry 1 passes 0, and entry 2 passes 2.
     */
    private void download(final QQMusic song) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                getActivity());
        dialog.setTitle(song.getArtist() + " - " + song.getSongname());

        dialog.setItems(R.array.search_music_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        new DownloadQQMusic(getActivity(), song, 1) {
                            @Override
                            public void onPrepare() {
                                // The shared progress dialog stays up from onPrepare until one of
                                // the two result callbacks cancels it.
                                mProgressDialog.show();
                            }

                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                mProgressDialog.cancel();
                                // The success toast fills the song name into the now_download
                                // string.
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                mProgressDialog.cancel();
                                ToastUtils.show(R.string.unable_to_download);
                            }
                        }.execute();
                        // Same one-in-five ad chance as a song tap, but drawn from a new Random
                        // each time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (new Random().nextInt(5) == 1) {
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);

                        break;
                    case 1:
                        new DownloadQQMusic(getActivity(), song, 0) {
                            @Override
                            public void onPrepare() {
                                mProgressDialog.show();
                            }

                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                mProgressDialog.cancel();
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                mProgressDialog.cancel();
                                ToastUtils.show(R.string.unable_to_download);
                            }
                        }.execute();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (new Random().nextInt(5) == 1) {
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);

                        break;
                    case 2:
                        new DownloadQQMusic(getActivity(), song, 2) {
                            @Override
                            public void onPrepare() {
                                mProgressDialog.show();
                            }

                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                mProgressDialog.cancel();
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                mProgressDialog.cancel();
                                ToastUtils.show(R.string.unable_to_download);
                            }
                        }.execute();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (new Random().nextInt(5) == 1) {
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);

                        break;
                }
            }
        });
        dialog.show();
    }

    private void share(final TodayMusic song) {
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "", title = "", author = "";
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = song.getPic_big();
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title
                            , "华语音乐，一款免费下载的在线音乐app", "https://play.google.com/store/apps/details?id=com.zyl.BTSou", thumb, musicUrl);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
            ToastUtils.show("没有权限，无法设置铃声，请授予权限");
            //跳入权限设置
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("先下载到本地然后设置...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            File file = new File(FileUtils.getSoundDir());
            //删除以前的
            File[] files = file.listFiles();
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
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "华语音乐铃声_" + mSong.getTitle(),
                                new HttpCallback<File>() {
                                    @Override
                                    public void onSuccess(File response) {
                                        dialog.dismiss();
                                        MusicUtils.setRinger(getActivity(), response);
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        dialog.setProgress((int) (100 * progress));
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
                    if (new Random().nextInt(5) == 1) {
                        ((BaseActivity) getActivity()).loadAD();
                    }
                }
            }, 0);

        }
    }

    /**
     * Handles the return from the system write-settings screen opened for ringtone setting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the write-settings request code is handled here; any other result only goes to
        // super.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // The permission is checked again instead of trusting resultCode, and the toast only
            // tells the user to repeat the action; the ringtone is not set automatically.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getActivity())) {
                ToastUtils.show("授权成功，请在再次操作以设置铃声");
            }
        }
    }

}
