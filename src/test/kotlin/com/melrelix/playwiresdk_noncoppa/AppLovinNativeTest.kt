/*
 * Drives native ads through configureNativeView and then PWNativeView.load, with MaxAdInventory
 * deciding whether the native unit fills. Each render clears the inventory, registers the given
 * MaxNativeAd under the unit id and loads. Afterwards the content view, the paid and failure lists
 * and the recording listener show how loading, rendering, revenue and clicks pass from the
 * AppLovin loader into the view.
 */
package com.melrelix.playwiresdk_noncoppa

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.applovin.mediation.MaxAdInventory
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLovinNativeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    private val network = PWAdNetwork_AppLovin().also { it.listener = listener }
    private val nativeView = PWNativeView(context)
    private var contentView: ContentView? = null
    private val paid = mutableListOf<PWAdRevenue>()
    private val failures = mutableListOf<String>()

    /** Does the host's part: configures the view through the network, then loads and renders. */
    private fun render(ad: MaxNativeAd?): ContentView? {
        // Clearing first means a null ad leaves the unit with no fill at all.
        MaxAdInventory.clear()
        ad?.let { MaxAdInventory.put("native", MaxAdInventory.Fill("NativeNet", 0.75, nativeAd = it)) }
        val unit = PWAdUnit(PWAdMode.Native, "native")
        network.configureNativeView(nativeView, unit)
        // The factory stores the view it builds, so contentView stays null when loading never
        // reaches rendering.
        nativeView.load(unit, { ContentView(context).also { contentView = it } }, { paid += it }, { failures += it })
        return contentView
    }

    /**
     * A null view counts as hidden.
     */
    private fun View?.shown() = this?.visibility == View.VISIBLE

    @Test
    fun configuredViewLoadsRendersPaysAndReportsClicks() {
        val icon = ColorDrawable(Color.RED)
        val media = View(context)
        val view = render(
            MaxNativeAd("Title", "Body", "Advertiser", "Install", MaxNativeAd.MaxNativeAdImage(icon), media, null, 4.5, 1.5f)
        )!!

        assertEquals("Title", view.headlineTextView.text.toString())
        assertEquals(icon, view.iconImageView.drawable)
        // The media view is placed inside mediaView and given a minimum size of 120 by 120.
        assertEquals(listOf(media, 120, 120), listOf(view.mediaView.getChildAt(0), media.minimumWidth, media.minimumHeight))
        val maxView = nativeView.getChildAt(0) as MaxNativeAdView
        assertEquals(2, maxView.childCount) // the content view, then the options view
        assertEquals(view, maxView.getChildAt(0))
        // The content puts the call to action before the advertiser, the reverse of the
        // MaxNativeAd arguments.
        assertEquals(PWNativeViewContent("Title", "Body", "Install", "Advertiser", icon, 4.5, 1.5f), view.content)
        assertEquals(listOf(PWAdRevenue("NativeNet", 0.75, "USD")), paid)
        // The impression comes from the onImpression hook that configureNativeView sets on the
        // loader. Revenue goes only to the paid callback, in USD.
        assertEquals(listOf("impression"), listener.calls)

        // The click reaches the listener through the loader's onClick hook.
        view.callToActionButton.performClick()
        assertEquals(listOf("impression", "clicked"), listener.calls)
    }

    @Test
    fun slotsWithoutDataAreHidden() {
        // An empty body is hidden just like a missing one.
        val low = render(MaxNativeAd(title = "Title", body = "", starRating = 2.9))!!
        assertEquals(
            listOf(true, false, false, false, false, false, false),
            listOf(low.headlineTextView, low.bodyTextView, low.iconImageView, low.mediaView, low.starRatingView,
                low.storeTextView, low.priceTextView).map { it.shown() }
        )
        // A 2.9 rating was hidden above, while 3.0 is shown.
        val rated = render(MaxNativeAd(title = "Title", advertiser = "Advertiser", starRating = 3.0))!!
        assertEquals(listOf(true, true, false), listOf(rated.starRatingView, rated.advertiserTextView, rated.storeTextView).map { it.shown() })
    }

    @Test
    fun noFillFailsOnceAndOtherUnitsLeaveTheViewAlone() {
        // A non-native mode and an empty unit id both return before any loader is set.
        network.configureNativeView(nativeView, PWAdUnit(PWAdMode.Banner, "native"))
        network.configureNativeView(nativeView, PWAdUnit(PWAdMode.Native, ""))
        assertNull(nativeView.loader)

        // With no fill the factory is never called, the failure callback runs once with No Fill,
        // and nothing is added to the native view.
        assertNull(render(null))
        assertEquals(listOf("No Fill"), failures)
        assertEquals(0, nativeView.childCount)
    }
}
