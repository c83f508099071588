/*
 * Shared helpers for Robolectric tests: a local HTTP server whose responses are scripted per path,
 * main-looper driving on Robolectric's paused clock, and a stub WebResourceRequest for calling
 * WebViewClient callbacks directly.
 */
package io.voodoo.adn

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf

/** Serves bodies on 127.0.0.1, each after its delay, and counts the requests of each path. */
class TestServer : AutoCloseable {
    val hits = ConcurrentHashMap<String, Int>()
    private val bodies = ConcurrentHashMap<String, Triple<Int, ByteArray, Long>>()
    /**
     * Port 0 lets the system pick a free port, read back in serve.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            hits.merge(path, 1, Int::plus)
            // Unscripted paths get a 404 with no body.
            val (status, body, delay) = bodies[path] ?: Triple(404, ByteArray(0), 0L)
            Thread.sleep(delay)
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked response.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // A cached pool lets a delayed response sleep without holding up other requests.
        executor = Executors.newCachedThreadPool()
        start()
    }

    fun serve(path: String, body: ByteArray, status: Int = 200, delayMillis: Long = 0): String {
        bodies[path] = Triple(status, body, delayMillis)
        return "http://127.0.0.1:${server.address.port}$path"
    }

    override fun close() = server.stop(0)
}

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper, its clock keeping pace, until [done]: for work that ends on other threads. */
fun idleUntil(done: () -> Boolean) {
    // Each round sleeps 10 ms on the real clock and advances the looper's clock by the same 10 ms,
    // giving up after 20 s.
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        idle(10)
    }
}

fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
