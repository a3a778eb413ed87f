package com.melrelix.playwiresdk_noncoppa

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PWAdNetwork_AppLovin : PWAdNetwork {

    override val type = PWAdNetworkType.APP_LOVIN

    override var sizeManager: PWAdNetwork.AdSizeManager? = null

    override var listener: PWAdNetwork.AdListener? = null

    /**
     * Null when the listener is not a FullScreenAdListener. Load, dismiss, show-failure and reward
     * events for full-screen ads are then dropped, while clicks and impressions still go through
     * listener.
     */
    internal val fullScreenAdListener: PWAdNetwork.FullScreenAdListener?
        get() = listener as? PWAdNetwork.FullScreenAdListener

    /**
     * Revenue is always tagged as USD, whatever the network reports.
     */
    private val maxAdRevenueListener = MaxAdRevenueListener { adInfo ->
        listener?.onAdPaid(PWAdRevenue(adInfo.networkName, adInfo.revenue, "USD"))
    }

    override suspend fun initialize(context: Context, config: PWConfig) {
        // A null or empty key skips AppLovin initialization entirely.
        val sdkKey = config.app.appLovinAppId ?: return
        if (sdkKey.isEmpty()) {
            return
        }

        val initConfig =
            AppLovinSdkInitializationConfiguration
                .builder(sdkKey)
                .setMediationProvider("max")
                .build()

        // Suspends until the AppLovin SDK reports that initialization finished. The configuration
        // passed back is ignored, so this returns the same way whether or not setup succeeded.
        suspendCoroutine<Unit> { continuation ->
            AppLovinSdk.getInstance(context).initialize(initConfig) { _ ->
                continuation.resume(Unit)
            }
        }
    }

    override fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) {
        // Unlike createAdView, an empty unit id is also rejected here.
        if (adUnit.mode != PWAdMode.Native || adUnit.appLovinUnitId.isNullOrEmpty())
            return
        val nativeAdLoader = MaxNativeAdLoader(adUnit.appLovinUnitId)

        nativeView.configureNativeImplementation(
            AppLovinNativeLoader(nativeAdLoader),
            AppLovinNativeRenderer(nativeAdLoader)
        )
        // Only the AppLovin unit id is supplied; the other two lookups always yield null.
        nativeView.configureNativeLoad({ it.appLovinUnitId }, { null }, { null })
    }

    override fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup? {
        if (adUnit.mode != PWAdMode.Banner || adUnit.appLovinUnitId == null)
            return null

        // Only the first size is considered. If it matches no MAX format, no view is created, even
        // when later sizes would match.
        val gadSize = adUnit.gadSizes?.firstOrNull() ?: return null
        val appLovinFormat = getAdFormat(gadSize) ?: return null

        return MaxAdView(adUnit.appLovinUnitId, appLovinFormat).apply {
            setListener(maxAdViewAdListener)
            setRevenueListener(maxAdRevenueListener)
            // Set before stopAutoRefresh so the pause takes effect at once. Banners then load only
            // when loadAdView calls loadAd.
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            stopAutoRefresh()
            if (appLovinFormat == MaxAdFormat.BANNER) {
                setExtraParameter("force_banner", "true")
            }
        }
    }

    override fun loadAdView(adView: ViewGroup, extras: Map<String, Any>?) {
        (adView as? MaxAdView)?.loadAd()
    }

    override fun destroyAdView(adView: ViewGroup) {
        (adView as? MaxAdView)?.destroy()
    }

    override fun createFullScreenAd(adUnit: PWAdUnit): PWAd? {
        val adUnitId = adUnit.appLovinUnitId ?: return null

        return when (adUnit.mode) {
            PWAdMode.Interstitial -> {
                MaxInterstitialAd(adUnitId).let { interstitialAd ->
                    PWAd(PWAdNetworkType.APP_LOVIN, interstitialAd, null).also { ad ->
                        interstitialAd.setListener(createFullScreenAdListener(ad))
                        interstitialAd.setRevenueListener(maxAdRevenueListener)
                    }
                }
            }

            PWAdMode.Rewarded, PWAdMode.RewardedInterstitial -> {
                // MaxRewardedAd.getInstance returns one shared instance per ad unit id. A second
                // PWAd for the same id replaces the listener set here. Rewarded and rewarded
                // interstitial modes both use this type.
                MaxRewardedAd.getInstance(adUnitId).let { rewardedAd ->
                    PWAd(PWAdNetworkType.APP_LOVIN, rewardedAd, null).also { ad ->
                        rewardedAd.setListener(createFullScreenAdListener(ad))
                        rewardedAd.setRevenueListener(maxAdRevenueListener)
                    }
                }
            }

            PWAdMode.AppOpenAd -> {
                MaxAppOpenAd(adUnitId).let { appOpenAd ->
                    PWAd(PWAdNetworkType.APP_LOVIN, appOpenAd, null).also { ad ->
                        appOpenAd.setListener(createFullScreenAdListener(ad))
                        appOpenAd.setRevenueListener(maxAdRevenueListener)
                    }
                }
            }

            else -> null
        }
    }

    override fun loadFullScreenAd(
        context: Context,
        adUnit: PWAdUnit,
        ad: PWAd?,
        extras: Map<String, Any>?
    ) {
        // A null ad, or an adObject of any other type, is ignored without error.
        when (val adObj = ad?.adObject ?: return) {
            is MaxInterstitialAd -> adObj.loadAd()
            is MaxRewardedAd -> adObj.loadAd()
            is MaxAppOpenAd -> adObj.loadAd()
        }
    }

    override fun showFullScreenAd(activity: Activity, ad: PWAd) {
        when (val adObj = ad.adObject) {
            is MaxInterstitialAd -> adObj.showAd(activity)
            is MaxRewardedAd -> adObj.showAd(activity)
            is MaxAppOpenAd -> adObj.showAd()
        }
    }

    override fun destroyFullScreenAd(ad: PWAd) {
        when (val adObj = ad.adObject) {
            is MaxInterstitialAd -> adObj.destroy()
            is MaxRewardedAd -> adObj.destroy()
            is MaxAppOpenAd -> adObj.destroy()
        }
    }

    private val maxAdViewAdListener = object : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            listener?.onAdLoaded(ad.adUnitId, ad.toAdDetail())
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
            listener?.onAdFailedToLoad(adUnitId, error.code, error.message, error.adLoadFailureInfo)
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked()
        }

        // Banner display failures are not forwarded to listener.
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdImpression()
        }

        override fun onAdHidden(ad: MaxAd) = Unit
        override fun onAdExpanded(ad: MaxAd) = Unit
        override fun onAdCollapsed(ad: MaxAd) = Unit
    }

    /**
     * Matches exact width and height only. For example, 320x50 gives BANNER, 300x250 gives MREC
     * and 728x90 gives LEADER, while 320x51 gives null.
     */
    private fun getAdFormat(adSize: PWAdSize): MaxAdFormat? {
        val appLovinSize = AppLovinSdkUtils.Size(adSize.width, adSize.height)
        return when {
            appLovinSize == MaxAdFormat.BANNER.size -> MaxAdFormat.BANNER
            appLovinSize == MaxAdFormat.LEADER.size -> MaxAdFormat.LEADER
            appLovinSize == MaxAdFormat.MREC.size -> MaxAdFormat.MREC
            else -> null
        }
    }

    // One listener serves interstitial, rewarded and app open ads
    private fun createFullScreenAdListener(fullScreenAd: PWAd) = object : MaxRewardedAdListener {
        // One listener serves interstitial, rewarded and app open ads. It is bound to fullScreenAd
        // so that loads report which PWAd finished.
        override fun onAdLoaded(ad: MaxAd) {
            fullScreenAdListener?.onAdLoaded(fullScreenAd, ad.toAdDetail())
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdImpression()
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked()
        }

        override fun onAdHidden(ad: MaxAd) {
            fullScreenAdListener?.onAdDismissed()
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
            listener?.onAdFailedToLoad(adUnitId, error.code, error.message, error.adLoadFailureInfo)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            fullScreenAdListener?.onAdShowFailed(error.code, error.message, error.adLoadFailureInfo)
        }

        // rewarded ads
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            // A granted reward is reported as video completion.
            fullScreenAdListener?.onAdVideoComplete()
        }
    }
}
