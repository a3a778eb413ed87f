/*
 * Links this class to the AppLovin mediator type in PlaywireSDK and passes the start-muted choice
 * into the AppLovin SDK settings.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.melrelix.playwiresdk.PWAdMediatorType
import com.melrelix.playwiresdk.PlaywireSDK
import com.melrelix.playwiresdk.mediation.PWAdMediator

class PWAdMediator_AppLovin : PWAdMediator() {
    override fun setStartMuted(startMuted: Boolean, context: Context) {
        // Gets the AppLovin SDK instance for this context and sets its muted flag to the given
        // value.
        AppLovinSdk.getInstance(context).settings.setMuted(startMuted)
    }

    companion object {
        fun register(context: Context) {
            PlaywireSDK.setMediatorClassForMediatorType(PWAdMediator_AppLovin::class, PWAdMediatorType.AppLovin)
        }
    }
}
