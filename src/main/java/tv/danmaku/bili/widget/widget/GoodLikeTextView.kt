/*
 * Shows up to two liker names as clickable coloured spans, followed by a display text, on one line
 * beside a left icon, and draws a short vertical decoration line. setTextContent stores the data,
 * raises needsTextUpdate and invalidates the view. The next onDraw calls buildText, which uses
 * isOverflowing and hasSpaceForText to pick one of three layouts and shortens text with an
 * ellipsis where needed. Colours come from resource ids read from XML into params, and tint()
 * applies them again to the icon and the line. Touches over the icon area are consumed before they
 * reach the spans.
 */
package tv.danmaku.bili.widget.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import app.player.DensityUtils8
import app.player.ThemeUtils
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.GoodLikeInfo
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.android.log.BLog

class GoodLikeTextView : TintTextView {

    /**
     * Refilled from the data on each setTextContent call, but buildText and the width checks only
     * look at the first two entries.
     */
    private val likeUsers: ArrayList<GoodLikeInfo.LikeUsersBean> = ArrayList()

    private val linePaint = Paint()
    /**
     * Raised by setTextContent and cleared by buildText. Because onDraw rebuilds only while it is
     * true, the setText call inside onDraw does not cause another rebuild.
     */
    private var needsTextUpdate = true
    /**
     * Y coordinate where the decoration line ends; onDraw also subtracts it from the height to
     * find where the line starts.
     */
    private val lineEnd = DensityUtils8.scaleByDensity(context, 13F)
    private val iconSize = DensityUtils8.scaleByDensity(context, 14F)
    /**
     * A var because updateCompoundDrawables replaces it with the view's own
     * compoundDrawablePadding when drawables are already set, so the width reserved for the icon
     * matches what is drawn.
     */
    private var iconPadding = DensityUtils8.scaleByDensity(context, 10F)
    private val strokeWidth = DensityUtils8.scaleByDensity(context, 2F)
    private val params = TextViewParams()

    private var displayText = "" // 用于存储 displayText 的变量

    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    /**
     * Reads three colour resource ids. Any attribute left out keeps -1, which resolveColor and
     * tintDrawable treat as unset.
     */
    private fun initAttributes(context: Context, attributeSet: AttributeSet?) = context.run {
        attributeSet?.let {
            obtainStyledAttributes(attributeSet, FollowingCardR.styleable.GoodLikeTextView).apply {
                (0 until this.length()).forEach { index ->
                    val attr = getIndex(index)
                    // the view's params: inside context.run a bare "params" is Context.getParams (API 31)
                    when (attr) {
                        FollowingCardR.styleable.GoodLikeTextView_upNameColor -> this@GoodLikeTextView.params.mNameTextColor = getResourceId(attr, this@GoodLikeTextView.params.mNameTextColor)
                        FollowingCardR.styleable.GoodLikeTextView_decorationColor -> this@GoodLikeTextView.params.mDecorationColor = getResourceId(attr, this@GoodLikeTextView.params.mDecorationColor)
                        FollowingCardR.styleable.GoodLikeTextView_iconColor -> this@GoodLikeTextView.params.mIconColor = getResourceId(attr, this@GoodLikeTextView.params.mIconColor)
                    }
                }
            }.recycle()
        }
        // Without a movement method, the ClickableSpans added in buildText would never get their
        // onClick calls.
        movementMethod = LinkMovementMethod.getInstance()
        setHighlightColor(resources.getColor(android.R.color.transparent)) // no background color after selected
        // Runs after the attributes are read, so the decoration colour id is already known.
        initPaint()
    }

    /**
     * Set data to be displayed by TextView
     *
     * @param datas GoodLikeInfo
     */
    fun setTextContent(datas: GoodLikeInfo) {
        // Old users are removed first so repeated calls replace the list instead of adding to it.
        if (likeUsers.size != 0) {
            likeUsers.clear()
        }
        // A null display_text becomes empty, so later measuring and appending need no null checks.
        displayText = datas.display_text ?: ""
        datas.likeUsers?.let {
            likeUsers.addAll(it)
        }
        needsTextUpdate = true
        invalidate()
    }

    /**
     * Build a SpannableStringBuilder object that can be used to change the color and click of the specified string
     */
    fun buildText(): SpannableStringBuilder {
        // Runs first because it may change iconPadding, which the available width below depends
        // on.
        updateCompoundDrawables()
        var lastTextWidth = 0F
        // Width left for text after padding and icon. For example, width 300 with paddings 10 and
        // 10, iconSize 28 and iconPadding 20 gives 300 - 20 - 48 = 232.
        val remainingWidth: Float = (width - paddingLeft - paddingRight - (iconSize + iconPadding))
        val builder = SpannableStringBuilder()
        val ellipsisWidth: Float = paint.measureText(ellipsis)
        val separatorWidth: Float = paint.measureText(separator)
        // Cleared before onDraw calls setText, so the redraw that setText triggers does not
        // rebuild again.
        needsTextUpdate = false
        // 不超过一行的情况
        if (!isOverflowing()) {
            // Case one: the full text fits. Names are still checked one at a time, and the display
            // text is appended whole.
            var lastUserIndex = 0
            for (i in 0 until minOf(likeUsers.size, 2)) {
                if (!likeUsers[i].uname.isNullOrBlank()) {
                    // The separator goes in only before the second name, and only when the first
                    // name was not blank. A name that does not fit ends the loop, so the second
                    // name is never reached after that.
                    if (i == 1 && !likeUsers[i - 1].uname.isNullOrBlank()) {
                        builder.append(separator)
                        lastTextWidth += separatorWidth
                        lastUserIndex += separator.length
                    }
                    if (Layout.getDesiredWidth(likeUsers[i].uname, paint) <= remainingWidth - lastTextWidth) {
                        builder.append(likeUsers[i].uname)
                        // The span holds the user object. A click forwards it to
                        // spanItemClickListener, and drawing gives the name the configured colour
                        // with no background and no underline.
                        builder.setSpan(object : ValueClickableSpan<GoodLikeInfo.LikeUsersBean>(likeUsers[i]) {
                            override fun onItemClick(item: GoodLikeInfo.LikeUsersBean) {
                                spanItemClickListener?.onSpanClick(item)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.apply {
                                    color = resolveColor(params.mNameTextColor)
                                    bgColor = 0
                                    isUnderlineText = false
                                }
                            }
                        }, lastUserIndex, builder.length, 0)
                        lastUserIndex += likeUsers[i].uname!!.length
                        // Measured again from the whole builder rather than summed, so it replaces
                        // the running total that included the separator width.
                        lastTextWidth = Layout.getDesiredWidth(builder, paint)
                    } else {
                        break
                    }
                }
            }
            builder.append(displayText)
        } else if (isOverflowing() && hasSpaceForText()) { // 处理同时超过一行和可以显示文本的情况
            var lastUserIndex = 0
            for (i in 0 until minOf(likeUsers.size, 2)) {
                if (!likeUsers[i].uname.isNullOrBlank()) {
                    if (i == 1 && !likeUsers[i - 1].uname.isNullOrBlank()) {
                        builder.append(separator)
                        lastTextWidth += separatorWidth
                        lastUserIndex += separator.length
                    }
                    if (Layout.getDesiredWidth(likeUsers[i].uname, paint) <= remainingWidth - lastTextWidth) {
                        builder.append(likeUsers[i].uname)
                        builder.setSpan(object : ValueClickableSpan<GoodLikeInfo.LikeUsersBean>(likeUsers[i]) {
                            override fun onItemClick(item: GoodLikeInfo.LikeUsersBean) {
                                spanItemClickListener?.onSpanClick(item)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.apply {
                                    color = resolveColor(params.mNameTextColor)
                                    bgColor = 0
                                    isUnderlineText = false
                                }
                            }
                        }, lastUserIndex, builder.length, 0)
                        lastUserIndex += likeUsers[i].uname?.length ?: 0
                        lastTextWidth = Layout.getDesiredWidth(builder, paint)
                    } else {
                        break
                    }
                }
            }
            // Available width minus names minus ellipsis. For example, 232 - 120 - 12 gives
            // truncateDisplayText(100).
            builder.append(truncateDisplayText(remainingWidth - Layout.getDesiredWidth(builder, paint) - ellipsisWidth))
        } else if (isOverflowing() && !hasSpaceForText()) { // 处理刚好超过一行的情况
            var lastUserIndex = 0
            for (i in 0 until minOf(likeUsers.size, 2)) {
                if (!likeUsers[i].uname.isNullOrBlank()) {
                    if (i == 1 && !likeUsers[i - 1].uname.isNullOrBlank()) {
                        builder.append(separator)
                        lastTextWidth += separatorWidth
                        lastUserIndex += separator.length
                    }
                    // Same fit test, but with the ellipsis width reserved as well.
                    if (Layout.getDesiredWidth(likeUsers[i].uname, paint) <= remainingWidth - lastTextWidth - ellipsisWidth) {
                        builder.append(likeUsers[i].uname)
                        builder.setSpan(object : ValueClickableSpan<GoodLikeInfo.LikeUsersBean>(likeUsers[i]) {
                            override fun onItemClick(item: GoodLikeInfo.LikeUsersBean) {
                                spanItemClickListener?.onSpanClick(item)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.apply {
                                    color = resolveColor(params.mNameTextColor)
                                    bgColor = 0
                                    isUnderlineText = false
                                }
                            }
                        }, lastUserIndex, builder.length, 0)
                        lastUserIndex += likeUsers[i].uname?.length ?: 0
                        lastTextWidth = Layout.getDesiredWidth(builder, paint)
                    } else {
                        val name = likeUsers[i].uname ?: ""
                        // A character count, not pixels: the prefix length still being tried.
                        var nameWidth = name.length
                        // Removes one character at a time until the prefix plus an ellipsis fits.
                        // For "abcdef", if only three characters fit, the result is "abc...".
                        while (nameWidth > 0 && Layout.getDesiredWidth(name, 0, nameWidth, paint) > remainingWidth - lastTextWidth - ellipsisWidth) {
                            nameWidth--
                        }
                        val userName = when {
                            nameWidth <= 0 -> ellipsis
                            nameWidth == name.length -> name
                            else -> "${name.substring(0, nameWidth)}$ellipsis"
                        }
                        builder.append(userName)
                        builder.setSpan(object : ValueClickableSpan<GoodLikeInfo.LikeUsersBean>(likeUsers[i]) {
                            override fun onItemClick(item: GoodLikeInfo.LikeUsersBean) {
                                spanItemClickListener?.onSpanClick(item)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.apply {
                                    color = resolveColor(params.mNameTextColor)
                                    bgColor = 0
                                    isUnderlineText = false
                                }
                            }
                        }, lastUserIndex, builder.length, 0)
                        lastUserIndex += userName.length
                        // Nothing more is added after a shortened name.
                        break
                    }
                }
            }
        }
        return builder
    }


    /**
     * Measures the first two names joined by the separator, plus the display text, against the
     * same width buildText uses. The separator is added after the first entry whether or not a
     * second one exists.
     */
    fun isOverflowing(): Boolean {
        val text = StringBuilder()

        for (i in 0 until minOf(likeUsers.size, 2)) {
            text.append(likeUsers[i].uname)
            if (i == 0) {
                text.append(separator)
            }
        }

        text.append(displayText)

        // 获取文本的实际绘制宽度
        val textWidth = Layout.getDesiredWidth(text, paint)

        val maxWidth = width.toFloat() - iconSize - iconPadding - paddingLeft - paddingRight

        return textWidth > maxWidth
    }

    /**
     * 判断是否有足够的空间布局文本
     */
    private fun hasSpaceForText(): Boolean {
        // 构建相关文本
        val text = StringBuilder()
        for (i in 0 until minOf(likeUsers.size, 2)) {
            text.append(likeUsers[i].uname)
            if (i == 0) {
                text.append(separator)
            }
        }

        // 获取文本的实际绘制宽度
        val textWidth = Layout.getDesiredWidth(text, paint)

        // 计算最大宽度
        val maxWidth = width.toFloat() - iconSize - iconPadding - paddingLeft - paddingRight

        // 获取省略号的准确宽度
        val ellipsisWidth = paint.measureText(ellipsis)
        return maxWidth - textWidth > ellipsisWidth
    }

    /**
     * 按可用宽度截断 displayText 并追加省略号
     */
    private fun truncateDisplayText(availableWidth: Float): String {
        var end = displayText.length
        while (end > 0 && Layout.getDesiredWidth(displayText, 0, end, paint) > availableWidth) {
            end--
        }
        return when {
            end <= 0 -> ellipsis
            end == displayText.length -> "$displayText${ellipsis}"
            else -> displayText.substring(0, end) + ellipsis
        }
    }

    /**
     * With no compound drawables set, loads and tints the support icon, sizes it to iconSize, and
     * puts it on the left with iconPadding. Otherwise it takes the view's padding and re-tints and
     * resizes each existing drawable.
     */
    fun updateCompoundDrawables() {
        if (this.compoundDrawables.all { it == null }) {
            try {
                val leftDrawable = tintDrawable(context.resources.getDrawable(FollowingCardR.drawable.ic_following_support))
                leftDrawable!!.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
                setCompoundDrawables(leftDrawable, null, null, null)
                compoundDrawablePadding = iconPadding.toInt()
            } catch (e: Exception) {
                BLog.i("ic_following_support is not finding")
            }
        } else {
            // Keeps the width reserved in buildText and the touch area in line with the padding
            // actually used.
            iconPadding = compoundDrawablePadding.toFloat()
            val drawables = this.compoundDrawables
            for (i in 0 until drawables.size) {
                drawables[i] = tintDrawable(drawables[i])
                drawables[i]?.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }

    /**
     * Touches whose x falls within left padding plus icon plus icon padding return true without
     * dispatch, so they reach neither the spans nor the view's own handlers.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (event.x in 0f..(paddingLeft + iconSize + iconPadding)) true
        else super.dispatchTouchEvent(event)
    }

    private fun initPaint() {
        linePaint.isAntiAlias = true
        linePaint.strokeCap = Paint.Cap.ROUND
        // With a round cap, the line's ends stick out by half the stroke width.
        linePaint.strokeWidth = strokeWidth
        // The paint colour is set only when a decoration colour was given in XML.
        if (params.mDecorationColor != -1) {
            linePaint.color = ThemeUtils.getColor(context, params.mDecorationColor)
        }
    }

    /**
     * The text is built here because width is only known after layout. The canvas is translated
     * after super.onDraw, so the shift moves only the decoration line.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val lineLength = height - lineEnd - paddingTop - paddingBottom
        canvas?.translate(0f, paddingTop.toFloat())
        // The line is drawn at x = strokeWidth / 2 so the whole stroke width lies inside the left
        // edge.
        canvas?.drawLine(strokeWidth / 2, lineLength / 2, strokeWidth / 2, lineEnd, linePaint)
        if (needsTextUpdate) {
            setText(buildText())
        }
    }

    /**
     * On a theme change, tints the icon again and resets the line colour. An unset decoration id
     * falls back to white through resolveColor.
     */
    override fun tint() {
        super<TintTextView>.tint()
        updateCompoundDrawables()
        linePaint.color = resolveColor(params.mDecorationColor)
    }

    /**
     * Returns null when either the drawable or the icon colour id is missing.
     */
    private fun tintDrawable(drawable: Drawable?): Drawable? {
        return if (drawable != null && params.mIconColor != -1) {
            ThemeUtils.tintDrawable(drawable, resolveColor(params.mIconColor))
        } else {
            null
        }
    }

    @ColorInt
    fun resolveColor(@ColorRes colorRes: Int): Int {
        // -1 means no resource was given; white is returned in that case.
        return if (colorRes != -1) {
            ThemeUtils.getColor(context, colorRes)
        } else {
            Color.WHITE
        }
    }

    companion object {
        private const val ellipsis = "..."
        /**
         * Its width is measured in buildText and added to the running width when it joins two
         * names.
         */
        private const val separator = "、"
    }

    /**
     * Colour resource ids filled from XML attributes; -1 means unset.
     */
    data class TextViewParams(
            @ColorRes var mNameTextColor: Int = -1,
            @ColorRes var mDecorationColor: Int = -1,
            @ColorRes var mIconColor: Int = -1
    )

    /**
     * While this is null, clicks on names do nothing.
     */
    private var spanItemClickListener: SpanItemClickListener? = null

    fun setSpanItemClickListener(listener: SpanItemClickListener) {
        spanItemClickListener = listener
    }

    interface SpanItemClickListener {
        fun onSpanClick(user: GoodLikeInfo.LikeUsersBean)
    }
}
