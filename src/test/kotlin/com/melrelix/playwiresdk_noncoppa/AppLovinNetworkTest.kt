/*
 * Exercises PWAdNetwork_AppLovin for banners and full screen ads, with MaxAdInventory fills per
 * unit id deciding what each load returns. One RecordingListener serves as both listener and size
 * manager, so resizes, loads, impressions, revenue, clicks, shows, rewards and dismissals all land
 * in one ordered call log that the tests compare whole. Before each test the network is
 * initialized and two units get fills: banner with revenue 0.5, and video with revenue 1.25 and a
 * reward of 5 coins. Any other id, such as empty, has no fill.
 */
package com.melrelix.playwiresdk_noncoppa

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdInventory
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLovinNetworkTest {
    private val context = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    private val network = PWAdNetwork_AppLovin().also {
        it.listener = listener
        it.sizeManager = listener
    }
    /**
     * The activity is built lazily, so only tests that show an ad create one.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun initializeAndFill() {
        runBlocking { network.initialize(context, PWConfig(PWConfig.App("sdk-key"))) }
        MaxAdInventory.clear()
        MaxAdInventory.put("banner", MaxAdInventory.Fill("BannerNet", 0.5))
        MaxAdInventory.put("video", MaxAdInventory.Fill("VideoNet", 1.25, MaxReward("coins", 5)))
    }

    private fun banner(mode: PWAdMode, unitId: String?, vararg sizes: PWAdSize) =
        network.createAdView(context, PWAdUnit(mode, unitId, sizes.toList())) as MaxAdView?

    @Test
    fun initializeUsesTheAppIdAndSkipsNullOrEmpty() {
        val sdk = AppLovinSdk.getInstance(context)
        // In the Before step, initialize returned only after the SDK's init callback had run.
        val initialized = sdk.initializationConfiguration!!
        assertEquals("sdk-key", initialized.sdkKey)
        assertEquals("max", initialized.mediationProvider)

        runBlocking {
            network.initialize(context, PWConfig(PWConfig.App(null)))
            network.initialize(context, PWConfig(PWConfig.App("")))
        }
        // Null and empty ids return before a configuration is built, so the stored configuration
        // is still the same object.
        assertSame(initialized, sdk.initializationConfiguration)
    }

    @Test
    fun bannerLoadsReportsAndIsDestroyed() {
        val view = banner(PWAdMode.Banner, "banner", PWAdSize(320, 50))!!
        // force_banner is set here only because 320x50 matches the BANNER format.
        assertTrue(view.isAutoRefreshStopped)
        assertEquals(mapOf("allow_pause_auto_refresh_immediately" to "true", "force_banner" to "true"), view.extraParameters)

        network.loadAdView(view, null)
        view.performClick()
        // Resize comes before loaded, the impression follows right after loading, then paid
        // arrives from the revenue listener, and the click comes last.
        assertEquals(listOf("resize 320x50", "loaded 0.5", "impression", "paid 0.5", "clicked"), listener.calls)
        val loaded = listener.loaded.single()
        assertEquals(PWAdNetworkType.APP_LOVIN, loaded.adNetworkType)
        assertEquals("BannerNet", (loaded.adObject as MaxAd).networkName)

        network.destroyAdView(view)
        view.performClick()
        // After destroy the click adds nothing, so the log still holds its five entries.
        assertEquals(5, listener.calls.size)
    }

    @Test
    fun fullScreenAdsLoadShowAndAreDestroyed() {
        val types = mapOf(
            PWAdMode.Interstitial to MaxInterstitialAd::class,
            PWAdMode.Rewarded to MaxRewardedAd::class,
            PWAdMode.AppOpenAd to MaxAppOpenAd::class,
        )
        for ((mode, type) in types) {
            listener.calls.clear()
            val unit = PWAdUnit(mode, "video")
            val ad = network.createFullScreenAd(unit)!!
            assertEquals(type, ad.adObject::class)

            network.loadFullScreenAd(context, unit, ad, null)
            // The reported PWAd is a copy carrying the load's revenue, while the created PWAd is
            // left unchanged.
            assertEquals(ad.copy(revenue = 1.25), listener.loaded.last())
            network.showFullScreenAd(activity, ad)
            // Only the Rewarded mode adds a reward entry, which falls between paid and dismissed.
            val reward = if (mode == PWAdMode.Rewarded) listOf("rewarded coins 5") else emptyList()
            assertEquals(listOf("loaded 1.25", "showed", "impression", "paid 1.25") + reward + "dismissed", listener.calls)

            network.destroyFullScreenAd(ad)
            network.loadFullScreenAd(context, unit, ad, null)
            // Loading a destroyed ad reports nothing, so only the first load is counted.
            assertEquals(1, listener.calls.count { it.startsWith("loaded") })
        }
    }

    @Test
    fun adObjectsFollowModeAndFirstSize() {
        assertEquals(MaxAdFormat.BANNER, banner(PWAdMode.Banner, "banner", PWAdSize(320, 50))?.adFormat)
        assertEquals(MaxAdFormat.LEADER, banner(PWAdMode.Banner, "banner", PWAdSize(728, 90))?.adFormat)
        // Only the first size decides: 300x250 gives MREC despite the 320x50 after it, and MREC
        // gets no force_banner.
        val mrec = banner(PWAdMode.Banner, "banner", PWAdSize(300, 250), PWAdSize(320, 50))!!
        assertEquals(MaxAdFormat.MREC, mrec.adFormat)
        assertNull(mrec.extraParameters["force_banner"])
        // 320x100 matches no format, and the valid 320x50 after it is never tried.
        assertNull(banner(PWAdMode.Banner, "banner", PWAdSize(320, 100), PWAdSize(320, 50)))
        assertNull(banner(PWAdMode.Interstitial, "banner", PWAdSize(320, 50)))
        assertNull(banner(PWAdMode.Banner, null, PWAdSize(320, 50)))

        val rewarded = network.createFullScreenAd(PWAdUnit(PWAdMode.Rewarded, "video"))!!
        // Rewarded and RewardedInterstitial on one unit id share a single MaxRewardedAd.
        assertSame(rewarded.adObject, network.createFullScreenAd(PWAdUnit(PWAdMode.RewardedInterstitial, "video"))!!.adObject)
        assertNull(network.createFullScreenAd(PWAdUnit(PWAdMode.Banner, "video")))
        assertNull(network.createFullScreenAd(PWAdUnit(PWAdMode.Interstitial, null)))
    }

    @Test
    fun noFillAndShowBeforeLoadReachTheListener() {
        network.loadAdView(banner(PWAdMode.Banner, "empty", PWAdSize(320, 50))!!, null)
        val unit = PWAdUnit(PWAdMode.Interstitial, "empty")
        network.loadFullScreenAd(context, unit, network.createFullScreenAd(unit), null)
        // An app open ad shown before any load reaches the listener only as a show failure.
        network.showFullScreenAd(activity, network.createFullScreenAd(PWAdUnit(PWAdMode.AppOpenAd, "video"))!!)

        assertEquals(listOf("loadFailed No Fill", "loadFailed No Fill", "showFailed Ad not ready to show"), listener.calls)
    }
}
