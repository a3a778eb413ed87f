// Stand-in for the host ad SDK (not in this repository): only the members that this library calls.
package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import com.melrelix.playwiresdk.mediation.PWAdMediator
import java.util.EnumMap
import kotlin.reflect.KClass

enum class PWAdMediatorType {
    AppLovin, Chartboost, Fyber, InMobi, IronSource, Meta, Mintegral, Moloco, Pangle, Unity, Vungle
}

enum class PWAdServerType { Amazon }

enum class PWAdMode { Banner, Interstitial, Rewarded, RewardedInterstitial, AppOpenAd, Native }

data class PWAdSize(val width: Int, val height: Int)

data class PWAdUnit(
    val mode: PWAdMode,
    val appLovinUnitId: String?,
    val gadSizes: List<PWAdSize>? = null,
)

class PWConfig(val app: App) {
    class App(val appLovinAppId: String?)
}

class PWAdServerConfig(val account: String?, val useGeo: Boolean? = null, val isTest: Boolean? = null)

/**
 * The registries that the adapters' register calls fill; the host creates its mediators and
 * bidders from them.
 */
object PlaywireSDK {
    val mediatorClasses: MutableMap<PWAdMediatorType, KClass<out PWAdMediator>> = EnumMap(PWAdMediatorType::class.java)
    val bidderClasses: MutableMap<PWAdServerType, KClass<out PWAdBidder>> = EnumMap(PWAdServerType::class.java)

    fun setMediatorClassForMediatorType(mediatorClass: KClass<out PWAdMediator>, type: PWAdMediatorType) {
        mediatorClasses[type] = mediatorClass
    }

    fun setBidderClassForServerType(bidderClass: KClass<out PWAdBidder>, type: PWAdServerType) {
        bidderClasses[type] = bidderClass
    }
}

/** Hands each event on to every observer. */
object PWNotifier {
    class Event(val name: String, val isError: Boolean, val context: Map<String, Any?>, val params: Map<String, Any>)

    val observers: MutableList<(Event) -> Unit> = java.util.concurrent.CopyOnWriteArrayList()

    fun timestamp(): Long = System.currentTimeMillis()

    fun notifyEvent(name: String, isError: Boolean, context: Map<String, Any?>, params: Map<String, Any>) {
        val event = Event(name, isError, context, params)
        observers.forEach { it(event) }
    }
}
