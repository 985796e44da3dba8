/*
 * Searches songs for the keyword passed to newInstance and shows them in an auto-loading list. The
 * first 100 results load in init, and onLoad appends further pages, using the page number from
 * adapter.getPageNo(). Both paths drop results that have no listen file, so every row has a URL to
 * play or download. Tapping a row hands the whole adapter list to the play service and starts the
 * tapped index. The more button offers a download that writes an MP3 into the music directory and
 * asks the media scanner to index it. Row taps and downloads also have a one-in-five chance of
 * loading an ad through BaseActivity.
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
import com.beltetra.mp3.downloader.adapter.SearchXiamiMusicAdapter;
import com.beltetra.mp3.downloader.application.VideoApplication;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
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

public class XiamiSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener,
        OnMoreClickListener {

    /**
     * Request code for the write-settings screen; onActivityResult compares against it to know the
     * user has come back from that screen.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    private SearchXiamiMusicAdapter adapter = new SearchXiamiMusicAdapter();
    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    private ProgressDialog mProgressDialog;
    private String keyword;
    private Random random = new Random();

    public static Fragment newInstance(String keyword) {
        XiamiSearchFragment fragment = new XiamiSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the keyword is already set when init calls searchMusic with it.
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
                // The play work runs only if the network check calls next, while the ad timer
                // below is posted whatever the check decides.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The list ignores taps while the playlist is built, until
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
                                // Every row is converted in adapter order, so the tapped position
                                // is the same index in the new play list; tapping the third row,
                                // for example, passes 2 to play.
                                List<Music> musicList = new ArrayList<Music>();
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    XiamiMusic song = adapter.getData().get(i);
                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(song.getSong_id());
                                    music.setArtist(song.getArtist_name());
                                    music.setTitle(song.getSong_name());
                                    music.setFrom(Music.From.XIAMI);
                                    music.setPath(song.getListen_file());
                                    musicList.add(music);
                                }
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();

                    }
                });

                // Posted with no delay, so it runs on a later pass of the main loop. nextInt(5)
                // returns 0 to 4, so on average one tap in five loads an ad.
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
        // Always requests page 1 with 100 rows; onLoad continues from there with the same page
        // size.
        HttpClient.searchXiamiMusic(1, 100, keyword, new HttpCallback<List<XiamiMusic>>() {
            @Override
            public void onSuccess(List<XiamiMusic> response) {
                // A null response is shown as a failure, while a non-null empty list shows the
                // success state with no rows.
                if (response == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                            LoadStateEnum.LOAD_FAIL);
                } else {
                    // Keeps only songs with a non-empty listen file; the rest never reach the
                    // adapter.
                    List<XiamiMusic> xiamiMusics = new ArrayList<XiamiMusic>();
                    for (int i = 0; i < response.size(); i++) {
                        if (!TextUtils.isEmpty(response.get(i).getListen_file())) {
                            XiamiMusic music = response.get(i);
                            xiamiMusics.add(music);
                        }
                    }

                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                            LoadStateEnum.LOAD_SUCCESS);
                    // Cleared before addPage, so repeating the search replaces the rows instead of
                    // appending to them.
                    adapter.clear();
                    adapter.addPage(xiamiMusics);
                    lvSearchMusic.requestFocus();
                    // Posted so the jump to the top runs after the current main-thread work, once
                    // the list has taken the new data.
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
        // The page number comes from the adapter, and the row count matches searchMusic.
        HttpClient.searchXiamiMusic(adapter.getPageNo(), 100, keyword,
                new HttpCallback<List<XiamiMusic>>() {
                    @Override
                    public void onSuccess(List<XiamiMusic> response) {
                        // Called first, so the list leaves its loading state on every success, and
                        // a null or empty page then adds nothing.
                        lvSearchMusic.onLoadComplete();
                        if (response != null && response.size() != 0) {
                            List<XiamiMusic> xiamiMusics = new ArrayList<XiamiMusic>();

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
        // position indexes the adapter data directly, so it must be a row the adapter still holds.
        final XiamiMusic song = adapter.getData().get(position);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSong_name());
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtist_name(),
                song.getSong_name());
        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first dialog item is handled; any other choice closes the dialog with
                // no action.
                switch (which) {
                    case 0:
                        // An empty listen file shows a toast instead of starting a download.
                        if (!TextUtils.isEmpty(song.getListen_file())) {
                            download(song);
                        } else {
                            ToastUtils.show("暂时无法下载");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void download(final XiamiMusic song) {
        // Back and outside touches cannot cancel this dialog, so it stays until onSuccess or
        // onFail dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("下载中...");
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        // Saved in the music directory under a name built from the artist and the song title.
        HttpClient.downloadFile(song.getListen_file(), FileUtils.getMusicDir(),
                FileUtils.getMp3FileName(song.getArtist_name(), song.getSong_name()),
                new HttpCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        ToastUtils.show("下载完成");
                        dialog.dismiss();
                        // Broadcasting the new file's URI asks the media scanner to add it to the
                        // device's media library.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        VideoApplication.CONTEXT.sendBroadcast(intent);
                    }

                    @Override
                    public void onProgress(float progress) {
                        // progress is a fraction of the whole file, so 0.42 becomes 42 on the 0 to
                        // 100 bar.
                        dialog.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show("下载失败");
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

    /**
     * Builds a share dialog from the download info for song_id. The thumbnail prefers pic_radio
     * and falls back to the song's pic_big, and the title and author stay empty when songinfo is
     * missing, which gives a label of just " - ".
     */
    private void share(TodayMusic song) {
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


                // Without a bitrate entry there is no file link, so onFail is called, and because
                // onFail is empty here no dialog appears.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title,
                            "华语音乐，一款免费下载的在线音乐app",
                            "https://play.google.com/store/apps/details?id=com.example.musicapp", thumb,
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

    /**
     * Downloads a song into the sound directory and then sets the saved file as the ringtone
     * through MusicUtils.setRinger.
     */
    private void setRingtone(final TodayMusic mSong) {
        // From API 23 on, this needs the write-settings grant. Without it, the method opens that
        // settings screen for this package and returns, so the user must start again after
        // granting.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            boolean canWrite = Settings.System.canWrite(getActivity());
            if (!canWrite) {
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
        // Every file in the sound directory is deleted first, so only the newly downloaded
        // ringtone is left there.
        File file = new File(FileUtils.getSoundDir());
        File[] files = file.listFiles();
        for (int j = 0; j < files.length; j++) {
            File f = files[j];
            if (f.exists()) {
                f.delete();
            }
        }

        // Works in two steps: the download info supplies the file link, then downloadFile saves
        // the file under a fixed prefix followed by the song title.
        HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                if (response != null && response.getBitrate() != null) {
                    String songUrl = response.getBitrate().getFile_link();
                    HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(),
                            "华语音乐铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                                @Override
                                public void onSuccess(File file) {
                                    dialog.dismiss();
                                    MusicUtils.setRinger(getActivity(), file);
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
                    // A missing link goes to the same handler as a failed request, which dismisses
                    // the progress dialog.
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                dialog.dismiss();
            }
        });
        // Posted without waiting for the download, with the same one-in-five ad chance as the
        // other paths.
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

        // Handles only the write-settings request. On a grant it shows a toast asking the user to
        // repeat the action; it does not set the ringtone itself.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                if (canWrite) {
                    ToastUtils.show("授权成功，请在再次操作以设置铃声");
                }
            }
        }
    }
}
