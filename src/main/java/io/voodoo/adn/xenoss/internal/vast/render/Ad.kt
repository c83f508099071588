package io.voodoo.adn.xenoss.internal.vast.render

import java.io.File

/** A loaded VAST ad: its video, then an optional companion image. Files are in the local cache. */
internal class Ad(val linear: LinearCreative, val companion: CompanionCreative?)

internal class LinearCreative(
    val mediaFile: File,
    val skipOffsetSeconds: Int?,
    val clickThrough: String?,
)

internal class CompanionCreative(val image: File, val clickThrough: String?)
