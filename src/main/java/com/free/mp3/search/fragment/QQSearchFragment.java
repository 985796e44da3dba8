/*
 * Shows search results for a keyword passed in the fragment arguments, loading them page by page
 * from HttpClient.searchQQMusic into a SearchQQMusicAdapter that backs an auto-loading list.
 * onCreate reads the keyword, and init wires the adapter, the item and paging listeners and the
 * shared progress dialog, then starts the first search. Tapping a row turns the whole loaded list
 * into Music objects and hands it to the play service at that position. The more button opens an
 * item menu, then a download menu whose choices start a DownloadQQMusic task behind the shared
 * progress dialog. Share and ringtone helpers fetch DownloadInfo by song id, and onActivityResult
 * handles the return from the write-settings screen that the ringtone path opens.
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
import android.widget.TextView;
import android.widget.Toast;

import com.free.mp3.search.R;
import com.beltetra.mp3.downloader.activity.BaseActivity;
import com.beltetra.mp3.downloader.adapter.OnMoreClickListener;
import com.beltetra.mp3.downloader.adapter.SearchQQMusicAdapter;
import com.beltetra.mp3.downloader.application.AppConfig;
import com.beltetra.mp3.downloader.application.VideoApplication;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.fragment.BaseFragment;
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
 * Implements OnLoadListener so the list asks for further pages through onLoad, and
 * OnMoreClickListener so each row's more button reaches onMoreClick with that row's index.
 */
public class QQSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {

    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;
    /**
     * Holds every page loaded so far; its data list is both the source for playback and menus and,
     * through getPageNo, the page counter for onLoad.
     */
    private SearchQQMusicAdapter adapter = new SearchQQMusicAdapter();
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.tv_load_fail_text)
    private TextView tv_load_fail_text;
    /**
     * Set once in onCreate and reused unchanged by onLoad for every later page.
     */
    private String keyword;
    /**
     * One dialog shared by all download tasks: each task's onPrepare shows it and both its success
     * and failure callbacks cancel it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Used only for the one-in-five ad roll after an item click; the other ad rolls create a fresh
     * Random each time.
     */
    private Random random = new Random();

    /**
     * Stores the keyword under the "keyword" key that onCreate reads back; passing it as arguments
     * keeps it across fragment recreation.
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
        // Expects the fragment to have been built through newInstance, since the keyword comes
        // only from the arguments Bundle.
        keyword = getArguments().getString("keyword");
    }

    @Override
    protected void init() {
        adapter.setOnMoreClickListener(this);
        lvSearchMusic.setAdapter(adapter);
        // Created here, before any row can be clicked, because the download callbacks call show
        // and cancel on it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        lvSearchMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The playback task runs only inside next; the ad roll further down sits outside
                // this callback, so it runs whatever the network check decides.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The list stays disabled while the queue is rebuilt, so a second
                                // tap cannot start another rebuild; onPostExecute turns it back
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
                                // Converts every loaded row, not only the tapped one, so index i
                                // in the queue matches row i in the adapter and position selects
                                // the tapped song.
                                List<Music> musicList = new ArrayList<>();
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    QQMusic song = adapter.getData().get(i);
                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(song.getSongid());
                                    music.setSongmid(song.getSongmid());

                                    // Joins singer names with commas and no spaces; for singers A,
                                    // B and C the loop gives "A,B,C", and a null or empty singer
                                    // list leaves "".
                                    String artist = "";
                                    if (adapter.getItem(i).getSinger() != null && adapter.getItem(i).getSinger().size() > 0) {
                                        for (int j = 0; j < adapter.getItem(i).getSinger().size(); j++) {
                                            if (j < adapter.getItem(i).getSinger().size() - 1) {
                                                artist += adapter.getItem(i).getSinger().get(j).getName() + ",";
                                            } else {
                                                artist += adapter.getItem(i).getSinger().get(j).getName();
                                            }
                                        }
                                    }

                                    music.setArtist(artist);
                                    music.setTitle(song.getSongname());
                                    music.setFrom(Music.From.QQ);
                                    // The interval is scaled by 1000, so an interval of 215
                                    // becomes a duration of 215000.
                                    music.setDuration(song.getInterval() * 1000);
                                    // The stream path is composed from the song's songmid and the
                                    // AppConfig V_KEY and QQ_GUID values, so changing either value
                                    // changes every queued path.
                                    music.setPath("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");

                                    musicList.add(music);
                                }
                                // The list must be set before play, because position indexes into
                                // the list just handed over.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();

                    }
                });
                // A zero delay still posts the runnable to the end of the main queue, so it runs
                // after the click handler returns; nextInt(5) == 1 matches one of the values 0 to
                // 4, about one click in five.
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
        // Paging is hooked up before the first search so scrolling to the end of the first results
        // can already call onLoad.
        lvSearchMusic.setOnLoadListener(this);
        searchMusic(keyword);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected int getLayoutID() {
        // Reuses the fragment_today_recommend layout; every id bound with @Bind above must exist
        // in it.
        return R.layout.fragment_today_recommend;
    }

    private void searchMusic(String keyword) {
        // Shows the loading view until one of the callbacks below switches to success or failure.
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
        // Requests page 1 with 100 items; onLoad asks with the same size but takes the page number
        // from the adapter.
        HttpClient.searchQQMusic(1, 100, keyword, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(List<QQMusic> response) {
                // A null response counts as a failure, while an empty list still takes the success
                // branch and shows an empty list.
                if (response == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    // Clearing first makes a repeated search replace the rows instead of appending
                    // to them.
                    adapter.clear();
                    adapter.addPage(response);
                    lvSearchMusic.requestFocus();
                    // Posted so the selection is applied after the list has taken the new data,
                    // leaving it scrolled to the first row.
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
        // Asks for the page number the adapter reports; onLoadComplete is called on both success
        // and failure so the list can request again, and a null or empty page adds nothing.
        HttpClient.searchQQMusic(adapter.getPageNo(), 100, keyword, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(List<QQMusic> response) {
                lvSearchMusic.onLoadComplete();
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
    public void onMoreClick(int position) {
        // The artist string is built the same way as in the click handler and written back into
        // the song, because download reads getArtist for its dialog title.
        final QQMusic song = adapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSongname());

        String artist = "";
        if (adapter.getItem(position).getSinger() != null && adapter.getItem(position).getSinger().size() > 0) {
            for (int i = 0; i < adapter.getItem(position).getSinger().size(); i++) {
                if (i < adapter.getItem(position).getSinger().size() - 1) {
                    artist += adapter.getItem(position).getSinger().get(i).getName() + ",";
                } else {
                    artist += adapter.getItem(position).getSinger().get(i).getName();
                }
            }
        }
        song.setArtist(artist);
        final String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(artist, song.getSongname());


        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0 has a case; picking any other entry just closes the menu, since
                // setItems dismisses the dialog on a click.
                switch (which) {
                    case 0:
                        download(song);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void download(final QQMusic song) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // The title shows "artist - song name" using the artist that onMoreClick stored on the
        // song.
        dialog.setTitle(song.getArtist() + " - " + song.getSongname());

        dialog.setItems(R.array.search_music_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Menu entry 0 passes 1, entry 1 passes 0 and entry 2 passes 2 as the
                        // third DownloadQQMusic argument; what each value selects is decided
                        // inside that class.
                        new DownloadQQMusic(getActivity(), song, 1) {
                            @Override
                            public void onPrepare() {
                                // Shows the shared dialog while the task prepares; the two
                                // callbacks below cancel it whichever way the task ends.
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
                        // Same one-in-five ad roll as for item clicks, using a new Random
                        // instance.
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
                      
                        // The check runs on the running app's own package name; when it lacks
                        // ".pro", the code tries the separate package named below instead of
                        // downloading.
                        if (VideoApplication.CONTEXT.getPackageName().contains(".pro")) {// 只支持Pro版本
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
                        } else {
                            try {
                                // getLaunchIntentForPackage returns null when that package is not
                                // installed; any exception raised while starting it falls into the
                                // catch, which shows a toast and opens the store details page for
                                // that package.
                                Intent intent = VideoApplication.CONTEXT.getPackageManager().getLaunchIntentForPackage("com.free.mp3.search.pro");
                                VideoApplication.CONTEXT.startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    Toast.makeText(VideoApplication.CONTEXT, "仅支持Pro版本，请先去Play商店安装", Toast.LENGTH_LONG).show();
                                    Uri uri = Uri.parse("market://details?id=com.free.mp3.search.pro");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    // NEW_TASK is needed because the intent is started from the
                                    // application Context rather than from an Activity.
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    VideoApplication.CONTEXT.startActivity(it);
                                } catch (Exception e1) {
                                    // Reached only when the store intent also fails to start; the
                                    // user gets a short toast and nothing else happens.
                                    Toast.makeText(VideoApplication.CONTEXT, "跳转失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        break;
                }
            }

        });
        dialog.show();
    }

    private void share(final TodayMusic song) {
        // Looks up download info by the song id, then opens a ShareDialog with the title "author -
        // title", a thumbnail and the file link.
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "";
                String title = "";
                String author = "";
                if (response != null && response.getSonginfo() != null) {
                    // Prefers pic_radio and falls back to the song's pic_big when it is empty;
                    // with no songinfo, thumb, title and author all stay "".
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = song.getPic_big();
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }
                // Without bitrate data there is no file link, so the call goes to onFail, which
                // does nothing and no dialog appears.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, "华语音乐，一款免费下载的在线音乐app", "https://play.google.com/store/apps/details?id=com.zyl.BTSou", thumb, musicUrl);
                    dialog.show(getActivity().getSupportFragmentManager(), "share");
                } else {
                    this.onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    private void setRingtone(final TodayMusic mSong) {
        // From API 23 writing system settings needs a grant from the system screen; the result
        // comes back to onActivityResult under REQUEST_WRITE_SETTINGS and the ringtone is not set
        // on this pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
            ToastUtils.show("没有权限，无法设置铃声，请授予权限");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {

            // A horizontal progress bar from 0 to 100 that cannot be cancelled by touch or back,
            // so it stays until a download callback dismisses it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("先下载到本地然后设置...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            dialog.show();

            // Deletes every file in the sound directory before downloading, so only the new
            // ringtone file is left there afterwards.
            File file = new File(FileUtils.getSoundDir());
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

                        // Saves into the sound directory under a fixed prefix plus the song title,
                        // then sets the finished file as the ringer.
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "华语音乐铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                dialog.dismiss();
                                MusicUtils.setRinger(getActivity(), file);
                            }

                            @Override
                            public void onProgress(float progress) {
                                // Progress arrives as a fraction and is scaled to the bar's range,
                                // so 0.42 shows as 42.
                                dialog.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onFail(Exception e) {
                                ToastUtils.show("设置失败");
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Missing bitrate data goes to onFail, which dismisses the progress dialog
                        // so it does not stay on screen.
                        this.onFail(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    dialog.dismiss();
                }
            });
            // The ad roll is posted right after the download starts, without waiting for it to
            // finish.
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
     * The same request code is passed to startActivityForResult in setRingtone and matched in
     * onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the write-settings request; a toast appears only when the permission is
        // now granted, asking the user to repeat the action, and a refusal passes silently.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getActivity())) {
                    ToastUtils.show("授权成功，请在再次操作以设置铃声");
                }
            }
        }
    }
}
