/*
 * Binds one LiveAttentionClose entry into an inflated item view: avatar, name, fan count, an info
 * line of time and area, a certification icon, a special-attention marker and an optional notice
 * line. bindItem fills these views and passes the notice to bindNotice, which starts the notice
 * text with a NoticeSpan badge. bindItem then sets the click action and sends the report that is
 * made only once per item. NoticeSpan reads avatarPadding, noticeTextSize and bgColor from the
 * enclosing holder, and bindNotice tints its drawable with noticeTintColor before creating it.
 * AttentionCloseFactory is the delegate that creates these holders from the item layout.
 */
package app.player

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttentionClose
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import app.player.ScreenUtils
import app.player.DensityUtils3
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.android.log.BLog
import java.util.Locale

class AttentionCloseViewHolder(itemView: View) : ItemViewHolder<LiveAttentionClose>(itemView) {

    /**
     * Horizontal padding in pixels, used only by NoticeSpan: three times it reserves the span
     * width, two times it sizes the drawn background, and once it offsets the label text.
     */
    private val avatarPadding: Int = ScreenUtils.dpToPx(itemView.context, 4f)
    /**
     * Pixel text size set on the paint before the notice badge label is measured and drawn.
     */
    private val noticeTextSize: Float = DensityUtils3.dpToPx(itemView.context, 9f)
    /**
     * Color the badge label text is painted in, on top of the tinted background.
     */
    private val bgColor: Int
    /**
     * Tint applied to the mutated notice background drawable in bindNotice.
     */
    private val noticeTintColor: Int


    /**
     * Both theme colors are resolved once, when the holder is created, and reused for every later
     * bind.
     */
    init {
        bgColor = ThemeUtils.getThemeColor(itemView.context, ResourceIds2.ColorIds.theme_color_bg_white)
        noticeTintColor = ThemeUtils.getThemeColor(itemView.context, ResourceIds2.ColorIds.theme_color_live_text_assist_light)

    }

    /**
     * Each optional view gets its visibility set in both branches, so a holder bound again for
     * another item does not keep a view that the previous item hid.
     */
    override fun bindItem(item: LiveAttentionClose) {
        ImageLoader.getInstance().loadImage(item.face,
            itemView.findViewById<View>(ResourceIds2.Ids.face) as CircleImageView)
        val nameView = itemView.findViewById<View>(ResourceIds2.Ids.name) as TintTextView
        // A null or empty name hides the name view instead of showing blank text.
        if (item.name == null || item.name.isEmpty()) {
            nameView.visibility = View.GONE
        } else {
            nameView.visibility = View.VISIBLE
            (itemView.findViewById<View>(ResourceIds2.Ids.name) as TintTextView).text = item.name
        }
        val context = itemView.context
        // The count text comes from NumberFormatter.formatWan and is placed into the
        // live_fans_count format string, formatted with Locale.US rather than the device locale.
        val s1 = NumberFormatter.formatWan(item.attentionCount, "0").toString()
        val fansCount = itemView.findViewById<View>(ResourceIds2.Ids.fans_count) as TintTextView
        val format: String
        val fansFormat = fansCount.context.getString(ResourceIds2.StringIds.live_fans_count)
        format = String.format(Locale.US, fansFormat, s1)
        fansCount.text = format
        // Without an area name, the whole info line and its divider are hidden, even when timeDesc
        // is set.
        if (TextUtils.isEmpty(item.areaName)) {
            (itemView.findViewById<View>(ResourceIds2.Ids.info) as TintTextView).visibility = View.GONE
            itemView.findViewById<View>(ResourceIds2.Ids.divider).visibility = View.GONE
        } else {
            // An empty timeDesc is replaced by the live_last_time string and written back into the
            // item, so later binds of the same item reuse it.
            if (TextUtils.isEmpty(item.timeDesc)) {//为空时从字符串中提取
                item.timeDesc = (itemView.findViewById<View>(ResourceIds2.Ids.info) as
                    TintTextView).context.getString(ResourceIds2.StringIds.live_last_time)
            }
            val info = itemView.findViewById<View>(ResourceIds2.Ids.info) as TintTextView
            val infoFormat = info.context.getString(ResourceIds2.StringIds.live_attention_close_info)

            // The info format receives timeDesc as its first argument and areaName as its second.
            val s3 = String.format(Locale.US, infoFormat, item.timeDesc, item.areaName)


            val string2 = SpannableString(s3)
            val span = ForegroundColorSpan(ContextCompat.getColor(context, ResourceIds2.ColorIds.theme_color_live_text_minor_light))
            // Colors the last areaName.length characters, which matches the area text only while
            // the format string ends with the area argument; e.g. a 19-character s3 with areaName
            // "Music" (5 chars) gets the span from 14 to 19.
            string2.setSpan(span, s3.length - (item.areaName?.length ?: 0), s3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            (itemView.findViewById<View>(ResourceIds2.Ids.info) as TintTextView).text = string2
            (itemView.findViewById<View>(ResourceIds2.Ids.info) as TintTextView).visibility = View.VISIBLE
            itemView.findViewById<View>(ResourceIds2.Ids.divider).visibility = View.VISIBLE
        }

        // The values 0 and 1 each show a different certification drawable in the same ImageView;
        // any other value hides it.
        when (item.officialVerify) {
            0 -> {
                (itemView.findViewById<View>(ResourceIds2.Ids.authentication) as ImageView).visibility = View.VISIBLE;
                (itemView.findViewById<View>(ResourceIds2.Ids.authentication) as ImageView).setImageResource(ResourceIds2.DrawableIds.live_ic_certification_official)
            }
            1 -> {
                (itemView.findViewById<View>(ResourceIds2.Ids.authentication) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById<View>(ResourceIds2.Ids.authentication) as ImageView).setImageResource(ResourceIds2.DrawableIds.live_ic_certification_enterprise)
            }
            else -> (itemView.findViewById<View>(ResourceIds2.Ids.authentication) as ImageView).visibility = View.GONE
        }

        // Only the value 1 shows the special-attention marker; every other value hides it.
        if (item.specialAttention == 1) {
            (itemView.findViewById<View>(ResourceIds2.Ids.special_attention) as TintTextView).visibility = View.VISIBLE
        } else {
            (itemView.findViewById<View>(ResourceIds2.Ids.special_attention) as TintTextView).visibility = View.GONE
        }

        bindNotice(item)

        // The listener is replaced on each bind, so a click uses this item's roomId and
        // broadcastType; every click opens the room and sends a click report.
        itemView.setOnClickListener {
            LiveHomeFragment.startLiveRoom(context, item.roomId, 21002, item.broadcastType)
            sendCloseReport(item, true)
        }

        // hasReport is stored on the item, not the holder, so the non-click report goes out once
        // per item however often it is rebound.
        if (!item.hasReport) {
            item.hasReport = true
            sendCloseReport(item, false)
        }
    }

    /*
     * 公告栏
     */
    private fun bindNotice(item: LiveAttentionClose) {
        // With no notice, the line view sits 18dp below; with a notice, the gap shrinks to 8dp and
        // the notice view is shown.
        if (item.noticeContent == null || item.noticeContent!!.isEmpty()) {
            (itemView.findViewById<View>(ResourceIds2.Ids.notice) as TintTextView).visibility = View.GONE
            val params = itemView.findViewById<View>(ResourceIds2.Ids.line).layoutParams as LinearLayout.LayoutParams
            params.topMargin = ScreenUtils.dpToPx(itemView.context, 18f)
        } else {
            val params = itemView.findViewById<View>(ResourceIds2.Ids.line).layoutParams as LinearLayout.LayoutParams
            params.topMargin = ScreenUtils.dpToPx(itemView.context, 8f)
            (itemView.findViewById<View>(ResourceIds2.Ids.notice) as TintTextView).visibility = View.VISIBLE
            val drawable = itemView.context.resources.getDrawable(ResourceIds2.DrawableIds.bg_live_notice_corner)
            // mutate gives this drawable its own state, so the tint does not reach other drawables
            // loaded from the same resource.
            val mutateDrawable = drawable.mutate()
            DrawableCompat.setTint(mutateDrawable, noticeTintColor)
            val builder = SpannableStringBuilder()
            val s = itemView.context.getString(ResourceIds2.StringIds.live_notice)
            // The live_notice label is appended first, so the badge always starts the notice text.
            SpanUtils.appendSpan(s, NoticeSpan(mutateDrawable), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder)
            val noticeTime = item.noticeTime
            if (noticeTime != null) {
                val pink = ThemeUtils.getThemeColor(itemView.context, ResourceIds2.ColorIds.theme_color_pink)
                // The time, when present, follows the badge in pink, with a trailing space before
                // the content.
                SpanUtils.appendSpan(noticeTime + " ", ForegroundColorSpan(pink), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder)
            }
            val noticeContent = item.noticeContent
            if (noticeContent != null) {
                builder.append(noticeContent)
            }
            (itemView.findViewById<View>(ResourceIds2.Ids.notice) as TintTextView).text = builder
        }
    }


    /**
     * Called once from the bind path with isClick false and on every click with isClick true; the
     * message is built from the item.
     */
    private fun sendCloseReport(item: LiveAttentionClose, isClick: Boolean) {
        val message = LiveHomeCardEvent.Message.getAttentionCloseReportMessage(item)
        buildCardEvent(message, isClick)
    }

    /**
     * Draws its text over a tinted background instead of showing only the image, using the outer
     * holder's sizes and colors.
     */
    private inner class NoticeSpan(d: Drawable) : ImageSpan(d) {
        /**
         * ImageSpan takes its width from the drawable's right bound, so setting it here reserves
         * room for the label plus three paddings; e.g. 40px text and 8px padding give 64px, of
         * which draw fills 56px.
         */
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            paint.textSize = noticeTextSize
            val textWidth = Math.round(paint.measureText(text, start, end))
            val totalPadding = avatarPadding * 3
            this.drawable.bounds.right = textWidth + totalPadding
            return super.getSize(paint, text, start, end, fm)
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            paint.textSize = noticeTextSize
            paint.color = bgColor
            // The background runs from one text height above the baseline down to the descent;
            // e.g. ascent -20, descent 5 and y 100 give a top of 75 and a bottom of 105.
            val newTop = (y - (paint.descent() - paint.ascent())).toInt()
            val textWidth = Math.round(paint.measureText(text, start, end))
            val totalPadding = avatarPadding * 2//文字与border的左右间距
            val rectMaxWidth = textWidth + totalPadding
            this.drawable.setBounds(0, newTop, rectMaxWidth, (y + paint.descent()).toInt())
            this.drawable.draw(canvas)

            // Centers the text vertically in the box: with the numbers above, the box height is 30
            // and the text height 25, so hh is 5 and the baseline is 75 + 2.5 + 20 = 97.5.
            val h = paint.descent() - paint.ascent()
            val hh = this.drawable.bounds.bottom - this.drawable.bounds.top - h
            val baseline = this.drawable.bounds.top + hh / 2 - paint.ascent()
            val bs = (this.drawable.bounds.bottom.toString() + ","
                    + this.drawable.bounds.top + ","
                    + hh / 2 + "," + baseline)
            BLog.d("NoticeSpan", bs)

            // The text is shifted right by one padding so the label sits inside the background,
            // whose width leaves one padding on each side.
            canvas.drawText(text, start, end, x + avatarPadding, baseline, paint)
        }
    }

    /**
     * Delegate that inflates the attention-close item layout for each new holder.
     */
    class AttentionCloseFactory : ItemDelegate<LiveAttentionClose>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveAttentionClose> {
            return AttentionCloseViewHolder(
                parent.inflate2(ResourceIds2.Layouts.bili_live_item_my_attention_close))
        }
    }


}
