/*
 * Requests Amazon header bids for each ad content of a banner or interstitial unit and passes each
 * result to the ad network that will serve the ad. load chooses the banner or interstitial path
 * from the unit's mode; each path builds one DTBAdRequest per ad content, runs all of them
 * concurrently on the IO dispatcher, and suspends each until its Amazon callback resumes it with
 * true or false. A GAM success becomes the shared config bid, while AppLovin MAX ad objects get
 * the response or error as local extra parameters. Both callbacks also report the outcome and its
 * duration through PWNotifier.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.PlaywireSDK
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

class PWAdBidder_Amazon : PWAdBidder() {
    override val type: PWAdServerType = PWAdServerType.Amazon

    /**
     * Modes other than Banner and Interstitial send no request.
     */
    override suspend fun load(context: Context) {
        try {
            when (config.adUnit.mode) {
                PWAdMode.Banner -> loadBanner()
                PWAdMode.Interstitial -> loadInterstitial()
                else -> {}
            }
        } finally {
            // Being in finally, clearAdContents runs after every load, including one that throws
            // or is cancelled.
            clearAdContents()
        }
    }

    companion object {
        /**
         * Keys under which the Amazon response or error is attached to MAX ad objects through
         * setLocalExtraParameter.
         */
        private const val AppLovin_AmazonAdResponse = "amazon_ad_response"
        private const val AppLovin_AmazonAdError = "amazon_ad_error"

        /**
         * The context is unused; the mapping lets the SDK create this bidder for the Amazon server
         * type.
         */
        fun register(context: Context) {
            PlaywireSDK.setBidderClassForServerType(
                PWAdBidder_Amazon::class,
                PWAdServerType.Amazon
            )
        }

        fun configureNetwork(context: Context, config: PWConfig, serverConfig: PWAdServerConfig) {
            // With a null account nothing is configured; a null useGeo or isTest counts as false.
            serverConfig.account?.let {
                // Configure and initialize the Amazon Mobile Ads SDK.
                AdRegistration.getInstance(it, context.applicationContext)

                // Configure geolocation.
                AdRegistration.useGeoLocation(serverConfig.useGeo ?: false)

                // Enable debugging/test mode.
                val isTest = serverConfig.isTest ?: false
                // The single isTest flag drives both test mode and logging.
                AdRegistration.enableTesting(isTest)
                AdRegistration.enableLogging(isTest)
            }
        }
    }

    private fun createLoader(type: PWAdNetworkType) : DTBAdRequest {
        // The when is an expression without else, so a new PWAdNetworkType value must be handled
        // here before this compiles.
        val network : DTBAdNetwork = when (type) {
            PWAdNetworkType.GAM -> DTBAdNetwork.GOOGLE_AD_MANAGER
            PWAdNetworkType.APP_LOVIN -> DTBAdNetwork.MAX
        }
        return DTBAdRequest(DTBAdNetworkInfo(network))
    }

    private suspend fun loadBanner(){
        withContext(Dispatchers.IO) {
            adContents.map {
                val loader = createLoader(it.adNetworkType)

                // Set the size of the banner.
                config.adUnitConfig.adSizes?.let { sizes ->
                    val adUnitId = config.adUnitConfig.adUnitId
                    // Each configured size, for example 320x50 and 728x90, becomes a DTBAdSize
                    // sharing the unit's adUnitId; when adSizes is null no size is set.
                    loader.setSizes(*sizes.map { size ->
                        DTBAdSize(
                            size.width,
                            size.height,
                            adUnitId
                        )
                    }.toTypedArray())
                }

                // Each content gets its own async, so all requests are in flight at once, and
                // awaitAll waits for every one; the Boolean results are not used.
                async {
                    // The coroutine stays suspended until the callback resumes it. The timestamp
                    // is taken just before loadAd, so the logged duration covers only the Amazon
                    // request.
                    suspendCoroutine {cont ->
                        val requestTimestamp = PWNotifier.timestamp()
                        loader.loadAd(createCallback(cont, it, requestTimestamp))
                    }
                }
            }.awaitAll()
        }
    }

    private suspend fun loadInterstitial(){
        withContext(Dispatchers.IO) {
            adContents.map {
            val loader = createLoader(it.adNetworkType)

            // Set the size of the interstitial.
                loader.setSizes(
                    DTBAdSize.DTBInterstitialAdSize(
                        config.adUnitConfig.adUnitId
                    )
                )

                // Interstitial requests use the interstitial size for the unit's adUnitId instead
                // of configured sizes.
                async {
                    suspendCoroutine {cont ->
                        val requestTimestamp = PWNotifier.timestamp()
                        loader.loadAd(createCallback(cont, it, requestTimestamp))
                    }
                }
            }
        }.awaitAll()
    }

    /**
     * Within each callback, the result is applied to the ad content first, then logged, and only
     * then is the waiting coroutine resumed.
     */
    private fun createCallback(cont: Continuation<Boolean>, adContent: PWAd, requestTimestamp: Long) = object : DTBAdCallback {
        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            handleSuccess(adContent, dtbAdResponse)
            logSuccess(dtbAdResponse, requestTimestamp)
            cont.resume(true)
        }

        override fun onFailure(adError: AdError) {
            handleFailure(adContent, adError)
            logFailure(adError, requestTimestamp)
            cont.resume(false)
        }
    }

    /**
     * With several GAM contents, each successful response overwrites config.bid, so the last
     * callback to arrive sets the bid. A null builder leaves the bid unchanged.
     */
    private fun handleSuccess(adContent: PWAd, dtbAdResponse: DTBAdResponse) {
        when (adContent.adNetworkType) {
            PWAdNetworkType.GAM -> {
                // Build the request.
                val builder = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
                builder?.let{ config.bid = PWAdBid(it) }
            }
            PWAdNetworkType.APP_LOVIN -> {
                val adObject = adContent.adObject
                // Ad objects of any other type receive nothing.
                when(adObject){
                    is MaxAdView -> adObject.setLocalExtraParameter(AppLovin_AmazonAdResponse, dtbAdResponse)
                    is MaxInterstitialAd -> adObject.setLocalExtraParameter(AppLovin_AmazonAdResponse, dtbAdResponse)
                }
            }
        }
    }

    private fun handleFailure(adContent: PWAd, adError: AdError) {
        when (adContent.adNetworkType) {
            // A GAM failure leaves config.bid as it was.
            PWAdNetworkType.GAM -> {}
            PWAdNetworkType.APP_LOVIN -> {
                val adObject = adContent.adObject
                when(adObject){
                    is MaxAdView -> adObject.setLocalExtraParameter(AppLovin_AmazonAdError, adError)
                    is MaxInterstitialAd -> adObject.setLocalExtraParameter(AppLovin_AmazonAdError, adError)
                }
            }
        }
    }

    private fun logSuccess(dtbAdResponse: DTBAdResponse, requestTimestamp: Long) {
        val timestamp = PWNotifier.timestamp()
        // A request stamped at 1000 and answered at 1250 gives a duration of 250, in PWNotifier's
        // timestamp units.
        val duration = timestamp - requestTimestamp

        PWNotifier.notifyEvent(
            PWC_AMZ.EVT_amazonRequestSuccess,
            false,
            logContext,
            hashMapOf(
                PWC_AMZ.EVT_amazonRequestSuccess_response to dtbAdResponse,
                PWC_AMZ.EVT_amazonRequestSuccess_timestamp to timestamp,
                PWC_AMZ.EVT_amazonRequestSuccess_duration to duration
            )
        )
    }

    private fun logFailure(adError: AdError, requestTimestamp: Long) {
        val timestamp = PWNotifier.timestamp()
        val duration = timestamp - requestTimestamp

        // Unlike the success event, the second argument here is true, and only the error's message
        // is sent, not the AdError object.
        PWNotifier.notifyEvent(
            PWC_AMZ.EVT_amazonRequestFail,
            true,
            logContext,
            hashMapOf(
                PWC_AMZ.EVT_amazonRequestFail_error to adError.message,
                PWC_AMZ.EVT_amazonRequestFail_timestamp to timestamp,
                PWC_AMZ.EVT_amazonRequestFail_duration to duration
            )
        )
    }
}
