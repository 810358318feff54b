/*
 * Lists one row per permission, each with a description and a switch, and writes every toggle
 * straight into PermissionStore under the app's client ID. The fragment hands over a fixed list.
 * onCreateViewHolder inflates the same layout for every row, and onBindViewHolder delegates to the
 * holder's bind. bind takes the row's switch state from checkedStates when the user has toggled
 * it, otherwise from the bean's state.
 */
package com.bilibili.lib.fasthybrid.biz.settings

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionStore
import com.bilibili.lib.fasthybrid.packages.AppInfo

/**
 * 应用权限管理列表适配器
 */
class AuthSettingsAdapter(private val context: Context, private val appInfo: AppInfo, private val dataList: List<UserSettingsBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by adapter position. It records toggles made while this adapter lives, and these
     * override the bean's state, which is only a snapshot taken when the list was loaded.
     */
    private val checkedStates = HashMap<Int, Boolean>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SettingItemHolder.
        bindItem(holder as SettingItemHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSettingHolder(parent, viewType)
    }


    /**
     * The type is ignored because every row uses one layout.
     */
    fun createSettingHolder(parent: ViewGroup, type: Int): SettingItemHolder {
        val itemView = LayoutInflater.from(context).inflate(AppResources.layout.small_app_settings_list_item_layout, parent, false)
        return SettingItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun bindItem(itemHolder: SettingItemHolder, position: Int) {
        itemHolder.bind(position)
    }


    inner class SettingItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int) {
            // The views are looked up again on each bind rather than cached in the holder.
            val item = dataList[position]
            val desTv = itemView.findViewById<TextView>(AppResources.id.switch_desc)
            val switch = itemView.findViewById<Switch>(AppResources.id.settings_switch)
            // Replaces any listener from a previous bind, so the lambda always writes for the
            // position and item bound last.
            switch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
                checkedStates[position] = isChecked
                if(isChecked) {
                    PermissionStore.grantPermission(appInfo.clientID, item.permission)
                } else {
                    PermissionStore.denyPermission(appInfo.clientID, item.permission)
                }
            })
            desTv.setText(item.permission.desc)
            // This is set after the listener. If the recycled switch held the opposite state, the
            // listener fires and writes the row's current state back to PermissionStore.
            switch.isChecked = checkedStates[position] ?: item.state
        }

    }
}
