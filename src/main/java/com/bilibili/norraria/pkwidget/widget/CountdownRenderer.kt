/*
 * Lays out and draws a countdown as optional hour, minute, second and millisecond fields. Each
 * field is a digit pair that may be followed by a suffix with a margin on each side.
 * applyAttributes reads the flags, hour margins and text styles. finishSetup then derives the
 * suffix flags, builds the paints, settles suffix texts, widths and margins, and measures "00".
 * The host reads getTotalWidth and getDigitHeight while measuring, calls layoutInView to fix the
 * baselines and start x, stores values with setTime and paints them with drawCountdown; remeasure
 * redoes widths, margins and digit sizes after the visible units change.
 */
package com.bilibili.norraria.pkwidget.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.view.View

import app.player.ResourceIds5
import app.player.ScreenUtils

import tv.danmaku.android.log.BLog

abstract class CountdownRenderer {

    /**
     * Set by applyAttributes. resolveDefaultMargins reads it for the 1dp default, so
     * applyAttributes must come before finishSetup.
     */
    lateinit var mContext: Context

    // ==================== 画笔 ====================

    protected lateinit var mTimeTextPaint: Paint
    /**
     * Both paints are lateinit and are created in finishSetup, so measuring or drawing before that
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mSuffixTextPaint: Paint

    // ==================== 缓存后缀宽度与文本 ====================

    private var defaultSuffix: String? = null      // 通用后缀:文本
    /**
     * Null or empty means the unit has no suffix of its own; measureSuffixWidths may fill these
     * with the common suffix or a colon.
     */
    private var hourSuffix: String? = null         // 时后缀文本
    private var minuteSuffix: String? = null       // 分后缀文本
    private var secondSuffix: String? = null       // 秒后缀文本
    private var millisSuffix: String? = null       // 毫秒后缀文本
    
    /**
     * A width of 0 means the suffix is not drawn, and resolveDefaultMargins then zeroes that
     * unit's margins.
     */
    private var hourSuffixWidth: Float = 0f
    private var minuteSuffixWidth: Float = 0f
    private var secondSuffixWidth: Float = 0f
    private var millisSuffixWidth: Float = 0f
    
    // 是否有后缀配置
    private var hasAnySuffix: Boolean = false
    /**
     * Computed by computeSuffixFlags from the per-unit texts before any fallback is filled in.
     * hasAnySuffix counts only shown units and is only ever set to true.
     */
    private var hasHourSuffix: Boolean = false
    private var hasMinuteSuffix: Boolean = false
    private var hasSecondSuffix: Boolean = false
    private var hasMillisSuffix: Boolean = false

    // ==================== 后缀间距 ====================
    
    private var resolvedHourLeftMargin: Float = 0f
    /**
     * These two keep the hour margins as read from XML, because resolveDefaultMargins overwrites
     * hourLeftMargin and hourRightMargin; each pass restarts from these copies.
     */
    private var resolvedHourRightMargin: Float = 0f

    // ==================== 缓存数字("00")尺寸 ====================
    
    private var digitWidth: Float = 0f
    /**
     * Taken from the tight bounds of "00" in the time paint. One width serves every field,
     * milliseconds included, and digitBottom is the glyph extent below the baseline.
     */
    private var digitHeight: Float = 0f
    private var digitBottom: Float = 0f

    // ==================== 单位显示控制 ====================

    var isShowHour: Boolean = false
    private var isShowMinute: Boolean = false
    private var isShowSecond: Boolean = false
    /**
     * Set only in applyAttributes, and forced to false there and in finishSetup whenever seconds
     * are hidden.
     */
    var isShowMillisecond: Boolean = false
        private set

    // 时间文本属性
    private var timeTextColor: Int = 0xFF000000.toInt()
    /**
     * These defaults are replaced in applyAttributes, whose own fallback size is 12sp.
     */
    private var timeTextSize: Float = 16f
    private var timeTextBold: Boolean = false

    // 后缀文本属性（时:分:秒:毫秒）
    private var suffixTextColor: Int = 0xFF000000.toInt()
    private var suffixTextSize: Float = 16f
    private var suffixTextBold: Boolean = false


    // ==================== 时间值 ====================
    
    private var hour: Int = 0
    private var minute: Int = 0
    private var second: Int = 0
    private var millisecond: Int = 0

    // ==================== 绘制坐标 ====================
    
    private var baseline: Float = 0f
    /**
     * Left edge of the first field, set in layoutInView.
     */
    private var startX: Float = 0f

    // 后缀文本baseline
    private var hourSuffixBaseline: Float = 0f
    /**
     * layoutBaselines caches these only for suffixes with a positive width.
     */
    private var minuteSuffixBaseline: Float = 0f
    private var secondSuffixBaseline: Float = 0f
    private var millisSuffixBaseline: Float = 0f
    
    // ==================== 后缀对齐方式 ====================
    // 0:顶部对齐 1:居中对齐(默认) 2:底部对齐
    private var verticalAlign: Int = 1

    // ==================== 后缀间距配置（<0 表示未设置） ====================

    private var defaultMargin: Float = -1f
    /**
     * -1 means not set. resolveDefaultMargins replaces these in place with final pixels, so a
     * later remeasure sees the previous result rather than -1.
     */
    private var secondLeftMargin: Float = -1f
    private var secondRightMargin: Float = -1f
    private var minuteRightMargin: Float = -1f
    private var millisLeftMargin: Float = -1f
    private var hourLeftMargin: Float = -1f
    private var hourRightMargin: Float = -1f
    private var minuteLeftMargin: Float = -1f

    /**
     * 从TypedArray读取所有XML属性
     */
    fun applyAttributes(context: Context, ta: TypedArray) {
        this.mContext = context

        // 单位显示控制
        isShowHour = ta.getBoolean(ResourceIds5.styleable.ViewCountdown_isShowHour, false)
        isShowMinute = ta.getBoolean(ResourceIds5.styleable.ViewCountdown_isShowMinute, false)
        isShowSecond = ta.getBoolean(ResourceIds5.styleable.ViewCountdown_isShowSecond, false)
        isShowMillisecond = ta.getBoolean(ResourceIds5.styleable.ViewCountdown_isShowMillisecond, false)

        hourLeftMargin = ta.getDimension(ResourceIds5.styleable.ViewCountdown_suffixHourLeftMargin, -1f)
        hourRightMargin = ta.getDimension(ResourceIds5.styleable.ViewCountdown_suffixHourRightMargin, -1f)

        // 时间文本属性
        timeTextBold = ta.getBoolean(ResourceIds5.styleable.ViewCountdown_isTimeTextBold, false)
        timeTextColor = ta.getColor(ResourceIds5.styleable.ViewCountdown_timeTextColor, 0xFF000000.toInt())
        timeTextSize = ta.getDimension(ResourceIds5.styleable.ViewCountdown_timeTextSize, ScreenUtils.spToPx(context, 12f))

        // 后缀文本属性（时分秒毫秒统一配置）
        suffixTextBold = ta.getBoolean(ResourceIds5.styleable.ViewCountdown_isSuffixTextBold, false)
        suffixTextColor = ta.getColor(ResourceIds5.styleable.ViewCountdown_suffixTextColor, 0xFF000000.toInt())
        suffixTextSize = ta.getDimension(ResourceIds5.styleable.ViewCountdown_suffixTextSize, ScreenUtils.spToPx(context, 12f))

        // 默认如果都没设置则显示秒
        if (!isShowHour && !isShowMinute) {
            isShowSecond = true
        }
        // 不显示秒时不显示毫秒
        if (!isShowSecond) {
            isShowMillisecond = false
        }

        // Copies the XML hour margins before finishSetup overwrites the working fields.
        resolveMargins()
    }

    /**
     * 创建画笔并测量后缀与数字尺寸
     */
    fun finishSetup() {
        // The order matters: the flags come first because measureSuffixWidths reads hasAnySuffix,
        // the paints must exist before any text is measured, and the margins are resolved after
        // the widths inside measureSuffixWidths.
        computeSuffixFlags()
        createPaints()
        measureSuffixWidths()

        // 再次检查显示设置
        if (!isShowSecond) {
            isShowMillisecond = false
        }
        measureDigits()
    }

    private fun computeSuffixFlags() {
        hasHourSuffix = !TextUtils.isEmpty(hourSuffix)
        hasMinuteSuffix = !TextUtils.isEmpty(minuteSuffix)
        hasSecondSuffix = !TextUtils.isEmpty(secondSuffix)
        hasMillisSuffix = !TextUtils.isEmpty(millisSuffix)
        if ((isShowHour && hasHourSuffix) || (isShowMinute && hasMinuteSuffix) || (isShowSecond && hasSecondSuffix) || (isShowMillisecond && hasMillisSuffix)) {
            hasAnySuffix = true
        }
    }

    private fun resolveMargins() {
        resolvedHourLeftMargin = hourLeftMargin
        resolvedHourRightMargin = hourRightMargin
    }

    private fun createPaints() {
        // Time text is centred because drawCountdown passes each field's centre x. The suffix
        // paint keeps the default left alignment and is drawn from its left edge.
        mTimeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = timeTextColor
            textAlign = Paint.Align.CENTER
            textSize = timeTextSize
            if (timeTextBold) isFakeBoldText = true
        }

        mSuffixTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = suffixTextColor
            textSize = suffixTextSize
            if (suffixTextBold) isFakeBoldText = true
        }
    }

    /**
     * 缓存后缀宽度与实际应用的文本
     * 优先级:单位后缀==>通用后缀==>默认使用:
     */
    private fun measureSuffixWidths() {
        // Each shown unit uses its own suffix first, then the common suffix, then a colon only
        // when no shown unit has its own suffix. Minutes and seconds take a fallback only if a
        // later unit shows, so the last field gets no trailing separator, and milliseconds never
        // take a fallback. When no branch assigns, the width keeps its previous value. Example:
        // minutes and seconds with no suffix texts give a colon after minutes and nothing after
        // seconds.
        BLog.d("TAG", "isShowHour = $isShowHour")
        val hasDefaultSuffix = !TextUtils.isEmpty(defaultSuffix)
        val defaultColonWidth = mSuffixTextPaint.measureText(":")
        val defaultSuffixWidth = if (hasDefaultSuffix) mSuffixTextPaint.measureText(defaultSuffix) else 0f

        if (!isShowHour) {
            hourSuffixWidth = 0f
        } else {
            if (hasHourSuffix) {
                hourSuffixWidth = mSuffixTextPaint.measureText(hourSuffix)
            } else if (hasDefaultSuffix) {
                hourSuffix = defaultSuffix
                hourSuffixWidth = defaultSuffixWidth
            } else if (!hasAnySuffix) {
                hourSuffix = ":"
                hourSuffixWidth = defaultColonWidth
            }
        }

        if (!isShowMinute) {
            minuteSuffixWidth = 0f
        } else {
            if (hasMinuteSuffix) {
                minuteSuffixWidth = mSuffixTextPaint.measureText(minuteSuffix)
            } else if (isShowSecond) {
                if (hasDefaultSuffix) {
                    minuteSuffix = defaultSuffix
                    minuteSuffixWidth = defaultSuffixWidth
                } else if (!hasAnySuffix) {
                    minuteSuffix = ":"
                    minuteSuffixWidth = defaultColonWidth
                }
            } else {
                minuteSuffixWidth = 0f
            }
        }

        if (!isShowSecond) {
            secondSuffixWidth = 0f
        } else {
            if (hasSecondSuffix) {
                secondSuffixWidth = mSuffixTextPaint.measureText(secondSuffix)
            } else if (isShowMillisecond) {
                if (hasDefaultSuffix) {
                    secondSuffix = defaultSuffix
                    secondSuffixWidth = defaultSuffixWidth
                } else if (!hasAnySuffix) {
                    secondSuffix = ":"
                    secondSuffixWidth = defaultColonWidth
                }
            } else {
                secondSuffixWidth = 0f
            }
        }

        millisSuffixWidth = if (!isShowMillisecond || !hasAnySuffix || !hasMillisSuffix) {
            0f
        } else {
            mSuffixTextPaint.measureText(millisSuffix)
        }

        // Runs last because the margins depend on the widths just computed.
        resolveDefaultMargins()
    }

    /**
     * 规则:
     * 1.未设置的间距在默认Margin>=0时使用默认Margin，否则使用1dp
     * 2.不显示的单位或无后缀时间距为0
     */
    private fun resolveDefaultMargins() {
        // An unset margin of a shown suffix falls back to defaultMargin when that is 0 or more,
        // and otherwise to 1dp converted to pixels.
        val paddingMargin = ScreenUtils.dpToPx(mContext, 1.0f)
        val hasDefaultMargin = defaultMargin >= 0
        val defaultSpace = if (hasDefaultMargin) defaultMargin else paddingMargin.toFloat()

        if (!isShowHour || hourSuffixWidth <= 0) {
            hourLeftMargin = 0f
            hourRightMargin = 0f
        } else {
            // Hour margins are always rebuilt from the XML copies, so they follow visibility
            // changes in both directions.
            hourLeftMargin = if (resolvedHourLeftMargin < 0) defaultSpace else resolvedHourLeftMargin
            hourRightMargin = if (resolvedHourRightMargin < 0) defaultSpace else resolvedHourRightMargin
        }

        if (!isShowMinute || minuteSuffixWidth <= 0) {
            minuteLeftMargin = 0f
            minuteRightMargin = 0f
        } else {
            if (minuteLeftMargin < 0) minuteLeftMargin = defaultSpace
            // The minute right margin counts only when seconds follow; otherwise it is 0, so
            // nothing trails the last field.
            if (isShowSecond) {
                if (minuteRightMargin < 0) minuteRightMargin = defaultSpace
            } else {
                minuteRightMargin = 0f
            }
        }

        // Hidden seconds also clear the millisecond margin, since milliseconds are only drawn
        // inside the seconds branch.
        if (!isShowSecond) {
            secondLeftMargin = 0f
            secondRightMargin = 0f
            millisLeftMargin = 0f
        } else {
            if (secondSuffixWidth <= 0) {
                secondLeftMargin = 0f
                secondRightMargin = 0f
            } else {
                if (secondLeftMargin < 0) secondLeftMargin = defaultSpace
                if (isShowMillisecond) {
                    if (secondRightMargin < 0) secondRightMargin = defaultSpace
                } else {
                    secondRightMargin = 0f
                }
            }
            // Milliseconds get only a left margin, and only when they show with a suffix.
            if (isShowMillisecond && millisSuffixWidth > 0) {
                if (millisLeftMargin < 0) millisLeftMargin = defaultSpace
            } else {
                millisLeftMargin = 0f
            }
        }
    }

    private fun measureDigits() {
        val bounds = Rect()
        mTimeTextPaint.getTextBounds("00", 0, 2, bounds)
        digitWidth = bounds.width().toFloat()
        digitHeight = bounds.height().toFloat()
        digitBottom = bounds.bottom.toFloat()
    }

    // 上下内边距相等时垂直居中，否则以上内边距为准
    private fun layoutBaselines(h: Int, top: Int, bottom: Int) {
        // Equal top and bottom padding centres the digit box in the height. Otherwise h - (h -
        // top) reduces to top, so the digit top sits on the top padding. Example: h 40,
        // digitHeight 20 and digitBottom 0 give 30 when centred, and with top 6 and unequal
        // padding they give 26. h / 2 is integer division.
        baseline = if (top == bottom) h / 2 + digitHeight / 2f - digitBottom
        else h - (h - top) + digitHeight - digitBottom

        // 计算并缓存各后缀的baseline
        if (isShowHour && hourSuffixWidth > 0) hourSuffixBaseline = calcSuffixBaseline(hourSuffix)
        if (isShowMinute && minuteSuffixWidth > 0) minuteSuffixBaseline = calcSuffixBaseline(minuteSuffix)
        // No visibility check is needed here, because secondSuffixWidth is set to 0 whenever
        // seconds are hidden.
        if (secondSuffixWidth > 0) secondSuffixBaseline = calcSuffixBaseline(secondSuffix)
        if (isShowMillisecond && millisSuffixWidth > 0) millisSuffixBaseline = calcSuffixBaseline(millisSuffix)
    }

    // verticalAlign：0 = 顶部对齐，1 = 居中对齐（默认） 2 = 底部对齐
    private fun calcSuffixBaseline(suffix: String?): Float {
        val bounds = Rect()
        // suffix!! throws on null. Callers pass only suffixes with a positive width, and
        // measureSuffixWidths gives a width only after assigning a non-empty text.
        mSuffixTextPaint.getTextBounds(suffix, 0, suffix!!.length, bounds)
        // Bounds are relative to the suffix baseline, so top is negative. Type 0 puts the suffix
        // top on baseline minus digitHeight, and type 2 puts its bottom on the digit baseline.
        // Type 1 centres it on the digit box plus 1px, and any other value centres it without the
        // extra pixel. Example for type 1: baseline 30, digitHeight 20 and suffix height 10 give
        // 26.
        return when (verticalAlign) {
            0 -> baseline - digitHeight - bounds.top
            1 -> baseline - digitHeight / 2 + bounds.height() / 2 + 1
            2 -> baseline - bounds.bottom
            else -> baseline - digitHeight / 2 + bounds.height() / 2
        }
    }

    /**
     * 从外部设置时间值
     */
    fun setTime(hour: Int, minute: Int, second: Int, millisecond: Int) {
        // Values are stored as given; nothing is drawn until the host invalidates.
        this.hour = hour
        this.minute = minute
        this.second = second
        this.millisecond = millisecond
    }

    fun getMinuteValue(): Int {
        return minute
    }

    fun getSecondValue(): Int {
        return second
    }

    /**
     * 重新测量所有产物（动态显示/隐藏时间单位后调用）
     */
    fun remeasure() {
        // Does not rerun computeSuffixFlags or the millisecond rule. The host must request layout
        // afterwards so that getTotalWidth and layoutInView run again.
        measureSuffixWidths()
        measureDigits()
    }

    /**
     * 获取计算后的总宽度
     */
    fun getTotalWidth(): Int {
        // Rounded up so the fractional width of text and margins is never cut. Example: minutes
        // and seconds with digitWidth 20, a 4px colon after minutes and 1px margins on each side
        // give 46.
        return Math.ceil(computeTotalWidth(digitWidth).toDouble()).toInt()
    }

    /**
     * 获取数字高度（用于onMeasure）
     */
    fun getDigitHeight(): Int {
        // Truncates the fractional digit height.
        return digitHeight.toInt()
    }

    /**
     * 算法总宽度
     */
    private fun computeTotalWidth(numWidth: Float): Float {
        // All suffix widths and margins are summed without checking visibility. This relies on
        // measureSuffixWidths and resolveDefaultMargins having zeroed them for hidden units, and
        // each shown unit adds one digit width.
        var width = hourSuffixWidth + minuteSuffixWidth + secondSuffixWidth + millisSuffixWidth +
                (hourLeftMargin + hourRightMargin +
                minuteLeftMargin + minuteRightMargin +
                secondLeftMargin + secondRightMargin + millisLeftMargin)
        if (isShowHour) width += numWidth
        if (isShowMinute) width += numWidth
        if (isShowSecond) width += numWidth
        if (isShowMillisecond) width += numWidth
        return width
    }

    /**
     * 根据View尺寸与内边距计算绘制坐标
     */
    fun layoutInView(contentView: View, measuredWidth: Int, measuredHeight: Int, contentWidth: Int) {
        layoutBaselines(measuredHeight, contentView.paddingTop, contentView.paddingBottom)
        // Equal left and right padding centres the content in the measured width using integer
        // division; otherwise drawing starts at paddingLeft. Example: width 100 and content 46
        // give 27.
        startX = if (contentView.paddingLeft == contentView.paddingRight) {
            ((measuredWidth - contentWidth) / 2).toFloat()
        } else {
            contentView.paddingLeft.toFloat()
        }
    }

    /**
     * 绘制数字与后缀
     */
    fun drawCountdown(canvas: Canvas) {
        // Walks left to right, advancing x by the digit width plus the suffix width and both
        // margins for each field, the same sum computeTotalWidth uses. Digits are drawn at the
        // slot centre, and suffixes are drawn from x plus digitWidth plus the left margin.
        var x = startX
        // hour/minute/second居中对齐绘制
        
        if (isShowHour) {
            val numWidth = digitWidth
            val hourText = ScreenUtils.formatTimeUnit(hour)
            val centerX = x + numWidth / 2
            
            canvas.drawText(hourText, centerX, baseline, mTimeTextPaint)
            if (hourSuffixWidth > 0) {
                canvas.drawText(hourSuffix, x + numWidth + hourLeftMargin, hourSuffixBaseline, mSuffixTextPaint)
            }
            
            x += numWidth + hourSuffixWidth + hourLeftMargin + hourRightMargin
        }

        if (isShowMinute) {
            val numWidth = digitWidth
            val minuteText = ScreenUtils.formatTimeUnit(minute)
            val centerX = x + numWidth / 2
            canvas.drawText(minuteText, centerX, baseline, mTimeTextPaint)
            if (minuteSuffixWidth > 0) {
                canvas.drawText(minuteSuffix, x + numWidth + minuteLeftMargin, minuteSuffixBaseline, mSuffixTextPaint)
            }
            
            x = x + numWidth + minuteSuffixWidth + minuteLeftMargin + minuteRightMargin
        }

        if (isShowSecond) {
            val secondFontSpacing = 3
            val numWidth = digitWidth
            val secondText = ScreenUtils.formatTimeUnit(second)
            // The seconds digits are drawn 3px left of the slot centre; the advance of x is
            // unaffected.
            val centerX = x + numWidth / 2 - secondFontSpacing
            canvas.drawText(secondText, centerX, baseline, mTimeTextPaint)
            if (secondSuffixWidth > 0) {
                canvas.drawText(secondSuffix, x + numWidth + secondLeftMargin, secondSuffixBaseline, mSuffixTextPaint)
            }
            // Milliseconds are drawn only inside the seconds branch, in a slot of the same
            // digitWidth, formatted by ScreenUtils.formatMillisecond.
            if (isShowMillisecond) {
                x = x + numWidth + secondSuffixWidth + secondLeftMargin + secondRightMargin
                val millisText = ScreenUtils.formatMillisecond(millisecond)
                val centerXMillis = x + numWidth / 2
                canvas.drawText(millisText, centerXMillis, baseline, mTimeTextPaint)
                if (millisSuffixWidth > 0) {
                    canvas.drawText(millisSuffix, x + numWidth + millisLeftMargin, millisSuffixBaseline, mSuffixTextPaint)
                }
            }
        }
    }

    companion object
}
