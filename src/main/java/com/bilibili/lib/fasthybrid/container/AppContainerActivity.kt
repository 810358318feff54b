package com.bilibili.lib.fasthybrid.container

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.uimodule.widget.ToolbarManager
import com.bilibili.lib.fasthybrid.uimodule.widget.ToolbarManagerImpl
import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalLayout
import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalView
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreMenuHost
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreView

/**
 * The screen that shows a small app's page ("app_info" and "jump_param" in its intent): the page
 * fragment (SmallAppPageFragment, which shows the page's web view from the app's runtime) under the
 * app's menu button and its dialogs layer.
 */
open class AppContainerActivity : AppCompatActivity(), PageContainer, HostActivity, ToolbarHost {

    private val appInfoValue by lazy { intent.getParcelableExtra<AppInfo>("app_info")!! }
    private var jumpParam: JumpParam? = null
    private val toolbar by lazy { ToolbarManagerImpl() }
    private lateinit var modalLayout: ModalLayout
    private lateinit var moreView: MoreView
    private var page: SmallAppPageFragment? = null
    /** The screen's layers: the pages, the image preview, the menu button, the dialogs. */
    protected lateinit var root: FrameLayout
    private lateinit var pages: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        jumpParam = intent.getParcelableExtra("jump_param")
        root = FrameLayout(this)
        root.id = R.id.activity_root
        pages = FrameLayout(this)
        pages.id = android.R.id.primary
        root.addView(pages, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // the layer that a page's image preview shows in
        root.addView(FrameLayout(this).apply { id = R.id.smallapp_fragment_preview_images },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        moreView = MoreView(this)
        root.addView(moreView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.TOP or android.view.Gravity.END))
        modalLayout = ModalLayout(this)
        root.addView(modalLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(root)
        page = supportFragmentManager.findFragmentById(pages.id) as? SmallAppPageFragment
        if (page == null) {
            jumpParam?.let { showPage(it) }
        }
    }

    /** Shows the page in place of the one shown. */
    protected fun showPage(jumpParam: JumpParam) {
        this.jumpParam = jumpParam
        page = SmallAppPageFragment().also {
            it.arguments = Bundle().apply {
                putParcelable("app_info", appInfoValue)
                putParcelable("jump_param", jumpParam)
            }
            supportFragmentManager.beginTransaction().replace(pages.id, it).commitNow()
        }
    }

    override fun getAppInfo(): AppInfo = appInfoValue

    override fun getCurrentPage(): JumpParam? = jumpParam

    override fun getHybridContext(): HybridContext? = page

    override fun isLifecycleValid(): Boolean =
            lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)

    override fun getMoreWidget(): MoreMenuHost? = moreView

    override fun getModalView(): ModalView? = modalLayout

    override fun setTitle(title: String) {
        super.setTitle(title)
        toolbar.setTitle(title)
    }

    override fun getToolbarManager(): ToolbarManager = toolbar

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        page?.onHostPermissionResult(requestCode, permissions, grantResults)
    }
}
