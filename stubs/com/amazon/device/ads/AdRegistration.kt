// Stand-in for the Amazon Publisher Services (APS) SDK: registration flags and bid requests
// answered in-process from the request itself; no network.
package com.amazon.device.ads

import android.content.Context

object AdRegistration {
    @Volatile
    var appKey: String? = null
        private set
    var isGeoLocationEnabled = false
        private set
    var isTestMode = false
        private set
    var isLoggingEnabled = false
        private set

    /**
     * Only the key is stored and the context is ignored; the real SDK uses the context to
     * initialize itself.
     */
    @JvmStatic
    fun getInstance(appKey: String, context: Context): AdRegistration {
        this.appKey = appKey
        return this
    }

    @JvmStatic
    fun useGeoLocation(enabled: Boolean) {
        isGeoLocationEnabled = enabled
    }

    @JvmStatic
    fun enableTesting(enabled: Boolean) {
        isTestMode = enabled
    }

    @JvmStatic
    fun enableLogging(enabled: Boolean) {
        isLoggingEnabled = enabled
    }
}

enum class DTBAdNetwork { GOOGLE_AD_MANAGER, MAX }

class DTBAdNetworkInfo(val network: DTBAdNetwork)

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String) {
    override fun toString() = "${width}x$height $slotUUID"

    /** A full-screen slot: it has no fixed size. */
    class DTBInterstitialAdSize(slotUUID: String) : DTBAdSize(0, 0, slotUUID)
}

class AdError(val message: String)

data class DTBAdResponse(val adSizes: List<DTBAdSize>, val slotUUID: String, val network: DTBAdNetwork)

interface DTBAdCallback {
    fun onSuccess(dtbAdResponse: DTBAdResponse)
    fun onFailure(adError: AdError)
}

class DTBAdRequest(private val networkInfo: DTBAdNetworkInfo) {
    private var sizes: List<DTBAdSize> = emptyList()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes = sizes.toList()
    }

    /** Calls back exactly once. */
    fun loadAd(callback: DTBAdCallback) {
        // The callback runs before loadAd returns. The real SDK calls back later, once its bid
        // request over the network is answered.
        val failure = when {
            AdRegistration.appKey.isNullOrBlank() -> "No app key registered"
            sizes.isEmpty() -> "No ad size set"
            sizes.any { it.slotUUID.isBlank() } -> "Blank slot id"
            else -> null
        }
        if (failure != null) {
            callback.onFailure(AdError(failure))
        } else {
            callback.onSuccess(DTBAdResponse(sizes, sizes.first().slotUUID, networkInfo.network))
        }
    }
}

/** The Ad Manager request that carries a bid's targeting (the stand-in's own type). */
class AdManagerAdRequestBuilder(val customTargeting: Map<String, String>)

object DTBAdUtil {
    @JvmStatic
    fun createAdManagerAdRequestBuilder(response: DTBAdResponse) = AdManagerAdRequestBuilder(
        mapOf(
            "slot" to response.slotUUID,
            "sizes" to response.adSizes.joinToString(",") { "${it.width}x${it.height}" },
        )
    )
}
