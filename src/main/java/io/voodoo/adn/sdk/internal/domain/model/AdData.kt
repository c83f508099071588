/*
 * Holds a bid's data in the shape the ad screens use. AdData carries the markup, identifiers,
 * price and creative type, and AdLayoutConfig groups one settings object per on-screen element.
 * Every setting inside is nullable, so whoever reads it must pick its own value when the bid
 * leaves one unset.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.xenoss.CreativeType

/** A bid made ready to show. A null field is one the bid left unset. */
data class AdData(
    val adm: String?,
    val impressionId: String?,
    val bidToken: String?,
    val expectedBidPrice: Double?,
    val creativeType: CreativeType,
    val layoutConfig: AdLayoutConfig,
)

/**
 * Each button and the progress bar has its own config. Only the close and skip buttons carry a
 * type, a delay and a click ratio.
 */
data class AdLayoutConfig(
    val applicationColor: Int?,
    val fullscreenEnabled: Boolean?,
    val closeButton: CloseButtonConfig,
    val skipButton: SkipButtonConfig,
    val mediaButton: AdButtonConfig,
    val installButton: AdButtonConfig,
    val learnMoreButton: LearnMoreButtonConfig,
    val progressbar: ProgressbarConfig,
)

data class CloseButtonConfig(
    val position: AdButtonPosition?,
    val size: AdButtonSize?,
    val color: Int?,
    val type: CloseButtonType?,
    val delay: AdButtonDelaySeconds?,
    val clickRatio: AdButtonClickRatio?,
)

data class SkipButtonConfig(
    val position: AdButtonPosition?,
    val size: AdButtonSize?,
    val color: Int?,
    val type: SkipButtonType?,
    val delay: AdButtonDelaySeconds?,
    val clickRatio: AdButtonClickRatio?,
    val enabled: Boolean?,
)

data class AdButtonConfig(
    val position: AdButtonPosition?,
    val size: AdButtonSize?,
    val color: Int?,
)

data class LearnMoreButtonConfig(
    val position: AdButtonPosition?,
    val size: AdButtonSize?,
    val color: Int?,
    val textColor: Int?,
    val enabled: Boolean?,
)

data class ProgressbarConfig(
    val color: Int?,
    val enabled: Boolean?,
)
