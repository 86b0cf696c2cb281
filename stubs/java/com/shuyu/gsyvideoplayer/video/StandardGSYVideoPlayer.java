// Stand-in for GSYVideoPlayer (not served): only the members this app calls.
// It hands on to Android's MediaPlayer: startPlayLogic sets the URL and prepares it, reports the
// start of preparation, then prepared once the player is, seeks to the start position and plays;
// it reports completion when playback ends and a play error when the media cannot be had. The
// view shows nothing (the screens keep it off their layouts and play sound only).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout {
    private VideoAllCallBack callBack;
    private MediaPlayer player;
    private String url;
    private String title;
    private long seekOnStart;
    private boolean paused;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Only the URL and title are kept. The cache flag, cache path and request headers, which the
     * library uses, are ignored here, and the answer is always true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        this.url = url;
        this.title = title;
        return true;
    }

    /** Where the next start begins, in ms; used once, as the library does. */
    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        releasePlayer();
        GSYVideoManager.setCurrent(this);
        String playUrl = url;
        long seek = seekOnStart;
        seekOnStart = 0;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        if (callBack != null) callBack.onStartPrepared(playUrl, title, this);
        mp.setOnPreparedListener(p -> {
            if (seek > 0) p.seekTo((int) seek);
            p.start();
            if (callBack != null) callBack.onPrepared(playUrl, title, this);
        });
        mp.setOnCompletionListener(p -> {
            if (callBack != null) callBack.onAutoComplete(playUrl, title, this);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (callBack != null) callBack.onPlayError(playUrl, title, this);
            return true;
        });
        try {
            mp.setDataSource(playUrl);
            mp.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            if (callBack != null) callBack.onPlayError(playUrl, title, this);
        }
    }

    public void onVideoPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void onVideoResume() {
        if (player != null && paused) {
            player.start();
        }
        paused = false;
    }

    public void release() {
        releasePlayer();
        GSYVideoManager.clearCurrent(this);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        paused = false;
    }
}
