// Stand-in for the AppLovin SDK core: one instance per application, its settings and its
// initialization; nothing leaves the process.
package com.applovin.sdk

import android.content.Context

class AppLovinSdk private constructor(val context: Context) {
    val settings = AppLovinSdkSettings()
    var initializationConfiguration: AppLovinSdkInitializationConfiguration? = null
        private set

    /**
     * Calls the listener at once on the calling thread and contacts no server; the real SDK
     * initializes asynchronously and reports later.
     */
    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener) {
        initializationConfiguration = configuration
        listener.onSdkInitialized(configuration)
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkInitializationConfiguration)
    }

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = synchronized(this) {
            instance?.takeIf { it.context === context.applicationContext }
                ?: AppLovinSdk(context.applicationContext).also { instance = it }
        }

        /** The application that the SDK was last given; ad views are created in it. */
        internal fun applicationContext(): Context =
            instance?.context ?: throw IllegalStateException("AppLovinSdk.getInstance was never called")
    }
}

class AppLovinSdkSettings {
    private var muted = false

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun isMuted() = muted
}

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String, val mediationProvider: String?) {
    class Builder internal constructor(private val sdkKey: String) {
        private var mediationProvider: String? = null

        fun setMediationProvider(mediationProvider: String) = apply { this.mediationProvider = mediationProvider }

        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String) = Builder(sdkKey)
    }
}

object AppLovinSdkUtils {
    data class Size(val width: Int, val height: Int)
}
