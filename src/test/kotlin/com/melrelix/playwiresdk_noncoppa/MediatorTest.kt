/*
 * Robolectric tests for the mediator adapters. The first calls every adapter's register and checks
 * that PlaywireSDK.mediatorClasses then maps each PWAdMediatorType to its own class, and that a
 * registered class can be built through its no-argument constructor. The second checks that
 * setStartMuted reaches the AppLovin and Fyber mute flags, and that the Meta adapter leaves both
 * alone.
 */
package com.melrelix.playwiresdk_noncoppa

import com.applovin.sdk.AppLovinSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.melrelix.playwiresdk.PWAdMediatorType
import com.melrelix.playwiresdk.PlaywireSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediatorTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun registerMapsEachTypeToItsOwnClass() {
        PWAdMediator_AppLovin.register(context)
        PWAdMediator_Chartboost.register(context)
        PWAdMediator_Fyber.register(context)
        PWAdMediator_Inmobi.register(context)
        PWAdMediator_IronSource.register(context)
        PWAdMediator_Meta.register(context)
        PWAdMediator_Mintegral.register(context)
        PWAdMediator_Moloco.register(context)
        PWAdMediator_Pangle.register(context)
        PWAdMediator_Unity.register(context)
        PWAdMediator_Vungle.register(context)

        // The expected map names each class after its enum constant, except InMobi, whose class is
        // spelled PWAdMediator_Inmobi. Comparing whole maps also fails when any type was left
        // unregistered.
        assertEquals(
            PWAdMediatorType.entries.associateWith { type ->
                if (type == PWAdMediatorType.InMobi) "PWAdMediator_Inmobi" else "PWAdMediator_$type"
            },
            PlaywireSDK.mediatorClasses.mapValues { it.value.simpleName }
        )
        // Builds the InMobi mediator reflectively from the registry, which needs a no-argument
        // constructor.
        val created = PlaywireSDK.mediatorClasses.getValue(PWAdMediatorType.InMobi).java.getDeclaredConstructor().newInstance()
        assertTrue(created is PWAdMediator_Inmobi)
    }

    @Test
    fun startMutedReachesAppLovinAndFyberOnly() {
        // Both values are run so that a flag stuck at its default cannot pass. Meta gets the
        // opposite value each time, so the asserts fail if that call writes either shared flag.
        for (muted in listOf(true, false)) {
            PWAdMediator_AppLovin().setStartMuted(muted, context)
            PWAdMediator_Fyber().setStartMuted(muted, context)
            PWAdMediator_Meta().setStartMuted(!muted, context)
            // getInstance returns the instance kept for this application, so these are the
            // settings the adapter wrote.
            assertEquals(muted, AppLovinSdk.getInstance(context).settings.isMuted())
            assertEquals(muted, InneractiveAdManager.getMuteVideo())
        }
    }
}
