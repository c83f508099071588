/*
 * Runs the companion step of a VAST ad. The renderer's callbacks are queued on an unbounded
 * channel and consumed in show, which suspends until Dismiss arrives and then tears down the
 * renderer.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.vast.render.CompanionCreative
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent
import kotlinx.coroutines.channels.Channel

internal interface CompanionController {
    /** Shows the companion, telling its click-throughs; returns when its close button is used. */
    suspend fun show(onEvent: suspend (VastAdControllerEvent) -> Unit)

    fun destroy()
}

internal class CompanionControllerImpl(
    private val companion: CompanionCreative,
    private val renderer: CompanionRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val options: VastOptions,
) : CompanionController {

    override suspend fun show(onEvent: suspend (VastAdControllerEvent) -> Unit) {
        // UNLIMITED makes trySend from the view's click listener succeed, so no tap is lost while
        // onEvent suspends.
        val events = Channel<VastAdControllerEvent>(Channel.UNLIMITED)
        renderer.render(companion, options) { events.trySend(it) }
        // The renderer's Dismiss is its close button; the ad controller tells the dismissal.
        while (true) {
            val event = events.receive()
            if (event == VastAdControllerEvent.Dismiss) break
            // Every event other than Dismiss is treated as a click: it opens the companion's link,
            // if there is one, and is then passed on to the owner.
            companion.clickThrough?.let(externalLinkHandler::open)
            onEvent(event)
        }
        renderer.destroy()
    }

    override fun destroy() = renderer.destroy()
}
