package com.ralvavia.lookmovieenglish.utils;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-off between the older screens: the track list, album and position the audio player
 * plays, and the course list the vertical study pager shows.
 */
public final class Globle {
    /**
     * These are static, so the process holds one copy. Each screen that writes them replaces what
     * the previous one left.
     */
    public static List<Track> mList = new ArrayList<>();
    public static Album album = new Album();
    public static int position = 0;
    public static List<Object> objects = new ArrayList<>();

    private Globle() {
    }
}
