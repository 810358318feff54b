package app.player

import com.bilibili.adcommon.basic.EnterType
import com.bilibili.adcommon.commercial.AdItem

/**
 * An ad card that can be clicked: what its click opens (its content) and reports (its item), and
 * where it shows.
 */
interface AdCardProvider {

    val clickSource: AdClickSource?

    val enterType: EnterType?

    class AdClickSource(val adContent: AdData?, val adItem: AdItem?)
}
