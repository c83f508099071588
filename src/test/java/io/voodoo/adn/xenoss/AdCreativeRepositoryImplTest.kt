/*
 * Exercises AdCreativeRepositoryImpl against the local TestServer with a real CIO client:
 * downloads cached in the app's adn_assets directory under the URL's MD5, the VastError for each
 * kind of failed fetch, mraid.js injection into HTML, cleanup of old files and the download
 * timeout. Where work ends on other threads the tests wait with idleUntil rather than assuming it
 * is done.
 */
package io.voodoo.adn.xenoss

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.voodoo.adn.TestServer
import io.voodoo.adn.idleUntil
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepositoryImpl
import io.voodoo.adn.xenoss.internal.utils.CreativeContentType
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.utils.toMD5
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdCreativeRepositoryImplTest {
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The directory the repository caches into; getDir creates it if absent.
     */
    private val cacheDir = context.getDir("adn_assets", Context.MODE_PRIVATE)
    private val repository = AdCreativeRepositoryImpl(context, HttpClient(CIO))

    @After
    fun stop() = server.close()

    @Test
    fun downloadsOnceIntoTheCacheUnderTheUrlsMd5() = runBlocking {
        val video = ByteArray(64 * 1024) { it.toByte() }
        val url = server.serve("/video.mp4", video)
        // getCreativeFile gives the cached File, not its bytes.
        val file = (repository.getCreativeFile(url, CreativeContentType.VIDEO) as Result.Success).value
        assertEquals(File(cacheDir, url.toMD5()), file)
        // the file's writer may still be flushing when the download returns
        idleUntil { file.length() == video.size.toLong() }
        assertArrayEquals(video, file.readBytes())
        // The second call finds the cached file, so the server sees a single request.
        assertEquals(Result.Success(file), repository.getCreativeFile(url, CreativeContentType.VIDEO))
        assertEquals(1, server.hits["/video.mp4"])
    }

    @Test
    fun failedDownloadsGiveTheirErrorAndLeaveNoFile() = runBlocking {
        val missing = server.serve("/missing.mp4", ByteArray(0), status = 404)
        // File downloads and text content must map the same failures to the same errors.
        for (type in listOf(CreativeContentType.VIDEO, CreativeContentType.HTML)) {
            suspend fun get(url: String) =
                if (type == CreativeContentType.HTML) repository.getCreativeContent(url, type) else repository.getCreativeFile(url, type)
            // An empty URL fails before any request is made.
            assertEquals(Result.Failure(VastError.VastFileEmptyUrlError), get(""))
            assertEquals(Result.Failure(VastError.VastFileDownloadHttpError), get(missing))
            // nothing listens on port 1
            assertEquals(Result.Failure(VastError.VastFileDownloadException), get("http://127.0.0.1:1/ad"))
        }
        // No failure may leave a partial file in the cache.
        assertEquals(0, cacheDir.list()!!.size)
    }

    @Test
    fun htmlContentLoadsMraidJsFirst() = runBlocking {
        val url = server.serve("/ad.html", "<p>ad</p>".toByteArray())
        // HTML gets a script tag for mraid.js and a newline in front of the body; IMAGE content
        // comes back unchanged.
        assertEquals(Result.Success("<script src=\"mraid.js\"></script>\n<p>ad</p>"),
            repository.getCreativeContent(url, CreativeContentType.HTML))
        assertEquals(Result.Success("<p>ad</p>"), repository.getCreativeContent(url, CreativeContentType.IMAGE))
    }

    @Test
    fun cleanupDeletesExpiredFiles() {
        val expired = File(cacheDir, "expired").apply { writeText("x") }
        // Eight days old, which the test expects to be past the expiry age, while a file written
        // now must stay.
        expired.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600_000L)
        val fresh = File(cacheDir, "fresh").apply { writeText("x") }
        // tryCleanup returns without waiting for the deletion, hence idleUntil.
        repository.tryCleanup()
        idleUntil { !expired.exists() }
        assertTrue(fresh.exists())
    }

    @Test
    fun downloadPastSixtySecondsTimesOut() = runBlocking {
        // The 61 s delay outlasts the sixty-second limit this test expects to trip.
        val url = server.serve("/slow.mp4", ByteArray(1), delayMillis = 61_000)
        // the CIO engine's own 15 s request timeout is turned off, so only the repository's applies
        val patient = AdCreativeRepositoryImpl(context, HttpClient(CIO) { engine { requestTimeout = 0 } })
        assertEquals(Result.Failure(VastError.VastFileDownloadTimeout), patient.getCreativeFile(url, CreativeContentType.VIDEO))
        // A timed-out download must leave nothing under the URL's cache name.
        assertFalse(File(cacheDir, url.toMD5()).exists())
    }
}
