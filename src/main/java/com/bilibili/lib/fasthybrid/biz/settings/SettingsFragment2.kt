/*
 * Shows which permissions a mini app holds and lets the user switch them. onViewCreated reads the
 * AppInfo argument and loads every stored permission for its client ID into UserSettingsBean rows.
 * When there are none, only the empty tip is visible. Otherwise the tip and a vertical list with
 * dividers are shown, backed by AuthSettingsAdapter, which saves each toggle itself.
 */
package com.bilibili.lib.fasthybrid.biz.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionStore
import com.bilibili.lib.fasthybrid.packages.AppInfo

/**
 * 应用权限设置页面
 */
class SettingsFragment2 : Fragment() {
    /**
     * The host must put an AppInfo under "app_info" in the arguments; if the arguments are null,
     * the first access throws.
     */
    private val appInfo: AppInfo by lazy {
        arguments!!.getParcelable<AppInfo>("app_info")
    }

    /**
     * Like the view lookups below, it is resolved on first access in onViewCreated; view!! throws
     * if it is read before onCreateView has returned a view.
     */
    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(AppResources.id.recycler_view)
    }

    private val settingTipsView: TextView by lazy {
        view!!.findViewById<TextView>(AppResources.id.small_app_settings_tips)
    }

    private val emptyTip: TextView by lazy {
        view!!.findViewById<TextView>(AppResources.id.empty_tip)
    }

    private val backIc: View by lazy {
        view!!.findViewById<View>(AppResources.id.back_icon)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources.layout.smallapp_settings_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back closes the whole hosting activity, not just this fragment.
        backIc.setOnClickListener { activity?.finish() }
        settingTipsView.text = this@SettingsFragment2.getString(AppResources.string.small_app_settings_allow, appInfo.name)

        // The list is built once per view creation; changes made elsewhere appear only when the
        // view is created again.
        val dataList = loadAuthorizedPermissions(appInfo)
        if(dataList.isEmpty()) {
            emptyTip.visibility = View.VISIBLE
            settingTipsView.visibility = View.GONE
            recyclerView.visibility = View.GONE
            emptyTip.text = this@SettingsFragment2.getString(AppResources.string.small_app_settings_empty_auth, appInfo.name)
        } else {
            emptyTip.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            settingTipsView.visibility = View.VISIBLE

            val layoutManager = LinearLayoutManager(activity?.applicationContext)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
            recyclerView.layoutManager = layoutManager

            // activity!! throws if the fragment is detached; the adapter gets the application
            // context.
            val adapter = AuthSettingsAdapter(activity!!.applicationContext, appInfo, dataList)
            recyclerView.adapter = adapter

            val itemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
            // The !! throws if the divider drawable cannot be resolved.
            itemDecoration.setDrawable(ContextCompat.getDrawable(recyclerView.context, AppResources.drawable.small_app_settings_list_divider)!!)
            recyclerView.addItemDecoration(itemDecoration)
        }
    }


    /**
     * Makes one bean per map entry, in the map's iteration order. For example, {A=true, B=false}
     * gives two rows, with A's switch on and B's off.
     */
    private fun loadAuthorizedPermissions(appInfo: AppInfo): List<UserSettingsBean> {
        val permissions = PermissionStore.getPermissions(appInfo.clientID)

        val dataList = mutableListOf<UserSettingsBean>()
        permissions.forEach {
            val permission = it.key
            val state = it.value
            dataList.add(UserSettingsBean(permission, state))
        }
        return dataList
    }

}
