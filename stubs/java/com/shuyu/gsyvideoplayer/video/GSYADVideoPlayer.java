// Stand-in for GSYVideoPlayer (not served): only the members this app calls.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;

public class GSYADVideoPlayer extends StandardGSYVideoPlayer {
    public GSYADVideoPlayer(Context context) {
        super(context);
    }
}
