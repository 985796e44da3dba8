/*
 * Shows song search results for a keyword passed in through the fragment arguments, and lets the
 * user play, download or otherwise act on a row. The adapter is the shared store of rows. The item
 * click turns every row into a play list for the play service and plays the tapped one. onLoad
 * appends further pages to the adapter, and onMoreClick offers a download through
 * DownloadSearchedMusic. The ringtone flow checks the write-settings permission first, then
 * fetches download info, then downloads the file with a progress dialog. init opens straight into
 * the failure view with a fixed message, so no search runs when the fragment first shows.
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
import com.beltetra.mp3.downloader.adapter.SearchMusicAdapter;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.enums.LoadStateEnum;
import com.beltetra.mp3.downloader.fragment.BaseFragment;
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

/**
 * Acts as the list's load-more listener through onLoad and as the adapter's more-button listener
 * through onMoreClick; both are registered in init.
 */
public class KuGouSearchFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {


    @Bind(R.id.lv_music)
    private AutoLoadListView lvSearchMusic;


    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;

    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;

    /**
     * Holds the loaded SearchMusic.Song rows; the click handler, onMoreClick and onLoad all read
     * it, and click positions index into its data directly.
     */
    private SearchMusicAdapter adapter = new SearchMusicAdapter();
    /**
     * Created only in init, so init must run before download, whose callbacks show and cancel this
     * shared dialog.
     */
    private ProgressDialog mProgressDialog;
    @Bind(R.id.tv_load_fail_text)
    private TextView tv_load_fail_text;
    /**
     * Shared by the item-click ad roll; the download and ringtone paths create their own Random
     * instead.
     */
    private Random random=new Random();
    /**
     * Set once in onCreate and used by onLoad as the query text for every further page.
     */
    private String keyword;

    /**
     * Stores the keyword in the argument Bundle so that onCreate can read it back, including when
     * the system recreates the fragment.
     */
    public static Fragment newInstance(String keyword){
        KuGouSearchFragment fragment=new KuGouSearchFragment();
        Bundle bundle=new Bundle();
        bundle.putString("keyword",keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments returns null
        // here.
        keyword=getArguments().getString("keyword");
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
                // Playback starts only if the network check calls next(); the ad roll below runs
                // regardless of that outcome.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        // Rebuilds the play list off the main thread; the list is disabled from
                        // onPreExecute to onPostExecute so a second tap cannot start another
                        // rebuild while one is running.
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
                                List<Music> musicList=new ArrayList<>();
                                // Converts every loaded row, not just the tapped one, so that the
                                // tapped position points to the same song in the new play list; a
                                // songid that is not numeric makes parseInt throw.
                                for (int i=0;i<adapter.getData().size();i++){
                                    SearchMusic.Song song=adapter.getData().get(i);
                                    Music music=new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(Integer.parseInt(song.getSongid()));
                                    music.setArtist(song.getArtistname());
                                    music.setTitle(song.getSongname());
                                    musicList.add(music);
                                }
                                // The list must be replaced before play(position) is called, or
                                // the position would refer to the old play list.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position);
                                return null;
                            }
                        }.execute();
                    }
                });
                /**弹出广告**/
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // nextInt(5) yields 0 to 4, so the ad loads on about one click in five.
                        if (random.nextInt(5)==1) {
                            ((BaseActivity) getActivity()).loadAD();
                        }
                    }
                }, 0);
            }
        });
        lvSearchMusic.setOnLoadListener(this);

        // Forces the failure view with fixed text, so the list and loading views stay hidden until
        // something else changes the state.
        tv_load_fail_text.setText("暂未开放");
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        // Shares its layout with another screen; that layout must contain all four ids bound
        // above.
        return R.layout.fragment_today_recommend;
    }


    /**
     * 搜索音乐
     *
     * @param keyword
     */
    private void searchMusic(String keyword) {
        // Requests page 1 with up to 100 songs; on success the adapter is cleared first, so the
        // results replace any rows already shown.
        HttpClient.searchKugouMusic(1, 100, keyword, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                // A null song list shows the failure view, while an empty list still counts as
                // success and leaves the list empty.
                if (response != null && response.getResult().getSongInfo().getSongList() != null) {

                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);

                    List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();

                    adapter.clear();
                    adapter.addPage(songs);
                    lvSearchMusic.requestFocus();
                    // Posted so that the scroll to the top runs after the list has taken the new
                    // rows.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            lvSearchMusic.setSelection(0);
                        }

                    });
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);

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
        // Uses the adapter's page number as the next page, with 100 songs per page; onLoadComplete
        // is called on both paths so the list can trigger a later load.
        HttpClient.searchMusic(adapter.getPageNo(), 100, keyword, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                lvSearchMusic.onLoadComplete();
                // A null or empty page adds nothing and shows no message, unlike a network
                // failure, which shows a toast.
                if (response != null && response.getResult().getSongInfo().getSongList() != null && response.getResult().getSongInfo().getSongList().size() != 0) {
                    List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();
                    adapter.addPage(songs);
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

        // The position comes from the adapter's more button and indexes the same data list as the
        // item click.
        final SearchMusic.Song song = adapter.getData().get(position);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(song.getSongname());


        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtistname(), song.getSongname());

        dialog.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first entry of search_music_dialog; choosing any other entry does
                // nothing.
                switch (which) {
                    case 0://下载
                        download(song);
                        break;
                    default:
                        break;

                }
            }
        });

        dialog.show();

    }


    private void download(SearchMusic.Song song) {

        // The progress dialog is shown in onPrepare and cancelled on both success and failure, so
        // it never stays open after the task ends.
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


        /**弹出广告**/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same one-in-five ad roll as the item click, but with a fresh Random for each
                // download.
                if (new Random().nextInt(5)==1) {
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);

    }

    /**
     * Builds a share dialog from the download info: the thumbnail prefers pic_radio and falls back
     * to the song's large picture, and the title and author stay empty when songinfo is missing,
     * giving " - " as the heading.
     */
    private void share(final TodayMusic song) {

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

                // A file link is required to share; without bitrate info, onFail(null) shows the
                // same failure toast as a network error.
                if (response != null && response.getBitrate() != null) {

                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, "华语音乐，一款免费下载的在线音乐app", "https://play.google.com/store/apps/details?id=com.example.musicapp", thumb, musicUrl);

                    dialog.show(getActivity().getSupportFragmentManager(), "share");

                } else {
                    onFail(null);

                }

            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show("分享失败");
            }
        });


    }


    /**
     * Request code matched in onActivityResult to recognise the return from the write-settings
     * screen.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    private void setRingtone(final TodayMusic mSong) {

        // On API 23 and later, writing system settings needs a per-app user grant; without it the
        // user is sent to the grant screen and must start the ringtone setup again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {

            ToastUtils.show("没有权限，无法设置铃声，请授予权限");

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);

        } else {

            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("先下载到本地然后设置...");
            dialog.setProgress(0);
            dialog.setMax(100);
            // Not cancellable, so only the download callbacks below can close it; every failure
            // path dismisses it for that reason.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            // Deletes every file already in the sound directory so that only the newly downloaded
            // ringtone remains; listFiles returns null if the directory is missing or unreadable,
            // which the null check handles.
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            }

            HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response != null && response.getBitrate() != null) {

                        String songUrl = response.getBitrate().getFile_link();

                        // Chains a second request: the file link from the first response is
                        // downloaded into the sound directory under a fixed prefix plus the song
                        // title.
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "华语音乐铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                dialog.dismiss();
                                MusicUtils.setRinger(getActivity(), file);
                            }

                            @Override
                            public void onProgress(float progress) {

                                // Progress arrives as a fraction and the dialog max is 100, so
                                // 0.42 becomes 42.
                                dialog.setProgress((int) (100 * progress));
                            }

                            @Override
                            public void onFail(Exception e) {

                                ToastUtils.show("设置失败");
                                dialog.dismiss();

                            }
                        });

                    } else {
                        // No file link: onFail(null) reports the failure and dismisses the progress
                        // dialog so it does not stay up. It cannot be cancelled by the user.
                        onFail(null);
                    }

                }

                @Override
                public void onFail(Exception e) {
                    ToastUtils.show("设置失败");
                    dialog.dismiss();
                }
            });


            /**弹出广告**/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (new Random().nextInt(5)==1) {
                        ((BaseActivity) getActivity()).loadAD();
                    }
                }
            }, 0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only reacts to the write-settings request, and only shows a toast when the grant now
        // holds; it does not resume the ringtone setup.
        if (requestCode == REQUEST_WRITE_SETTINGS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getActivity())) {
                ToastUtils.show("授权成功，请在再次操作以设置铃声");
            }

    }


}
