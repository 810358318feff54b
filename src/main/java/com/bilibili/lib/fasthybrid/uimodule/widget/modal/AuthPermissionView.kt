/*
 * Shows a permission dialog inside a ModalLayout that steps through a list of permissions one at a
 * time. showAuth inflates the layout once and caches its child views. It then sets padding by
 * orientation and a title containing the app name, and starts the walk at index zero.
 * showPermissionAt shows one permission and rebinds both buttons. Each button reports the decision
 * through onGranted or onDenied and moves on to the next index. Once the index passes the end of
 * the list, the view is hidden.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getScreenHeight
import com.bilibili.lib.fasthybrid.utils.getScreenWidth

class AuthPermissionView(private val modalLayout: ModalLayout) {
    /**
     * Null until the first showAuth. The lateinit views below are assigned in the same branch, so
     * they are ready before showPermissionAt uses them.
     */
    private var rootView: View? = null
    private lateinit var authHeaderTitle: TextView
    private lateinit var modalTitle: TextView
    private lateinit var modalSubtitle: TextView
    private lateinit var leftButton: View
    private lateinit var rightButton: View

    /**
     * 权限自定义弹出框
     * 逐个显示一组需要的权限，用户可选择同意权限或拒绝;
     * @param permissionList: 需要获取的权限列表;
     * @param onGranted: 被用户同意授权后的回调;
     * @param onDenied: 被用户拒绝授权后的回调;
     */
    fun showAuth(
        appInfo: AppInfo,
        permissionList: List<UserPermission>,
        onGranted: (UserPermission) -> Unit,
        onDenied: (UserPermission) -> Unit
    ) {
        modalLayout.visibility = View.VISIBLE
        // 初始化Modal自定义View的根视图
        if (rootView == null) {
            rootView = LayoutInflater.from(modalLayout.context)
                .inflate(AppResources.LayoutResources.small_app_widget_float_auth, modalLayout, false)
            rootView?.apply {
                authHeaderTitle = findViewById(AppResources.IdResources.auth_header_title)
                modalTitle = findViewById(AppResources.IdResources.modal_title)
                modalSubtitle = findViewById(AppResources.IdResources.modal_subtitle)
                leftButton = findViewById(AppResources.IdResources.left_btn)
                rightButton = findViewById(AppResources.IdResources.right_btn)
            }
        }

        val screenHeight = modalLayout.context.getScreenHeight()
        val screenWidth = modalLayout.context.getScreenWidth()
        // Top and bottom padding is 160dp when the screen is taller than it is wide. A landscape
        // or square screen gets 50dp.
        rootView!!.setPadding(
                0,
                if (screenHeight > screenWidth) dpToPx(160, modalLayout.context) else dpToPx(50, modalLayout.context),
                0,
                if (screenHeight > screenWidth) dpToPx(160, modalLayout.context) else dpToPx(50, modalLayout.context)
        )
        rootView!!.visibility = View.VISIBLE
        modalLayout.attachView(rootView!!)
        // 更新Modal View的标题和副标题文本
        modalTitle.text = modalLayout.context.getString(AppResources.StringResources.small_app_auth_apply_for,
            appInfo.name)
        // An empty list hides the view at once, because index 0 is already past the end.
        showPermissionAt(permissionList to 0, onGranted, onDenied)
        modalLayout.setupMaskView(rootView!!, true, true, true, false, true, true)
    }

    /**
     * The pair carries the list and the current index. Each call replaces both click listeners, so
     * a tap always applies to the permission currently shown.
     */
    private fun showPermissionAt(pair: Pair<List<UserPermission>, Int>, onGranted: (UserPermission) -> Unit, onDenied: (UserPermission) -> Unit) {
        // For a two-item list, taps at index 0 and index 1 lead to index 2, which hides the view.
        if (pair.second >= pair.first.size) {
            hide()
            return
        }

        val item = pair.first.get(pair.second)

        modalSubtitle.text = "\u2022 ${item.desc}"

        // 设置左侧拒绝按钮的点击事件处理器
        leftButton.setOnClickListener {
            // 调用用户拒绝权限时的回调方法
            onDenied.invoke(item)
            // 针对下一个权限进行展示
            showPermissionAt(pair.copy(pair.first, pair.second + 1), onGranted, onDenied)
        }
        // 设置右侧同意按钮的点击事件处理器
        rightButton.setOnClickListener {
            // 调用用户同意权限后的回调方法
            onGranted.invoke(item)
            // 针对下一个权限进行展示
            showPermissionAt(pair.copy(pair.first, pair.second + 1), onGranted, onDenied)
        }
    }

    /**
     * Only sets the root to GONE. The view stays attached and the modal layout's own visibility is
     * left unchanged.
     */
    fun hide() {
        rootView?.visibility = View.GONE
    }
}
