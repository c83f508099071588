package io.voodoo.adn.xenoss.internal.utils

import io.voodoo.adn.xenoss.internal.vast.model.VastError
import java.io.File

internal enum class CreativeContentType {
    VIDEO,
    IMAGE,
    HTML,
}

/** Downloads an ad's creatives: files into a local cache, text as it is. */
internal interface AdCreativeRepository {
    suspend fun getCreativeFile(creativeUrl: String, contentType: CreativeContentType): Result<File, VastError>

    suspend fun getCreativeContent(creativeUrl: String, contentType: CreativeContentType): Result<String, VastError>

    /** Deletes expired files in the background. */
    fun tryCleanup()
}
