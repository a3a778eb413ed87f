// Stand-in for the AppLovin MAX SDK: banner and full-screen ad objects. They load from
// MaxAdInventory and call their listeners at once, on the calling thread.
package com.applovin.mediation.ads

import android.app.Activity
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdInventory
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils

/** A banner: pays when it loads, and reports a click on the view. */
class MaxAdView(val adUnitId: String, val adFormat: MaxAdFormat) : FrameLayout(AppLovinSdk.applicationContext()) {
    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null
    val extraParameters: MutableMap<String, String> = HashMap()
    val localExtraParameters: MutableMap<String, Any?> = java.util.concurrent.ConcurrentHashMap()
    var isAutoRefreshStopped = false
        private set

    fun setListener(listener: MaxAdViewAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setExtraParameter(key: String, value: String) {
        extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any) {
        localExtraParameters[key] = value
    }

    /**
     * MAX banners refresh on their own until this is called; this stub never refreshes, so the
     * flag is only recorded.
     */
    fun stopAutoRefresh() {
        isAutoRefreshStopped = true
    }

    fun loadAd() {
        val ad = MaxAdInventory.serve(adUnitId, adFormat.size)
        loadedAd = ad
        if (ad == null) {
            listener?.onAdLoadFailed(adUnitId, MaxAdInventory.NO_FILL)
            return
        }
        listener?.onAdLoaded(ad)
        revenueListener?.onAdRevenuePaid(ad)
    }

    override fun performClick(): Boolean {
        super.performClick()
        loadedAd?.let { listener?.onAdClicked(it) }
        return loadedAd != null
    }

    fun destroy() {
        loadedAd = null
        listener = null
        revenueListener = null
    }
}

/** What interstitial, rewarded and app open ads share: load one ad, show it once. */
abstract class MaxFullscreenAd internal constructor(val adUnitId: String) {
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null
    val localExtraParameters: MutableMap<String, Any?> = java.util.concurrent.ConcurrentHashMap()

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setLocalExtraParameter(key: String, value: Any) {
        localExtraParameters[key] = value
    }

    fun loadAd() {
        val ad = MaxAdInventory.serve(adUnitId, FULL_SCREEN)
        loadedAd = ad
        if (ad == null) listener?.onAdLoadFailed(adUnitId, MaxAdInventory.NO_FILL) else listener?.onAdLoaded(ad)
    }

    /** Shows the loaded ad: displayed, paid, rewarded (rewarded ads only), hidden. */
    fun showAd(activity: Activity? = null) {
        val ad = loadedAd
        if (ad == null) {
            listener?.onAdDisplayFailed(MaxAd(adUnitId, FULL_SCREEN, "", 0.0, MaxReward("", 0), null), NOT_READY)
            return
        }
        loadedAd = null
        listener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
        if (this is MaxRewardedAd) (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, ad.reward)
        // Hidden follows at once here; in the real SDK onAdHidden comes only when the user closes
        // the full-screen ad.
        listener?.onAdHidden(ad)
    }

    open fun destroy() {
        loadedAd = null
        listener = null
        revenueListener = null
    }

    private companion object {
        val FULL_SCREEN = AppLovinSdkUtils.Size(0, 0)
        val NOT_READY = MaxError("Ad not ready to show")
    }
}

class MaxInterstitialAd(adUnitId: String) : MaxFullscreenAd(adUnitId)

class MaxAppOpenAd(adUnitId: String) : MaxFullscreenAd(adUnitId)

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId) {
    override fun destroy() {
        super.destroy()
        instances.remove(adUnitId, this)
    }

    companion object {
        private val instances = java.util.concurrent.ConcurrentHashMap<String, MaxRewardedAd>()

        /** One shared instance per ad unit id. */
        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
