/*
 * Robolectric tests of the MRAID and static-ad screens. Each test launches showAd on MainScope,
 * idles the main looper so the screen's start intent is issued, then builds the screen activity
 * from the host's next started intent, since Robolectric does not start activities by itself. The
 * tests then reach into the WebView through its shadow to fire client callbacks and the JavaScript
 * bridge, and check the buttons, the reported events and whether the screen finishes.
 */
package io.voodoo.adn.xenoss

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import io.voodoo.adn.R
import io.voodoo.adn.idle
import io.voodoo.adn.request
import io.voodoo.adn.xenoss.internal.AdWebViewOptions
import io.voodoo.adn.xenoss.internal.mraid.MraidActivity
import io.voodoo.adn.xenoss.internal.mraid.MraidInterstitial
import io.voodoo.adn.xenoss.internal.staticad.StaticAdActivity
import io.voodoo.adn.xenoss.internal.staticad.StaticAdEvent
import io.voodoo.adn.xenoss.internal.staticad.StaticWebView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdScreensTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A 2 s close delay, matched by the 1900 ms and 100 ms steps of closeAfterCountdown; the
     * privacy URL makes the privacy button appear.
     */
    private val options = AdWebViewOptions(closeDelaySeconds = 2, privacyUrl = "https://advertiser.test/privacy")

    /**
     * Takes the intent the host last started, so it must follow the idle that lets showAd issue
     * it.
     */
    private fun <A : Activity> started(type: Class<A>) = Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup()

    /** The close button ignores clicks during its count-down, then finishes the screen. */
    private fun closeAfterCountdown(screen: Activity, button: Int) {
        val close = screen.findViewById<View>(button).findViewById<View>(R.id.xenoss__countdownClickZone)
        // At 1900 ms of the 2 s count-down a click is ignored; 100 ms later the same click
        // finishes the screen.
        idle(1900)
        close.performClick()
        assertFalse(screen.isFinishing)
        idle(100)
        close.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun mraidShowsItsWebViewWithPrivacyAndCountdownClose() {
        MainScope().launch { MraidActivity.showAd(host, MraidInterstitial(host, "<p>ad</p>"), AdWebViewOptions()) }
        idle()
        // no privacy URL, no privacy button
        assertEquals(View.GONE, started(MraidActivity::class.java).get().findViewById<View>(R.id.xenoss__mraidInfoButton).visibility)
        var closedByAd = false
        val mraid = MraidInterstitial(host, "<script src=\"mraid.js\"></script><p>ad</p>") { closedByAd = true }
        MainScope().launch { MraidActivity.showAd(host, mraid, options) }
        idle()
        val screen = started(MraidActivity::class.java).get()
        val webView = mraid.view() as WebView
        assertSame(webView, screen.findViewById<FrameLayout>(R.id.xenoss__mraidContentLayout).getChildAt(0))
        // the page's mraid.js request gets the bridge, whose close() reaches the creator
        val bridge = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request("file:///android_asset/mraid.js"))
        assertTrue(bridge!!.data.reader().readText().contains("window.mraid"))
        // The bridge method is called by reflection, as the page's JavaScript would call it;
        // isAccessible covers an interface class that is not public.
        shadowOf(webView).getJavascriptInterface("xenossMraidBridge").let { js ->
            js.javaClass.getMethod("close").apply { isAccessible = true }.invoke(js)
        }
        idle()
        assertTrue(closedByAd)
        val privacy = screen.findViewById<View>(R.id.xenoss__mraidInfoButton)
        assertEquals(View.VISIBLE, privacy.visibility)
        // The privacy button opens its URL with an ACTION_VIEW intent started from the screen.
        privacy.findViewById<View>(R.id.xenoss__genericButtonClickZone).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).nextStartedActivity.action)
        closeAfterCountdown(screen, R.id.xenoss__mraidCloseButton)
    }

    @Test
    fun staticAdReportsImpressionClickErrorAndDismiss() {
        val events = mutableListOf<StaticAdEvent>()
        val webView = StaticWebView(host, "<a href=\"https://advertiser.test/\">ad</a>")
        val shown = MainScope().launch {
            StaticAdActivity.showAd(webView, host, options) { events += it }
        }
        idle()
        val controller = started(StaticAdActivity::class.java)
        val screen = controller.get()
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.xenoss__staticInfoButton).visibility)
        val client = shadowOf(webView).webViewClient
        // Returning true keeps the WebView from loading the link; the URL is opened by an intent
        // started from the host rather than the screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://advertiser.test/")))
        assertEquals("https://advertiser.test/", shadowOf(host).nextStartedActivity.dataString)
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "lookup"
        }
        // A failed sub-resource (mainFrame false) reports nothing; only the main-frame failure
        // adds the single Error in the expected list.
        client.onReceivedError(webView, request("https://advertiser.test/logo.png", mainFrame = false), error)
        client.onReceivedError(webView, request("https://advertiser.test/"), error)
        idle()
        closeAfterCountdown(screen, R.id.xenoss__staticCloseButton)
        // Dismiss and the completion of showAd's coroutine are checked only after the screen is
        // torn down.
        controller.pause().stop().destroy()
        idle()
        assertEquals(listOf(StaticAdEvent.Impression, StaticAdEvent.ClickThrough, StaticAdEvent.Error, StaticAdEvent.Dismiss), events)
        assertTrue(shown.isCompleted)
    }

    @Test
    fun rotatingKeepsTheMraidAdShowing() {
        val mraid = MraidInterstitial(host, "<p>ad</p>")
        MainScope().launch { MraidActivity.showAd(host, mraid, options) }
        idle()
        val controller = started(MraidActivity::class.java)
        val screen = controller.get()
        val rotated = Configuration(screen.resources.configuration)
        rotated.orientation = if (rotated.orientation == Configuration.ORIENTATION_PORTRAIT) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        // Getting the same instance back means the screen handles the orientation change itself
        // instead of being recreated, so the web view stays in place.
        controller.configurationChange(rotated)
        assertSame(screen, controller.get())
        assertFalse(screen.isFinishing)
        assertSame(mraid.view(), screen.findViewById<FrameLayout>(R.id.xenoss__mraidContentLayout).getChildAt(0))
    }

    @Test
    fun screensStartedWithoutAnAdFinish() {
        // Clears the static mraidAd field by reflection so the screen starts with no ad to show.
        MraidActivity::class.java.getDeclaredField("mraidAd").apply { isAccessible = true }.set(null, null)
        assertTrue(Robolectric.buildActivity(MraidActivity::class.java).setup().get().isFinishing)
        assertNull(StaticAdActivity.staticWebView)
        // The static-ad screen is also driven through destroy, so teardown with no web view must
        // not throw.
        assertTrue(Robolectric.buildActivity(StaticAdActivity::class.java).setup().destroy().get().isFinishing)
    }
}
