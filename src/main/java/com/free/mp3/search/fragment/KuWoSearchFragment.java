/*
 * Shows KuwoMusic search results in an auto-loading list, plays a tapped song, and offers a
 * download action from each row's "more" dialog. init wires the shared adapter to the list, the
 * item click handler and paging, then immediately puts the screen into its fail state. searchMusic
 * fills page 1 and onLoad appends the page the adapter reports next, both under the keyword that
 * onCreate reads from the arguments newInstance stores. share and setRingtone each first fetch
 * DownloadInfo for a song id; setRingtone then downloads the file and sets it as the ringer, and
 * when the write-settings permission is missing it defers to onActivityResult, after which the
 * user has to repeat the action.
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

import com.free.mp3.search.R;
import com.beltetra.mp3.downloader.activity.BaseActivity;
import com.beltetra.mp3.downloader.adapter.OnMoreClickListener;
import com.beltetra.mp3.downloader.adapter.SearchKuwoMusicAdapter;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.fragment.BaseFragment;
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

/**
 * Registered in init both as the list's load listener, which drives onLoad, and as the adapter's
 * more-click listener, which drives onMoreClick.
 */
public class KuWoSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {

    /**
     * Request code for the system write-settings screen; onActivityResult reacts only to this
     * value.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.tv_load_fail_text)
    private TextView tv_load_fail_text;
    /**
     * Read once in onCreate and reused by onLoad for every later page, so all pages belong to the
     * same query.
     */
    private String keyword;
    /**
     * Holds the only copy of the loaded songs: the list displays it, the click handler builds the
     * playlist from it, onMoreClick indexes into it, and onLoad asks it for the next page number.
     */
    private SearchKuwoMusicAdapter adapter = new SearchKuwoMusicAdapter();
    private ProgressDialog mProgressDialog;
    /**
     * Shared source for the one-in-five ad roll after a list item click.
     */
    private Random random = new Random();

    /**
     * The keyword travels under the "keyword" key, which onCreate reads back; creating the
     * fragment without this factory leaves getArguments() null and onCreate then throws a
     * NullPointerException.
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
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    public void next() {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Disabling the list keeps further clicks from starting another
                                // playlist rebuild while this one runs; onPostExecute enables it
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
                                // Every adapter row is converted, not just the tapped one, so that
                                // index position in the new playlist is the tapped song; a
                                // non-numeric song id makes Integer.parseInt throw here, which
                                // stops the task before onPostExecute re-enables the list.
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
                                // The list must be replaced before play(position), because the
                                // index refers to the new list.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();
                    }
                });
                // Show an ad with a one-in-five chance
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // nextInt(5) returns 0 to 4 and only 1 shows an ad; the cast requires the
                        // host activity to be a BaseActivity.
                        if (random.nextInt(5) == 1) {
                            ((BaseActivity) getActivity()).loadAD();
                        }
                    }
                }, 0);
            }
        });
        lvSearchMusic.setOnLoadListener(this);
        // Search is not available yet, so the fail view is shown right away
        tv_load_fail_text.setText("暂未开放");
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected int getLayoutID() {
        // Reuses another screen's layout, which must contain every id bound by the @Bind fields
        // above.
        return R.layout.fragment_today_recommend;
    }

    /**
     * Always requests page 1 with 100 items and clears the adapter before adding, so a new search
     * replaces the old results instead of appending; a null response counts as a failure.
     */
    private void searchMusic(String keyword) {
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
        HttpClient.searchKuwoMusic(1, 100, keyword, new HttpCallback<List<KuwoMusic>>() {
            @Override
            public void onSuccess(List<KuwoMusic> response) {
                if (response == null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    adapter.clear();
                    adapter.addPage(response);
                    lvSearchMusic.requestFocus();
                    // Posting the scroll lets it run after the list has taken in the new adapter
                    // data, so it lands on the first new row.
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
        // Uses the adapter's own page counter with the same page size of 100 as searchMusic;
        // onLoadComplete is called on both outcomes so the list can ask for more again, and a null
        // response leaves the loaded data unchanged.
        HttpClient.searchKuwoMusic(adapter.getPageNo(), 100, keyword, new HttpCallback<List<KuwoMusic>>() {
            @Override
            public void onSuccess(List<KuwoMusic> response) {
                lvSearchMusic.onLoadComplete();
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
    public void onMoreClick(final int position) {
        // position indexes adapter data directly, so it must come from the same adapter that is
        // shown.
        final KuwoMusic song = adapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSong_name());
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtist_name(), song.getSong_name());
        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into R.array.search_music_dialog: entry 0 starts a download
                // and entry 1 does nothing.
                switch (which) {
                    case 0:

                        download(song);
                        break;
                    case 1:
                        break;
                }

            }

        });
        dialog.show();
    }

    private void download(KuwoMusic song) {
        // On success the file is announced with a media-scanner broadcast so the media library can
        // pick it up; failure shows only a toast.
        HttpClient.downloadFile("", FileUtils.getMusicDir(), "", new HttpCallback<File>() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(File file) {
                ToastUtils.show("下载完成");
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                getActivity().sendBroadcast(intent);
            }


            @Override
            public void onFail(Exception e) {
                ToastUtils.show("下载失败");

            }
        });

        // Same one-in-five ad roll as the item click, but with a fresh Random each time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (new Random().nextInt(5) == 1) {
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);

    }

    /**
     * Fetches DownloadInfo for the song id, builds the share text from its song info, and needs
     * the bitrate entry to get the music link the dialog shares.
     */
    private void share(TodayMusic song) {
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "";
                String title = "";
                String author = "";
                // With no song info, thumb, title and author stay empty strings, so the share
                // title becomes just " - ".
                if (response != null && response.getSonginfo() != null) {
                    // Prefers the radio picture and falls back to the song's big picture when it
                    // is empty.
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
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, "华语音乐，一款免费下载的在线音乐app", "https://play.google.com/store/apps/details?id=com.example.musicsearch", thumb, musicUrl);
                    dialog.show(getActivity().getSupportFragmentManager(), "share");
                } else {
                    // Routed to onFail, whose body is empty, so a missing bitrate just means no
                    // dialog appears.
                    this.onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });

    }

    private void setRingtone(TodayMusic mSong) {

        // On API 23 and later, setting a ringtone needs the write-settings grant, so the user is
        // sent to that screen for this package and has to start the action again after returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
            ToastUtils.show("没有权限，无法设置铃声，请授予权限");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            // Horizontal bar running from 0 to 100 that cannot be cancelled, so only the download
            // callbacks close it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());

            dialog.setTitle("先下载到本地然后设置...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            // Clear previously downloaded ringtones
            File file = new File(FileUtils.getSoundDir());
            // Deletes every entry in the sound directory first, so only the newest ringtone
            // download remains there.
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
            // Two steps: look up the file link from DownloadInfo, then download it into the sound
            // directory under the prefixed song title.
            HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response != null && response.getBitrate() != null) {
                        String songUrl = response.getBitrate().getFile_link();
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "华语音乐铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                dialog.dismiss();
                                // The dialog is closed before the downloaded file is handed to
                                // MusicUtils to become the ringer.
                                MusicUtils.setRinger(getActivity(), file);
                            }

                            @Override
                            public void onProgress(float progress) {
                                // Progress is treated as a fraction: 0.42 becomes 42 out of the
                                // maximum of 100.
                                dialog.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onFail(Exception e) {
                                ToastUtils.show("设置失败");
                                dialog.dismiss();
                            }
                        });
                    }else{
                        // A missing bitrate goes through the outer onFail, which closes the
                        // progress dialog without a toast.
                        this.onFail(null);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whether permission was granted is decided by checking canWrite again; resultCode is not
        // used, and a successful grant only asks the user to repeat the ringtone action.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getActivity())) {
                ToastUtils.show("授权成功，请在再次操作以设置铃声");
            }
        }
    }
}
