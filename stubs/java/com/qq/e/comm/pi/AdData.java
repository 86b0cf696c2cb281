// Stand-in for the GDT ad SDK (not served): only the members this app calls.
package com.qq.e.comm.pi;

/** What an express ad view is bound to. */
public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();

    int getECPM();

    /** A typed part of the ad, such as its {@link VideoPlayer}; null when it has none. */
    <T> T getProperty(Class<T> type);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
