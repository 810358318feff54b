/*
 * Builds and manages an overlay telling the user this version must be upgraded, with an icon, a
 * message, an optional jump button and a back control. inflateView must run first, since it sets
 * every lateinit view, and attachTo, detach, bind and updateBackVisibility throw if they touch
 * those fields before that. bind fills the widgets from an ExtraInfo.UpgradeLimit and keeps it, so
 * a jump-button click can pass its jumpUrl to the listener. The shown flag stops attachTo and
 * detach from adding or removing the view twice.
 */
package tv.danmaku.biliplayer.features.error

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import player.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.media.resource.ExtraInfo
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode

/**
 * 版本升级限制提示视图
 */
class UpgradeLimitView {
    
    private lateinit var mView: View
    private lateinit var mIvIcon: ImageView
    private lateinit var mTvDesc: TextView
    private lateinit var mTvTipBtn: TextView
    private lateinit var mTvBack: View
    
    private var mUpgradeLimit: ExtraInfo.UpgradeLimit? = null
    private var listener: UpgradeLimitListener? = null
    private var shown = false
    
    fun isShown(): Boolean = shown
    
    fun inflateView(root: ViewGroup) {
        // Inflates only once; later calls keep the first view and its listeners, even for a
        // different root.
        if (!::mView.isInitialized) {
            mView = LayoutInflater.from(root.context)
                .inflate(R.layout.bili_app_layout_upgrade_limit, root, false)
            
            // 绑定控件
            mIvIcon = mView.findViewById(R.id.tip_icon)
            mTvDesc = mView.findViewById(R.id.tip_text)
            mTvTipBtn = mView.findViewById(R.id.tip_btn)
            mTvBack = mView.findViewById<View>(R.id.back)
            
            // 设置点击监听
            mTvTipBtn.setOnClickListener {
                // A click before bind does nothing, because no limit is stored yet.
                if (mUpgradeLimit != null) {
                    listener?.onJump(mUpgradeLimit!!.jumpUrl)
                }
            }
            
            mTvBack.setOnClickListener {
                listener?.onBack()
            }
            
            // Lets the overlay take taps so they don't fall through to views beneath it.
            mView.isClickable = true
        }
    }
    
    fun attachTo(root: ViewGroup) {
        if (!shown) {
            // Removing the view from its current parent first avoids the exception
            // ViewGroup.addView throws for a view that already has a parent.
            shown = true
            
            // 从原父容器移除
            (mView.parent as? ViewGroup)?.removeView(mView)
            
            // 添加到新容器
            root.addView(mView)
        }
    }
    
    fun detach() {
        if (shown) {
            shown = false
            (mView.parent as? ViewGroup)?.removeView(mView)
        }
    }
    
    fun updateBackVisibility(mode: PlayerScreenMode?) {
        // Back shows only in LANDSCAPE; null or any other mode sets GONE, so it also takes no
        // space.
        if (mode == PlayerScreenMode.LANDSCAPE) {
            mTvBack.visibility = View.VISIBLE
        } else {
            mTvBack.visibility = View.GONE
        }
    }
    
    fun bind(upgradeLimit: ExtraInfo.UpgradeLimit) {
        // 设置图标
        if (TextUtils.isEmpty(upgradeLimit.imageUrl)) {
            // A null or empty imageUrl falls back to a bundled drawable.
            mIvIcon.setImageResource(R.drawable.ic_movie_pay_order_error)
        } else {
            ImageLoader.getInstance().loadImage(upgradeLimit.imageUrl, mIvIcon)
        }
        
        // 设置按钮
        if (TextUtils.isEmpty(upgradeLimit.title)) {
            // With no title, the jump button is hidden, so the user can't trigger onJump.
            mTvTipBtn.visibility = View.GONE
        } else {
            mTvTipBtn.visibility = View.VISIBLE
            mTvTipBtn.text = upgradeLimit.title
        }
        
        // 设置提示文案
        val msg = if (TextUtils.isEmpty(upgradeLimit.message)) {
            "当前版本不支持，请立即升级"
        } else {
            // A null or empty message falls back to the built-in upgrade prompt.
            upgradeLimit.message
        }
        mTvDesc.text = msg
        
        // Stored last, so a jump click uses the same limit whose texts are on screen.
        mUpgradeLimit = upgradeLimit
    }
    
    fun setListener(listener: UpgradeLimitListener) {
        this.listener = listener
    }
}
