/*
 * Adapts the AppLovin MAX mediation SDK to the PWAdNetwork interface. It initializes the SDK,
 * builds banner views and native loaders, and creates interstitial, rewarded and app-open ads,
 * then forwards MAX callbacks to the shared listener. Ads move from createAdView or
 * createFullScreenAd, which wrap the MAX object, through the matching load and show calls, and end
 * at destroy. A unit with no AppLovin id or an unsupported mode yields null and is skipped. The
 * listener and sizeManager fields are read when each callback fires, so they must be set before
 * loading.
 */
package com.melrelix.playwiresdk_noncoppa

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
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
import com.melrelix.playwiresdk.ads.PWError
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PWAdNetwork_AppLovin : PWAdNetwork {
    override val type: PWAdNetworkType = PWAdNetworkType.APP_LOVIN
    override var sizeManager: PWAdNetwork.AdSizeManager? = null
    override var listener: PWAdNetwork.AdListener? = null
    /**
     * Full-screen events go through this cast. If the listener does not implement
     * FullScreenAdListener, the show, dismiss, display-failure, reward and display-time impression
     * events are dropped without any error.
     */
    private val fullScreenAdListener get() = listener as? PWAdNetwork.FullScreenAdListener

    /**
     * One instance serves every banner and full-screen ad and passes on only the revenue amount,
     * so the receiver cannot tell which ad paid.
     */
    private val maxAdRevenueListener = MaxAdRevenueListener { maxAd ->
        listener?.onAdPaid(maxAd.revenue)
    }

    override suspend fun initialize(context: Context, config: PWConfig) {
        // A null or empty app id returns at once, so the SDK is never initialized.
        val appLovinAppId = config.app.appLovinAppId ?: return
        if (appLovinAppId.isEmpty()) return

        val initConfig = AppLovinSdkInitializationConfiguration.builder(appLovinAppId)
            .setMediationProvider("max")
            .build()
        // Suspends until the SDK's initialization callback resumes it. That callback is the only
        // way out, so the caller stays suspended until it fires.
        suspendCoroutine { continuation ->
            val initListener = AppLovinSdk.SdkInitializationListener {
                continuation.resume(Unit)
            }
            AppLovinSdk.getInstance(context).initialize(
                initConfig,
                initListener
            )
        }
    }

    override fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) {
        // Only native-mode units with a non-empty AppLovin id are wired; any other unit leaves the
        // view unchanged.
        if (adUnit.mode != PWAdMode.Native || adUnit.appLovinUnitId.isNullOrEmpty())
            return
        // This single loader instance is handed to both the loader wrapper and the renderer
        // wrapper.
        val nativeAdLoader = MaxNativeAdLoader(adUnit.appLovinUnitId)

        nativeView.configureNativeImplementation(
            AppLovinNativeLoader(nativeAdLoader).apply {
                onImpression = { listener?.onAdImpression() }
                onClick = { listener?.onAdClicked() }
            },
            AppLovinNativeRenderer(nativeAdLoader)
        )
        // Of the three selectors, only the first returns a value, the AppLovin unit id; the other
        // two always return null.
        nativeView.configureNativeLoad({ it.appLovinUnitId }, { null }, { null })
    }

    override fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup? {
        if (adUnit.mode != PWAdMode.Banner) return null
        if (adUnit.appLovinUnitId == null) return null

        // Only the first entry of gadSizes decides the format; a null or empty list gives no view.
        val adSize = adUnit.gadSizes?.firstOrNull() ?: return null
        val adFormat = getAdFormat(adSize) ?: return null

        // Auto refresh is stopped right after creation, so a new banner appears only when
        // loadAdView calls loadAd again.
        return MaxAdView(adUnit.appLovinUnitId, adFormat).apply {
            setListener(maxAdViewAdListener)
            setRevenueListener(maxAdRevenueListener)

            // Let auto refresh pause immediately when it is stopped
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")

            // Disable auto refresh
            stopAutoRefresh()
            // The force_banner parameter is set only for the plain BANNER format, never for LEADER
            // or MREC.
            if (adFormat == MaxAdFormat.BANNER) {
                setExtraParameter("force_banner", "true")
            }
        }
    }

    /**
     * Needs an exact width and height match with one of the three MAX formats; any other size, for
     * example 320x100, returns null and createAdView then returns no view.
     */
    private fun getAdFormat(adSize: PWAdSize) : MaxAdFormat? {
        val adSizeCompat = AppLovinSdkUtils.Size(adSize.width, adSize.height)
        return when {
            adSizeCompat == MaxAdFormat.BANNER.size -> MaxAdFormat.BANNER
            adSizeCompat == MaxAdFormat.LEADER.size -> MaxAdFormat.LEADER
            adSizeCompat == MaxAdFormat.MREC.size -> MaxAdFormat.MREC
            else -> null
        }
    }

    /**
     * Views not created by createAdView fail the cast and are ignored.
     */
    override fun loadAdView(adView: ViewGroup, extras: Map<String, Any>?) {
        (adView as? MaxAdView)?.loadAd()
    }

    override fun destroyAdView(adView: ViewGroup) {
        (adView as? MaxAdView)?.destroy()
    }

    private val maxAdViewAdListener = object : MaxAdViewAdListener {
        // The view is resized to the served ad's size before the load is reported. The impression
        // is then counted on load, not on display.
        override fun onAdLoaded(ad: MaxAd) {
            // Resize the ad view based on the received ad
            sizeManager?.resizeAdView(ad.size.width, ad.size.height)
            listener?.onAdLoaded(
                PWAd(
                    adNetworkType = type,
                    adObject = ad,
                    revenue = ad.revenue,
                )
            )

            // Report an impression as soon as the banner has loaded
            listener?.onAdImpression()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            listener?.onAdLoadFailed(PWError(error.message))
        }

        override fun onAdDisplayed(ad: MaxAd) {
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked()
        }

        override fun onAdHidden(ad: MaxAd) {
        }

        override fun onAdExpanded(ad: MaxAd) {
            listener?.onAdExpanded()
        }

        override fun onAdCollapsed(ad: MaxAd) {
            listener?.onAdCollapsed()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        }
    }

    /**
     * Returns a PWAd that wraps the MAX object with its listeners already attached; nothing loads
     * until loadFullScreenAd. Rewarded and RewardedInterstitial units both map to MaxRewardedAd,
     * and banner or native modes return null.
     */
    override fun createFullScreenAd(adUnit: PWAdUnit): PWAd? {
        val appLovinUnitId = adUnit.appLovinUnitId ?: return null

        return when (adUnit.mode) {
            PWAdMode.Interstitial -> {
                val interstitialAd = MaxInterstitialAd(appLovinUnitId)
                val ad = PWAd(
                    adNetworkType = type,
                    adObject = interstitialAd,
                )
                interstitialAd.setListener(createFullScreenAdListener(ad))
                interstitialAd.setRevenueListener(maxAdRevenueListener)
                ad
            }
            PWAdMode.Rewarded, PWAdMode.RewardedInterstitial -> {
                // getInstance returns one shared object per unit id, so a second call for the same
                // id replaces the listener on that shared object.
                val rewardedAd = MaxRewardedAd.getInstance(appLovinUnitId)
                val ad = PWAd(
                    adNetworkType = type,
                    adObject = rewardedAd,
                )
                rewardedAd.setListener(createFullScreenAdListener(ad))
                rewardedAd.setRevenueListener(maxAdRevenueListener)
                ad
            }
            PWAdMode.AppOpenAd -> {
                val appOpenAd = MaxAppOpenAd(appLovinUnitId)
                val ad = PWAd(
                    adNetworkType = type,
                    adObject = appOpenAd,
                )
                appOpenAd.setListener(createFullScreenAdListener(ad))
                appOpenAd.setRevenueListener(maxAdRevenueListener)
                ad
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
        // A null ad, or an adObject of any other type, is ignored.
        val adObject = ad?.adObject ?: return
        when(adObject) {
            is MaxInterstitialAd -> adObject.loadAd()
            is MaxRewardedAd -> adObject.loadAd()
            is MaxAppOpenAd -> adObject.loadAd()
        }
    }

    override fun showFullScreenAd(
        activity: Activity,
        ad: PWAd
    ) {
        when(val adObject = ad.adObject) {
            is MaxInterstitialAd -> {
                adObject.showAd(activity)
            }
            is MaxRewardedAd -> {
                adObject.showAd(activity)
            }
            is MaxAppOpenAd -> {
                // The app-open show call takes no activity.
                adObject.showAd()
            }
        }
    }

    override fun destroyFullScreenAd(ad: PWAd) {
        when(val adObject = ad.adObject) {
            is MaxInterstitialAd -> adObject.destroy()
            is MaxRewardedAd -> adObject.destroy()
            is MaxAppOpenAd -> adObject.destroy()
        }
    }

    /**
     * Each full-screen ad gets its own listener that holds the PWAd created for it. onAdLoaded
     * reports a copy carrying the loaded revenue, and the original PWAd is left unchanged.
     */
    private fun createFullScreenAdListener(fullScreenAd: PWAd) =
        object: MaxAdListener, MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                listener?.onAdLoaded(
                    fullScreenAd.copy(
                        revenue = ad.revenue
                    )
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                // Both the show and the impression are reported at display time, in that order.
                fullScreenAdListener?.onFullScreenAdShowed()

                // Report an impression as soon as the full screen ad is displayed
                fullScreenAdListener?.onAdImpression()
            }

            override fun onAdClicked(ad: MaxAd) {
                listener?.onAdClicked()
            }

            override fun onAdHidden(ad: MaxAd) {
                fullScreenAdListener?.onFullScreenAdDismissed()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                listener?.onAdLoadFailed(PWError(error.message))
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                fullScreenAdListener?.onFullScreenAdShowFailed(PWError(error.message))
            }

            // Fires only for MaxRewardedAd objects and passes the MAX reward label and amount
            // through unchanged.
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                fullScreenAdListener?.onFullScreenAdRewarded(
                    rewardType = reward.label,
                    rewardAmount = reward.amount,
                )
            }
        }
}
