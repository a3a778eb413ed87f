/*
 * Maps the Moloco mediator type to PWAdMediator_Moloco in PlaywireSDK. The mapping exists only
 * after register has been called with a Context.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.melrelix.playwiresdk.PWAdMediatorType
import com.melrelix.playwiresdk.PlaywireSDK
import com.melrelix.playwiresdk.mediation.PWAdMediator

class PWAdMediator_Moloco: PWAdMediator() {
    companion object {
        fun register(context: Context) {
            PlaywireSDK.setMediatorClassForMediatorType(
                PWAdMediator_Moloco::class,
                PWAdMediatorType.Moloco
            )
        }
    }
}
