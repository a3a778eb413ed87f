// Stand-in for the host ad SDK (not in this repository): the base of every mediator.
package com.melrelix.playwiresdk.mediation

import android.content.Context

abstract class PWAdMediator {
    /** Does nothing unless a mediator's network has a mute setting. */
    open fun setStartMuted(startMuted: Boolean, context: Context) = Unit
}
