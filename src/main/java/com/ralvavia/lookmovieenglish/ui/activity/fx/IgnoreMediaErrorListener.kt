/*
 * Marks every MediaPlayer error as handled by returning true, so the completion listener is not
 * called.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.media.MediaPlayer

class IgnoreMediaErrorListener :MediaPlayer.OnErrorListener{

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return true
    }
}
