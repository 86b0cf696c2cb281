package com.ralvavia.lookmovieenglish.me;

import android.content.Context;
import android.content.Intent;

/** What the older lists use of the old "me" tab: sharing a link as text. */
public final class MeFragment {
    private MeFragment() {
    }

    public static void shareText(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // A context that is not an Activity has no task to start into, so the chooser needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
