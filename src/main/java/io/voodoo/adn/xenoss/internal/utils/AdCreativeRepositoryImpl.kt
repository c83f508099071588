/*
 * Fetches ad creatives over HTTP with Ktor. getCreativeFile stores a media asset in a private app
 * directory, named by the URL's toMD5 value, and reuses a cached copy if it is not empty.
 * getCreativeContent returns the response body as text, with a mraid.js script tag added to the
 * front for HTML. Both public fetches run on the IO dispatcher with a 60 second limit and report
 * failures as VastError results instead of throwing. A download goes into a TEMP-prefixed file
 * first and is then renamed. tryCleanup runs in the background, deleting old assets and, when disk
 * space is low, leftover temp files.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyAndClose
import io.voodoo.adn.xenoss.internal.vast.model.VastError

import java.io.File
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.time.Duration.Companion.seconds

internal class AdCreativeRepositoryImpl(
    private val appContext: Context,
    private val httpClient: HttpClient,
) : AdCreativeRepository {

    companion object {
        private const val TAG = "VastMediaRepository"
        private const val CACHE_DIR = "adn_assets"
        private const val TEMP = "TEMP"
        private val TIMEOUT = 60.seconds
        private val CONTENT_TIMEOUT = 60.seconds
        /**
         * 7 * 24 * 60 * 60_000 = 604,800,000 ms, which is seven days; isExpiredAsset compares a
         * file's age against this.
         */
        private const val ASSET_DEFAULT_TTL = 7 * 24 * 60 * 60_000
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes; when free space is below this, tryCleanup deletes
         * temp files.
         */
        private const val MIN_CACHE_SIZE_BYTES = 10 * 1024 * 1024

        /**
         * The TEMP prefix is what isTempAsset, and so the low-space cleanup, matches on.
         */
        private fun randomTempFileName() = TEMP + UUID.randomUUID()
    }

    /**
     * Holds the last cleanup launch, so tryCleanup can skip starting another while that one is
     * still active.
     */
    private var cleanupJob: Job? = null
    private val cleanupScope = CoroutineScope(Dispatchers.IO)

    /**
     * Logs and returns null if the directory can't be obtained; getOrLoadMediaFile turns that into
     * VastGetCacheDirectoryError, and cleanup simply stops.
     */
    private fun getCacheDir(): File? =
        try {
            appContext.getDir(CACHE_DIR, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            null
        }

    private fun File.isExpiredAsset(): Boolean {
        val modified = lastModified()
        // A lastModified of 0 never counts as expired. Example: a file written eight days ago is
        // 691,200,000 ms old, which is above the TTL, so it is expired.
        return modified > 0 && System.currentTimeMillis() - modified > ASSET_DEFAULT_TTL
    }

    private val File.isTempAsset get() = name.startsWith(TEMP)

    /**
     * If listFiles returns null because the directory can't be read, nothing is deleted.
     */
    private fun File.deleteFiles(predicate: (File) -> Boolean) =
        listFiles(predicate)?.forEach { it.delete() }

    private suspend fun getOrLoadMediaFile(creativeUrl: String): Result<File, VastError> {
        if (creativeUrl.isEmpty()) return Result.Failure(VastError.VastFileEmptyUrlError)
        val cacheDir =
            getCacheDir() ?: return Result.Failure(VastError.VastGetCacheDirectoryError)
        val cachedFile = File(cacheDir, creativeUrl.toMD5())
        // A zero-length file counts as a miss and is downloaded again.
        if (cachedFile.exists() && cachedFile.length() > 0) return Result.Success(cachedFile)
        // Download into a temporary file first, then move it to its cache name
        val newFile = File(cacheDir, randomTempFileName())
        return try {
            val statement: HttpStatement =
                httpClient.prepareRequest {
                    url(creativeUrl)
                    method = HttpMethod.Get
                }
            val response: HttpResponse = statement.execute()
            if (!response.status.isSuccess()) {
                Result.Failure(VastError.VastFileDownloadHttpError)
            } else {
                val channel: ByteReadChannel = response.bodyAsChannel()
                channel.copyAndClose(newFile.writeChannel())
                newFile.renameTo(cachedFile)
                Result.Success(cachedFile)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            Result.Failure(VastError.VastFileDownloadException)
        } finally {
            // Removes the temp file left by a failed or thrown download; after a successful rename
            // the temp path no longer exists.
            newFile.delete()
        }
    }

    private suspend fun getOrLoadMediaContent(creativeUrl: String, contentType: CreativeContentType): Result<String, VastError> {
        if (creativeUrl.isEmpty()) return Result.Failure(VastError.VastFileEmptyUrlError)
        return try {
            val statement: HttpStatement =
                httpClient.prepareRequest {
                    url(creativeUrl)
                    method = HttpMethod.Get
                }
            val response: HttpResponse = statement.execute()

            if (!response.status.isSuccess()) {
                Result.Failure(VastError.VastFileDownloadHttpError)
            } else {
                val content = response.bodyAsText()
                Result.Success(
                    when (contentType) {
                        // Only HTML gets the mraid.js tag; every other type returns the body
                        // unchanged.
                        CreativeContentType.HTML -> cleanHtmlContent(content)
                        else -> content
                    }
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            Result.Failure(VastError.VastFileDownloadException)
        }
    }

    private fun cleanHtmlContent(content: String): String =
        "<script src=\"mraid.js\"></script>\n$content"

    /**
     * Save creative asset to local cache directory and return the local file
     */
    override suspend fun getCreativeFile(creativeUrl: String, contentType: CreativeContentType): Result<File, VastError> {
        return withContext(Dispatchers.IO + Job()) {
            // If 60 seconds pass, withTimeoutOrNull yields null, and the elvis maps that to
            // VastFileDownloadTimeout.
            withTimeoutOrNull(TIMEOUT) {
                getOrLoadMediaFile(creativeUrl)
            } ?: Result.Failure(VastError.VastFileDownloadTimeout)
        }
    }

    override suspend fun getCreativeContent(creativeUrl: String, contentType: CreativeContentType): Result<String, VastError> {
        return withContext(Dispatchers.IO + Job()) {
            withTimeoutOrNull(CONTENT_TIMEOUT) {
                getOrLoadMediaContent(creativeUrl, contentType)
            } ?: Result.Failure(VastError.VastFileDownloadTimeout)
        }
    }

    override fun tryCleanup() {
        // Calling this repeatedly starts no second cleanup while one is still running.
        if(cleanupJob?.isActive == true) return
        cleanupJob = cleanupScope.launch {
            val cacheDir = getCacheDir() ?: return@launch
            // Each pass is wrapped on its own, so an error in the expiry pass does not stop the
            // low-space pass.
            runCatching {
                cacheDir.deleteFiles { it.isExpiredAsset() }
            }
            runCatching {
                val availableDiskCacheBytes = cacheDir.freeSpace
                // The range starts at 1, so a freeSpace of 0 deletes nothing.
                if (availableDiskCacheBytes in 1..<MIN_CACHE_SIZE_BYTES) cacheDir.deleteFiles { it.isTempAsset }
            }
        }
    }
}
