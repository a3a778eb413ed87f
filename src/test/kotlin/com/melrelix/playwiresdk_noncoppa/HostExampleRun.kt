/*
 * Walks the whole integration in one run and prints each step. It registers every mediator and the
 * Amazon bidder, mutes them, configures Amazon and initializes the AppLovin network. It then runs
 * a banner with an Amazon bid attached, three full screen modes, a no fill unit, a native ad and
 * an Amazon interstitial bid. Every PWNotifier event is printed as it happens, and the network's
 * RecordingListener is created with print set, so the output shows callbacks in order between the
 * numbered steps. Steps 5 to 9 share one network object, and the inventory fills set after step 4
 * decide which units load.
 */
package com.melrelix.playwiresdk_noncoppa

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.amazon.device.ads.AdManagerAdRequestBuilder
import com.amazon.device.ads.AdRegistration
import com.applovin.mediation.MaxAdInventory
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.melrelix.playwiresdk.PWAdMediatorType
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
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.headerbidding.PWAdBidderConfig
import com.melrelix.playwiresdk.headerbidding.PWAdUnitConfig
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example: does what the host ad SDK would do with this library, on the stand-ins in stubs/,
 * and prints every step. Not a test (`mvn test` leaves it out); started by the README's command.
 */
@RunWith(RobolectricTestRunner::class)
class HostExampleRun {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun run() = runBlocking {
        // This observer is never removed, so it prints every event for the rest of the run.
        PWNotifier.observers += { println("  event: ${it.name} error=${it.isError} ${it.params}") }

        println("1. register the mediators and the Amazon bidder")
        PWAdMediator_AppLovin.register(context); PWAdMediator_Chartboost.register(context)
        PWAdMediator_Fyber.register(context); PWAdMediator_Inmobi.register(context)
        PWAdMediator_IronSource.register(context); PWAdMediator_Meta.register(context)
        PWAdMediator_Mintegral.register(context); PWAdMediator_Moloco.register(context)
        PWAdMediator_Pangle.register(context); PWAdMediator_Unity.register(context)
        PWAdMediator_Vungle.register(context); PWAdBidder_Amazon.register(context)
        PlaywireSDK.mediatorClasses.forEach { (type, mediator) -> println("  mediator $type -> ${mediator.simpleName}") }
        PlaywireSDK.bidderClasses.forEach { (type, bidder) -> println("  bidder $type -> ${bidder.simpleName}") }

        println("2. start muted through the registered mediators")
        // Every PWAdMediatorType is looked up, so step 1 must register a mediator for each, since
        // getValue throws for any type left out.
        for (type in PWAdMediatorType.entries) {
            // A fresh instance is made through each class's no-argument constructor, and muting is
            // applied through it.
            PlaywireSDK.mediatorClasses.getValue(type).java.getDeclaredConstructor().newInstance().setStartMuted(true, context)
        }
        println("  AppLovin muted=${AppLovinSdk.getInstance(context).settings.isMuted()}, Fyber muteVideo=${InneractiveAdManager.getMuteVideo()}")

        println("3. configure Amazon")
        PWAdBidder_Amazon.configureNetwork(context, PWConfig(PWConfig.App("app-id")), PWAdServerConfig("amazon-app-key", true, true))
        println("  appKey=${AdRegistration.appKey} geo=${AdRegistration.isGeoLocationEnabled} test=${AdRegistration.isTestMode} logging=${AdRegistration.isLoggingEnabled}")

        println("4. initialize the AppLovin network")
        val listener = RecordingListener(print = true)
        val network = PWAdNetwork_AppLovin().also { it.listener = listener; it.sizeManager = listener }
        // This suspends until the AppLovin init callback fires, and the sdk key printed next is
        // read from the stored configuration.
        network.initialize(context, PWConfig(PWConfig.App("applovin-sdk-key")))
        println("  sdkKey=${AppLovinSdk.getInstance(context).initializationConfiguration?.sdkKey}")

        // Fills are keyed by unit id, and units used below but not listed here, such as
        // empty-unit, get no fill.
        MaxAdInventory.put("banner-unit", MaxAdInventory.Fill("BannerNetwork", 0.02))
        MaxAdInventory.put("video-unit", MaxAdInventory.Fill("VideoNetwork", 0.15, MaxReward("coins", 10)))
        MaxAdInventory.put("native-unit", MaxAdInventory.Fill("NativeNetwork", 0.05, nativeAd = MaxNativeAd(
            "Headline", "Body text", "Advertiser", "Install", MaxNativeAd.MaxNativeAdImage(ColorDrawable(Color.BLUE)),
            View(context), null, 4.0, 1.78f)))

        println("5. banner")
        val bannerUnit = PWAdUnit(PWAdMode.Banner, "banner-unit", listOf(PWAdSize(320, 50)))
        val banner = network.createAdView(context, bannerUnit)!!
        // This bidder is built directly rather than through bidderClasses, and its result is
        // attached to the banner's local extra parameters, which are printed next.
        PWAdBidder_Amazon().apply {
            config = PWAdBidderConfig(bannerUnit, PWAdUnitConfig("amazon-banner-slot", bannerUnit.gadSizes))
            adContents += PWAd(PWAdNetworkType.APP_LOVIN, banner)
            load(context)
        }
        println("  attached to the banner: ${(banner as MaxAdView).localExtraParameters}")
        // createAdView left the banner unloaded, so it starts loading only now, after the bid is
        // attached.
        network.loadAdView(banner, null)
        banner.performClick()
        network.destroyAdView(banner)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each mode gets its own ad object, which is loaded, shown on the activity and destroyed;
        // Rewarded also prints its reward of 10 coins.
        for (mode in listOf(PWAdMode.Interstitial, PWAdMode.Rewarded, PWAdMode.AppOpenAd)) {
            println("6. $mode")
            val unit = PWAdUnit(mode, "video-unit")
            val ad = network.createFullScreenAd(unit)!!
            network.loadFullScreenAd(context, unit, ad, null)
            network.showFullScreenAd(activity, ad)
            network.destroyFullScreenAd(ad)
        }

        println("7. a unit with no fill")
        val emptyUnit = PWAdUnit(PWAdMode.Interstitial, "empty-unit")
        // createFullScreenAd still returns an ad for an unfilled unit, and the failure appears
        // only when it loads.
        network.loadFullScreenAd(context, emptyUnit, network.createFullScreenAd(emptyUnit), null)

        println("8. native")
        val nativeUnit = PWAdUnit(PWAdMode.Native, "native-unit")
        val nativeView = PWNativeView(context)
        network.configureNativeView(nativeView, nativeUnit)
        var content: ContentView? = null
        // The factory records the view it builds, so content stays null and nothing prints if the
        // load fails.
        nativeView.load(nativeUnit, { ContentView(context).also { content = it } }, { println("  onPaid $it") }, { println("  onFailed $it") })
        content?.apply {
            println("  headline=${headlineTextView.text} body=${bodyTextView.text} advertiser=${advertiserTextView.text} cta=${callToActionButton.text}")
            println("  star rating shown=${starRatingView.visibility == View.VISIBLE}, content=${this.content}")
            // The click reaches the network listener through the loader's onClick hook.
            callToActionButton.performClick()
        }

        println("9. Amazon bids for an interstitial")
        val interstitialUnit = PWAdUnit(PWAdMode.Interstitial, "video-unit")
        val interstitial = network.createFullScreenAd(interstitialUnit)!!
        val bidder = PWAdBidder_Amazon().apply {
            // Sizes are null here, so the request uses the interstitial slot form, as the
            // interstitial bidder test expects.
            config = PWAdBidderConfig(interstitialUnit, PWAdUnitConfig("amazon-interstitial-slot", null))
            adContents += listOf(interstitial, PWAd(PWAdNetworkType.GAM, "gam-interstitial"))
            load(context)
        }
        // The safe casts print null when no bid was made.
        println("  GAM bid targeting=${(bidder.config.bid?.adRequestBuilder as? AdManagerAdRequestBuilder)?.customTargeting}")
    }
}
