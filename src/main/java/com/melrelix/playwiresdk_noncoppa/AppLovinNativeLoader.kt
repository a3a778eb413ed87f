package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewLoaderInterface

/**
 * This class is responsible for loading the native ad from AppLovin
 */
internal class AppLovinNativeLoader(
    private val maNativeAdLoader: MaxNativeAdLoader
) : MaxNativeAdListener(), PWNativeViewLoaderInterface, MaxAdRevenueListener {

    private var onFailed: ((String) -> Unit)? = null
    private var onPaid: ((PWAdRevenue) -> Unit)? = null
    private var loadCallback: ((Any) -> Unit)? = null

    var onImpression: (() -> Unit)? = null
    var onClick: (() -> Unit)? = null

    private var currentNativeAd: MaxAd? = null

    /**
     * Registers this object for both load and revenue events at construction, so results from any
     * later loadAd call reach the stored callbacks.
     */
    init {
        maNativeAdLoader.setNativeAdListener(this)
        maNativeAdLoader.setRevenueListener(this)
    }

    /**
     * Stores the callbacks and starts loading a native ad with the
     * AppLovin native ad loader.
     *
     * @param context The Context object
     * @param adUnitId The ad unit ID given to us by the ad network
     * @param request The ad request; not used by this loader.
     * @param listener The listener; not used by this loader.
     * @param onPaid This block is called and passed a PWAdRevenue object when
     * the ad revenue is paid.
     * @param onFailed This block is called and passed a String with a failure
     * reason.
     * @param loadCallback This block is called and passed the loaded ad, which
     * can be rendered using the corresponding native renderer.
     */
    override fun load(
        context: Context,
        adUnitId: String,
        request: Any?,
        listener: Any?,
        onPaid: ((PWAdRevenue) -> Unit)?,
        onFailed: ((String) -> Unit)?,
        loadCallback: (Any) -> Unit
    ) {
        // Callbacks are stored before loadAd because the listener methods read these fields when
        // results arrive.
        this.loadCallback = loadCallback
        this.onFailed = onFailed
        this.onPaid = onPaid

        maNativeAdLoader.loadAd()
    }

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // Destroys the previously held ad before replacing it, so this loader holds at most one
        // ad.
        currentNativeAd?.let { maNativeAdLoader.destroy(currentNativeAd) }
        currentNativeAd = ad

        loadCallback?.invoke(ad)
        // Cleared after one call, so a repeated load result reaches a callback only if load is
        // called again.
        loadCallback = null
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        onFailed?.invoke(error.message)
        // Failure is reported at most once per load call.
        onFailed = null
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        onClick?.invoke()
    }

    /**
     * Releases the held ad and drops the per-load callbacks; onImpression and onClick stay set.
     */
    override fun destroy() {
        maNativeAdLoader.destroy(currentNativeAd)
        currentNativeAd = null

        loadCallback = null
        onFailed = null
        onPaid = null
    }

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // A paid revenue event also counts as the impression; onImpression keeps firing while
        // onPaid is cleared after one report.
        onImpression?.invoke()
        onPaid?.invoke(
            PWAdRevenue(
                networkName = maxAd.networkName,
                revenue = maxAd.revenue,
                currency = "USD"
            )
        )
        onPaid = null
    }
}
