package io.voodoo.adn.xenoss.internal

/** What a VAST ad tells its owner; each call comes once per ad. */
interface VastFullscreenAdListener {
    fun onLoad() {}

    fun onLoadError(message: String? = null) {}

    fun onLoadTimeout() {}

    fun onShow() {}

    fun onImpression() {}

    fun onComplete() {}

    fun onSkip() {}

    fun onDismiss() {}

    fun onError() {}
}
