/*
 * Binds one followed-season entry to a list row and handles its selection and group changes. bind
 * fills the cover, title, info line, progress, update text and badge from ItemData, stores the
 * item and category label, and installs fresh click listeners on each call. displayMode 1 is a
 * selection mode: the info, more and update views are hidden and row taps toggle the checkbox.
 * groupType 1 and 2 pick the label, info line and tracking event names. Selection is written back
 * to ItemData and reported to an optional SelectionListener, while moveGroup sends a follow-status
 * update and toasts the result.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.BangumiHelper
import app.player.CallbackViewHolder
import app.player.NetworkMonitor
import app.player.EventTracker
import app.player.GrayscaleFilter
import app.player.PageKeys
import app.player.ResourceIds2
import app.player.ThemeUtils
import app.player.ToastUtils
import com.bilibili.api.BiliApiException
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintCheckBox
import com.bilibili.magicasakura.widgets.TintTextView
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * displayMode, groupType and fragment are public because FollowClickListener and MoreClickListener
 * read them to pick behaviour, event names and where to start activities or show sheets.
 */
class FollowItemViewHolder2(val view: View, val displayMode: Int,
                            val groupType: Int,
                            private val adapter: BangumiCommonCollectionAdapter?,
                            val fragment: Fragment?) : CallbackViewHolder(view, adapter) {
    /**
     * Called after each applySelection, once the item's isSelect has been updated, so the owner
     * reads the new value.
     */
    interface SelectionListener {
        fun onSelectionChanged()
    }
    companion object {
        val layoutId = ResourceIds2.LayoutIds.bangumi_item_group_manager

        @JvmStatic
        fun create(parent: ViewGroup, displayMode: Int, groupType: Int, adapter: BangumiCommonCollectionAdapter?, fragment: Fragment?): FollowItemViewHolder2 {
            // Inflates with attachToRoot false, so the parent's layout params apply but the view
            // is not added yet.
            return FollowItemViewHolder2(LayoutInflater.from(parent.context).inflate(layoutId, parent, false), displayMode, groupType, adapter, fragment)
        }

        // Entry points used by the click listeners to reach the holder's private members
        @JvmStatic
        fun toggleSelection(holder: FollowItemViewHolder2, change: Boolean, data: ItemData?) {
            holder.applySelection(change, data)
        }

        /**
         * The same bridge, used for the group choices in MoreClickListener.
         */
        @JvmStatic
        fun moveGroup(holder: FollowItemViewHolder2, seasonId: Long, seasonType: Int, followType: Int) {
            holder.moveGroup(seasonId, seasonType, followType)
        }
    }

    /**
     * Views are looked up on first access and then cached for the life of the holder, which is
     * reused across binds.
     */
    private val coverIv by lazy { itemView.findViewById<ScalableImageView>(ResourceIds2.Id.cover) }
    private val badgeTv by lazy { itemView.findViewById<TintTextView>(ResourceIds2.Id.badge) }
    private val titleTv by lazy { itemView.findViewById<TintTextView>(ResourceIds2.Id.title) }
    private val infoTv by lazy { itemView.findViewById<TintTextView>(ResourceIds2.Id.info) }
    private val watchProgressTv by lazy { itemView.findViewById<TintTextView>(ResourceIds2.Id.watch_progress) }
    private val updateTv by lazy { itemView.findViewById<TintTextView>(ResourceIds2.Id.update_desc) }
    private val checkBox by lazy { itemView.findViewById<TintCheckBox>(ResourceIds2.Id.checkbox) }
    private val more by lazy { itemView.findViewById<ImageView>(ResourceIds2.Id.iv_more) }


    /**
     * Only bind sets this, from groupType; for group types other than 1 and 2 it stays at the
     * default. FollowClickListener passes it into the detail intent.
     */
    var categoryLabel = PageKeys.defaultValue
        private set
    private var listener: SelectionListener? = null

    /**
     * This is the last bound item; moveGroup reads its followStatus for tracking.
     */
    var itemData: ItemData? = null
        private set

    private val defaultTextColor = ResourceIds2.ColorIds.daynight_color_text_supplementary_dark

    fun setListener(t: SelectionListener?) {
        listener = t
    }

    fun bind(data: ItemData?) {
        // A null item leaves the row showing whatever was bound to it before.
        data ?: return
        this.itemData = data
        //处理选中
        checkBox.isChecked = data.isSelect
        //处理底部字符
        infoTv.visibility = if (displayMode == 1) View.GONE else View.VISIBLE
        // Mode 1 hides the info line and the more button, but the group 2 branch below can show
        // the info line again.
        more.visibility = if (displayMode == 1) View.GONE else View.VISIBLE

        BangumiHelper.loadImageUrl(data.cover, coverIv)
        titleTv.text = data.title
        applyNightMode()
        // Only groups 1 and 2 are handled here; any other groupType keeps the info visibility from
        // the mode rule.
        when (groupType) {
            2 -> {
                categoryLabel = PageKeys.myFavoriteCinema
                val builder = StringBuilder()
                if (!TextUtils.isEmpty(data.seasonTypeName)) {
                    builder.append(data.seasonTypeName)
                }
                // The info line joins the type name with at most three areas. For example, type
                // Anime with areas A, B, C, D gives "Anime | A、B、C", and with no type name the
                // line starts at A.
                if (data.areas.isNotEmpty()) {
                    data.areas.forEachIndexed { index, areas ->
                        if (index == 0) {
                            if (builder.isEmpty()) {
                                builder.append(areas?.name)
                            } else {
                                builder.append(" | ").append(areas?.name)
                            }
                        } else if (index <= 2) {
                            builder.append("、").append(areas?.name)
                        }
                    }
                }
                infoTv.text = builder
                // This runs after the mode rule, so group 2 rows show the info line even in mode
                // 1.
                infoTv.visibility = View.VISIBLE
            }
            1 -> {
                infoTv.visibility = View.GONE
                categoryLabel = PageKeys.myBangumi
            }
        }

        // seasonType 2 never shows the update text. Other types show the newest episode label
        // except in mode 1, and a missing newEp gives empty text.
        when (data.seasonType) {
            2 -> updateTv.visibility = View.GONE
            else -> {
                updateTv.visibility = if (displayMode == 1) View.GONE else View.VISIBLE
                updateTv.text = data.newEp?.indexShow ?: ""
            }

        }
        val newEp = data.newEp
        // The highlight colour is used only when the newest episode is flagged new and differs
        // from the last watched one; with no progress the id is compared against 0. Every other
        // case uses the supplementary colour.
        updateTv.setTextColor(ThemeUtils.getThemeColor(itemView.context, if (newEp != null) {
            if (newEp.isNew) {
                if (newEp.id == data.progress?.lastEpId ?: 0) {
                    ResourceIds2.ColorIds.daynight_color_text_supplementary_dark
                } else {
                    ResourceIds2.ColorIds.theme_color_secondary
                }
            } else {
                ResourceIds2.ColorIds.daynight_color_text_supplementary_dark
            }
        } else {
            defaultTextColor
        }))
        // Falls back to the not-watched string both when progress is missing and when its
        // indexShow is empty.
        val watchIndex = data.progress?.indexShow ?: BangumiHelper.getStringById(ResourceIds2.Strings.bangumi_common_section_content_not_watched)
        watchProgressTv.text = if (TextUtils.isEmpty(watchIndex)) BangumiHelper.getStringById(ResourceIds2.Strings.bangumi_common_section_content_not_watched) else watchIndex

        // Listeners are recreated on each bind so they capture this recycled holder's current
        // item. The CheckBox has already toggled itself before this runs, so change is false and
        // only the new state is copied into the item.
        checkBox.setOnClickListener {
            toggleSelection(this, false, data)
        }
        // Passing the holder lets the listener read displayMode, groupType, categoryLabel and
        // fragment at click time.
        itemView.setOnClickListener(FollowClickListener(data, this, data))
        more.setOnClickListener(MoreClickListener(data, this, data))

        // A null or empty badge hides the view. badgeType 1 is blue, 2 is gold, and 0 or any other
        // value is pink.
        data.badge.run {
            if (isNullOrEmpty()) {
                badgeTv.visibility = View.GONE
            } else {
                badgeTv.apply {
                    visibility = View.VISIBLE
                    text = data.badge
                    when (data.badgeType) {
                        0 -> setBackgroundResource(ResourceIds2.Drawable2.bangumi_shape_badge_pink)
                        1 -> setBackgroundResource(ResourceIds2.Drawable2.bangumi_shape_badge_blue)
                        2 -> setBackgroundResource(ResourceIds2.Drawable2.bangumi_shape_badge_gold)
                        else -> setBackgroundResource(ResourceIds2.Drawable2.bangumi_shape_badge_pink)
                    }
                }
            }
        }
    }

    /**
     * With change true, as for row taps in mode 1, the checkbox is flipped first. Either way its
     * checked state becomes data.isSelect before the listener fires.
     */
    private fun applySelection(change: Boolean, data: ItemData?) {
        if (change) {
            checkBox.isChecked = !checkBox.isChecked
        }
        data?.isSelect = checkBox.isChecked
        listener?.onSelectionChanged()
    }

    private fun moveGroup(seasonId: Long, seasonType:Int, followType: Int) {
        // The event carries the current followStatus and the target followType and is sent before
        // the request, so it is logged even if the update fails.
        EventTracker.reportSeasonEvent(if (groupType == 1) {
            "pgc.my-bangumi.0.move-group.click"
        } else {
            "pgc.my-favorite-cinema.0.move-group.click"
        }, seasonId.toString(), itemData?.followStatus.toString(), followType.toString()
        )
        // The result is observed on the main thread because both callbacks show toasts. Success
        // prefers the server's toast text. Failure shows the server message only when online and
        // the error is a BiliApiException with code 0 and a message; otherwise it shows the
        // no_radio_wave string.
        EntranceRepository.updateFollowStatusForSeason(followType, seasonId, seasonType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Any?> { status ->
                    ToastUtils.showShort(itemView.context, if (!TextUtils.isEmpty((status as BangumiFollowStatus?)?.toast))
                        status?.toast
                    else
                        itemView.context.getString(ResourceIds2.Strings.bangumi_follow_update_success))
                }, Action1<Throwable> { e ->
                    ToastUtils.showShort(itemView.context,
                            if (!NetworkMonitor.getInstance().isOnlineNetwork)
                                itemView.context.getString(ResourceIds2.Strings.no_radio_wave)
                            else
                                if (e is BiliApiException && e.mCode == 0 && !TextUtils.isEmpty(e.message))
                                    e.message
                                else
                                    itemView.context.getString(ResourceIds2.Strings.no_radio_wave))
                })
    }

    private fun applyNightMode() {
        // Dark theme lowers checkbox opacity to 0.7 and dims the cover and more icon. Light theme
        // sets full opacity and passes false to the dimmer, so a recycled row does not keep the
        // other theme's look.
        checkBox.alpha = if (BangumiHelper.isDarkTheme(fragment?.context)) {
            0.7f
        } else {
            1f
        }

        GrayscaleFilter.setDimmed(coverIv, BangumiHelper.isDarkTheme(fragment?.context))
        GrayscaleFilter.setDimmed(more, BangumiHelper.isDarkTheme(fragment?.context))
    }
}
