// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
// Tracks carry no sound address here, so the player keeps the play list, the index and the
// playing state without making sound.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public final class XmPlayerManager {
    private static XmPlayerManager instance;
    private final List<Track> playList = new ArrayList<>();
    private int currentIndex = -1;
    private boolean playing;

    private XmPlayerManager() {
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    /** Sets the list and starts playing the track at index. */
    public void playList(List<Track> list, int index) {
        playList.clear();
        playList.addAll(list);
        currentIndex = index;
        playing = index >= 0 && index < playList.size();
    }

    public void play() {
        playing = currentIndex >= 0 && currentIndex < playList.size();
    }

    public void pause() {
        playing = false;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPlaying() {
        return playing;
    }
}
