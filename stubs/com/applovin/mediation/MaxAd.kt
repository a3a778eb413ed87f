// Stand-in for the AppLovin MAX SDK: ads, formats, errors and rewards, served from an in-memory
// inventory that the host's side fills (unit id -> the ad it serves); no network.
package com.applovin.mediation

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdkUtils

class MaxAd internal constructor(
    val adUnitId: String,
    val size: AppLovinSdkUtils.Size,
    val networkName: String,
    val revenue: Double,
    internal val reward: MaxReward,
    val nativeAd: MaxNativeAd?,
)

class MaxAdFormat private constructor(val label: String, val size: AppLovinSdkUtils.Size) {
    override fun toString() = label

    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER", AppLovinSdkUtils.Size(320, 50))
        @JvmField val LEADER = MaxAdFormat("LEADER", AppLovinSdkUtils.Size(728, 90))
        @JvmField val MREC = MaxAdFormat("MREC", AppLovinSdkUtils.Size(300, 250))
    }
}

data class MaxError(val message: String)

data class MaxReward(val label: String, val amount: Int)

/** What each ad unit serves; a unit with nothing in it fails to load with no fill. */
object MaxAdInventory {
    class Fill(
        val networkName: String,
        val revenue: Double,
        val reward: MaxReward = MaxReward("", 0),
        val nativeAd: MaxNativeAd? = null,
    )

    internal val NO_FILL = MaxError("No Fill")
    private val fills = java.util.concurrent.ConcurrentHashMap<String, Fill>()

    fun put(adUnitId: String, fill: Fill) {
        fills[adUnitId] = fill
    }

    fun clear() = fills.clear()

    internal fun serve(adUnitId: String, size: AppLovinSdkUtils.Size): MaxAd? = fills[adUnitId]?.let {
        MaxAd(adUnitId, size, it.networkName, it.revenue, it.reward, it.nativeAd)
    }
}
