/*
 * Turns the renderer's callbacks into a suspending show: events queue in a channel and are handled
 * in order, ClickThrough also opens the creative's click-through link, and the first event other
 * than Impression or ClickThrough destroys the renderer and ends show with that event.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.vast.render.LinearCreative
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent
import kotlinx.coroutines.channels.Channel

internal interface LinearController {
    /** Plays the video, telling each event; returns its end: Complete, Skip or Error. */
    suspend fun show(onEvent: suspend (VastAdControllerEvent) -> Unit): VastAdControllerEvent

    fun destroy()
}

internal class LinearControllerImpl(
    private val linear: LinearCreative,
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val options: VastOptions,
) : LinearController {

    override suspend fun show(onEvent: suspend (VastAdControllerEvent) -> Unit): VastAdControllerEvent {
        // An unlimited buffer means trySend from the renderer's listeners never fails or blocks,
        // even while onEvent is suspended.
        val events = Channel<VastAdControllerEvent>(Channel.UNLIMITED)
        renderer.render(linear, options) { events.trySend(it) }
        while (true) {
            val event = events.receive()
            if (event == VastAdControllerEvent.ClickThrough) linear.clickThrough?.let(externalLinkHandler::open)
            onEvent(event)
            if (event != VastAdControllerEvent.Impression && event != VastAdControllerEvent.ClickThrough) {
                renderer.destroy()
                return event
            }
        }
    }

    override fun destroy() = renderer.destroy()
}
