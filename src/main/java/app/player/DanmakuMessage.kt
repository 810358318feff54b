/*
 * Builds one chat comment as span-styled text, in two renderings: defaultName uses foreground
 * colour spans and defaultSubtitle uses shadow spans. Both getters append the same optional
 * segments in the same order: role tag, rank icon, VIP icon, fan club tag, user level tag, medal
 * title, user name, then content. Each helper appends its text, spans exactly the range it just
 * added (measured back from the builder's end), then adds a separating space. The helpers must
 * therefore run one after another on the same builder. The fields are read when a getter runs, so
 * setters may be called in any order, and every read rebuilds the text.
 */
package app.player

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan
import com.bilibili.bililive.live.interaction.LiveTitleHolder
import com.bilibili.norraria.live.interaction.getConfig
import com.bilibili.norraria.live.interaction.getStringRes
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ScaledDrawableSpan
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan as BubbleSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.OutlineSpan
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import com.bilibili.bililive.live.interaction.span.TagSpan
import kotlin.math.min
import tv.danmaku.android.log.BLog

/**
 * A chat message representing a danmaku (comment) from a user.
 * Handles rendering of various elements: VIP badge, anchor/admin icons,
 * rank medals, fan club info, user level, medal names and the user name.
 */
class DanmakuMessage : ClickableUserText() {

    private var userName: String? = null
    private var colorHex: String? = null
    /**
     * Stored as an Int flag: only the value 1 counts. When isSuperVip is 1, the super VIP drawable
     * is used instead of the plain one.
     */
    private var isVip: Int = 0
    private var isSuperVip: Int = 0
    /**
     * Anchor wins over manager: when both flags are 1, only the anchor tag is shown.
     */
    private var isAnchor: Int = 0
    private var isManager: Int = 0
    /**
     * Ranks 1 to 3 get a medal icon. Ranks 1 and 2 also get a fixed content colour, and a rank
     * colour for the user name when colorHex is empty. Zero or negative means no rank styling.
     */
    private var rank: Int = 0
    private var fanLevel: Int = 0
    private var fanName: String? = null
    private var fanColor: Int = 0
    /**
     * Any value of 0 or more shows the level tag, so the default 0 shows it too. Only a negative
     * value hides it.
     */
    private var userLevel: Int = 0
    private var userLevelColor: Int = 0
    private var medalName: String? = null

    /**
     * Defaults to empty rather than null, so the prefix span is still applied when no content was
     * set; it then covers the whole line.
     */
    private var content: String? = ""

    fun setUserName(userName: String?) {
        this.userName = userName
    }

    fun setColorHex(colorHex: String?) {
        this.colorHex = colorHex
    }

    fun setContent(content: String?) {
        this.content = content
    }

    fun setVip(vip: Int) {
        this.isVip = vip
    }

    fun setSuperVip(superVip: Int) {
        this.isSuperVip = superVip
    }

    fun setAnchor(anchor: Int) {
        this.isAnchor = anchor
    }

    fun setManager(manager: Int) {
        this.isManager = manager
    }

    fun getRank(): Int = rank

    fun setRank(rank: Int) {
        this.rank = rank
    }

    fun getFanLevel(): Int = fanLevel

    fun setFanLevel(fanLevel: Int) {
        this.fanLevel = fanLevel
    }

    fun setFanName(fanName: String?) {
        this.fanName = fanName
    }

    fun setFanColor(fanColor: Int) {
        this.fanColor = fanColor
    }

    fun getFanColor(): Int = fanColor

    fun setUserLevel(userLevel: Int) {
        this.userLevel = userLevel
    }

    fun setUserLevelColor(userLevelColor: Int) {
        this.userLevelColor = userLevelColor
    }

    fun getUserLevelColor(): Int = userLevelColor

    fun setMedalName(medalName: String?) {
        this.medalName = medalName
    }

    override val defaultName: CharSequence get() {
        val hasBadge = isVip == 1 || isSuperVip == 1
        val hasAnchor = isAnchor == 1
        val hasManager = isManager == 1
        val hasFanClub = !fanName.isNullOrEmpty()
        val hasUserLevel = userLevel >= 0
        val hasMedal = !medalName.isNullOrEmpty()
        // Read once and passed to the content helper; resolveColor reads the rank field directly
        // instead.
        val currentRank = rank

        val result = SpannableStringBuilder()

        // Role badge (Anchor / Manager)
        if (hasAnchor || hasManager) {
            appendRoleIcon(result, hasAnchor)
        }

        // Rank medal
        if (currentRank in 1..3) {
            appendRankIcon(result, currentRank)
        }

        // VIP badge
        if (hasBadge) {
            appendBadge(result)
        }

        // Fan club tag
        if (hasFanClub) {
            appendFanClub(result)
        }

        // User level outline
        if (hasUserLevel) {
            appendUserLevel(result)
        }

        // Medal title
        if (hasMedal) {
            medalName?.let {
                // LiveTitleHolder appends the title text, then a space separates it from the user
                // name.
                LiveTitleHolder.getInstance.appendTitle(result, it)
                result.append(" ")
            }
        }

        // User name (clickable)
        if (!TextUtils.isEmpty(userName)) {
            appendUserNameColored(result)
        }


        // Message content
        content?.let { text ->
            if (!text.isBlank()) {
                appendContentColored(result, currentRank)
            }
            // The inherited span covers everything before the content. For a 20-char prefix and
            // content "hello", the length is 25 and the range is 0 to 20. For whitespace-only
            // content such as "  ", nothing was appended, so isBlank keeps the subtraction at 0
            // and the range runs to the end.
            result.setSpan(
                span,
                0,
                result.length - (if (text.isBlank()) 0 else text.length),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        setName(result)
        return result
    }

    /**
     * Same segments and conditions as defaultName, except three: the medal title uses the scaled
     * title call, and the name and content helpers use shadow spans. The result goes to
     * setSubtitle.
     */
    override val defaultSubtitle: CharSequence get() {
        val hasBadge = isVip == 1 || isSuperVip == 1
        val hasAnchor = isAnchor == 1
        val hasManager = isManager == 1
        val hasFanClub = !fanName.isNullOrEmpty()
        val hasUserLevel = userLevel >= 0
        val hasMedal = !medalName.isNullOrEmpty()
        val currentRank = rank

        val result = SpannableStringBuilder()

        if (hasAnchor || hasManager) {
            appendRoleIcon(result, hasAnchor)
        }

        if (currentRank in 1..3) {
            appendRankIcon(result, currentRank)
        }

        if (hasBadge) {
            appendBadge(result)
        }

        if (hasFanClub) {
            appendFanClub(result)
        }

        if (hasUserLevel) {
            appendUserLevel(result)
        }

        if (hasMedal) {
            medalName?.let {
                LiveTitleHolder.getInstance.appendTitleSpanScaled(result, it)
                result.append(" ")
            }
        }

        if (!userName.isNullOrEmpty()) {
            appendUserName(result)
        }

        content?.let { text ->
            if (!text.isBlank()) {
                appendContent(result)
            }
            // Same range rule as in defaultName: the inherited span stops where the content
            // starts, or at the end when content is blank.
            result.setSpan(
                span,
                0,
                result.length - (if (text.isBlank()) 0 else text.length),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        setSubtitle(result)
        return result
    }

    /**
     * Appends VIP badge icon to the builder.
     */
    private fun appendBadge(result: SpannableStringBuilder) {
        // The super VIP flag is checked first, so with both flags set only the super VIP drawable
        // appears. A null drawable appends nothing, not even the space.
        val drawable: Drawable? = if (isSuperVip == 1) {
            getConfig().superVipDrawable()
        } else {
            getConfig().vipDrawable()
        }

        if (drawable != null) {
            var size = getConfig().iconSize()
            // A non-positive configured size falls back to GuardConstants.halfSize, so the bounds
            // never collapse to zero or go negative.
            if (size <= 0) {
                size = GuardConstants.halfSize
            }
            // The placeholder gives the drawable span 4 characters to sit on. Its range is taken
            // back from the builder's end by the placeholder's length.
            val imgPlaceholder = "/img"
            result.append(imgPlaceholder)
            // Bounds are set before the span is built, so the icon is square at the chosen size.
            drawable.setBounds(0, 0, size, size)
            val centeredSpan = ScaledDrawableSpan(drawable, 0f, GuardConstants.sixteenthSize * 2)
            result.setSpan(
                centeredSpan,
                result.length - imgPlaceholder.length,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            result.append(" ")
        }
    }

    /**
     * Appends anchor or manager icon.
     */
    private fun appendRoleIcon(result: SpannableStringBuilder, isAnchor: Boolean) {
        // Callers pass hasAnchor here, so a user who is both anchor and manager gets only the
        // anchor string.
        val text = if (isAnchor) {
            getStringRes(ResourceIds5.LiveStrings.widget_anchor)
        } else {
            getStringRes(ResourceIds5.LiveStrings.widget_live_room_manager)
        }

        result.append(text)
        val style = RoundBackgroundSpan.LayoutParams(-0x5cc0, -1)
        style.setPadding(
            GuardConstants.gapSize,
            GuardConstants.sixteenthSize,
            GuardConstants.gapSize,
            GuardConstants.sixteenthSize
        )
        style.textSize = getConfig().badgeTextSize()
        // The bubble span covers only the role text. The space appended after it stays unstyled.
        result.setSpan(
            BubbleSpan(style),
            result.length - text.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * Appends rank medal icon.
     */
    private fun appendRankIcon(result: SpannableStringBuilder, rank: Int) {
        // A null drawable for this rank appends nothing for the segment, not even the space.
        val drawable: Drawable? = getConfig().rankDrawable(rank)
        if (drawable != null) {
            var size = getConfig().iconSize()
            if (size <= 0) {
                size = GuardConstants.halfSize
            }
            val imgPlaceholder = "/img"
            result.append(imgPlaceholder)
            drawable.setBounds(0, 0, size, size)
            val centeredSpan = ScaledDrawableSpan(drawable, 0f, GuardConstants.sixteenthSize * 2)
            result.setSpan(
                centeredSpan,
                result.length - imgPlaceholder.length,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            result.append(" ")
        }
    }

    /**
     * Appends fan club tag with color.
     */
    private fun appendFanClub(result: SpannableStringBuilder) {
        // colorOrDefault chooses between fanColor and the fixed fallback given here.
        val bgColor = TextFormatUtils.colorOrDefault(fanColor, 0xFFB85671.toInt())
        // The name part keeps a trailing space and the level part a leading one, so inside the
        // single tag the two are split by two spaces. The name part's length, space included, is
        // handed to the tag style.
        val clubName = "${TextFormatUtils.truncateToWidth(fanName, 7)} "
        val levelStr = " ${TextFormatUtils.padLevel(fanLevel)}"
        result.append(clubName).append(levelStr)
        val tagStyle = TagSpan.TagSpanStyle(bgColor, -1, clubName.length)
        tagStyle.setTextSize(getConfig().badgeTextSize())
        tagStyle.setPadding(
            GuardConstants.eighthSize,
            GuardConstants.sixteenthSize,
            GuardConstants.eighthSize,
            GuardConstants.sixteenthSize
        )
        // The tag covers both parts together. For a 4-char name part and a 3-char level part, the
        // range starts 7 characters before the end.
        result.setSpan(
            TagSpan(tagStyle),
            result.length - clubName.length - levelStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * Appends user level outline tag.
     */
    private fun appendUserLevel(result: SpannableStringBuilder) {
        // The level text gets a UL prefix, and the same resolved colour is passed as both colours
        // of the outline style.
        val color = TextFormatUtils.colorOrDefault(userLevelColor, 0xFFFFD4CD.toInt())
        val levelText = "UL${TextFormatUtils.padLevel(userLevel)}"
        result.append(levelText)
        val outlineStyle = RoundBackgroundSpan.LayoutParams(color, color)
        outlineStyle.setPadding(
            GuardConstants.gapSize,
            GuardConstants.sixteenthSize,
            GuardConstants.gapSize,
            GuardConstants.sixteenthSize
        )
        outlineStyle.textSize = getConfig().badgeTextSize()
        result.setSpan(
            OutlineSpan(outlineStyle),
            result.length - levelText.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * Appends user name for subtitle (with shadow and click span).
     */
    private fun appendUserName(result: SpannableStringBuilder) {
        // The colon lies inside the spanned range, so it takes the shadow and the inherited span;
        // the trailing space does not.
        val nameStr = "$userName:"
        result.append(nameStr)
        // resolveColor may replace this base colour with colorHex or a rank colour before the
        // shadow span is built.
        result.setSpan(
            ShadowSpan(resolveColor(-0x333334), 0x60000000, GuardConstants.thirtySecondSize),
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Inclusive at the start, so text later inserted at the name's first position would be
        // taken into this span.
        result.setSpan(
            span,
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * Appends message content with shadow effect based on rank.
     */
    private fun appendContent(result: SpannableStringBuilder) {
        content?.let { text ->
            result.append(content)
            // Ranks 1 and 2 get one shadow span over the whole content. Every other rank goes
            // through the per-character loop.
            if (rank == 1 || rank == 2) {
                // Top two ranks: one span over the whole content
                result.setSpan(
                    ShadowSpan(0xFF333333.toInt(), 0x60000000, GuardConstants.thirtySecondSize),
                    result.length - text.length,
                    result.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // One span per character, keeping surrogate pairs together
                val maxWidth = text.length
                // The content was just appended, so it starts this many characters before the
                // builder's end.
                val baseOffset = result.length - text.length
                var cursor = 0
                while (cursor < maxWidth) {
                    var charLength = 1
                    // A high surrogate followed by a low one is a single code point, so both chars
                    // share one span. For "a" followed by an emoji (length 3), the spans are 0 to
                    // 1 and 1 to 3.
                    if (Character.isHighSurrogate(text.get(cursor))
                        && cursor + 1 < maxWidth
                        && Character.isLowSurrogate(text.get(cursor + 1))
                    ) {
                        charLength = 2
                    }
                    // The end is clamped to the content's end, so a span never reaches past what
                    // was appended.
                    result.setSpan(
                        ShadowSpan(-1, 0x60000000, GuardConstants.thirtySecondSize),
                        baseOffset + cursor,
                        min(baseOffset + cursor + charLength, baseOffset + maxWidth),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    cursor += charLength
                }
            }
        }
    }

    /**
     * Appends user name for default name (plain color and click span).
     */
    private fun appendUserNameColored(result: SpannableStringBuilder) {
        val nameStr = "$userName:"
        result.append(nameStr)
        result.setSpan(
            ForegroundColorSpan(resolveColor(getConfig().userNameColor())),
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        result.setSpan(
            span,
            result.length - nameStr.length,
            result.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        result.append(" ")
    }

    /**
     * Appends message content with color based on rank.
     */
    private fun appendContentColored(result: SpannableStringBuilder, currentRank: Int) {
        content?.let { text ->
            result.append(content)
            // Ranks 1 and 2 get a fixed colour. Every other rank, 0 included, uses the configured
            // content colour.
            val color = when (currentRank) {
                1, 2 -> 0xFF333333.toInt()
                else -> getConfig().contentColor()
            }
            result.setSpan(
                ForegroundColorSpan(color),
                result.length - text.length,
                result.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Resolves the color to use for the username, considering hex color and rank.
     */
    private fun resolveColor(color: Int): Int {
        // The caller's colour is returned unchanged when colorHex is empty and the rank is neither
        // 1 nor 2.
        var resolvedColor = color
        // A non-empty colorHex takes precedence over the rank colours.
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                resolvedColor = Color.parseColor(colorHex)
            } catch (e: IllegalArgumentException) {
                BLog.d("IllegalArgumentException Unknown color")
                // Clearing colorHex makes the recursive call take the rank branch, so it recurses
                // at most once. An unparsable colorHex with rank 1 thus yields the rank 1 colour.
                // The field stays cleared, so later calls skip parsing.
                colorHex = ""
                resolvedColor = resolveColor(resolvedColor)
            }
        } else if (rank > 0) {
            if (rank == 1) {
                resolvedColor = 0xFFB25AC1.toInt()
            } else if (rank == 2) {
                resolvedColor = 0xFFE91E63.toInt()
            }
        }
        return resolvedColor
    }
}
