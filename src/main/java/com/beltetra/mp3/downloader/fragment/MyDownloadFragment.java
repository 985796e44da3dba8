/*
 * Shows the songs found in two download folders as a list. A tapped song plays through the play
 * service, and a per-row menu deletes a song along with its cover and lyric files. getMusics
 * rebuilds the list when the view is created and again whenever a broadcast with
 * HttpClient.ACTION_REFRESH arrives; the receiver is registered in onCreateView and unregistered
 * in onDestroy. getMusics uses the adapter, so init must have run before it. The fragment also
 * handles the result of the write-settings request.
 */
package com.beltetra.mp3.downloader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.adapter.MyDownAdapter;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.utils.FileUtils;
import com.beltetra.mp3.downloader.utils.OnItemClickListener;
import com.beltetra.mp3.downloader.utils.ToastUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyDownloadFragment extends BaseFragment implements OnItemClickListener<Music>, AdapterView.OnItemClickListener {
    /**
     * Request code matched in onActivityResult; only a result with this code gets the
     * write-settings check.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Bind(R.id.lv_down)
    private ListView lvDown;
    private MyDownAdapter adapter;
    /**
     * Scratch list reused for each folder: getMusics clears it before filling it from a folder.
     * Afterwards it holds only the songs of the last folder that existed, while the adapter holds
     * both folders.
     */
    private List<Music> musics = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getMusics();
        // Registered each time the view is created; the matching unregister is in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(HttpClient.ACTION_REFRESH));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void init() {
        adapter = new MyDownAdapter(getActivity());
        adapter.setListener(this);
        lvDown.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter from both folders, first folder's songs first. Each file name is split
     * on " - ": the part before is the artist and the part after is the title; a name without it
     * is all title.
     */
    private void getMusics() {
        // The adapter is emptied first so a refresh broadcast replaces the list instead of
        // appending to it; if neither folder exists the list stays empty.
        adapter.clear();
        File onlineMusicDir = new File("/data/user/0/com.zyl.music/files/OnlineMusic/Music");
        if (onlineMusicDir.exists()) {
            File[] files = onlineMusicDir.listFiles();
            musics.clear();
            for (int i = 0; i < files.length; i++) {
                Music music = new Music();
                String fileName = files[i].getName();
                music.setFileName(fileName);
                // Example: "Artist - Song.mp3" gives artist "Artist" and title "Song.mp3", because
                // no ".mp3" is cut from titles in this folder. With more than one " - ", as in "A
                // - B - C.mp3", only the first two pieces are used, giving title "B".
                String[] parts = fileName.split(" - ");
                parts = parts.length > 1 ? parts : new String[]{"", fileName};
                music.setArtist(parts[0]);
                music.setTitle(parts[1]);
                music.setPath(files[i].getPath());
                // In this folder the cover is looked up by the exact song file name, extension
                // included, inside the Album folder.
                File albumFile = new File("/data/user/0/com.zyl.music/files/OnlineMusic/Album/" + files[i].getName());
                if (albumFile.exists()) {
                    music.setCoverPath(albumFile.getPath());
                }
                music.setType(Music.Type.LOCAL);
                musics.add(music);
            }
            adapter.addAll(musics);
        }
        File musicDir = new File(FileUtils.getMusicDir());
        if (musicDir.exists()) {
            File[] files = musicDir.listFiles();
            musics.clear();
            for (int i = 0; i < files.length; i++) {
                Music music = new Music();
                String fileName = files[i].getName();
                music.setFileName(fileName);
                String[] parts = fileName.split(" - ");
                parts = parts.length > 1 ? parts : new String[]{"", fileName}; // no " - " (download by link): the name is the title
                music.setArtist(parts[0]);
                // Only the text before the first ".mp3" is kept, so "Artist - Song.mp3" gives
                // title "Song"; a second piece without ".mp3" is kept whole.
                int index = parts[1].indexOf(".mp3");
                String title = parts[1];
                if (index != -1) {
                    title = title.substring(0, index);
                }
                music.setTitle(title);
                music.setPath(files[i].getPath());
                // Cover image shares the file name, with ".png" in place of ".mp3"
                int extIndex = fileName.indexOf(".mp3");
                // A name without ".mp3" gets ".png" appended to the full name, so "song.m4a" looks
                // for "song.m4a.png".
                String baseName = extIndex != -1 ? fileName.substring(0, extIndex) : fileName;
                File albumFile = new File(FileUtils.getAlbumDir() + baseName + ".png");
                if (albumFile.exists()) {
                    music.setCoverPath(albumFile.getPath());
                }
                music.setType(Music.Type.LOCAL);
                musics.add(music);
            }
            adapter.addAll(musics);
        }
    }


    @Override
    protected void setListener() {
        lvDown.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_my_download_list;
    }

    @Override
    public void onItemClick(Music data, int position) {

    }

    @Override
    public void onSubItemClick(final Music music, final int position, int resId) {
        // Only the row's more icon opens the menu and other sub-item ids are ignored; in the menu,
        // index 0 of download_music_dialog deletes and every other index does nothing.
        if (resId == R.id.iv_more) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(music.getTitle());
            dialog.setItems(R.array.download_music_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            deleteMusic(music, position);
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Asks for confirmation first. On confirm, deletes the song, then the cover the list found for
     * it and any lyric file with the same file name in the lyric folder.
     */
    private void deleteMusic(final Music music, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        String title = music.getTitle();
        String msg = getString(R.string.delete_music, title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(music.getPath());
                // The row is removed only when the song file existed. position is the index
                // captured when the menu was opened, and musics.remove matches by object, so it
                // changes nothing when the song is not in that list.
                if (file.exists()) {
                    file.delete();
                    adapter.remove(position);
                    musics.remove(music);
                }
                // Cover and lyric deletion run even when the song file was already gone, so the
                // leftovers of a missing song are still removed.
                if (music.getCoverPath() != null) {
                    new File(music.getCoverPath()).delete();
                }
                File filelrc = new File(FileUtils.getLrcDir() + music.getFileName());
                if (filelrc.exists()) {
                    filelrc.delete();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The file can vanish after the list was built, so it is checked before playing; a missing
        // file only shows a toast and leaves the list unchanged.
        if (!new File(adapter.getMusics().get(position).getPath()).exists()) {
            ToastUtils.show("mp3文件不存在");
        } else {
            // The service gets the adapter's whole list, so position indexes the same list the
            // tapped row came from.
            getPlayService().setMusicList(adapter.getMusics());
            getPlayService().play(position);
            MobclickAgent.onEvent(getActivity(), "music_type_download");
            Random random = new Random();
            // nextInt(5) returns 0 to 4, so this branch runs on about one tap in five.
            if (random.nextInt(5) == 1) {
                loadAD();
            }
        }
    }

    private void loadAD() {
    }

    /**
     * Inner class so onReceive can call this fragment's getMusics; every ACTION_REFRESH broadcast
     * rebuilds the whole list from disk.
     */
    class RefreshDownloadListBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMusics();
        }
    }

    /**
     * Initialized with the fragment, so the same instance is registered in onCreateView and
     * unregistered in onDestroy.
     */
    private RefreshDownloadListBroadcastReceiver broadcastReceiver = new RefreshDownloadListBroadcastReceiver();

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings.System.canWrite exists only from API 23, hence the version check, and on older
        // versions the result is ignored. A denied permission shows nothing.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {
                ToastUtils.show("授权成功，请在再次操作以设置铃声");
            }
        }
    }
}
