// Stand-in for GSYVideoPlayer (not served): only the members this app calls.
// It plays nothing: startPlayLogic takes the callback through start of preparation, prepared and
// completion (posted on the main thread), so the screens' loading indicators come and go.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoAllCallBack callBack;
    private String url;
    private String title;
    private long seekOnStart;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        this.url = url;
        this.title = title;
        return true;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        VideoAllCallBack cb = callBack;
        String playUrl = url;
        GSYVideoManager.setCurrent(this);
        if (cb == null) {
            return;
        }
        cb.onStartPrepared(playUrl, title, this);
        handler.post(() -> {
            cb.onPrepared(playUrl, title, this);
            cb.onAutoComplete(playUrl, title, this);
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        GSYVideoManager.clearCurrent(this);
    }
}
