// Stand-in for the host ad SDK (not in this repository): the header bidder base and its config.
package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAd

/** A winning bid: the ad server request builder that carries its targeting. */
class PWAdBid(val adRequestBuilder: Any)

class PWAdUnitConfig(val adUnitId: String, val adSizes: List<PWAdSize>?)

class PWAdBidderConfig(val adUnit: PWAdUnit, val adUnitConfig: PWAdUnitConfig, var bid: PWAdBid? = null)

abstract class PWAdBidder {
    abstract val type: PWAdServerType
    lateinit var config: PWAdBidderConfig
    val adContents: MutableList<PWAd> = mutableListOf()
    var logContext: Map<String, Any?> = emptyMap()

    abstract suspend fun load(context: Context)

    fun clearAdContents() = adContents.clear()
}
