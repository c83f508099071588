/*
 * Names each way a VAST ad can fail to load, from download and cache failures to markup problems.
 */
package io.voodoo.adn.xenoss.internal.vast.model

enum class VastError {
    VastFileEmptyUrlError,
    VastGetCacheDirectoryError,
    VastFileDownloadHttpError,
    VastFileDownloadException,
    VastFileDownloadTimeout,
    VastXmlParseError,
    VastNoLinearError,
    VastNoMediaFileError,
}
