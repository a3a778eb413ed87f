/*
 * Checks the Amazon bidder from configuration to results. Each test first sets the static
 * AdRegistration state through configureNetwork, then load builds a bidder the way the host does
 * and hands it a GAM ad and an AppLovin ad. The results are read back from three places: the GAM
 * request builder's custom targeting on the bid, the local extra parameters attached to the MAX
 * object, and the PWNotifier events the observer collects. Because the registration settings are
 * static, every test configures the network again before it loads.
 */
package com.melrelix.playwiresdk_noncoppa

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdManagerAdRequestBuilder
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.PlaywireSDK
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.headerbidding.PWAdBidderConfig
import com.melrelix.playwiresdk.headerbidding.PWAdUnitConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AmazonBidderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val config = PWConfig(PWConfig.App(null))
    private val events = java.util.Collections.synchronizedList(mutableListOf<PWNotifier.Event>())
    private val observer: (PWNotifier.Event) -> Unit = { events += it }

    @Before
    fun observe() {
        PWNotifier.observers += observer
        AppLovinSdk.getInstance(context)
    }

    @After
    fun stopObserving() {
        // PWNotifier.observers outlives this test instance, so without this removal later tests
        // would keep appending to an old list.
        PWNotifier.observers -= observer
    }

    /** Does the host's part: creates the registered bidder, hands it its config and contents, loads. */
    private fun load(mode: PWAdMode, sizes: List<PWAdSize>?, vararg contents: PWAd) = runBlocking {
        // Registration has to come first, because getValue throws NoSuchElementException when no
        // bidder class is stored for Amazon.
        PWAdBidder_Amazon.register(context)
        PlaywireSDK.bidderClasses.getValue(PWAdServerType.Amazon).java.getDeclaredConstructor().newInstance().apply {
            this.config = PWAdBidderConfig(PWAdUnit(mode, "max-unit"), PWAdUnitConfig("slot-1", sizes))
            adContents += contents
            load(context)
            // load is expected to consume every ad content it was given. The apply block yields
            // the bidder, and runBlocking hands it back to the test.
            assertTrue(adContents.isEmpty())
        }
    }

    /**
     * Pairs each event name with its set of parameter keys, so events that share a name and keys
     * collapse into one entry.
     */
    private fun eventKeys() = events.map { it.name to it.params.keys }.toSet()

    @Test
    fun bannerBidsReachGamAndMax() {
        // Only geo and test mode are asked for, yet the assertion below also expects logging to be
        // on.
        PWAdBidder_Amazon.configureNetwork(context, config, PWAdServerConfig("app-key", useGeo = true, isTest = true))
        assertEquals(listOf("app-key", true, true, true),
            listOf(AdRegistration.appKey, AdRegistration.isGeoLocationEnabled, AdRegistration.isTestMode, AdRegistration.isLoggingEnabled))

        val adView = MaxAdView("max-unit", MaxAdFormat.BANNER)
        val bidder = load(PWAdMode.Banner, listOf(PWAdSize(320, 50), PWAdSize(300, 250)),
            PWAd(PWAdNetworkType.GAM, "gam-view"), PWAd(PWAdNetworkType.APP_LOVIN, adView))

        // The sizes are joined in the order given, 320x50 then 300x250, into one comma separated
        // value beside the slot id.
        assertEquals(mapOf("slot" to "slot-1", "sizes" to "320x50,300x250"),
            (bidder.config.bid!!.adRequestBuilder as AdManagerAdRequestBuilder).customTargeting)
        assertEquals(DTBAdNetwork.MAX, (adView.localExtraParameters["amazon_ad_response"] as DTBAdResponse).network)
        // Two events arrive but eventKeys holds one pair, so both carry the success name and the
        // same three keys.
        assertEquals(2, events.size)
        assertEquals(setOf(PWC_AMZ.EVT_amazonRequestSuccess to setOf(PWC_AMZ.EVT_amazonRequestSuccess_response,
            PWC_AMZ.EVT_amazonRequestSuccess_timestamp, PWC_AMZ.EVT_amazonRequestSuccess_duration)), eventKeys())
    }

    @Test
    fun withoutAnAccountTheErrorIsAttachedAndReported() {
        PWAdBidder_Amazon.configureNetwork(context, config, PWAdServerConfig("", isTest = false))
        // A null app key with test mode asked for must not turn test mode on after the first call
        // left it false.
        PWAdBidder_Amazon.configureNetwork(context, config, PWAdServerConfig(null, isTest = true))
        assertEquals(false, AdRegistration.isTestMode)

        val interstitial = MaxInterstitialAd("max-unit")
        // The mode is Banner but the MAX content is an interstitial; the error is still attached
        // to it under amazon_ad_error.
        val bidder = load(PWAdMode.Banner, listOf(PWAdSize(320, 50)),
            PWAd(PWAdNetworkType.GAM, "gam-view"), PWAd(PWAdNetworkType.APP_LOVIN, interstitial))

        assertNull(bidder.config.bid)
        assertTrue(interstitial.localExtraParameters["amazon_ad_error"] is AdError)
        // Both events are errors, and they too reduce to one name and key set.
        assertEquals(listOf(true, true), events.map { it.isError })
        assertEquals(setOf(PWC_AMZ.EVT_amazonRequestFail to setOf(PWC_AMZ.EVT_amazonRequestFail_error,
            PWC_AMZ.EVT_amazonRequestFail_timestamp, PWC_AMZ.EVT_amazonRequestFail_duration)), eventKeys())
    }

    @Test
    fun interstitialBidsAskForTheFullScreenSlot() {
        PWAdBidder_Amazon.configureNetwork(context, config, PWAdServerConfig("app-key"))
        val interstitial = MaxInterstitialAd("max-unit")
        // No sizes are given and the MAX ad comes before the GAM ad; both still receive the bid.
        val bidder = load(PWAdMode.Interstitial, null,
            PWAd(PWAdNetworkType.APP_LOVIN, interstitial), PWAd(PWAdNetworkType.GAM, "gam-ad"))

        val size = (interstitial.localExtraParameters["amazon_ad_response"] as DTBAdResponse).adSizes.single()
        // An interstitial request carries a single DTBInterstitialAdSize bound to the slot id
        // instead of banner sizes.
        assertTrue(size is DTBAdSize.DTBInterstitialAdSize && size.slotUUID == "slot-1")
        assertEquals("slot-1", (bidder.config.bid!!.adRequestBuilder as AdManagerAdRequestBuilder).customTargeting["slot"])
        assertEquals(listOf(false, false), events.map { it.isError })
    }
}
