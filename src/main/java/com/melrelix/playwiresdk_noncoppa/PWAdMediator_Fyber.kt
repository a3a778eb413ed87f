/*
 * Links this class to the Fyber mediator type in PlaywireSDK and passes the start-muted choice to
 * the Fyber ad manager.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.melrelix.playwiresdk.PWAdMediatorType
import com.melrelix.playwiresdk.PlaywireSDK
import com.melrelix.playwiresdk.mediation.PWAdMediator

class PWAdMediator_Fyber : PWAdMediator() {
    override fun setStartMuted(startMuted: Boolean, context: Context) {
        // Sets video muting through a static call on InneractiveAdManager rather than through an
        // instance.
        InneractiveAdManager.setMuteVideo(startMuted)
    }

    companion object {
        fun register(context: Context) {
            PlaywireSDK.setMediatorClassForMediatorType(PWAdMediator_Fyber::class, PWAdMediatorType.Fyber)
        }
    }
}
