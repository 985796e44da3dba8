/*
 * Keeps one MediaPlayer and a copy of the song list and plays songs by index, moving through the
 * states idle, preparing, playing and pause. Public calls are run on the main thread, where
 * playPosition resets the player, looks up a link for Baidu songs or uses the path directly, and
 * prepares it asynchronously; onPrepared then starts it. A play token drops answers for songs no
 * longer wanted. While playing, a handler loop reports the position every 300 ms and a noisy-audio
 * receiver is registered; halt undoes both.
 */
package com.beltetra.mp3.downloader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.beltetra.mp3.downloader.http.HttpCallback;
import com.beltetra.mp3.downloader.http.HttpClient;
import com.beltetra.mp3.downloader.model.DownloadInfo;
import com.beltetra.mp3.downloader.model.Music;
import com.beltetra.mp3.downloader.receiver.NoisyAudioStreamReceiver;
import com.beltetra.mp3.downloader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the current music list with MediaPlayer. Calls may come from any thread; the work and
 * every OnPlayerEventListener callback happen on the main thread.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION_MEDIA_PLAY_PAUSE = "com.beltetra.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE";
    private static final String ACTION_MEDIA_NEXT = "com.beltetra.mp3.downloader.ACTION_MEDIA_NEXT";
    private static final String ACTION_MEDIA_PREVIOUS = "com.beltetra.mp3.downloader.ACTION_MEDIA_PREVIOUS";
    /**
     * mPlayState takes one of these four values; isPlaying and isPreparing compare against them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    /**
     * How often onPublish reports the position while playing, in ms.
     */
    private static final long TIME_UPDATE = 300L;

    /**
     * Bound to the main looper, so runOnMain posts, the progress loop and its removal all run on
     * one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlayBinder mBinder = new PlayBinder();
    private final NoisyAudioStreamReceiver mNoisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private MediaPlayer mPlayer;
    /**
     * Volatile because setMusicList and the getters may run on other threads; playPosition reads
     * it once into a local.
     */
    private volatile List<Music> mMusicList = new ArrayList<>();
    private volatile Music mPlayingMusic;
    private volatile int mPlayState = STATE_IDLE;
    private volatile OnPlayerEventListener mListener;
    /**
     * -1 means nothing has played yet; playPause and prev treat it as 0, and next turns it into 0
     * through (-1 + 1) % size.
     */
    private int mPlayingPosition = -1;
    /**
     * Counts play requests, so a late answer for an older song is ignored.
     */
    private int mPlayToken;
    /**
     * Guards register and unregister so each is done at most once in a row; unregisterReceiver on
     * a receiver not registered would throw.
     */
    private boolean mNoisyRegistered;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * Sends action to the service through an explicit intent; onStartCommand carries it out.
     */
    public static void startCommand(Context context, String action) {
        // The explicit component makes onStartCommand receive the action even if the service is
        // not yet running.
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance; the three listeners send preparation, end of song and
        // errors back to this class.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_MEDIA_PLAY_PAUSE:
                    playPause();
                    break;
                case ACTION_MEDIA_NEXT:
                    next();
                    break;
                case ACTION_MEDIA_PREVIOUS:
                    prev();
                    break;
            }
        }
        // Commands are one-off, so the service is not restarted with a null intent after being
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the progress loop and receiver before releasing, so nothing touches the released
        // player.
        stopPublish();
        unregisterNoisy();
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
        // Null marks the service as destroyed; playPosition and prepare check it and return early.
        mPlayer = null;
        mPlayState = STATE_IDLE;
        super.onDestroy();
    }

    public void setOnPlayEventListener(OnPlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * Keeps a copy, so later changes to the caller's list do not reach the player.
     */
    public void setMusicList(List<Music> musicList) {
        // The playing position is not reset, so after a shorter list is set, next and prev count
        // from the old index.
        mMusicList = musicList == null ? new ArrayList<Music>() : new ArrayList<>(musicList);
    }

    public void play(final int position) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                playPosition(position);
            }
        });
    }

    public void playPause() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Playing pauses, paused resumes, preparing abandons the pending song, and idle
                // plays the last position or the first song.
                switch (mPlayState) {
                    case STATE_PLAYING:
                        pause();
                        break;
                    case STATE_PAUSE:
                        resume();
                        break;
                    case STATE_PREPARING:
                        stop();
                        break;
                    default:
                        playPosition(mPlayingPosition < 0 ? 0 : mPlayingPosition);
                        break;
                }
            }
        });
    }

    /**
     * The song after the current one; after the last comes the first.
     */
    public void next() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                int size = mMusicList.size();
                if (size == 0) {
                    return;
                }
                // Wraps at the end, e.g. position 4 in a list of 5 gives (4 + 1) % 5 = 0.
                playPosition((mPlayingPosition + 1) % size);
            }
        });
    }

    /**
     * The song before the current one; before the first comes the last.
     */
    public void prev() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                int size = mMusicList.size();
                if (size == 0) {
                    return;
                }
                int position = mPlayingPosition < 0 ? 0 : mPlayingPosition;
                // Adding size keeps the result non-negative, e.g. position 0 in a list of 5 gives
                // (0 - 1 + 5) % 5 = 4.
                playPosition((position - 1 + size) % size);
            }
        });
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return mPlayState == STATE_PREPARING;
    }

    public Music getPlayingMusic() {
        return mPlayingMusic;
    }

    private void playPosition(int position) {
        List<Music> list = mMusicList;
        // Out-of-range or empty-list requests are ignored without changing state or calling the
        // listener.
        if (mPlayer == null || position < 0 || position >= list.size()) {
            return;
        }
        final Music music = list.get(position);
        // Each play takes a new token; callbacks holding an older one return without touching the
        // player.
        final int token = ++mPlayToken;
        mPlayingPosition = position;
        mPlayingMusic = music;
        // Tears down the previous song's progress loop and receiver before the player is reset for
        // the new one.
        stopPublish();
        unregisterNoisy();
        mPlayer.reset();
        mPlayState = STATE_PREPARING;
        // Baidu songs carry only their id; the file link is looked up first.
        if (music.getFrom() == Music.From.BAIDU) {
            HttpClient.getMusicDownloadInfo(String.valueOf(music.getSong_id()), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    // Another play or a stop happened since this lookup began, so its answer is
                    // dropped.
                    if (token != mPlayToken) {
                        return;
                    }
                    if (response == null || response.getBitrate() == null) {
                        playFailed();
                        return;
                    }
                    prepare(response.getBitrate().getFile_link());
                }

                @Override
                public void onFail(Exception e) {
                    if (token == mPlayToken) {
                        playFailed();
                    }
                }
            });
        } else {
            prepare(music.getPath());
        }
    }

    private void prepare(String path) {
        if (mPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            playFailed();
            return;
        }
        try {
            // Reset again because the player must be idle before setDataSource; a Baidu lookup may
            // finish after other calls used the player.
            mPlayer.reset();
            mPlayer.setDataSource(path);
            // Returns at once; success comes back through onPrepared and failure through onError.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            playFailed();
        }
    }

    /**
     * The song starts as soon as it is prepared; onChange tells the listener.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare that completes after stop or a failure has moved the state away from
        // preparing.
        if (mPlayState != STATE_PREPARING) {
            return;
        }
        Music music = mPlayingMusic;
        if (music != null && music.getDuration() <= 0) {
            music.setDuration(mp.getDuration());
        }
        start();
        OnPlayerEventListener listener = mListener;
        if (listener != null) {
            listener.onChange(music);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each finished song moves on to the next, and after the last the list starts over from
        // the first.
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playFailed();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and skip to the next song.
        return true;
    }

    private void start() {
        mPlayer.start();
        mPlayState = STATE_PLAYING;
        registerNoisy();
        startPublish();
    }

    private void pause() {
        mPlayer.pause();
        halt(STATE_PAUSE);
    }

    private void resume() {
        // start reregisters the receiver and restarts the progress loop that pause stopped.
        start();
        OnPlayerEventListener listener = mListener;
        if (listener != null) {
            listener.onPlayerResume();
        }
    }

    /**
     * Abandons the song being prepared.
     */
    private void stop() {
        // Bumping the token makes a pending Baidu lookup for this song return without playing.
        mPlayToken++;
        mPlayer.reset();
        halt(STATE_IDLE);
    }

    private void playFailed() {
        if (mPlayer != null) {
            // Checked because a failure reported after onDestroy would find the player released.
            mPlayer.reset();
        }
        ToastUtils.show("无法播放该歌曲");
        halt(STATE_IDLE);
    }

    /**
     * Leaves the playing state for state: no more progress reports or noisy-audio receiver, and the
     * listener hears onPlayerPause.
     */
    private void halt(int state) {
        // Set first, so a progress run already queued sees the new state and ends its loop.
        mPlayState = state;
        stopPublish();
        unregisterNoisy();
        OnPlayerEventListener listener = mListener;
        if (listener != null) {
            listener.onPlayerPause();
        }
    }

    private final Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when playback stops or the service is destroyed, without rescheduling.
            if (mPlayState != STATE_PLAYING || mPlayer == null) {
                return;
            }
            OnPlayerEventListener listener = mListener;
            if (listener != null) {
                listener.onPublish(mPlayer.getCurrentPosition());
            }
            // Reschedules itself, reporting about every 300 ms until the state leaves playing.
            mHandler.postDelayed(this, TIME_UPDATE);
        }
    };

    private void startPublish() {
        // Removing first keeps at most one loop running when start is called again.
        mHandler.removeCallbacks(mPublishRunnable);
        mHandler.post(mPublishRunnable);
    }

    private void stopPublish() {
        mHandler.removeCallbacks(mPublishRunnable);
    }

    private void registerNoisy() {
        if (!mNoisyRegistered) {
            registerReceiver(mNoisyReceiver, mNoisyFilter);
            mNoisyRegistered = true;
        }
    }

    private void unregisterNoisy() {
        if (mNoisyRegistered) {
            unregisterReceiver(mNoisyReceiver);
            mNoisyRegistered = false;
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs at once on the main thread, so a call made there takes effect before it returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
