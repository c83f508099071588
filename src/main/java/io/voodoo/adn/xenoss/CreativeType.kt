package io.voodoo.adn.xenoss

enum class CreativeType {
    VAST,
    MRAID,
    STATIC,
    UNKNOWN,
}

object CreativeTypeResolver {
    /**
     * crtype names the type when it is one of CreativeType's names (in any case); otherwise the
     * markup tells: a VAST document, HTML that loads mraid.js, other markup, or none.
     */
    fun resolve(adm: String?, crtype: String?): CreativeType =
        CreativeType.entries.firstOrNull { it.name.equals(crtype, ignoreCase = true) } ?: when {
            adm.isNullOrBlank() -> CreativeType.UNKNOWN
            adm.contains("<VAST", ignoreCase = true) -> CreativeType.VAST
            adm.contains("mraid.js") -> CreativeType.MRAID
            else -> CreativeType.STATIC
        }
}
