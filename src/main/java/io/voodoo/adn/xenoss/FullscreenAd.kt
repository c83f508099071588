package io.voodoo.adn.xenoss

import kotlin.time.Duration

/** A full-screen ad: load it, then show it; listener L hears of both, O says how it shows. */
interface FullscreenAd<L, O> {
    var listener: L?

    fun load(timeout: Duration)

    fun show(options: O)

    fun destroy()
}
