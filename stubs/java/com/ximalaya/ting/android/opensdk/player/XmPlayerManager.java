// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
// Plays a track's sound (its play address) through Android's MediaPlayer and keeps the play
// list, the index and whether it plays; a track that ends stops the player.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class XmPlayerManager {
    private static XmPlayerManager instance;
    private final List<Track> playList = new ArrayList<>();
    private final MediaPlayer player = new MediaPlayer();
    private int currentIndex = -1;
    private boolean playing;
    private boolean prepared;

    private XmPlayerManager() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playing) mp.start();
        });
        // A finished track just stops here. The SDK's default list mode goes on to the next track
        // in the play list.
        player.setOnCompletionListener(mp -> playing = false);
        player.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            return true;
        });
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
        player.reset();
        prepared = false;
        playing = index >= 0 && index < playList.size();
        if (!playing) return;
        try {
            player.setDataSource(playList.get(index).getPlayUrl32());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            playing = false;
        }
    }

    public void play() {
        if (currentIndex < 0 || currentIndex >= playList.size()) return;
        playing = true;
        if (prepared) player.start();
    }

    public void pause() {
        playing = false;
        if (prepared) player.pause();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPlaying() {
        return playing;
    }
}
