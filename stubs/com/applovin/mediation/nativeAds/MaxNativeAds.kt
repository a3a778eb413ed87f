// Stand-in for the AppLovin MAX SDK: native ads. The loader serves a unit's native ad from
// MaxAdInventory; render binds its assets into the views that the binder names, pays, and
// reports clicks on the bound views.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdInventory
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.sdk.AppLovinSdkUtils

class MaxNativeAd(
    val title: String? = null,
    val body: String? = null,
    val advertiser: String? = null,
    val callToAction: String? = null,
    val icon: MaxNativeAdImage? = null,
    val mediaView: View? = null,
    val mainImage: MaxNativeAdImage? = null,
    val starRating: Double? = null,
    val mediaContentAspectRatio: Float = 0f,
) {
    class MaxNativeAdImage(val drawable: Drawable?)
}

class MaxNativeAdViewBinder private constructor(val mainView: ViewGroup) {
    var titleTextViewId = View.NO_ID
        private set
    var bodyTextViewId = View.NO_ID
        private set
    var advertiserTextViewId = View.NO_ID
        private set
    var iconImageViewId = View.NO_ID
        private set
    var mediaContentViewGroupId = View.NO_ID
        private set
    var optionsContentViewGroupId = View.NO_ID
        private set
    var starRatingContentViewGroupId = View.NO_ID
        private set
    var callToActionButtonId = View.NO_ID
        private set

    class Builder(mainView: ViewGroup) {
        private val binder = MaxNativeAdViewBinder(mainView)

        fun setTitleTextViewId(id: Int) = apply { binder.titleTextViewId = id }
        fun setBodyTextViewId(id: Int) = apply { binder.bodyTextViewId = id }
        fun setAdvertiserTextViewId(id: Int) = apply { binder.advertiserTextViewId = id }
        fun setIconImageViewId(id: Int) = apply { binder.iconImageViewId = id }
        fun setMediaContentViewGroupId(id: Int) = apply { binder.mediaContentViewGroupId = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { binder.optionsContentViewGroupId = id }
        fun setStarRatingContentViewGroupId(id: Int) = apply { binder.starRatingContentViewGroupId = id }
        fun setCallToActionButtonId(id: Int) = apply { binder.callToActionButtonId = id }
        fun build() = binder
    }
}

/** Holds the binder's main view; render fills the views that the binder names inside it. */
class MaxNativeAdView(val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        addView(binder.mainView)
    }

    internal fun bind(ad: MaxNativeAd, onClick: () -> Unit) {
        val clicks = OnClickListener { onClick() }
        fun <T : View> bound(id: Int): T? =
            (if (id == NO_ID) null else findViewById<T>(id))?.apply { setOnClickListener(clicks) }

        bound<TextView>(binder.titleTextViewId)?.text = ad.title
        bound<TextView>(binder.bodyTextViewId)?.text = ad.body
        bound<TextView>(binder.advertiserTextViewId)?.text = ad.advertiser
        bound<TextView>(binder.callToActionButtonId)?.text = ad.callToAction
        bound<ImageView>(binder.iconImageViewId)?.setImageDrawable(ad.icon?.drawable)
        bound<ViewGroup>(binder.mediaContentViewGroupId)?.apply {
            removeAllViews()
            val media = ad.mediaView ?: ad.mainImage?.let { ImageView(context).apply { setImageDrawable(it.drawable) } }
            (media?.parent as? ViewGroup)?.removeView(media)
            media?.let { addView(it) }
        }
        if (binder.starRatingContentViewGroupId != NO_ID) {
            findViewById<ViewGroup>(binder.starRatingContentViewGroupId)?.apply {
                removeAllViews()
                ad.starRating?.let { addView(RatingBar(context).apply { rating = it.toFloat() }) }
            }
        }
    }
}

class MaxNativeAdLoader(val adUnitId: String) {
    private var nativeAdListener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val loadedAds = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<MaxAd, Boolean>())

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        nativeAdListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun loadAd() {
        val ad = MaxAdInventory.serve(adUnitId, AppLovinSdkUtils.Size(0, 0))?.takeIf { it.nativeAd != null }
        if (ad == null) {
            nativeAdListener?.onNativeAdLoadFailed(adUnitId, MaxAdInventory.NO_FILL)
            return
        }
        loadedAds.add(ad)
        nativeAdListener?.onNativeAdLoaded(null, ad)
    }

    /** Binds a loaded ad into the view; false for an ad that this loader did not load or has destroyed. */
    fun render(view: MaxNativeAdView, ad: MaxAd): Boolean {
        val nativeAd = ad.nativeAd
        if (nativeAd == null || ad !in loadedAds) return false
        view.bind(nativeAd) { nativeAdListener?.onNativeAdClicked(ad) }
        // Revenue is paid as soon as the ad is bound, before any view is on screen; MAX reports it
        // when the ad's impression is recorded.
        revenueListener?.onAdRevenuePaid(ad)
        return true
    }

    fun destroy(ad: MaxAd?) {
        loadedAds.remove(ad)
    }
}
