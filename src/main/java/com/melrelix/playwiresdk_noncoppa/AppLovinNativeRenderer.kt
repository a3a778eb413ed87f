/*
 * Renders a loaded AppLovin native ad into a container view. It builds a content view from the
 * factory, wraps it in a MaxNativeAdView whose binder maps each present subview by id, adds a
 * transparent options slot and sizes the media view, then lets the loader fill the views. It then
 * hides subviews that have no data and hands the ad's fields to the content view. The only shared
 * state is the options view id, which the binder and the options view must both use.
 */
package com.melrelix.playwiresdk_noncoppa

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.melrelix.playwiresdk.ads.view.nativead.NativeRenderer
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContent
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContentView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewFactory
import com.melrelix.playwiresdk.extensions.applyAspectRatio
import com.melrelix.playwiresdk.extensions.getDp
import com.melrelix.playwiresdk.extensions.getOrGenerateId

/**
 * This class is responsible for rendering the native ad into the PWNativeView's
 * container view.
 */
internal class AppLovinNativeRenderer(private val maNativeAdLoader: MaxNativeAdLoader) :
    NativeRenderer {

    /**
     * Generated once per renderer, so every render gives the binder and the added options view the
     * same id, which is how the loader finds the options slot.
     */
    private val optionsViewId = View.generateViewId()

    override fun render(
        container: ViewGroup,
        ad: Any,
        factory: PWNativeViewFactory,
        nativeView: PWNativeView
    ) {
        // Any ad that is not a MaxAd is ignored, and the container keeps whatever it already
        // holds.
        val nativeAd = ad as? MaxAd ?: return
        val adContentView = factory.createAdContentView()
        val maView = createMANativeAdView(container, adContentView)

        // The options view and the media view sizing are set before the loader's render call,
        // which fills the views that the binder found by id.
        createOptionsView(maView)
        configureMediaView(nativeAd)

        maNativeAdLoader.render(maView, nativeAd)
        // Runs after the loader has filled the views, so that fields the ad lacks end up hidden
        // rather than left blank.
        updateViewsVisibility(adContentView, nativeAd)
        adContentView.didSetAdContent(makeContent(nativeAd))
    }

    /**
     * Nothing to release here, since the next render clears the container.
     */
    override fun destroy() = Unit

    private fun createMANativeAdView(
        container: ViewGroup,
        adContentView: PWNativeViewContentView
    ): MaxNativeAdView {
        // Removes any earlier ad view, so the container holds one ad view that fills it.
        container.removeAllViews()
        val binder = createBinder(adContentView)
        val maView = MaxNativeAdView(binder, container.context)
        container.addView(maView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return maView
    }

    private fun createBinder(adContentView: PWNativeViewContentView): MaxNativeAdViewBinder {
        // The cast requires the content view to also be a ViewGroup, or a ClassCastException is
        // thrown. The headline and media views are always bound, and the optional views only when
        // they exist.
        val binderBuilder = MaxNativeAdViewBinder.Builder(adContentView as ViewGroup)
            .setTitleTextViewId(adContentView.headlineTextView.getOrGenerateId())
            .setMediaContentViewGroupId(adContentView.mediaView.getOrGenerateId())
            .setOptionsContentViewGroupId(optionsViewId)
            .apply {
                adContentView.advertiserTextView?.let {
                    setAdvertiserTextViewId(it.getOrGenerateId())
                }
                adContentView.bodyTextView?.let {
                    setBodyTextViewId(it.getOrGenerateId())
                }
                adContentView.iconImageView?.let {
                    setIconImageViewId(it.getOrGenerateId())
                }
                adContentView.starRatingView?.let {
                    setStarRatingContentViewGroupId(it.getOrGenerateId())
                }
                adContentView.callToActionButton?.let {
                    setCallToActionButtonId(it.getOrGenerateId())
                }
            }
        return binderBuilder.build()
    }

    private fun configureMediaView(ad: MaxAd) {
        ad.nativeAd?.mediaView?.apply {
            // Sets a minimum of 120 dp on each side, converted to pixels through getDp.
            minimumWidth = MEDIA_MIN_SIZE_DP.getDp()
            minimumHeight = MEDIA_MIN_SIZE_DP.getDp()
        }
        ad.nativeAd?.mediaView?.applyAspectRatio(ad.nativeAd?.mediaContentAspectRatio)
    }

    private fun createOptionsView(maView: MaxNativeAdView) {
        val optionsView = View(maView.context).apply {
            id = optionsViewId
            setBackgroundColor(Color.TRANSPARENT)
        }

        // Add options view with a fixed size of 20dp and gravity top-end
        val sizeInPx = (20 * maView.resources.displayMetrics.density).toInt()
        val params = FrameLayout.LayoutParams(sizeInPx, sizeInPx).apply {
            gravity = Gravity.TOP or Gravity.END
        }
        maView.addView(
            optionsView, params
        )
    }

    private fun updateViewsVisibility(adContentView: PWNativeViewContentView, ad: MaxAd) {
        val nativeAd = ad.nativeAd ?: return
        // A null or empty title hides the headline view.
        adContentView.headlineTextView.isVisible = nativeAd.title?.isNotEmpty() == true
        adContentView.bodyTextView?.isVisible = nativeAd.body?.isNotEmpty() == true
        adContentView.advertiserTextView?.isVisible = nativeAd.advertiser?.isNotEmpty() == true
        adContentView.callToActionButton?.isVisible = nativeAd.callToAction?.isNotEmpty() == true
        // The media view stays visible if the ad has either a media view or a main image.
        adContentView.mediaView.isVisible = nativeAd.mediaView != null ||
                nativeAd.mainImage != null
        adContentView.iconImageView?.isVisible = nativeAd.icon != null

        val starRating = nativeAd.starRating

        // A null rating counts as 0, so it is hidden. For example, 2.9 is hidden and 3.0 is shown.
        adContentView.starRatingView?.isVisible = (starRating ?: 0.0) >= 3

        // These views are always hidden because this ad carries no store or price data.
        adContentView.storeTextView?.isVisible = false
        adContentView.priceTextView?.isVisible = false
    }

    private fun makeContent(ad: MaxAd): PWNativeViewContent {
        // Every field is nullable, because the ad may have no native data at all. An aspect ratio
        // of 0 becomes null.
        return PWNativeViewContent(
            headline = ad.nativeAd?.title,
            body = ad.nativeAd?.body,
            callToAction = ad.nativeAd?.callToAction,
            advertiser = ad.nativeAd?.advertiser,
            iconDrawable = ad.nativeAd?.icon?.drawable,
            starRating = ad.nativeAd?.starRating,
            mediaContentAspectRatio = ad.nativeAd?.mediaContentAspectRatio
                ?.takeIf { it != 0.0f }, // Returns 0 instead of null
        )
    }

    private companion object {
        private const val MEDIA_MIN_SIZE_DP = 120
    }
}
