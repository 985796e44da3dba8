/*
 * Searches songs for a keyword and shows them in a paged list, letting the user play or download
 * them; helpers here can also share a song or set it as the ringtone. onCreate reads the keyword
 * from the arguments written by newInstance. init wires the adapter, the shared progress dialog
 * and the tap handler, then searchMusic loads page 1 with 100 songs per request. Further pages
 * come from onLoad when the auto-load list asks for more. A tap turns every loaded song into a
 * Music entry and plays the tapped index, and several actions may also show an ad with a
 * one-in-five chance.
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

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.activity.BaseActivity;
import com.beltetra.mp3.downloader.adapter.OnMoreClickListener;
import com.beltetra.mp3.downloader.adapter.SearchMusicAdapter;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.executor.DownloadSearchedMusic;
import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.listener.CheckNetListener;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.model.SearchMusic;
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

public class BaiDuSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {
    /**
     * Request code for the system write-settings screen opened by setRingtone; onActivityResult
     * matches on it to recheck the permission.
     */
    private static final int REQUEST_WRITE_SETTINGS =1;
    private String keyword;
    private SearchMusicAdapter adapter = new SearchMusicAdapter();

    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;
    /**
     * 状态布局
     */
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;

    /**
     * Shared by every download started through download(); it is created in init, so download
     * relies on init having run.
     */
    private ProgressDialog mProgressDialog;
    private Random  random = new Random();
    /**
     * Use this factory to create the fragment: onCreate reads the keyword back from the arguments
     * set here.
     */
    public static Fragment newInstance(String keyword) {
        BaiDuSearchFragment fragment = new BaiDuSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.keyword = getArguments().getString("keyword");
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
                // Playback only starts if NetworkUtils calls next(); the connection check itself
                // is decided there.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The list stays disabled while the background task runs, so
                                // further taps cannot start another queue rebuild until
                                // onPostExecute enables it again.
                                lvSearchMusic.setEnabled(false);
                            }
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvSearchMusic.setEnabled(true);
                            }
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Rebuilds the whole play queue from every song now in the
                                // adapter, in the same order, so the tapped position also indexes
                                // the matching Music entry. The songid string is parsed to an int,
                                // for example "123" becomes 123.
                                List<Music> musicList = new ArrayList<Music>();
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    SearchMusic.Song song = adapter.getData().get(i);

                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(Integer.parseInt(song.getSongid()));
                                    music.setArtist(song.getArtistname());
                                    music.setTitle(song.getSongname());
                                    music.setFrom(Music.From.BAIDU);
                                    musicList.add(music);
                                }
                                // Both calls run on the AsyncTask background thread; the queue is
                                // replaced first so play(position) picks from the new list.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();
                    }
                });
                // A zero delay posts the runnable to the queue of the thread that created the
                // Handler, so it runs after the tap handling returns. nextInt(5) yields 0 to 4, so
                // only one value in five, namely 1, loads an ad.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    if (random.nextInt(5) == 1)
                        ((BaseActivity)getActivity()).loadAD();
                    }
                }, 0);
            }
        });
        lvSearchMusic.setOnLoadListener(this);
        searchMusic(keyword);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_today_recommend;
    }

    private void searchMusic(String keyword) {
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
        // Page 1 with 100 songs per page. Unlike onLoad, this first request shows the loading
        // layout and replaces the adapter contents instead of appending.
        HttpClient.searchMusic(1, 100, keyword, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {

                // A null response or a null song list counts as failure. An empty list still
                // reaches the success state, with an empty adapter.
                if (response == null || response.getResult().getSongInfo().getSongList() == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                    return;
                }
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();
                adapter.clear();
                adapter.addPage(songs);
                // The selection reset is posted so it runs after the list has handled the new
                // data, leaving the list at its first row.
                lvSearchMusic.requestFocus();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        lvSearchMusic.setSelection(0);
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    @Override
    public void onLoad() {
        // Requests the adapter's current page number with the same page size of 100.
        // onLoadComplete runs first on every outcome so the list can ask again. A null or empty
        // page is ignored silently, while a failed request shows a toast.
        HttpClient.searchMusic(adapter.getPageNo(), 100, keyword, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                lvSearchMusic.onLoadComplete();
                if (response == null || response.getResult().getSongInfo().getSongList() == null || response.getResult().getSongInfo().getSongList().size() == 0) {
                    return;
                }
                List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();
                adapter.addPage(songs);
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
        // The menu items come from the search_music_dialog array resource. Only index 0 is handled
        // and starts a download; other items just close the dialog.
        final SearchMusic.Song song = adapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSongname());
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtistname(), song.getSongname());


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

    private void download(SearchMusic.Song song) {
        // The anonymous subclass ties the download's lifecycle to the shared progress dialog: it
        // is shown in onPrepare and cancelled on success or failure, each with its own toast.
        new DownloadSearchedMusic(getActivity(), song) {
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

        // Same one-in-five ad chance as the tap handler, but drawn from a fresh Random here.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            if (new Random().nextInt(5) == 1)
                ((BaseActivity)getActivity()).loadAD();
            }
        }, 0);
    }

    /**
     * Builds a share dialog from the download info. The thumbnail prefers the info's pic_radio and
     * falls back to the song's pic_big when that is empty. Title and author stay empty strings
     * when there is no song info.
     */
    private void share(final TodayMusic song) {
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "";
                String title = "";
                String author = "";
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio()))
                        thumb = response.getSonginfo().getPic_radio();
                    else
                        thumb = song.getPic_big();
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }
                // Sharing needs a file link; without bitrate data onFail(null) is called, whose
                // body is empty, so no dialog appears.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title,
                            "华语音乐，一款免费下载的在线音乐app",
                            "https://play.google.com/store/apps/details?id=com.example.musicapp",
                            thumb,
                            musicUrl);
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
        // From Android M on, setting the ringer needs the write-settings permission. Without it
        // the user is sent to the system panel and the method returns without downloading, so the
        // action has to be started again.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            boolean settingsCanWrite = Settings.System.canWrite(getActivity());
            if ( !settingsCanWrite ) {
                ToastUtils.show("没有权限，无法设置铃声，请授予权限");
                // If do not have write settings permission then open the Can modify system settings panel.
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
        // Each existing entry in the sound directory is deleted before the download, clearing out
        // earlier ringtone files.
        File file = new File(FileUtils.getSoundDir());
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].exists()) {
                files[i].delete();
            }
        }
        // Runs in two steps: the download info supplies the file link, then the file is downloaded
        // into the sound directory under a prefixed title. When the download completes, the file
        // is passed to MusicUtils.setRinger.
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
                            // The progress value is scaled by 100 to match the dialog's max of
                            // 100, so 0.37 shows as 37.
                            dialog.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onFail(Exception e) {
                            ToastUtils.show("设置失败");
                            dialog.dismiss();
                        }
                    });
                } else {
                    // A missing file link is treated as failure, and onFail closes the dialog.
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                dialog.dismiss();
            }
        });


        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( new Random().nextInt(5) == 1)
                    ((BaseActivity)getActivity()).loadAD();
            }
        }, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reports that the permission is now granted; the ringtone is not set automatically,
        // so the user repeats the action.
        if(requestCode == REQUEST_WRITE_SETTINGS) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(getActivity());
                if (settingsCanWrite) {
                    ToastUtils.show("授权成功，请在再次操作以设置铃声");
                }
            }
        }
    }
}
