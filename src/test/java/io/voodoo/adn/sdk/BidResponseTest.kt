/*
 * Checks how BidResponse.toAdData maps the bid fields and the short layout-config strings in Lc to
 * domain values, and how CreativeTypeResolver picks a creative type. The first test shows each Lc
 * string parsed to its enum, colour, delay or flag; the second shows unrecognised or malformed
 * strings, and a missing Lc, giving nulls rather than failures.
 */
package io.voodoo.adn.sdk

import io.voodoo.adn.sdk.internal.data.model.BidResponse
import io.voodoo.adn.sdk.internal.data.model.Lc
import io.voodoo.adn.sdk.internal.data.model.toAdData
import io.voodoo.adn.sdk.internal.domain.model.*
import io.voodoo.adn.xenoss.CreativeType
import io.voodoo.adn.xenoss.CreativeTypeResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BidResponseTest {
    /**
     * Opaque red as an Int, the value "#FF0000" should parse to.
     */
    private val red = 0xFFFF0000.toInt()

    @Test
    fun mapsTheBidAndItsLayoutConfig() {
        val data = BidResponse(
            adm = "<VAST version=\"3.0\"/>", bi = "imp-1", bt = "token", bpeextra = 1.5, crtype = null,
            lc = Lc(
                scbc = "#FF0000", fs = "1",
                cbp = "top_start", cbs = "large", cbc = "#FF0000", cbt = "icon", cbde = "5", cbcr = "50",
                sbp = "bottom_end", sbs = "small", sbc = "#FF0000", sbt = "text", sbde = "10", sbcr = "100", sbe = "0",
                mbp = "top_end", mbs = "medium", mbc = "#FF0000", ibp = "bottom_start", ibs = "small", ibc = "#FF0000",
                lmbp = "bottom_end", lmbs = "large", lmbc = "#FF0000", lmbtc = "#FF0000", lmbe = "1", pbc = "#FF0000", pbe = "0",
            ),
        ).toAdData()
        // A null crtype with VAST markup still gives CreativeType.VAST, so the type comes from the
        // adm.
        assertEquals(listOf("<VAST version=\"3.0\"/>", "imp-1", "token", 1.5, CreativeType.VAST),
            listOf(data.adm, data.impressionId, data.bidToken, data.expectedBidPrice, data.creativeType))
        with(data.layoutConfig) {
            assertEquals(red, applicationColor)
            // fs "1" reads as true; the next test shows "2" gives null, not false.
            assertEquals(true, fullscreenEnabled)
            assertEquals(CloseButtonConfig(AdButtonPosition.TOP_START, AdButtonSize.LARGE, red, CloseButtonType.ICON,
                AdButtonDelaySeconds.FIVE, AdButtonClickRatio.HALF), closeButton)
            // sbe "0" becomes false here, while lmbe "1" becomes true below.
            assertEquals(SkipButtonConfig(AdButtonPosition.BOTTOM_END, AdButtonSize.SMALL, red, SkipButtonType.TEXT,
                AdButtonDelaySeconds.TEN, AdButtonClickRatio.FULL, false), skipButton)
            assertEquals(AdButtonConfig(AdButtonPosition.TOP_END, AdButtonSize.MEDIUM, red), mediaButton)
            assertEquals(AdButtonConfig(AdButtonPosition.BOTTOM_START, AdButtonSize.SMALL, red), installButton)
            assertEquals(LearnMoreButtonConfig(AdButtonPosition.BOTTOM_END, AdButtonSize.LARGE, red, red, true), learnMoreButton)
            assertEquals(ProgressbarConfig(red, false), progressbar)
        }
    }

    @Test
    fun unknownKeysBadColoursAndNoLayoutGiveNulls() {
        // Matching is case-sensitive: "ICON" is not read as the icon type, though "icon" was, and
        // "middle" is no position.
        val config = BidResponse(lc = Lc(cbp = "middle", cbt = "ICON", cbc = "red0", fs = "2")).toAdData().layoutConfig
        assertNull(config.closeButton.position)
        assertNull(config.closeButton.type)
        assertNull(config.closeButton.color)
        assertNull(config.fullscreenEnabled)
        val none = BidResponse().toAdData()
        // A missing Lc and an empty one give equal configs.
        assertEquals(BidResponse(lc = Lc()).toAdData().layoutConfig, none.layoutConfig)
        assertEquals(ProgressbarConfig(null, null), none.layoutConfig.progressbar)
        assertEquals(CreativeType.UNKNOWN, none.creativeType)
    }

    @Test
    fun creativeTypeFromCrtypeElseFromMarkup() {
        // crtype wins over the markup and matches regardless of case ("Mraid"); an unrecognised
        // crtype ("banner") falls back to the markup, where a lower-case vast tag after an XML
        // declaration still counts.
        assertEquals(CreativeType.MRAID, CreativeTypeResolver.resolve("<VAST/>", "Mraid"))
        assertEquals(CreativeType.VAST, CreativeTypeResolver.resolve("<?xml?><vast version=\"4.0\"/>", "banner"))
        // Without crtype, markup referencing mraid.js is MRAID, other markup STATIC and blank
        // markup UNKNOWN.
        assertEquals(CreativeType.MRAID, CreativeTypeResolver.resolve("<script src=\"mraid.js\"></script>", null))
        assertEquals(CreativeType.STATIC, CreativeTypeResolver.resolve("<div>ad</div>", null))
        assertEquals(CreativeType.UNKNOWN, CreativeTypeResolver.resolve(" ", null))
    }
}
