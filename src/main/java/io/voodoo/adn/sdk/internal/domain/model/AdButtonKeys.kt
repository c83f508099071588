package io.voodoo.adn.sdk.internal.domain.model

/** The layout config's button settings; each entry is found by the key that the bid sends. */
enum class AdButtonPosition(val key: String) {
    TOP_START("top_start"),
    TOP_END("top_end"),
    BOTTOM_START("bottom_start"),
    BOTTOM_END("bottom_end"),
}

enum class AdButtonSize(val key: String) {
    SMALL("small"),
    MEDIUM("medium"),
    LARGE("large"),
}

enum class AdButtonDelaySeconds(val key: String) {
    NONE("0"),
    FIVE("5"),
    TEN("10"),
}

enum class AdButtonClickRatio(val key: String) {
    HALF("50"),
    THREE_QUARTERS("75"),
    FULL("100"),
}

enum class CloseButtonType(val key: String) {
    ICON("icon"),
    TEXT("text"),
}

enum class SkipButtonType(val key: String) {
    ICON("icon"),
    TEXT("text"),
}
