/*
 * Loads a VAST ad. It parses the markup into the few fields it needs, downloads the video and the
 * companion image through the creative repository, and turns the skip offset into whole seconds.
 * The load fails with a VastError on a parse failure, a missing Linear or a missing media URL. A
 * failed video download also fails the load and passes the repository's error on unchanged. A
 * failed companion download only drops the companion.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.util.Xml
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepository
import io.voodoo.adn.xenoss.internal.utils.CreativeContentType
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.CompanionCreative
import io.voodoo.adn.xenoss.internal.vast.render.LinearCreative
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/** Turns VAST markup into an Ad whose media are cached on the device. */
internal interface VastAdLoader {
    suspend operator fun invoke(adm: String): Result<Ad, VastError>
}

internal class VastAdLoaderImpl(private val repository: AdCreativeRepository) : VastAdLoader {

    /** What the markup names, before anything is downloaded. */
    private class Markup {
        /**
         * Set by the first Linear start tag; later Linear elements are ignored.
         */
        var hasLinear = false
        var duration: String? = null
        var skipOffset: String? = null
        var mediaUrl: String? = null
        var clickThrough: String? = null
        var companionImageUrl: String? = null
        var companionClickThrough: String? = null
    }

    override suspend fun invoke(adm: String): Result<Ad, VastError> {
        val markup = try {
            parse(adm)
        } catch (e: Exception) {
            // Any exception from the parser, malformed XML included, maps to this one error.
            return Result.Failure(VastError.VastXmlParseError)
        }
        if (!markup.hasLinear) return Result.Failure(VastError.VastNoLinearError)
        val mediaUrl = markup.mediaUrl ?: return Result.Failure(VastError.VastNoMediaFileError)
        // A failed video download returns the repository's own VastError unchanged.
        val media = when (val file = repository.getCreativeFile(mediaUrl, CreativeContentType.VIDEO)) {
            is Result.Failure -> return file
            is Result.Success -> file.value
        }
        // A Duration that can't be parsed becomes null, which turns a percentage skip offset into
        // null too.
        val duration = markup.duration?.let(::parseSeconds)
        // skipoffset is a time or a share of the duration
        val skipOffset = markup.skipOffset?.let { offset ->
            val percent = offset.removeSuffix("%")
            // If the suffix was removed, the offset is a percentage: "25%" with a 00:00:20
            // duration gives 20 * 25 / 100 = 5 seconds, while "00:00:07" gives 7. A bad number
            // gives null, so the video then has no skip offset.
            if (percent == offset) parseSeconds(offset) else percent.toIntOrNull()?.let { duration?.times(it)?.div(100) }
        }
        // The ad shows without its companion when the image can't be had.
        val companion = markup.companionImageUrl?.let { url ->
            (repository.getCreativeFile(url, CreativeContentType.IMAGE) as? Result.Success)?.let {
                CompanionCreative(it.value, markup.companionClickThrough)
            }
        }
        return Result.Success(Ad(LinearCreative(media, skipOffset, markup.clickThrough), companion))
    }

    // The first InLine Linear and the first Companion with an image are taken.
    private fun parse(adm: String): Markup {
        val markup = Markup()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(adm))
        // These flags scope child tags to their parent, so a Duration or ClickThrough outside the
        // Linear is ignored.
        var inLinear = false
        var inCompanion = false
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // End tags only close scopes; continue skips the start-tag handling.
            if (parser.eventType == XmlPullParser.END_TAG) {
                when (parser.name) {
                    "Linear" -> inLinear = false
                    "Companion" -> inCompanion = false
                }
                continue
            }
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Linear" -> if (!markup.hasLinear) {
                    markup.hasLinear = true
                    inLinear = true
                    // Null when the attribute is absent, which leaves the ad without a skip
                    // offset.
                    markup.skipOffset = parser.getAttributeValue(null, "skipoffset")
                }
                "Duration" -> if (inLinear) markup.duration = parser.nextText().trim()
                "MediaFile" -> if (inLinear && markup.mediaUrl == null) markup.mediaUrl = parser.nextText().trim()
                "ClickThrough" -> if (inLinear) markup.clickThrough = parser.nextText().trim()
                "Companion" -> if (markup.companionImageUrl == null) {
                    // A new Companion is read only while no image has been found. Its
                    // click-through is reset so that an earlier companion without an image can't
                    // leave its link behind.
                    inCompanion = true
                    markup.companionClickThrough = null
                }
                "StaticResource" -> if (inCompanion &&
                    parser.getAttributeValue(null, "creativeType").orEmpty().startsWith("image/")
                ) markup.companionImageUrl = parser.nextText().trim()
                "CompanionClickThrough" -> if (inCompanion) markup.companionClickThrough = parser.nextText().trim()
            }
        }
        return markup
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm", in whole seconds. */
    private fun parseSeconds(time: String): Int? {
        // Splits on colons only, so "00:01:30.5" gives 0 hours, 1 minute and 30.5 seconds,
        // returned as 90. Any other number of parts gives null.
        val parts = time.trim().split(":")
        if (parts.size != 3) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        return hours * 3600 + minutes * 60 + seconds.toInt()
    }
}
