/*
 * Links this class to the InMobi mediator type in PlaywireSDK, adding no behaviour of its own
 * beyond PWAdMediator.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.melrelix.playwiresdk.PWAdMediatorType
import com.melrelix.playwiresdk.PlaywireSDK
import com.melrelix.playwiresdk.mediation.PWAdMediator

class PWAdMediator_Inmobi : PWAdMediator() {
    companion object {
        fun register(context: Context) {
            // Passes the class reference, not an instance, paired with the InMobi enum value.
            PlaywireSDK.setMediatorClassForMediatorType(PWAdMediator_Inmobi::class, PWAdMediatorType.InMobi)
        }
    }
}
