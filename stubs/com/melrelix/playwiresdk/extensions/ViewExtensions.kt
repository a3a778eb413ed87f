// Stand-in for the host ad SDK (not in this repository): the view helpers that the adapters call.
package com.melrelix.playwiresdk.extensions

import android.content.res.Resources
import android.view.View

/** The view's id, after giving it a new one if it had none. */
fun View.getOrGenerateId(): Int {
    if (id == View.NO_ID) id = View.generateViewId()
    return id
}

/** This many dp in pixels, by the display density. */
fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Keeps the view's height at its width divided by the ratio; a null or zero ratio leaves it alone. */
fun View.applyAspectRatio(aspectRatio: Float?) {
    if (aspectRatio == null || aspectRatio == 0f) return
    addOnLayoutChangeListener { view, left, _, right, _, _, _, _, _ ->
        val height = ((right - left) / aspectRatio).toInt()
        if (view.layoutParams != null && view.layoutParams.height != height) {
            view.layoutParams.height = height
            view.post { view.requestLayout() }
        }
    }
}
