// Stand-in for the host ad SDK (not in this repository): the native ad view and its contracts.
package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAdRevenue

interface PWNativeViewLoaderInterface {
    fun load(
        context: Context,
        adUnitId: String,
        request: Any?,
        listener: Any?,
        onPaid: ((PWAdRevenue) -> Unit)?,
        onFailed: ((String) -> Unit)?,
        loadCallback: (Any) -> Unit
    )

    fun destroy()
}

interface NativeRenderer {
    fun render(container: ViewGroup, ad: Any, factory: PWNativeViewFactory, nativeView: PWNativeView)
    fun destroy()
}

data class PWNativeViewContent(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val iconDrawable: Drawable?,
    val starRating: Double?,
    val mediaContentAspectRatio: Float?,
)

/** The app's layout for a native ad: a ViewGroup that names its slots. */
interface PWNativeViewContentView {
    val headlineTextView: TextView
    val mediaView: ViewGroup
    val bodyTextView: TextView?
    val advertiserTextView: TextView?
    val callToActionButton: Button?
    val iconImageView: ImageView?
    val starRatingView: ViewGroup?
    val storeTextView: TextView?
    val priceTextView: TextView?

    fun didSetAdContent(content: PWNativeViewContent)
}

fun interface PWNativeViewFactory {
    fun createAdContentView(): PWNativeViewContentView
}

/** Keeps the loader, the renderer and the lookups that a network hands it, and renders into itself. */
class PWNativeView(context: Context) : FrameLayout(context) {
    var loader: PWNativeViewLoaderInterface? = null
        private set
    var renderer: NativeRenderer? = null
        private set
    private var adUnitIdLookup: ((PWAdUnit) -> String?)? = null
    private var requestLookup: ((PWAdUnit) -> Any?)? = null
    private var listenerLookup: ((PWAdUnit) -> Any?)? = null

    fun configureNativeImplementation(loader: PWNativeViewLoaderInterface, renderer: NativeRenderer) {
        this.loader = loader
        this.renderer = renderer
    }

    fun configureNativeLoad(
        adUnitId: (PWAdUnit) -> String?,
        request: (PWAdUnit) -> Any?,
        listener: (PWAdUnit) -> Any?
    ) {
        adUnitIdLookup = adUnitId
        requestLookup = request
        listenerLookup = listener
    }

    fun load(
        adUnit: PWAdUnit,
        factory: PWNativeViewFactory,
        onPaid: ((PWAdRevenue) -> Unit)?,
        onFailed: ((String) -> Unit)?
    ) {
        val loader = loader ?: return
        val renderer = renderer ?: return
        val adUnitId = adUnitIdLookup?.invoke(adUnit) ?: return
        loader.load(context, adUnitId, requestLookup?.invoke(adUnit), listenerLookup?.invoke(adUnit), onPaid, onFailed) { ad ->
            renderer.render(this, ad, factory, this)
        }
    }
}
