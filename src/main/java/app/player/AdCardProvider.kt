package app.player

import app.BizParams
import com.bilibili.ad.adview.feed.model.FeedExtraLayout
import com.bilibili.adcommon.basic.EnterType
import com.bilibili.adcommon.commercial.AdItem

/**
 * An ad card that can be tapped: what a tap opens (its click source) and where the card is shown.
 */
interface AdCardProvider {

    val clickSource: AdClickSource?

    val enterType: EnterType

    /**
     * The ad's click data and the ad that is reported, with the card's own layout if it has one
     * and, for a card with an inline video, the video's id and progress.
     */
    class AdClickSource(val adContent: AdData?, val adItem: AdItem?) {
        var layout: FeedExtraLayout? = null
        var bizParams: BizParams? = null
    }
}
