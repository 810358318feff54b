/*
 * Shows a rotating set of activity cards: one item view is inflated and bound for each card, with
 * a logo, title, time text, live indicator and action button. Home-page cards are first copied
 * into area-page ActivityCard objects, so both sources share one binding path: setActivityCards,
 * then bindItemView, then bindButton. Clicks are routed by activityStatus. Status 0 opens the
 * button URL. Status 1 or 2 makes the button subscribe and makes the card body open an activity
 * URL built from parentId and subAreId. Those fields and pageStr are read when a click happens,
 * and onActionCallBack hears about each bound item and each subscribe that goes through.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import app.player.LiveRoomRoutes
import app.player.ResourceIds6
import app.player.ThemeUtils
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import com.bilibili.norraria.videoliveplayer.ui.utils.NotificationHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import java.util.regex.Pattern

class LiveActivityCardViewFlipper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    companion object {
        val activityIds: ArrayList<Int> = arrayListOf(1010501,
                1010503,
                1010504,
                1010506,
                1010507)

        // Matches live room links such as https://live.bilibili.com/<room id>
        private val liveUrlPattern: Pattern = Pattern.compile("^https?://live\\.bilibili\\.com/(\\d+)((\\?.*)?|(#.*)?)?$")
    }
    /**
     * Sent as "area" in every report and as parent_id in URLs built for type-2 activities.
     */
    var parentId: Long = -1
    /**
     * Sent as "subarea_id" in reports and URLs; read at click time, so changing it affects cards
     * already bound.
     */
    var subAreId: Long = 0
    /**
     * Sent as the "page" report parameter.
     */
    var pageStr = "index"
    /**
     * Optional; when null, the item-bound and subscribed notifications are skipped.
     */
    var onActionCallBack: OnActionCallBack? = null

    /**
     * Converts every home card and delegates, so home and area cards bind the same way.
     */
    fun setHomeCards(cardList: List<NorraRiaHomePage.Card>) {
        val list = arrayListOf<NorraRiaAreaPage.ActivityCard>()
        cardList.mapTo(list) { it.toActivityCard() }
        setActivityCards(list)
    }

    /**
     * Removes all existing children first, so repeated calls replace the cards rather than append.
     * Each card's position equals its child index, which updateCard relies on.
     */
    fun setActivityCards(cardList: List<NorraRiaAreaPage.ActivityCard>) {
        removeAllViews()
        val drawable = background as GradientDrawable
        // Mutating before setStroke keeps the stroke change from reaching other views that share
        // this drawable's constant state.
        drawable.mutate()
        drawable.setStroke(1, ThemeUtils.getColor(context, ResourceIds6.color.theme_color_input))
        var position = 0
        for (card in cardList) {
            val view = LayoutInflater.from(context).inflate(ResourceIds6.layout.bili_live_home_activity_card_v2_item, null, false)
            bindItemView(view, position, card)
            // Runs before addView, so at this point childCount still equals position.
            onActionCallBack?.onItemBound(position)
            addView(view)
            position++
        }
    }

    /**
     * Builds a fresh ActivityCard on each call by copying eleven fields; any other field keeps the
     * ActivityCard default.
     */
    private fun NorraRiaHomePage.Card.toActivityCard(): NorraRiaAreaPage.ActivityCard {
        val activityCard = NorraRiaAreaPage.ActivityCard()
        activityCard.title = title
        activityCard.buttonText = buttonText
        activityCard.activityAid = activityAid
        activityCard.activityType = activityType
        activityCard.activityLogoUrl = activityLogoUrl
        activityCard.activityStartTime = activityStartTime
        activityCard.activityTimeText = activityTimeText
        activityCard.activityButtonUrl = activityButtonUrl
        activityCard.activityActivityUrl = activityActivityUrl
        activityCard.activityStatus = activityStatus
        activityCard.activityOnLive = activityOnLive
        return activityCard
    }

    private fun bindButton(view: TextView, card: NorraRiaAreaPage.ActivityCard, position: Int) {
        // An empty text is replaced by the default string and written back into the card object
        // itself.
        if (TextUtils.isEmpty(card.buttonText)) {
            card.buttonText = view.context.getString(ResourceIds6.string.live_home_rm_subscribe_look)
        }
        val buttonText = card.buttonText
        view.text = buttonText
        // Statuses 0 and 1 get the same enabled look and 2 the disabled look. Any other value
        // leaves the styling from an earlier bind, because updateCard reuses views.
        when (card.activityStatus) {
            0 -> {
                view.setBackgroundResource(ResourceIds6.drawable.live_shape_home_activity_card_button_enable)
                view.setTextColor(ThemeUtils.getColor(view.context, ResourceIds6.color.daynight_color_text_button_white))
            }
            1 -> {
                view.setTextColor(ThemeUtils.getColor(view.context, ResourceIds6.color.daynight_color_text_button_white))
                view.setBackgroundResource(ResourceIds6.drawable.live_shape_home_activity_card_button_enable)
            }
            2 -> {
                view.setTextColor(ThemeUtils.getColor(view.context, ResourceIds6.color.daynight_color_text_supplementary_dark))
                view.setBackgroundResource(ResourceIds6.drawable.live_shape_home_activity_card_button_disable)
            }
        }
        // Status 0 opens the URL and 1 or 2 subscribes; other statuses make the button do nothing.
        view.setOnClickListener {
            when (card.activityStatus) {
                0 -> openActivityUrl(it.context, card)
                1, 2 -> subscribeActivity(it.context, card, position)
            }
        }
    }

    /**
     * Used both for new views and for rebinding existing ones, so both visibility branches are set
     * explicitly to clear state left by a previous card.
     */
    private fun bindItemView(itemView: View, position: Int, card: NorraRiaAreaPage.ActivityCard) {
        ImageLoader.getInstance().loadImage(card.activityLogoUrl, itemView.findViewById<ImageView>(ResourceIds6.id.icon))
        itemView.findViewById<TextView>(ResourceIds6.id.activity_name).text = card.title
        itemView.findViewById<TextView>(ResourceIds6.id.activity_time).text = card.activityTimeText
        val animView = itemView.findViewById<View>(ResourceIds6.id.anim_icon)
        // Only the value 1 shows the live label and animation.
        if (card.activityOnLive == 1) {
            itemView.findViewById<TextView>(ResourceIds6.id.is_living).visibility = View.VISIBLE
            animView.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(ResourceIds6.id.is_living).visibility = View.GONE
            animView.visibility = View.GONE
        }
        bindButton(itemView.findViewById<TextView>(ResourceIds6.id.button), card, position)
        // Replaces any earlier listener, so a rebound card captures its new card data and
        // position.
        itemView.setOnClickListener(CardClickListener(itemView, this, card, position))
    }

    /**
     * Indexes at or past childCount are ignored.
     */
    fun updateCard(index: Int, card: NorraRiaAreaPage.ActivityCard) {
        if (childCount > index) {
            val itemView = getChildAt(index)
            bindItemView(itemView, index, card)
        }
    }

    fun updateHomeCard(index: Int, info: NorraRiaHomePage.Card) {
        if (childCount > index) {
            val itemView = getChildAt(index)
            bindItemView(itemView, index, info.toActivityCard())
        }
    }


    /**
     * Not logged in leads to the login route. Logged in with notifications enabled reports the
     * click and leaves the subscription itself to onSubscribed. Otherwise a dialog offers
     * notification settings, and no report or callback happens, so the user must tap again.
     */
    private fun subscribeActivity(context: Context, card: NorraRiaAreaPage.ActivityCard, position: Int) {

        val acc = BiliAccount.get(context)
        if (!acc.isLoggedIn) {
            LiveRoomRoutes.openLogin(context, -1)
        } else {
            if (NotificationHelper.isNotificationEnabled(context)) {
                reportOrderClick(pageStr, card)
                onActionCallBack?.onSubscribed(position)
            } else {
                AlertDialog.Builder(context).setMessage(ResourceIds6.string.live_subscribe_tip).setNegativeButton(ResourceIds6.string.live_props_receive_known, DismissClickListener)
                        .setPositiveButton(ResourceIds6.string.live_open_notification, NotificationClickListener(context)).show()
            }
        }
    }

    private fun openActivityUrl(context: Context, card: NorraRiaAreaPage.ActivityCard) {
        val url = if (liveUrlPattern.matcher(card.activityButtonUrl).matches()) appendJumpFrom(card.activityButtonUrl) else card.activityButtonUrl
        reportOrderClick(pageStr, card)
        LiveRoomRoutes.openUriInApp(context, url)
    }

    /**
     * Type 2 appends activity_id, parent_id and subarea_id, and other types append only matchTime.
     * Example: origin "page?x=1", type 5, start 100 gives "page?x=1&matchTime=100". Without a "?",
     * the origin gets "?" instead of "&".
     */
    private fun buildActivityUrl(card: NorraRiaAreaPage.ActivityCard): String {
        val params = if (card.activityType == 2) "activity_id=${card.activityAid}&parent_id=$parentId&subarea_id=$subAreId"
        else "matchTime=${card.activityStartTime}"
        val originUrl = card.activityActivityUrl
        return if (originUrl.contains("?")) {
            "$originUrl&$params"
        } else {
            "$originUrl?$params"
        }
    }

    /**
     * Public so the host can log when the entry is shown. The event goes both to report() and to
     * reportWithName under "activityV2".
     */
    fun reportEntryShow() {
        val reportMap = ReporterMap()
        reportMap.addParams("page", pageStr)
        reportMap.addParams("area", parentId)
        reportMap.addParams("subarea_id", subAreId)
        LiveClickEventTask.Builder().setEventId("Live_activity_entry_show").setParams(reportMap).build().let { eventTask ->
            eventTask.report()
            reportWithName("activityV2", eventTask)
        }
    }

    /**
     * The parameter shadows the field; the only shown caller passes the field.
     */
    private fun reportEntryClick(pageStr: String) {
        val reportMap = ReporterMap()
        reportMap.addParams("page", pageStr)
        reportMap.addParams("area", parentId)
        reportMap.addParams("subarea_id", subAreId)
        LiveClickEventTask.Builder().setEventId("Live_activity_entry_click").setParams(reportMap).build().let { eventTask ->
            eventTask.report()
            reportWithName("activityV2", eventTask)
        }
    }

    private fun reportOrderClick(pageStr: String, card: NorraRiaAreaPage.ActivityCard) {
        val reportMap = ReporterMap()
        reportMap.addParams("page", pageStr)
        reportMap.addParams("area", parentId)
        reportMap.addParams("subarea_id", subAreId)
        reportMap.addParams("name", card.title)
        // Type 2 sends the raw aid and other types prefix "s", so aid 42 becomes "s42".
        reportMap.addParams("id", if (card.activityType == 2) card.activityAid else ("s" + card.activityAid))
        LiveClickEventTask.Builder().setEventId("Live_activity_entry_orderbutton_click").setParams(reportMap).build().let { eventTask ->
            eventTask.report()
            reportWithName("activityV2", eventTask)
        }
    }

    /**
     * Gives the host per-position hooks; the view itself never changes subscription state.
     */
    interface OnActionCallBack {
        fun onItemBound(position: Int)
        fun onSubscribed(position: Int)
    }

    /**
     * Handles taps on the card body. Status 0 behaves like the button, but 1 or 2 logs an entry
     * click and opens the built activity URL instead of subscribing.
     */
    private class CardClickListener(private val itemView: View, private val flipper: LiveActivityCardViewFlipper, private val card: NorraRiaAreaPage.ActivityCard, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (card.activityStatus) {
                0 -> flipper.openActivityUrl(itemView.context, card)
                1, 2 -> {
                    flipper.reportEntryClick(flipper.pageStr)
                    LiveRoomRoutes.openUriInApp(itemView.context, flipper.buildActivityUrl(card))
                }
            }
        }
    }

    /**
     * Stateless, so one shared instance serves every dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Opens the settings screen; the standard AlertDialog closes itself after a button click.
     */
    private class NotificationClickListener(private val context: Context) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            NotificationHelper.openNotificationSettings(context)
        }
    }

    private fun appendJumpFrom(url: String): String {
        // Any existing occurrence of the key anywhere in the URL leaves it untouched, which avoids
        // adding the parameter twice.
        if (url.contains("extra_jump_from")) return url
        val hashIndex = url.indexOf('#')
        val base = if (hashIndex >= 0) url.substring(0, hashIndex) else url
        val fragment = if (hashIndex >= 0) url.substring(hashIndex) else ""
        // The parameter goes before the fragment so it stays part of the query string.
        return (if (base.contains("?")) "$base&extra_jump_from=24006" else "$base?extra_jump_from=24006") + fragment
    }
}
