/*
 * Shows the VIP tip card on the entrance list and handles its close and open clicks. The factory
 * tags the inflated view for exposure as a view holder. The holder looks up its text and icon
 * views once, and any of them may be missing. bind sets margins, texts and the close icon's
 * opacity from the card, then registers exposure. A click either asks the adapter to remove the
 * row or reports a VIP click and then branches on login state.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.ResourceIds2
import app.player.ThemePreferences
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.lib.account.BiliAccount
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import kotlin.jvm.JvmField

/**
 * PGC Home Page VIP Entrance
 */
class HomeTipHolder private constructor(private val view: View, private val navigator: HomeEntranceAdapter, pageName: String?)
    : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val buyText: TextView? = view.findViewById(ResourceIds2.id.buyTV)
    private val closeIcon: ImageView? = view.findViewById(ResourceIds2.id.closeIV)
    private val headText: TextView? = view.findViewById(ResourceIds2.id.headTV)
    private val subHeadText: TextView? = view.findViewById(ResourceIds2.id.subHeadTV)

    /**
     * Copied from the constructor parameter in init and only read afterwards.
     */
    private var pageName: String? = null

    init {
        this.pageName = pageName

        view.setOnClickListener(this)
        closeIcon?.setOnClickListener(this)
    }

    fun bind(data: CommonCard?, position: Int) {
        // Copies the current params so the existing size is kept. All margins are 12dp, except the
        // top margin, which is 12dp only at positions 0 and 1 and 0 elsewhere.
        val layoutParams = ConstraintLayout.LayoutParams(itemView.layoutParams)
        val margin = BangumiHelper.dpToPx(view.context, 12f)
        layoutParams.setMargins(margin,
                if (position == 0 || position == 1) margin else 0,
                margin,
                margin)
        itemView.layoutParams = layoutParams

        headText?.text = data?.title
        subHeadText?.text = data?.desc
        buyText?.text = data?.desc2

        if (ThemePreferences.isLightTheme(closeIcon?.context)) {
            // A light theme gives the icon about 70% opacity: 255 * 7 / 10 = 178 in integer math.
            closeIcon?.getDrawable()?.alpha = 255 * 7 / 10
        } else {
            closeIcon?.getDrawable()?.alpha = 255
        }

        ExposureHelper.registerExposure(pageName.orEmpty(), itemView, itemView, navigator,
                null, null, position)
    }

    override fun onClick(v: View?) {
        // The whole view and the close icon share this listener. The second branch needs the
        // view's id to be ResourceIds2.id.root; any other id does nothing.
        if (v?.id == ResourceIds2.id.closeIV) {
            // adapterPosition is read at click time, so it can be RecyclerView.NO_POSITION while
            // the row is being removed.
            navigator.onItemClickRemove(adapterPosition)
        } else if (v?.id == ResourceIds2.id.root) {
            VipReporter.reportClick(pageName)

            val account: BiliAccount = BiliAccount.get(v!!.context)
            // A logged-out user only gets hideLoading. openMorePage runs only when the user is
            // logged in.
            if (!account.isLoggedIn()) {
                navigator.hideLoading()
            } else {
                navigator.openMorePage()
            }
        }
    }

    companion object Factory {
        @JvmField
        val layoutId: Int = ResourceIds2.layout.bangumi_item_home_tip

        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, pageName: String?): HomeTipHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(layoutId, parent, false)
            view.setTag(ResourceIds2.id.tag_exposure_view_type, "exposure_view_holder")
            return HomeTipHolder(view, adapter, pageName)
        }
    }
}
