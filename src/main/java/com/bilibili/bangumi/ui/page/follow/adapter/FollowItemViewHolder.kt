/*
 * Binds one followed season's ItemData into a list row and handles taps on that row. The row shows
 * the cover, title, badge, area info, newest episode and watch progress. bind stores the data and
 * the showCheck flag as view tags, and onClick reads them back, so a row ignores taps until it has
 * been bound. In selection mode, row and checkbox taps go through updateSelection, which writes
 * isSelect and notifies the adapter; otherwise a row tap opens the season detail. The more button
 * opens a bottom sheet whose choices move the season to another group or unfollow it, and the
 * server's toast text or a fallback string is shown.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.BangumiFollowHelper
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.CallbackViewHolder
import app.player.EventTracker
import app.player.GrayscaleFilter
import app.player.NetworkMonitor
import app.player.PageKeys
import app.R
import app.player.ThemeUtils
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.ui.widget.bottomsheet.BangumiBottomSheet
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintCheckBox
import com.bilibili.magicasakura.widgets.TintTextView
import rx.android.schedulers.AndroidSchedulers

/**
 * listType 1 and 2 select the tracking event names, sourceFrom and how the info line is built;
 * fragment supplies the theme context, the child fragment manager for the sheet and the parent
 * that starts the detail activity.
 */
class FollowItemViewHolder(val view: View, val listType: Int, private val checkListener: BangumiCommonCollectionAdapter?, val fragment: Fragment?) : CallbackViewHolder(view, checkListener), View.OnClickListener {

    /**
     * Set by bind from listType and passed to the detail intent; it keeps the default when
     * listType is neither 1 nor 2.
     */
    private var sourceFrom: String = PageKeys.defaultValue

    private val textColorDefault = R.color.daynight_color_text_supplementary_dark

    /**
     * The last bound item; requestMoveGroup and the unfollow action read its followStatus for
     * tracking.
     */
    private var itemData: ItemData? = null

    /**
     * Each view is looked up once, on first access, and reused on every later bind.
     */
    private val coverIv: ScalableImageView by lazy { view.findViewById<ScalableImageView>(R.id.cover) }
    private val badgeTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.badge) }
    private val titleTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.title) }
    private val infoTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.info) }
    private val watchProgressTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.watch_progress) }
    private val updateTv: TintTextView by lazy { view.findViewById<TintTextView>(R.id.update_desc) }
    private val checkBox: TintCheckBox by lazy { view.findViewById<TintCheckBox>(R.id.checkbox) }
    private val more: ImageView by lazy { view.findViewById<ImageView>(R.id.iv_more) }
    private val layerGray: View by lazy { view.findViewById<View>(R.id.constraintLayout) }

    companion object Factory {
        val LAYOUT_ID = R.layout.bangumi_item_common_collection

        @JvmStatic
        fun create(parent: ViewGroup, listType: Int, checkListener: BangumiCommonCollectionAdapter?, fragment: Fragment?): FollowItemViewHolder {
            return FollowItemViewHolder(LayoutInflater.from(parent.context).inflate(LAYOUT_ID, parent, false), listType, checkListener, fragment)
        }
    }

    /**
     * A null data leaves the row as it was, including the tags and listeners from the previous
     * bind.
     */
    fun bind(data: ItemData?, showCheck: Boolean) {
        data?.run {
            // onClick reads these two tags instead of fields, so it sees what the latest bind
            // stored.
            view.setTag(R.id.follow_tag_key_data, data)
            view.setTag(R.id.follow_tag_key_show_check, showCheck)
            view.setBackgroundColor(ThemeUtils.getColorById(view.context,
                    R.color.daynight_color_view_background2))
            itemData = this
            checkBox.setVisibility(if (showCheck) View.VISIBLE else View.GONE)
            // Non-movable items get the forbidden background and stay unchecked whatever isSelect
            // holds.
            if (!movable) {
                checkBox.setBackgroundResource(R.drawable.bangumi_ic_check_forbiden_rect)
                checkBox.setChecked(false)
            } else {
                checkBox.setBackgroundResource(R.drawable.bangumi_follow_item_checkbox_bg)
                checkBox.setChecked(isSelect)
            }
            more.setVisibility(if (showCheck) View.GONE else View.VISIBLE)
            // The row is dimmed to half alpha only while selection mode is on and the item cannot
            // be moved.
            layerGray.alpha = if (!movable && showCheck) 0.5f else 1f
            BangumiHelper.loadImageUrl(cover, coverIv)
            titleTv.text = title
            applyDayNightMode()
            when (listType) {
                // bangumi list
                1 -> {
                    infoTv.visibility = View.GONE
                    sourceFrom = PageKeys.myBangumi
                }
                // favorite cinema list: season type name followed by up to three areas
                2 -> {
                    sourceFrom = PageKeys.myFavoriteCinema
                    val sb = StringBuilder()
                    if (!TextUtils.isEmpty(seasonTypeName)) {
                        sb.append(seasonTypeName)
                    }
                    // Example: seasonTypeName "Movie" with areas A, B, C, D gives "Movie | A、B、C";
                    // D is dropped because only indexes 0 to 2 are appended, and with an empty
                    // type name the text starts "A、B、C".
                    if (!areas.isEmpty()) {
                        areas.forEachIndexed { index, areas ->
                            if (index == 0) {
                                if (sb.length == 0) {
                                    sb.append(areas?.name)
                                } else {
                                    sb.append(" | ").append(areas?.name)
                                }
                            } else if (index <= 2) {
                                sb.append("、").append(areas?.name)
                            }
                        }
                    }
                    infoTv.text = sb
                    infoTv.visibility = View.VISIBLE
                }
            }

            // Season type 2 hides the update line; other types show newEp.indexShow, or an empty
            // string when there is no new episode.
            when (seasonType) {
                2 -> {
                    updateTv.visibility = View.GONE
                }
                else -> {
                    updateTv.visibility = View.VISIBLE
                    updateTv.text = this.newEp?.indexShow ?: ""
                }
            }

            // highlight a new episode unless it is the one last watched
            val newEp = this.newEp
            // Example: a new episode with id 5 and lastEpId 5 gets the supplementary color, while
            // lastEpId 4 gets the secondary theme color; when progress is null the fallback 0 is
            // an Int, so the is-Long check fails and a new episode stays highlighted.
            updateTv.setTextColor(ThemeUtils.getColorById(view.context, newEp?.let {
                if (newEp.isNew) {
                    val id = newEp.id
                    val progressId = if (progress != null) progress?.lastEpId else 0
                    if (progressId is Long && id == progressId) {
                        R.color.daynight_color_text_supplementary_dark
                    } else R.color.theme_color_secondary
                } else {
                    R.color.daynight_color_text_supplementary_dark
                }
            } ?: textColorDefault))
            val desc = progress?.indexShow
            // The not-watched string is used both when indexShow is null and when it is empty.
            val progressText = desc ?: BangumiHelper.getStringById(R.string.bangumi_common_section_content_not_watched)
            watchProgressTv.text = if (TextUtils.isEmpty(progressText)) BangumiHelper.getStringById(R.string.bangumi_common_section_content_not_watched) else progressText
            // By the time this runs the checkbox has already toggled itself, so updateSelection is
            // called with false to copy its state; for non-movable items the tick is undone.
            checkBox.setOnClickListener {
                if (movable) updateSelection(false, data) else checkBox.isChecked = false
            }
            view.setOnClickListener(this@FollowItemViewHolder)
            // Inside run, data and this are the same ItemData, so the listener receives it in both
            // parameters.
            more.setOnClickListener(MoreClickListener(data, this@FollowItemViewHolder, showCheck, this))
            if (badge.isNullOrEmpty()) {
                badgeTv.visibility = View.GONE
            } else {
                badgeTv.visibility = View.VISIBLE
                badgeTv.text = badge
                // Type 0 and any unknown type use the pink background, 1 blue and 2 gold.
                when (badgeType) {
                    0 -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_pink)
                    1 -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_blue)
                    2 -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_gold)
                    else -> badgeTv.setBackgroundResource(R.drawable.bangumi_shape_badge_pink)
                }
            }
        }
    }


    /**
     * Taps on non-movable items in selection mode do nothing. In selection mode a movable row
     * toggles its checkbox; outside it, the click is reported and the detail page opens. It is
     * started from the parent fragment with request code 1001, and nothing opens when fragment or
     * its parent is null.
     */
    override fun onClick(v: View?) {
        (itemView.getTag(R.id.follow_tag_key_data) as? ItemData)?.let { data ->
            val showCheck = itemView.getTag(R.id.follow_tag_key_show_check) as? Boolean == true
            if (data.movable || !showCheck) {
                if (showCheck) {
                    updateSelection(true, data)
                } else {
                    EventTracker.reportSeasonEvent(
                            if (listType == 1) "pgc.my-bangumi.0.0.click" else "pgc.my-favorite-cinema.0.0.click",
                            data.seasonId.toString(),
                            data.followStatus.toString(),
                            null)
                    val start = BangumiRouter.buildDetailIntent(fragment?.context, data.seasonId.toString(), 7, 0, sourceFrom, 0, null)
                    fragment?.parentFragment?.startActivityForResult(start, 1001)
                }
            }
        }
    }

    /**
     * Built fresh on every bind, so the sheet acts on the item and showCheck of that bind.
     */
    private class MoreClickListener(val data: ItemData, val holder: FollowItemViewHolder, val showCheck: Boolean, val item: ItemData) : View.OnClickListener {
        override fun onClick(view: View) {
            val list = BangumiFollowHelper.buildSheetItems(holder.listType == 1)
            // The sheet marks the entry matching the item's current followStatus as selected.
            val builder = BangumiBottomSheet.builder().setSelectedType(BangumiFollowHelper.mapFollowType(item.followStatus))
            val sheet = builder.setItems(list).setShowCancel(true).setOnItemClickListener(object : BangumiBottomSheet.OnItemClickListener {
                override fun onItemClick(dialogFragment: DialogFragment, view: View, i: Int) {
                    // 1 to 3 move the season to that follow group, 4 unfollows it
                    when (i) {
                        // requestMoveGroup receives seasonId as its groupId parameter, seasonType
                        // as i and the chosen entry as the target type.
                        1 -> holder.requestMoveGroup(item.seasonId, item.seasonType, 1)
                        2 -> holder.requestMoveGroup(item.seasonId, item.seasonType, 2)
                        3 -> holder.requestMoveGroup(item.seasonId, item.seasonType, 3)
                        4 -> {
                            EventTracker.reportSeasonEvent(
                                    if (holder.listType == 1) "pgc.my-bangumi.0.unfollow.click" else "pgc.my-favorite-cinema.0.unfollow.click",
                                    data.seasonId.toString(),
                                    holder.itemData?.followStatus.toString(),
                                    null)
                            // toggleFollow is called with true to drop the follow; any error shows
                            // the no_radio_wave string, while success shows the server toast or
                            // the unsubscribe-success string.
                            EntranceRepository.toggleFollow(true, item.seasonId)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ status ->
                                        ToastHelper.showShort(view.context, if (!TextUtils.isEmpty(status?.toast)) status?.toast else view.context.getString(R.string.bangumi_unsubscribe_success))
                                    }, { throwable ->
                                        ToastHelper.showShort(view.context, R.string.no_radio_wave)
                                    })
                        }
                    }
                }
            }).build()
            // The sheet is shown through the fragment's child fragment manager with an empty tag.
            sheet.show(holder.fragment?.childFragmentManager, "")
        }
    }

    /**
     * Row taps pass true, so the checkbox is flipped here; either way isSelect mirrors the
     * checkbox, and the adapter gets the new state together with the season id.
     */
    private fun updateSelection(select: Boolean, data: ItemData?) {
        data?.run {
            if (select) checkBox.isChecked = !checkBox.isChecked
            data.isSelect = checkBox.isChecked
            checkListener?.dispatchCollectionAction(checkBox.isChecked, data.seasonId)
        }
    }

    /**
     * Reports the move with the season id and target type. The result is observed on the main
     * thread so the toast can touch the UI. On error, an offline device shows no_radio_wave; a
     * BiliApiException with mCode 0 and a non-empty message shows that message; anything else
     * shows no_radio_wave.
     */
    private fun requestMoveGroup(groupId: Long, i: Int, type: Int) {
        EventTracker.reportSeasonEvent(
                if (listType == 1) "pgc.my-bangumi.0.move-group.click" else "pgc.my-favorite-cinema.0.move-group.click",
                groupId.toString(),
                itemData?.followStatus.toString(),
                type.toString())
        EntranceRepository.updateFollowStatusForSeason(type, groupId, i)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    ToastHelper.showShort(view.context, if (TextUtils.isEmpty(status?.toast)) view.context.getString(R.string.bangumi_follow_update_success) else status?.toast)
                }, { e ->
                    ToastHelper.showShort(view.context, if (!NetworkMonitor.getInstance().isOnlineNetwork) view.context.getString(R.string.no_radio_wave) else if (e is BiliApiException && e.mCode == 0 && !TextUtils.isEmpty(e.message)) e.message else view.context.getString(R.string.no_radio_wave))
                })
    }

    /**
     * In the dark theme the checkbox drops to 0.7 alpha and the cover and more icon are dimmed;
     * the light theme restores full alpha and sets dimming to false.
     */
    private fun applyDayNightMode() {
        checkBox.alpha = if (BangumiHelper.isDarkTheme(fragment?.context)) 0.7f else 1f
        GrayscaleFilter.setDimmed(coverIv, BangumiHelper.isDarkTheme(fragment?.context))
        GrayscaleFilter.setDimmed(more, BangumiHelper.isDarkTheme(fragment?.context))
    }
}
