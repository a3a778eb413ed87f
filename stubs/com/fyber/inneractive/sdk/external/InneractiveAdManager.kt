// Stand-in for the Fyber (Inneractive) SDK: keeps the process-wide video mute flag.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    @Volatile
    private var muteVideo = false

    @JvmStatic
    fun setMuteVideo(mute: Boolean) {
        muteVideo = mute
    }

    @JvmStatic
    fun getMuteVideo() = muteVideo
}
