package com.ralvavia.lookmovieenglish.ad

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.pi.AdData

/** Video settings for the GDT ads and short texts describing an ad for the log. */
object AdHelper {

    /** Video ads play by themselves on Wi-Fi only, muted in the list, with sound on the detail page. */
    @JvmStatic
    fun getVideoOption(): VideoOption = VideoOption.Builder()
        .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
        .setAutoPlayMuted(true)
        .setDetailPageMuted(false)
        .build()

    /**
     * Log text of the player's state. Null when there is no player.
     */
    @JvmStatic
    fun getVideoInfo(videoPlayer: AdData.VideoPlayer?): String? {
        if (videoPlayer == null) {
            return null
        }
        return "{state:${videoPlayer.videoState},duration:${videoPlayer.duration}," +
                "position:${videoPlayer.currentPosition}}"
    }

    @JvmStatic
    fun getAdInfo(adView: NativeExpressADView): String? {
        // Null until the view has ad data bound.
        val data = adView.boundData ?: return null
        return "{title:${data.title},desc:${data.desc},patternType:${data.adPatternType},eCPM:${data.ecpm}}"
    }
}
