/*
 * Callbacks for when an ad item is shown or hidden; the item may be null.
 */
package app.player

import com.bilibili.adcommon.commercial.AdItem

interface CommercialListener {
    fun onAdShown(post: AdItem?)
    fun onAdHidden(post: AdItem?)
}
