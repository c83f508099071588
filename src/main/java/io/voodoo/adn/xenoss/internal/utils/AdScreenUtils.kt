package io.voodoo.adn.xenoss.internal.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import java.security.MessageDigest

/** Lower-case hex MD5 of the string's UTF-8 bytes. */
internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** Opens links outside the app; a device without a browser is not an error. */
internal class ExternalLinkHandler(private val context: Context) {
    fun open(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.w("ExternalLinkHandler", "no app opens $url")
        }
    }
}

/** Full screen: status and navigation bars hidden until the user swipes them in. */
@Suppress("DEPRECATION")
internal fun hideSystemUI(activity: Activity) {
    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

/** The back key does nothing while the activity is started: the ad closes by its button. */
internal fun disableBackPressed(activity: ComponentActivity) =
    activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {}
    })

/** Applies the given orientation; null keeps the activity's own. */
internal fun setOrientation(activity: Activity, orientation: Int?) {
    orientation?.let { activity.requestedOrientation = it }
}
