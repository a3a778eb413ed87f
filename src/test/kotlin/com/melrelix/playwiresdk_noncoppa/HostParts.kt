/*
 * Gives the tests two host-side objects: a listener that also serves as the size manager, and a
 * native ad layout. RecordingListener turns each callback of the full-screen listener and size
 * manager contracts into a short string in calls, kept in the order received, so a test can
 * compare a whole sequence at once. It also keeps each loaded PWAd itself. ContentView adds one
 * child view per content slot when it is built, and keeps the last content it is handed without
 * displaying it.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWError
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContent
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContentView

/** The host's listener and size manager: records each call, and prints it when asked. */
class RecordingListener(private val print: Boolean = false) :
    PWAdNetwork.FullScreenAdListener, PWAdNetwork.AdSizeManager {
    /**
     * One entry per callback: the callback's short name plus its arguments, so a paid callback
     * with 0.25 records "paid 0.25".
     */
    val calls = mutableListOf<String>()
    /**
     * Filled only by onAdLoaded, so a test can pass a PWAd it received back into later show or
     * destroy calls.
     */
    val loaded = mutableListOf<PWAd>()

    private fun record(call: String) {
        calls += call
        // Printing is off by default, so the log is kept silently unless the constructor asks for
        // output.
        if (print) println("    listener: $call")
    }

    override fun onAdLoaded(ad: PWAd) {
        loaded += ad
        // Revenue is a nullable Double, so an ad without revenue records "loaded null".
        record("loaded ${ad.revenue}")
    }

    override fun onAdLoadFailed(error: PWError) = record("loadFailed ${error.message}")
    override fun onAdImpression() = record("impression")
    override fun onAdClicked() = record("clicked")
    override fun onAdExpanded() = record("expanded")
    override fun onAdCollapsed() = record("collapsed")
    override fun onAdPaid(revenue: Double) = record("paid $revenue")
    override fun onFullScreenAdShowed() = record("showed")
    override fun onFullScreenAdShowFailed(error: PWError) = record("showFailed ${error.message}")
    override fun onFullScreenAdDismissed() = record("dismissed")
    override fun onFullScreenAdRewarded(rewardType: String, rewardAmount: Int) = record("rewarded $rewardType $rewardAmount")
    /**
     * Width and height are joined with an x, so 320 by 50 records "resize 320x50".
     */
    override fun resizeAdView(width: Int, height: Int) = record("resize ${width}x$height")
}

/** The host app's native ad layout: one view per slot; keeps the content it is given. */
class ContentView(context: Context) : LinearLayout(context), PWNativeViewContentView {
    override val headlineTextView = TextView(context)
    override val mediaView: ViewGroup = FrameLayout(context)
    override val bodyTextView = TextView(context)
    override val advertiserTextView = TextView(context)
    override val callToActionButton = Button(context)
    override val iconImageView = ImageView(context)
    override val starRatingView: ViewGroup = FrameLayout(context)
    override val storeTextView = TextView(context)
    override val priceTextView = TextView(context)
    var content: PWNativeViewContent? = null

    /**
     * Adds the nine slot views in the listed order, so each has this layout as its parent; no view
     * ids are assigned here.
     */
    init {
        listOf(headlineTextView, mediaView, bodyTextView, advertiserTextView, callToActionButton,
            iconImageView, starRatingView, storeTextView, priceTextView).forEach { addView(it) }
    }

    /**
     * Only stores the content; nothing here writes it into the slot views, so a test reads content
     * to see what was delivered.
     */
    override fun didSetAdContent(content: PWNativeViewContent) {
        this.content = content
    }
}
