package com.ralvavia.lookmovieenglish.other

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * The short sound effects of word study (countdown, next, right, wrong, result star), in one
 * SoundPool. The sounds are raw resources named in SOUNDS; one that is not in the app is not
 * loaded, and its id stays 0, which SoundPool plays as nothing.
 */
object PlayerUtil {
    const val SOUND_TIME = "sound_time"
    const val SOUND_ADD = "sound_add"
    const val SOUND_RIGHT = "sound_right"
    const val SOUND_WRONG = "sound_wrong"
    const val SOUND_STAR2 = "sound_star2"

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

    private var loaded = false

    fun createSoundPoolIfNeeded(context: Context) {
        if (loaded) {
            return
        }
        loaded = true
        soundIdTime = load(context, SOUND_TIME)
        soundIdAdd = load(context, SOUND_ADD)
        soundIdRight = load(context, SOUND_RIGHT)
        soundIdWrong = load(context, SOUND_WRONG)
        soundIdStar2 = load(context, SOUND_STAR2)
    }

    private fun load(context: Context, name: String): Int {
        val resId = context.resources.getIdentifier(name, "raw", context.packageName)
        return if (resId == 0) 0 else mSoundPool.load(context, resId, 1)
    }
}
