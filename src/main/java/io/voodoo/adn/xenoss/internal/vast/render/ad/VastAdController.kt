package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionController
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal enum class VastAdControllerEvent {
    Impression,
    ClickThrough,
    Complete,
    Skip,
    Error,
    Dismiss,
}

/** Plays a VAST ad through and tells what happens on [event]; show() returns once dismissed. */
internal interface VastAdController {
    val event: Flow<VastAdControllerEvent>

    suspend fun show()

    fun destroy()
}

/**
 * The linear video first; once it completes or is skipped, the companion if there is one; then
 * Dismiss. A video that fails is dismissed at once.
 */
internal class VastAdControllerImpl(
    ad: Ad,
    private val linearController: LinearController,
    private val companionController: CompanionController?,
    options: VastOptions,
) : VastAdController {

    private val events = MutableSharedFlow<VastAdControllerEvent>()
    override val event: Flow<VastAdControllerEvent> = events

    override suspend fun show() {
        val end = linearController.show { events.emit(it) }
        if (end != VastAdControllerEvent.Error) companionController?.show { events.emit(it) }
        events.emit(VastAdControllerEvent.Dismiss)
    }

    override fun destroy() {
        linearController.destroy()
        companionController?.destroy()
    }
}
