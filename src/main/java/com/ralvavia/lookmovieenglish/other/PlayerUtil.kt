/*
 * Loads five short clips into one shared SoundPool and keeps their ids in public fields for
 * callers to play. createSoundPoolIfNeeded has to run before an id is used; until then each id is
 * 0 and plays nothing.
 */
package com.ralvavia.lookmovieenglish.other

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.ralvavia.lookmovieenglish.R

/**
 * The short sound effects of word study (countdown, next, right, wrong, result star), in one
 * SoundPool.
 */
object PlayerUtil {
    /**
     * Built on first access and shared by every screen; at most four streams play at once.
     */
    val mSoundPool: SoundPool by lazy {
        SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
    }

    var soundIdTime = 0
    var soundIdAdd = 0
    var soundIdRight = 0
    var soundIdWrong = 0
    var soundIdStar2 = 0

    /**
     * Set before the loads, so repeated calls from any screen load the clips only once per
     * process.
     */
    private var loaded = false

    fun createSoundPoolIfNeeded(context: Context) {
        if (loaded) {
            return
        }
        loaded = true
        // SoundPool.load works in the background, so a clip played right after this call may not
        // sound yet.
        soundIdTime = mSoundPool.load(context, R.raw.sound_time, 1)
        soundIdAdd = mSoundPool.load(context, R.raw.sound_add, 1)
        soundIdRight = mSoundPool.load(context, R.raw.sound_right, 1)
        soundIdWrong = mSoundPool.load(context, R.raw.sound_wrong, 1)
        soundIdStar2 = mSoundPool.load(context, R.raw.sound_star2, 1)
    }
}
