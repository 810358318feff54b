/*
 * Renders a live-center guard renewal card: the anchor's avatar, name and room number, then one
 * row for each non-null renew entity, and a notice switch. bindItem clears and rebuilds the row
 * list on every bind. It adds the first entity as a big row and the rest as small rows, through
 * shared helpers that pick tip text, button text, expire style and a highlighted price. The row
 * buttons and the switch route clicks to the GuardRenewCallback. The nested factory inflates the
 * card layout and builds a holder for each card.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import app.player.ThemeUtils
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.LiveGuardRenew
import com.bilibili.norraria.videoliveplayer.net.beans.LiveGuardRenew.RenewEntity
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintCheckBox

class GuardRenewViewHolder(
    val callback: GuardRenewCallback,
    itemView: View
) : ItemViewHolder<LiveGuardRenew.RenewSummary>(itemView) {

    /**
     * Disables the tapped switch and clears switcherEnable on createFragment before calling
     * showSummary. Further taps are blocked until a later bind restores isEnabled from
     * item.switcherEnable.
     */
    private val switcherListener = View.OnClickListener { view ->
        view.isEnabled = false
        createFragment.switcherEnable = false
        callback.showSummary(createFragment)
    }

    /**
     * Shared by every renew button. The entity comes from the view tag that the row builders set,
     * so a button without a RenewEntity tag does nothing. A null anchor nick name is passed on as
     * an empty string.
     */
    private val renewClickListener = View.OnClickListener { v ->
        val entity = v.tag
        if (entity is LiveGuardRenew.RenewEntity) {
            callback.onRenewClicked(
                roomId = createFragment.roomId,
                entity = entity,
                anchorName = createFragment.anchorNickName ?: ""
            )
        }
    }

    /**
     * Called on each bind, possibly on a recycled holder, so every view state it touches is set
     * again here.
     */
    override fun bindItem(item: LiveGuardRenew.RenewSummary) {
        ImageLoader.getInstance().loadImage(
            item.face ?: "",
            itemView.findViewById<CircleImageView>(R.id.face)
        )

        itemView.findViewById<TextView>(R.id.anchor_name).text = item.anchorNickName

        itemView.findViewById<TextView>(R.id.room_id).text =
            itemView.context.getString(R.string.live_center_guard_renew_room_tip, item.roomId)

        // Clears the rows of the previous bind first; without this, recycled cards would pile up
        // rows from earlier items.
        itemView.findViewById<LinearLayout>(R.id.guard_renew_list).removeAllViews()

        item.renewEntities?.forEachIndexed { index, renewEntity ->
            if (renewEntity != null) {
                // Only position 0 of the list gets the big layout and a guard name from the
                // callback. If element 0 is null, no big row is drawn, and the next entities still
                // get small rows.
                if (index == 0) {
                    val guardName = callback.getGuardName(renewEntity.guardLevel)
                    addBigRenewItem(
                        itemView.findViewById<LinearLayout>(R.id.guard_renew_list),
                        renewEntity,
                        guardName
                    )
                } else {
                    addSmallRenewItem(
                        itemView.findViewById<LinearLayout>(R.id.guard_renew_list),
                        renewEntity
                    )
                }
            }
        }

        // Hides the whole switch group when every entity has expired. Otherwise it shows the group
        // and syncs its checked and enabled state from the item.
        if (item.isAllEntitiesExpired) {
            itemView.findViewById<FrameLayout>(R.id.group_switcher).visibility = View.GONE
        } else {
            itemView.findViewById<FrameLayout>(R.id.group_switcher).visibility =
                View.VISIBLE
            itemView.findViewById<TintCheckBox>(R.id.guard_notice_switcher).apply {
                isChecked = item.isEnterNoticeOpen
                isEnabled = item.switcherEnable
                setOnClickListener(switcherListener)
            }
        }
    }

    /**
     * Inflates the big row layout and fills its icon, title, expire tip, expire time, renew button
     * and price, then appends it to the container.
     */
    private fun addBigRenewItem(
        container: ViewGroup,
        renewEntity: LiveGuardRenew.RenewEntity,
        guardName: String
    ) {
        val context = itemView.context
        val guardItemView = container.inflate2(R.layout.live_layout_center_guard_renew_list_item_big)

        // The guard name from the callback is passed straight to loadImage as the image address
        // for the icon.
        ImageLoader.getInstance().loadImage(
            guardName,
            guardItemView.findViewById<StaticImageView>(R.id.guard_icon)
        )

        val guardTitle = RenewEntity.getGuardTitle(context, renewEntity.guardLevel)
        guardItemView.findViewById<TextView>(R.id.guard_title).text = guardTitle

        guardItemView.findViewById<TextView>(R.id.expire_tips).apply {
            text = getExpireTips(context, renewEntity)
            applyExpireStyle(context, this, renewEntity)
        }

        // Formats expiredTime into the expire time string resource as it arrives, with no date
        // conversion.
        guardItemView.findViewById<TextView>(R.id.expire_time).text =
            context.getString(
                R.string.live_center_guard_expire_time,
                renewEntity.expiredTime
            ) ?: ""

        guardItemView.findViewById<TextView>(R.id.btn_renew).apply {
            text = getRenewButtonText(context, guardTitle, renewEntity)
            // The entity travels on the button's tag so that one shared listener can serve every
            // row.
            tag = renewEntity
            setOnClickListener(renewClickListener)
        }

        guardItemView.findViewById<TextView>(R.id.text_price).text =
            buildPriceText(context, renewEntity)

        container.addView(guardItemView)
    }

    /**
     * Same as the big row but without the guard icon, and using the small layout's own view ids
     * for the tip and time.
     */
    private fun addSmallRenewItem(
        container: ViewGroup,
        renewEntity: LiveGuardRenew.RenewEntity
    ) {
        val context = itemView.context
        val guardItemView = container.inflate2(R.layout.live_layout_center_guard_renew_list_item_small)

        val guardTitle = RenewEntity.getGuardTitle(context, renewEntity.guardLevel)
        guardItemView.findViewById<TextView>(R.id.guard_title).text = guardTitle

        guardItemView.findViewById<TextView>(R.id.guard_expire_tips).apply {
            text = getExpireTips(context, renewEntity)
            applyExpireStyle(context, this, renewEntity)
        }

        guardItemView.findViewById<TextView>(R.id.guard_expire_time).text =
            context.getString(
                R.string.live_center_guard_expire_time,
                renewEntity.expiredTime
            ) ?: ""

        guardItemView.findViewById<TextView>(R.id.btn_renew).apply {
            text = getRenewButtonText(context, guardTitle, renewEntity)
            tag = renewEntity
            setOnClickListener(renewClickListener)
        }

        guardItemView.findViewById<TextView>(R.id.text_price).text =
            buildPriceText(context, renewEntity)

        container.addView(guardItemView)
    }

    // activeStatus: 1 = active, 3 = about to expire, 5 = expired
    private fun getExpireTips(context: Context?, renewEntity: RenewEntity): String {
        // A null context yields an empty tip.
        context ?: return ""
        // A non-empty server hint always wins over the status-based text.
        val hint = renewEntity.mHintMessage
        if (!hint.isNullOrEmpty()) {
            return hint
        }
        return when {
            // While about to expire, only guard levels 3 and 2 have a tip string; any other level
            // shows nothing.
            renewEntity.activeStatus == 3 -> {
                when (renewEntity.guardLevel) {
                    3 -> context.getString(R.string.live_center_guard_expire_tips_3)
                    2 -> context.getString(R.string.live_center_guard_expire_tips_2)
                    else -> ""
                }
            }
            renewEntity.activeStatus == 5 -> {
                context.getString(R.string.live_center_guard_has_expired)
            }
            renewEntity.activeStatus == 1 -> {
                context.getString(R.string.lie_center_guard_active)
            }
            else -> ""
        }
    }

    private fun getRenewButtonText(
        context: Context?,
        guardTitle: String,
        renewEntity: RenewEntity
    ): String {
        context ?: return ""
        // Active and about-to-expire entities both get the renew text with the guard title.
        // Expired entities get the reopen text, and any other status gets an empty label.
        return when {
            renewEntity.activeStatus == 1
                    || renewEntity.activeStatus == 3 -> {
                context.getString(R.string.live_center_guard_renew_tips, guardTitle)
            }
            renewEntity.activeStatus == 5 -> {
                context.getString(R.string.live_center_guard_reopen)
            }
            else -> ""
        }
    }

    /**
     * Returns null, leaving the price view empty, when there is no context or the callback has no
     * price for the level.
     */
    private fun buildPriceText(
        context: Context?,
        renewEntity: RenewEntity
    ): Spannable? {
        context ?: return null
        val price = callback.getPrice(renewEntity.guardLevel) ?: return null
        // Uses the discounted price when the entity asks for it, scaled down by 1000; for example,
        // a price field of 198000 shows as 198.
        val price2Show =
            (if (renewEntity.shouldDisplayDiscountPrice()) {
                price.mDiscountPrice
            } else {
                price.mPrice
            }) / 1000
        return SpannableString(context.getString(R.string.live_renew_price, price2Show)).apply {
            val color =
                ThemeUtils.getColor(context, R.color.theme_color_secondary)
            // Colors as many leading characters as the shown number has digits, so 198 colors the
            // first three characters of the formatted string.
            setSpan(
                ForegroundColorSpan(color),
                0,
                price2Show.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Statuses 1, 5 and 3 map to the active, expired and renew styles. For any other status, or a
     * null entity, no style is applied, so the TextView keeps whatever style it already had.
     */
    private fun applyExpireStyle(context: Context, tv: TextView, entity: RenewEntity?) {
        when {
            entity?.activeStatus == 1 -> {
                GuardExpireStyle.ACTIVE_STYLE.applyTo(context, tv)
            }
            entity?.activeStatus == 5 -> {
                GuardExpireStyle.EXPIRED_STYLE.applyTo(context, tv)
            }
            entity?.activeStatus == 3 -> {
                GuardExpireStyle.RENEW_STYLE.applyTo(context, tv)
            }
        }
    }

    /**
     * The ItemDelegate that inflates the card layout and hands each new holder the same callback.
     */
    class ViewHolderFactory(private val callback: GuardRenewCallback) :
        ItemDelegate<LiveGuardRenew.RenewSummary>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveGuardRenew.RenewSummary> {
            val view =
                parent.inflate2(R.layout.live_layout_center_guard_renew_item)
            return GuardRenewViewHolder(callback, view)
        }
    }
}
