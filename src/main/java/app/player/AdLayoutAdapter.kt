/*
 * Declares hooks for ad items shown as web layouts: create one layout per index, bind and unbind
 * items by position, and attach to a parent container.
 */
package app.player

import android.content.Context
import android.view.ViewGroup
import com.bilibili.ad.adview.web.layout.BaseWebLayout
import com.bilibili.adcommon.commercial.AdItem

abstract class AdLayoutAdapter<T : AdItem>(items: List<T>?) : AdListHolder<T>(items) {

    abstract fun createView(panel: WebPanel<T>, context: Context, i: Int): BaseWebLayout?

    abstract fun bindItem(position: Int, str: String?)

    abstract fun unbindItem(position: Int, str: String?)

    abstract fun attachTo(viewGroup: ViewGroup?)
}
