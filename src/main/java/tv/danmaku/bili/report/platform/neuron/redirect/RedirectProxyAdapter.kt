/*
 * Lists redirect proxies as one group of rows in a grouped adapter. `buildGroups` declares the
 * group size. `newItemViewHolder` creates rows for the single view type, and `bindView` maps each
 * adapter position back to a proxy.
 */
package tv.danmaku.bili.report.platform.neuron.redirect

import android.view.View
import android.view.ViewGroup
import app.player.CallbackViewHolder
import app.player.GroupedAdapter
import com.bilibili.lib.neuron.model.config.RedirectConfig

internal class RedirectProxyAdapter(private val proxies: List<RedirectConfig.Proxy>) : GroupedAdapter() {

    override fun newItemViewHolder(parent: ViewGroup?, viewType: Int): CallbackViewHolder? {
        // Returns null for a null parent or any view type other than TYPE_PROXY.
        return if (parent == null) null else
            when (viewType) {
            TYPE_PROXY -> RedirectProxyViewHolder.createViewHolder(parent, this)
            else -> null
        }
    }

    override fun bindView(holder: CallbackViewHolder?, position: Int, extra: View?) {
        // Converts the adapter position into an index inside its group, which is the index into
        // proxies because only one group exists.
        val inGroup = getPositionInGroup(position)
        if (holder is RedirectProxyViewHolder) {
            holder.bind(proxies[inGroup])
        }
    }

    override fun buildGroups(builder: GroupBuilder?) {
        if (builder != null)
            // Declares one group with one row per proxy, so an empty list yields no rows.
            builder.addGroup(proxies.size, TYPE_PROXY)
    }

    companion object {
        const val TYPE_PROXY = 0
    }
}
