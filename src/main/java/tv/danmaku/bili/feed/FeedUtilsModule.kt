/*
 * Offers formatting helpers to feed templates; BiliFeedManager registers this object on each
 * engine as "utils". @JvmStatic and @Keep keep every helper reachable by its name. The helpers
 * cover highlighted titles with an optional badge drawn as a tag span, counts with a "--"
 * fallback, "m:s" durations rewritten as "hh:mm:ss", and relative times from milliseconds or
 * seconds. Each helper works only on its arguments and the application context.
 */
package tv.danmaku.bili.feed

import android.content.res.Resources
import android.support.annotation.Keep
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import app.player.SearchTextUtils
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTextSpan
import com.bilibili.base.BiliContext
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import app.player.TimeFormatter2
import tv.danmaku.bili.utils.CountFormatter

@Keep
object FeedUtilsModule {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance through
     * initialValue, with the default locale read when that thread first uses it.
     */
    private val FORMAT_MD = object : ThreadLocal<SimpleDateFormat>() {

        protected override fun initialValue(): SimpleDateFormat {
            return createFormatMd()
        }

        protected fun createFormatMd(): SimpleDateFormat {
            return SimpleDateFormat("M-d", Locale.getDefault())
        }
    }

    private val FORMAT_YYYYMD = object : ThreadLocal<SimpleDateFormat>() {

        protected override fun initialValue(): SimpleDateFormat {
            return createFormatYyyymd()
        }

        protected fun createFormatYyyymd(): SimpleDateFormat {
            return SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        }
    }

    @JvmStatic
    @Keep
    fun colorSpanTitle(title: String): CharSequence? {
        // An empty title gives null rather than an empty sequence.
        return if (!TextUtils.isEmpty(title)) SearchTextUtils.applyColorResHighlight(BiliContext.getApplication()?.applicationContext, title) else null
    }

    @JvmStatic
    @Keep
    fun badgeAndColorSpanTitle(title: String, badge: String): CharSequence? {
        if (!TextUtils.isEmpty(badge)) {
            val builder = SpannableStringBuilder(badge)
            // px1d5 holds 2dp and px2 holds 3dp, converted with the system display metrics and
            // truncated. At density 3.0 they come to 6px and 9px.
            val px1d5 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
            val px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).toInt()
            val params = TagTextSpan.Params()
            // TipStyle's names as TagTextSpan reads them: paddingTop/verticalPadding are the left and
            // right padding, paddingStart/verticalPaddingEnd the top and bottom, padding the text size.
            params.paddingTop = px2
            params.verticalPadding = px2
            params.paddingStart = px1d5
            params.verticalPaddingEnd = px1d5
            // A text size of 10dp, which is 30px at density 3.0.
            params.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt()
            params.text = badge
            // The span covers only the badge text. EXCLUSIVE_EXCLUSIVE keeps the appended title
            // outside it.
            builder.setSpan(TagTextSpan(params), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (!TextUtils.isEmpty(title)) {
                builder.append(" ")
                builder.append(SearchTextUtils.applyKeywordHighlight(BiliContext.getApplication()?.applicationContext, title))
            }
            return builder
        } else {
            // With no badge, only the keyword highlight of the title is returned.
            return SearchTextUtils.applyKeywordHighlight(BiliContext.getApplication(), title)
        }
    }

    /**
     * Both numberFormat overloads pass the value and the same "--" argument to CountFormatter.
     */
    @JvmStatic
    @Keep
    fun numberFormat(value: Long): CharSequence {
        return CountFormatter.formatCount(value, "--")
    }

    @JvmStatic
    @Keep
    fun numberFormat(value: Int): CharSequence {
        return CountFormatter.formatCount(value, "--")
    }

    @JvmStatic
    @Keep
    fun formatVideoDuration(durationStr: String): String {
        return if (!TextUtils.isEmpty(durationStr)) {
            try {
                // dropLastWhile drops trailing empty parts, so "3:" becomes ["3"]. "3:05" gives
                // m=3, s=5, then 185 seconds, which is "00:03:05". "5" alone counts as minutes and
                // gives "00:05:00". Parts after the second are ignored. A total of zero or less,
                // or a part that is not a number (NumberFormatException is caught), gives "--:--".
                durationStr.split(":".toRegex()).dropLastWhile({ it.isEmpty() })
                        .let {
                            val m = it[0].toInt()
                            var s = 0
                            if (it.size > 1) {
                                s = it[1].toInt()
                            }
                            s += m * 60
                            if (s > 0) dealTime(s.toLong()) else "--:--"
                        }
            } catch (e: Exception) {
                "--:--"
            }
        } else {
            "--:--"
        }
    }

    @JvmStatic
    @Keep
    fun dealTime(time: Long): String {
        val text = StringBuilder()
        // Whole days add 24 each, so h is the total hours. 90061 seconds gives 3661 within the
        // day, so 1 + 24 = 25, and the result is "25:01:01".
        val h = time % (24 * 3600) / 3600 + 24 * (time / (24 * 3600))
        val m = time % (24 * 3600) % 3600 / 60
        val s = time % (24 * 3600) % 3600 % 60
        // Padding applies only to single characters, so 100 or more hours print as they are.
        val hStr = timeStrWithZero(h.toString())
        val mStr = timeStrWithZero(m.toString())
        val sStr = timeStrWithZero(s.toString())
        text.append(hStr).append(":").append(mStr).append(":").append(sStr)
        return text.toString()
    }

    @JvmStatic
    @Keep
    fun timeStrWithZero(time: String): String {
        return if (1 == time.length) "0" + time else time
    }

    @JvmStatic
    @Keep
    fun length(s: String): Int {
        return if (TextUtils.isEmpty(s)) 0 else s.length
    }

    private var YESTERDAY_START_AT: Long = 0
    private var THIS_YEAR_START_AT: Long = 0

    @JvmStatic
    @Keep
    @JvmOverloads
    fun formatRelativeTime(then: Long, current: Long = System.currentTimeMillis()): String {
        val context = BiliContext.getApplication()?.applicationContext
        return if (context != null) TimeFormatter2.formatTimeAgo(context, then, current) else ""
    }

    @JvmStatic
    @Keep
    @JvmOverloads
    fun formatRelativeTimeFromSec(then: Long, current: Long = System.currentTimeMillis()): String {
        return formatRelativeTime(then * 1000, current)
    }

    @JvmStatic
    @Keep
    @JvmOverloads
    fun formatRelativeTimeFromSec(then: Int, current: Long = System.currentTimeMillis()): String {
        // Widening to Long before the ×1000 avoids Int overflow: 1,700,000,000 seconds becomes
        // 1,700,000,000,000 milliseconds.
        return formatRelativeTimeFromSec(then.toLong(), current)
    }
}
