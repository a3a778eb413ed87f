// Stand-in for the host ad SDK (not in this repository): the ad network contract and its values.
package com.melrelix.playwiresdk.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView

enum class PWAdNetworkType { GAM, APP_LOVIN }

data class PWAd(val adNetworkType: PWAdNetworkType, val adObject: Any, val revenue: Double? = null)

data class PWError(val message: String)

data class PWAdRevenue(val networkName: String, val revenue: Double, val currency: String)

interface PWAdNetwork {
    val type: PWAdNetworkType
    var sizeManager: AdSizeManager?
    var listener: AdListener?

    suspend fun initialize(context: Context, config: PWConfig)
    fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit)
    fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup?
    fun loadAdView(adView: ViewGroup, extras: Map<String, Any>?)
    fun destroyAdView(adView: ViewGroup)
    fun createFullScreenAd(adUnit: PWAdUnit): PWAd?
    fun loadFullScreenAd(context: Context, adUnit: PWAdUnit, ad: PWAd?, extras: Map<String, Any>?)
    fun showFullScreenAd(activity: Activity, ad: PWAd)
    fun destroyFullScreenAd(ad: PWAd)

    fun interface AdSizeManager {
        fun resizeAdView(width: Int, height: Int)
    }

    interface AdListener {
        fun onAdLoaded(ad: PWAd)
        fun onAdLoadFailed(error: PWError)
        fun onAdImpression()
        fun onAdClicked()
        fun onAdExpanded()
        fun onAdCollapsed()
        fun onAdPaid(revenue: Double)
    }

    interface FullScreenAdListener : AdListener {
        fun onFullScreenAdShowed()
        fun onFullScreenAdShowFailed(error: PWError)
        fun onFullScreenAdDismissed()
        fun onFullScreenAdRewarded(rewardType: String, rewardAmount: Int)
    }
}
