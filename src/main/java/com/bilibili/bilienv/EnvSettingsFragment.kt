/*
 * Shows the registered environment modules as a grouped list, with link rows in one group and
 * switch rows in another. The adapter sorts the modules by kind once, when it is built.
 * buildGroups declares each group's size and view type, newItemViewHolder turns a view type into a
 * holder, and bindView uses the position within the group to pick the item from the matching list.
 * A link passed to newInstance is decoded and stored, and once the view exists it is opened
 * through the router if it matches a link item. Flipping a switch writes straight to that item's
 * handler.
 */
package com.bilibili.bilienv

import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CallbackViewHolder
import app.player.GroupedAdapter
import app.player.ItemAdapter2
import com.bilibili.bilienv.EnvModuleRegistry.EnvLinkItem
import com.bilibili.bilienv.EnvModuleRegistry.EnvItem
import com.bilibili.bilienv.EnvModuleRegistry.EnvSwitchItem
import com.bilibili.lib.router.Router
import com.bilibili.lib.ui.BaseFragment
import tv.danmaku.bili.widget.recycler.DividerItemDecoration

class EnvSettingsFragment : BaseFragment() {

    /**
     * Set only by newInstance and already decoded there; when it is null, nothing opens on its
     * own.
     */
    private var uri: String? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(EnvResources.Layout2.bili_env_fragment, container, false)
        recyclerView = view.findViewById(EnvResources.Id.recycler_view) as RecyclerView?
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The !! throws if the registry has no instance, so the registry must exist before this
        // view is created.
        val model = EnvModuleRegistry.instance()!!
        val adapter = EnvModuleAdapter(model.modules())
        recyclerView?.setAdapter(adapter)
        recyclerView?.addItemDecoration(DividerItemDecoration(EnvResources.Color2.br_gray_light))
        if (adapter.matchesLink(uri)) {
            Router.global().withContext(view.context).open(uri)
        }
    }

    // View type 1 holds switch rows, view type 2 holds link rows.
    class EnvModuleAdapter(moduleList: List<EnvItem>) : GroupedAdapter() {

        private val linkItems: MutableList<EnvLinkItem> = mutableListOf()
        private val switchItems: MutableList<EnvSwitchItem> = mutableListOf()

        init {
            // Items that are neither links nor switches are silently left out of both lists.
            moduleList.forEach {
                when(it) {
                    is EnvLinkItem -> linkItems.add(it)
                    is EnvSwitchItem -> switchItems.add(it)
                }
            }
        }

        // Compares the link without its query against the known link items.
        fun matchesLink(uri: String?): Boolean {
            // A null input, or a parse chain that yields null, makes this return false before any
            // comparison.
            val contextUri = uri?.let {
                Uri.parse(it).buildUpon()?.clearQuery()?.build()?.toString()
            } ?: return false
            return linkItems.any {
                it.uri() == contextUri
            }
        }

        override fun newItemViewHolder(group: ViewGroup?, viewType: Int): CallbackViewHolder? {
            // With no parent there is nothing to inflate into, so no holder is returned.
            if (group == null) return null
            // These view types must match the ones buildGroups assigns, or rows get no holder.
            return when(viewType) {
                2 -> CustomItemHolder.create(group, this)
                1 -> SwitchItemHolder.create(group, this)
                else -> null
            }
        }

        override fun bindView(holder: CallbackViewHolder?, adapterPosition: Int, view: View?) {
            // The index within the group, so it can index linkItems or switchItems directly.
            val position = getPositionInGroup(adapterPosition)
            when(holder) {
                is CustomItemHolder -> holder.bind(linkItems.get(position))
                is SwitchItemHolder -> holder.bind(switchItems.get(position))
            }
        }

        override fun buildGroups(group: GroupedAdapter.GroupBuilder?) {
            // An empty list adds no group, so only groups with items are shown, link rows before
            // switch rows.
            if (!linkItems.isEmpty()) {
                group?.addGroup(linkItems.size, 2)
            }
            if (!switchItems.isEmpty()) {
                group?.addGroup(switchItems.size, 1)
            }
        }
    }

    class CustomItemHolder(itemView: View, adapter: ItemAdapter2): CallbackViewHolder(itemView, adapter) {

        /**
         * Null until bind runs; a click before then passes a null uri to the router.
         */
        private var linkItem: EnvLinkItem? = null
        private val descView: TextView

        init {
            descView = itemView.findViewById(EnvResources.Id.config_desc) as TextView
            // The listener is attached once and reads linkItem when clicked, so a recycled holder
            // opens the link it is currently bound to.
            descView.setOnClickListener {
                val uri = linkItem?.uri()
                Router.global().withContext(it.context).open(uri)
            }
        }

        fun bind(data: EnvLinkItem) {
            linkItem = data
            descView.text = linkItem?.description()
        }

        companion object {
            fun create(parent: ViewGroup, adapter: ItemAdapter2): CallbackViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(EnvResources.Layout2.bili_env_item_custom, parent, false)
                return CustomItemHolder(view, adapter)
            }
        }
    }

    class SwitchItemHolder(itemView: View, adapter: ItemAdapter2): CallbackViewHolder(itemView, adapter) {

        private var switchItem: EnvSwitchItem? = null
        private val descView: TextView = itemView.findViewById(EnvResources.Id.env_switch_desc) as TextView
        private val switchView: SwitchCompat = itemView.findViewById(EnvResources.Id.env_switcher) as SwitchCompat

        init {
            // The listener is attached once and acts on whichever item is bound when the switch
            // changes.
            switchView.setOnCheckedChangeListener { view, checked ->
                switchItem?.handler()?.setEnabled(view.context, checked)
            }
        }

        fun bind(data: EnvSwitchItem) {
            // Assigning switchItem before isChecked matters: setting isChecked can fire the
            // listener, which then writes the new item's own value back to that item's handler
            // instead of the previous item's.
            switchItem = data
            descView.text = data.description()
            switchView.isChecked = data.handler().isEnabled(itemView.context)
        }

        companion object {
            fun create(parent: ViewGroup, adapter: ItemAdapter2): CallbackViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(EnvResources.Layout2.bili_env_item_switch, parent, false)
                return SwitchItemHolder(view, adapter)
            }
        }
    }

    companion object {

        fun newInstance(uri: String?): EnvSettingsFragment {
            val fragment = EnvSettingsFragment()
            // Reverses percent-encoding such as Uri.encode applies, so matchesLink compares a
            // plain uri.
            fragment.uri = uri?.let {
                Uri.decode(it)
            }
            return fragment
        }
    }
}
