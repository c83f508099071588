/*
 * End-to-end Robolectric tests of the VAST fullscreen ad: markup built by vast() points at media
 * on the local TestServer, load waits for a listener callback, and show plays the host's part by
 * building VastActivity from the host's started intent. The tests fire the VideoView's listeners
 * through its shadow and check the listener's calls as an ordered list of strings, covering play
 * to completion with a companion, a skip, a second showing that errors, and each load failure.
 */
package io.voodoo.adn.xenoss

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.VideoView
import io.voodoo.adn.R
import io.voodoo.adn.TestServer
import io.voodoo.adn.idle
import io.voodoo.adn.idleUntil
import io.voodoo.adn.xenoss.internal.VastFullscreenAdListener
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.vast.VastActivity
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VastFullscreenAdTest {
    private val server = TestServer()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each listener call appends one string, so tests compare whole ordered sequences.
     */
    private val events = mutableListOf<String>()
    private val listener = object : VastFullscreenAdListener {
        override fun onLoad() { events += "load" }
        override fun onLoadError(message: String?) { events += "loadError $message" }
        override fun onLoadTimeout() { events += "timeout" }
        override fun onShow() { events += "show" }
        override fun onImpression() { events += "impression" }
        override fun onComplete() { events += "complete" }
        override fun onSkip() { events += "skip" }
        override fun onDismiss() { events += "dismiss" }
        override fun onError() { events += "error" }
    }

    /**
     * Default arguments are evaluated on every call, so each vast() registers the video path on
     * the server again; companion true adds a second creative whose PNG is served by the same
     * server.
     */
    private fun vast(linear: String = "", media: String = server.serve("/video.mp4", ByteArray(2048)), companion: Boolean = false) =
        """<VAST version="3.0"><Ad><InLine><Creatives>
        <Creative><Linear $linear><Duration>00:00:10</Duration>
          <MediaFiles><MediaFile type="video/mp4"><![CDATA[$media]]></MediaFile></MediaFiles>
          <VideoClicks><ClickThrough>https://advertiser.test/video</ClickThrough></VideoClicks></Linear></Creative>
        ${if (companion) """<Creative><CompanionAds><Companion>
          <StaticResource creativeType="image/png">${server.serve("/image.png", ByteArray(64))}</StaticResource>
          <CompanionClickThrough>https://advertiser.test/image</CompanionClickThrough></Companion></CompanionAds></Creative>""" else ""}
        </Creatives></InLine></Ad></VAST>"""

    private fun load(adm: String, timeout: kotlin.time.Duration = 10.seconds) =
        FullscreenAdFactory.createVastAd(host, adm, listener).apply {
            // Counting the events first lets the wait end on whichever callback this load
            // triggers.
            val told = events.size
            load(timeout)
            idleUntil { events.size > told }
        }

    /** Shows the ad and plays the host's part: the activity it starts. */
    private fun show(ad: FullscreenAd<VastFullscreenAdListener, VastOptions>): VastActivity {
        // A 1 s close delay; the companion's close is clicked before and after 1000 ms.
        ad.show(VastOptions(closeDelaySeconds = 1))
        idle()
        return Robolectric.buildActivity(VastActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .also { idle() }
    }

    private fun VastActivity.video() = shadowOf(findViewById<VideoView>(R.id.xenoss__linearVideo))

    @After
    fun stop() = server.close()

    @Test
    fun playsTheVideoThenTheCompanionThenDismisses() {
        val vast = show(load(vast(companion = true)))
        // Firing the prepared listener by hand is what makes the ad report its impression.
        vast.video().onPreparedListener.onPrepared(null)
        idle()
        vast.findViewById<View>(R.id.xenoss__linearLearnMoreButton).performClick()
        idle()
        assertEquals("https://advertiser.test/video", shadowOf(host).nextStartedActivity.dataString)
        // Completion hands over to the companion: the linear view is hidden and the companion
        // shown.
        vast.video().onCompletionListener.onCompletion(null)
        idle()
        assertEquals(View.GONE, vast.findViewById<View>(R.id.xenoss__linearRenderer).visibility)
        val companion = vast.findViewById<View>(R.id.xenoss__companionRenderer)
        assertEquals(View.VISIBLE, companion.visibility)
        val close = companion.findViewById<View>(R.id.xenoss__countdownClickZone)
        // Clicked inside the 1 s delay, so nothing new is told yet.
        close.performClick()
        idle()
        assertEquals(listOf("load", "show", "impression", "complete"), events)
        idle(1000)
        close.performClick()
        idle()
        assertEquals(listOf("load", "show", "impression", "complete", "dismiss"), events)
        assertTrue(vast.isFinishing)
    }

    @Test
    fun skipWithoutCompanionThenErrorEachToldOnce() {
        // skipoffset 00:00:02 gives a 2 s skip count-down, so the click at 1900 ms is ignored and
        // the one at 2000 ms skips.
        val ad = load(vast(linear = "skipoffset=\"00:00:02\""))
        val first = show(ad)
        first.video().onPreparedListener.onPrepared(null)
        val skip = first.findViewById<View>(R.id.xenoss__linearSkipButton).findViewById<View>(R.id.xenoss__countdownClickZone)
        idle(1900)
        skip.performClick()
        idle(100)
        skip.performClick()
        idle()
        // With no companion, skip goes straight to dismiss.
        assertEquals(listOf("load", "show", "impression", "skip", "dismiss"), events)
        // The same ad shown again: its second prepare adds no impression and the error ends the
        // screen, so each event is told once.
        val second = show(ad)
        second.video().onPreparedListener.onPrepared(null)
        second.video().onErrorListener.onError(null, 1, 0)
        idle()
        assertEquals(listOf("load", "show", "impression", "skip", "dismiss", "error"), events)
        assertTrue(second.isFinishing)
    }

    @Test
    fun loadErrorsAndTimeout() {
        // Showing an ad that was never loaded gives loadError with a null message.
        FullscreenAdFactory.createVastAd(host, vast(), listener).show(VastOptions())
        idle()
        // Each load waits for its own callback, so failures land in order: the unclosed Ad tag
        // fails parsing, NonLinear leaves no linear creative, renamed MediaFile tags leave no
        // media file, and a 404 fails the download.
        load("<VAST><Ad></VAST>")
        load(vast().replace("Linear", "NonLinear"))
        load(vast().replace("MediaFile", "Media"))
        load(vast(media = server.serve("/gone.mp4", ByteArray(0), status = 404)))
        // The 500 ms server delay outlasts the 100 ms load timeout, so onLoadTimeout fires instead
        // of an error.
        load(vast(media = server.serve("/slow.mp4", ByteArray(1), delayMillis = 500)), timeout = 100.milliseconds)
        assertEquals(listOf("loadError null", "loadError VastXmlParseError", "loadError VastNoLinearError",
            "loadError VastNoMediaFileError", "loadError VastFileDownloadHttpError",
            "timeout"), events)
    }
}
