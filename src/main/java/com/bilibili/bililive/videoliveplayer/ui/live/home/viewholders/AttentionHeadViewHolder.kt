/*
 * Binds the header row of the followed-anchors module: the title, a subtitle built from live
 * state, a "more" link and an animated icon, and it reports the module's display once. The adapter
 * calls bindItem, which passes the item to bindAttentions. While the row is attached,
 * refreshListener is registered with the CallbackRegistry singleton, so each event rebinds from
 * createFragment; markDetached unregisters it. Taps on the title, the subtitle and the more text
 * all go through openModuleLink, which opens moduleInfo.link and reports the more action.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.content.Context
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.CallbackRegistry
import app.player.LiveRoomRoutes
import app.player.R
import app.player.SpannableHelper
import app.player.ThemeUtils
import com.airbnb.lottie.LottieAnimationView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage.ModuleAttentions
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleMore
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import app.player.ScreenUtils
import com.bilibili.magicasakura.widgets.TintTextView

class AttentionHeadViewHolder constructor(itemView: View) : ItemViewHolder<ModuleAttentions>(itemView) {

    // Rebinds the current item whenever the registry signals a change
    private val refreshListener: CallbackRegistry.Listener = object : CallbackRegistry.Listener {
        override fun onEvent() {
            // This reads createFragment cast to ModuleAttentions rather than a passed item, so an
            // event rebinds whatever the holder holds at that moment.
            bindAttentions(createFragment as ModuleAttentions)
        }
    }

    override fun bindItem(item: ModuleAttentions) {
        bindAttentions(item)
    }

    /**
     * This pairs with markDetached, so the listener is registered only while the row is attached
     * and events do not rebind a detached view.
     */
    override fun markAttached() {
        super.markAttached()
        CallbackRegistry
                .getInstance()
                .register(refreshListener)
    }

    override fun markDetached() {
        super.markDetached()
        CallbackRegistry
                .getInstance()
                .unregister(refreshListener)
    }

    fun bindAttentions(item: ModuleAttentions) {
        val context: Context = itemView.context
        val moduleInfo: NorraRiaHomePage.ModuleInfo = item.moduleInfo
        val dynamicInfo: NorraRiaHomePage.DynamicInfo? = item.dynamicInfo
        // Without dynamicInfo nothing is bound and no display report is sent, so the views keep
        // whatever an earlier bind left in them.
        if (dynamicInfo == null)
            return
        itemView.findViewById<TintTextView>(R.id.title).setText(moduleInfo.title)
        itemView.findViewById<TintTextView>(R.id.title).setOnClickListener { openModuleLink() }
        itemView.findViewById<TintTextView>(R.id.sub_title).setOnClickListener { openModuleLink() }
        val minorColor: Int = ThemeUtils.getThemeColor(context, R.color.theme_color_live_text_minor_dark)
        val assistColor: Int = ThemeUtils.getThemeColor(context, R.color.theme_color_live_text_assist_dark)
        // There are two subtitle forms. With at least one anchor live, the count is shown followed
        // by a fixed suffix in the assist color. Otherwise the last live time and tag text are
        // shown in the assist color, with the user name between them in the minor color. For
        // example, attentionCount 3 gives "3" plus the suffix, while 0 gives " time user " plus
        // text that depends on whether lastLiveTag is empty.
        val liveTime: CharSequence?
        if (dynamicInfo.attentionCount > 0) {
            val subTitle: SpannableStringBuilder = SpannableStringBuilder(Integer.toString(dynamicInfo.attentionCount))
            SpannableHelper.appendSpanned("人正在直播", ForegroundColorSpan(assistColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, subTitle)
            liveTime = subTitle
        } else {
            val subTitle = SpannableStringBuilder()
            SpannableHelper.appendSpanned(" " + dynamicInfo.lastLiveTime, ForegroundColorSpan(assistColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, subTitle)
            SpannableHelper.appendSpanned(" " + dynamicInfo.lastLiveUser + " ", ForegroundColorSpan(minorColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, subTitle)
            // By the precedence of the if-expression, an empty tag gives only the first fixed
            // text, and only a non-empty tag is appended after the second one.
            SpannableHelper.appendSpanned(if (TextUtils.isEmpty(dynamicInfo.lastLiveTag)) "直播过" else "直播了" + dynamicInfo.lastLiveTag, ForegroundColorSpan(assistColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, subTitle)
            liveTime = subTitle
        }
        itemView.findViewById<TintTextView>(R.id.sub_title).setText(liveTime)
        val params: LinearLayout.LayoutParams = itemView.findViewById<TintTextView>(R.id.sub_title).getLayoutParams() as LinearLayout.LayoutParams
        // The compact style applies only when someone is live and lastLiveTime is empty; it uses
        // 14sp text and a 5dp right margin, and shows the animation and the more text. Every other
        // case, including a count above zero with a non-empty time, uses 12sp text and a 30dp
        // right margin. It also hides the animation, blanks the more text and makes the whole row
        // open the module link.
        if (dynamicInfo.attentionCount > 0 && TextUtils.isEmpty(dynamicInfo.lastLiveTime)) {
            itemView.findViewById<TintTextView>(R.id.sub_title).setTextSize(14f)
            // Margins are given in dp and converted to pixels for the current screen density
            // before they are written into the params taken from sub_title.
            params.rightMargin = ScreenUtils.dpToPx(context, 5f)
            params.topMargin = 0
            itemView.findViewById<LottieAnimationView>(R.id.anim_icon).setVisibility(View.VISIBLE)
            itemView.findViewById<TintTextView>(R.id.text_more).setText(R.string.live_home_view_more_tips)
            itemView.findViewById<TintTextView>(R.id.text_more).setOnClickListener { openModuleLink() }
        } else {
            itemView.findViewById<TintTextView>(R.id.sub_title).setTextSize(12f)
            params.rightMargin = ScreenUtils.dpToPx(context, 30f)
            params.topMargin = ScreenUtils.dpToPx(context, 1f)
            itemView.findViewById<LottieAnimationView>(R.id.anim_icon).setVisibility(View.GONE)
            itemView.findViewById<TintTextView>(R.id.text_more).setText("")
            itemView.setOnClickListener { LiveRoomRoutes.openAppLink(itemView.context, moduleInfo.link) }
        }
        // Module exposure is reported only once per item
        if (!(createFragment as ModuleAttentions).hasReport) {
            reportModuleShow(item)
            // The extend text is a hand-built list in braces with the module id, title, displayed
            // card count and live count, then URL-encoded as the event params. For example, id 5,
            // title T, 4 cards and 2 live give
            // {module_id:5,name:T,countlist:4,countlive:2,abtest:1}.
            val extend = "{module_id:" + moduleInfo.id + ",name:" + moduleInfo.title + ",countlist:" + item.getDisplayCardCount() + ",countlive:" + dynamicInfo.attentionCount + ",abtest:1}"
            val reportTask: LiveClickEventTask = LiveClickEventTask.Builder().setEventId("live_module_myfocus_show").setParams(Uri.encode(extend)).setExtra(LiveHomePresenter.refreshId).build()
            EventReporter.report(reportTask)
            // The same task is sent to EventReporter directly and also handed to reportWithName
            // under the "attention head" label.
            reportWithName("attention head", reportTask)
            (createFragment as ModuleAttentions).hasReport = true
        }
    }

    private fun openModuleLink() {
        // This reads createFragment at tap time rather than an item captured at bind time, so
        // listeners set during an earlier bind still target the module currently held.
        LiveRoomRoutes.openAppLink(itemView.context, (createFragment as ModuleAttentions).moduleInfo.link)
        reportModuleMore((createFragment as ModuleAttentions).moduleInfo, LiveHomePresenter.refreshId)
    }

    /**
     * The adapter uses this delegate to create holders for ModuleAttentions rows from the
     * followed-module header layout.
     */
    class HeadFactory : ItemDelegate<ModuleAttentions>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ModuleAttentions> {
            return AttentionHeadViewHolder(parent.inflate2(R.layout.bili_live_layout_home_followed_head))
        }
    }

}
