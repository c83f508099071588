/*
 * Converts one bid from the ad server into the SDK's AdData model. toAdData copies the markup,
 * identifiers and price, gets the creative type from CreativeTypeResolver, and passes the layout
 * block to resolveLayoutConfig. resolveLayoutConfig turns each short-keyed string of Lc into a
 * typed value using small resolvers. These look up enum entries by key, parse colours, or read
 * "0"/"1" flags. Each resolver maps a missing or unrecognised value to null instead of failing, so
 * a partial or malformed layout still yields an AdData.
 */
package io.voodoo.adn.sdk.internal.data.model

import android.graphics.Color
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.LearnMoreButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.ProgressbarConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.xenoss.CreativeType
import io.voodoo.adn.xenoss.CreativeTypeResolver

/**
 * Compares the key exactly against each entry's key and takes the first match; an unknown key
 * gives null.
 */
private fun resolveCloseType(key: String?): CloseButtonType? = runCatching {
    // runCatching is inline, so this return exits resolveCloseType itself with null and skips the
    // lookup.
    key ?: return null
    CloseButtonType.entries.firstOrNull { it.key == key }
}.getOrNull()


/**
 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on anything else,
 * which runCatching turns into null. For example, "#FF0000" gives the opaque red 0xFFFF0000, while
 * "FF0000" without the hash gives null.
 */
private fun resolveColor(hexColor: String?): Int? = runCatching {
    hexColor?.let { Color.parseColor(it) }
}.getOrNull()


/**
 * Delegates entirely to CreativeTypeResolver with both the markup and the declared crtype; unlike
 * the other resolvers, its result is not nullable.
 */
private fun resolveCreativeType(adm: String?, crtype: String?): CreativeType =
    CreativeTypeResolver.resolve(adm, crtype)


/**
 * Same exact-key lookup as resolveCloseType, used for the close and skip buttons' delays.
 */
private fun resolveDelay(key: String?): AdButtonDelaySeconds? = runCatching {
    key ?: return null
    AdButtonDelaySeconds.entries.firstOrNull { it.key == key }
}.getOrNull()


// Flags arrive as "0"/"1"; anything else means unset.
private fun resolveEnabled(intValue: String?): Boolean? = when (intValue) {
    "0" -> false
    "1" -> true
    else -> null
}


/**
 * Builds every nested config even when layout is null, and then every setting inside is null,
 * because each resolver returns null for null input. Fields are read by their wire names: cbp, cbs
 * and cbc feed the close button's position, size and colour, and lmbtc feeds the learn-more text
 * colour.
 */
private fun resolveLayoutConfig(layout: Lc?): AdLayoutConfig {
    return AdLayoutConfig(
        applicationColor = resolveColor(layout?.scbc),
        fullscreenEnabled = resolveEnabled(layout?.fs),
        closeButton = CloseButtonConfig(
            position = resolvePosition(layout?.cbp),
            size = resolveSize(layout?.cbs),
            color = resolveColor(layout?.cbc),
            type = resolveCloseType(layout?.cbt),
            delay = resolveDelay(layout?.cbde),
            clickRatio = resolveRatio(layout?.cbcr)
        ),
        skipButton = SkipButtonConfig(
            position = resolvePosition(layout?.sbp),
            size = resolveSize(layout?.sbs),
            color = resolveColor(layout?.sbc),
            type = resolveSkipType(layout?.sbt),
            delay = resolveDelay(layout?.sbde),
            clickRatio = resolveRatio(layout?.sbcr),
            enabled = resolveEnabled(layout?.sbe)
        ),
        mediaButton = AdButtonConfig(
            position = resolvePosition(layout?.mbp),
            size = resolveSize(layout?.mbs),
            color = resolveColor(layout?.mbc)
        ),
        installButton = AdButtonConfig(
            position = resolvePosition(layout?.ibp),
            size = resolveSize(layout?.ibs),
            color = resolveColor(layout?.ibc)
        ),
        learnMoreButton = LearnMoreButtonConfig(
            position = resolvePosition(layout?.lmbp),
            size = resolveSize(layout?.lmbs),
            color = resolveColor(layout?.lmbc),
            textColor = resolveColor(layout?.lmbtc),
            enabled = resolveEnabled(layout?.lmbe)
        ),
        progressbar = ProgressbarConfig(
            color = resolveColor(layout?.pbc),
            enabled = resolveEnabled(layout?.pbe)
        )
    )
}


/**
 * Position lookup shared by all five buttons; unknown keys give null.
 */
private fun resolvePosition(key: String?): AdButtonPosition? = runCatching {
    key ?: return null
    AdButtonPosition.entries.firstOrNull { it.key == key }
}.getOrNull()


/**
 * Click-ratio lookup, used only by the close and skip buttons.
 */
private fun resolveRatio(key: String?): AdButtonClickRatio? = runCatching {
    key ?: return null
    AdButtonClickRatio.entries.firstOrNull { it.key == key }
}.getOrNull()


/**
 * Size lookup shared by the close, skip, media, install and learn-more buttons.
 */
private fun resolveSize(key: String?): AdButtonSize? = runCatching {
    key ?: return null
    AdButtonSize.entries.firstOrNull { it.key == key }
}.getOrNull()


/**
 * Skip-button counterpart of resolveCloseType, matched against SkipButtonType keys.
 */
private fun resolveSkipType(key: String?): SkipButtonType? = runCatching {
    key ?: return null
    SkipButtonType.entries.firstOrNull { it.key == key }
}.getOrNull()


/**
 * Renames the wire fields to domain names: bi becomes impressionId, bt becomes bidToken and
 * bpeextra becomes expectedBidPrice. A null lc still produces a layout config.
 */
fun BidResponse.toAdData(): AdData = AdData(
    adm = this.adm,
    impressionId = this.bi,
    bidToken = this.bt,
    expectedBidPrice = this.bpeextra,
    creativeType = resolveCreativeType(adm, crtype),
    layoutConfig = resolveLayoutConfig(lc)
)


/** One bid of the ad server's response. */
data class BidResponse(
    val adm: String? = null,
    val bi: String? = null,
    val bt: String? = null,
    val bpeextra: Double? = null,
    val crtype: String? = null,
    val lc: Lc? = null,
)


/** The bid's layout config: colours, flags and button keys as the ad server sends them. */
data class Lc(
    val scbc: String? = null,
    val fs: String? = null,
    val cbp: String? = null,
    val cbs: String? = null,
    val cbc: String? = null,
    val cbt: String? = null,
    val cbde: String? = null,
    val cbcr: String? = null,
    val sbp: String? = null,
    val sbs: String? = null,
    val sbc: String? = null,
    val sbt: String? = null,
    val sbde: String? = null,
    val sbcr: String? = null,
    val sbe: String? = null,
    val mbp: String? = null,
    val mbs: String? = null,
    val mbc: String? = null,
    val ibp: String? = null,
    val ibs: String? = null,
    val ibc: String? = null,
    val lmbp: String? = null,
    val lmbs: String? = null,
    val lmbc: String? = null,
    val lmbtc: String? = null,
    val lmbe: String? = null,
    val pbc: String? = null,
    val pbe: String? = null,
)
