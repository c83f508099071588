package io.voodoo.adn.xenoss

import android.app.Activity
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.voodoo.adn.xenoss.internal.VastFullscreenAdImpl
import io.voodoo.adn.xenoss.internal.VastFullscreenAdListener
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepository
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepositoryImpl
import io.voodoo.adn.xenoss.internal.vast.VastAdLoaderImpl

/** Creates the full-screen ads; all of them share one HTTP client and one creative cache. */
object FullscreenAdFactory {
    private val httpClient by lazy { HttpClient(CIO) }
    private var repository: AdCreativeRepository? = null

    /** A VAST ad from the markup [adm], shown over [activity]. */
    fun createVastAd(
        activity: Activity,
        adm: String,
        listener: VastFullscreenAdListener? = null,
    ): FullscreenAd<VastFullscreenAdListener, VastOptions> {
        // The cache is cleaned of expired files once, when it is first used.
        val repository = repository
            ?: AdCreativeRepositoryImpl(activity.applicationContext, httpClient).also {
                it.tryCleanup()
                repository = it
            }
        return VastFullscreenAdImpl(activity, adm, listener, VastAdLoaderImpl(repository))
    }
}
