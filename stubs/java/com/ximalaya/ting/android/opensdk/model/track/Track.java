// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
package com.ximalaya.ting.android.opensdk.model.track;

public class Track {
    private String trackTitle;
    private long playCount;
    /** Seconds. */
    private int duration;
    /** Milliseconds since the epoch. */
    private long createdAt;
    private String coverUrlSmall;
    /** The sound's address (32 kbps in the service). */
    private String playUrl32;

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }
}
