/*
 * A list row that shows a single redirect proxy as text. The factory inflates the single-text row
 * layout. The init block finds the text view once, and `bind` writes that proxy's domain and ip
 * into it on each recycle.
 */
package tv.danmaku.bili.report.platform.neuron.redirect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CallbackViewHolder
import app.player.ItemAdapter2
import com.bilibili.lib.neuron.model.config.RedirectConfig
import tv.danmaku.bili.AppResources

internal class RedirectProxyViewHolder constructor(itemView: View, adapter: ItemAdapter2) : CallbackViewHolder(itemView, adapter) {
    private var domainText: TextView? = null
    private var proxy: RedirectConfig.Proxy? = null


    init {
        // Looked up once per holder, so later calls to bind reuse the same view.
        domainText = itemView.findViewById(AppResources.AppId.tv)
    }

    fun bind(data: RedirectConfig.Proxy) {
        proxy = data
        proxy?.let {
            domainText?.text = "${it.domain}, ${it.ip}"
        }
    }

    companion object Factory {
        fun createViewHolder(parent: ViewGroup, adapter: ItemAdapter2): CallbackViewHolder {
            // Inflated without attaching to the parent, because the RecyclerView attaches the row
            // itself.
            val view = LayoutInflater.from(parent.context).inflate(AppResources.LayoutRes2.bili_app_list_item_single_text,
                    parent, false)
            return RedirectProxyViewHolder(view, adapter)
        }
    }
}
