/*
 * Extension helpers used by feed cards: unit conversion, text and icon binding that hides empty
 * views, avatar rounding and loading, click wiring, colour parsing, string fallbacks and
 * full-width to half-width conversion. Several binders set visibility both ways on every call, so
 * binding a view again resets its earlier state.
 */
package app.player

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.support.annotation.ColorInt
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.api.model.HasLikeButton
import com.bilibili.pegasus.card.base.CardIconHelper
import com.bilibili.pegasus.card.base.PegasusCardTypes
import com.bilibili.pegasus.widgets.CardLikeButton
import com.facebook.drawee.generic.RoundingParams

import tv.danmaku.bili.widget.VectorTextView

/**
 * Uses the system density, or 2 if it is unavailable, and adds 0.5 to round. For example, 4f at
 * density 2.625 gives 10.5 + 0.5 = 11.
 */
fun Float.dpToPx(): Int =
    ((Resources.getSystem().displayMetrics?.density ?: 2f) * this + 0.5f).toInt()

fun String.parseUri() = Uri.parse(this)

inline fun <reified T : View> RecyclerView.ViewHolder.findView(@IdRes id: Int): T = itemView.findViewById(id)

fun RecyclerView.ViewHolder.getItemString(@StringRes resId: Int): String = itemView.resources.getString(resId)

fun List<*>?.isListEmpty() = this == null || isEmpty()

fun TextView.setTextOrHide(text: CharSequence?) {
    if (text.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text)
    }
}

@JvmOverloads
fun VectorTextView.setTextWithIcon(
    text: CharSequence?,
    cardType: Int = 0,
    textColorRes: Int = 0
) {
    // Text visibility is handled first; icons are then applied even when the text was hidden.
    setTextOrHide(text)
    if (cardType > 0) {
        val hasDarkIcon = CardIconHelper.Icons.hasDarkIcon(cardType)
        val iconRes = CardIconHelper.Icons.iconRes(cardType)
        if (hasDarkIcon) {
            // Icons with a dark variant are drawn as tinted vectors. When no colour is given, they
            // use the supplementary dark text colour.
            val actualTextColorRes = if (textColorRes == 0) R.color.daynight_color_text_supplementary_dark else textColorRes
            VectorTextViewHelper.setVectorDrawable(context, this, iconRes, actualTextColorRes, 1)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
            if (textColorRes != 0) {
                setCompoundDrawableTintsById(textColorRes, 0, 0, 0)
            }
        }
    } else {
        // A cardType of zero or less clears any compound drawable left from an earlier bind.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }
}

@JvmOverloads
fun TagTintTextView.setTagText(
    text: CharSequence?,
    tagName: String?,
    hintText: CharSequence? = null,
    cardType: Int = 0,
    textColorRes: Int = 0
) {
    var displayText: CharSequence? = text
    if (!tagName.isNullOrEmpty()) {
        // tagName holds a colour string. A value that fails to parse, or one that parses to 0 such
        // as "#00000000", leaves the text untagged.
        val tagPrimaryColor = tagName.parseColorOrZero()
        if (tagPrimaryColor != 0) {
            displayText = createTagSpan()
                .append(text ?: "")
                .setTextFill(tagPrimaryColor)
                .setPendingText(hintText)
                .getDisplayText()
        }
    }
    this.setTextWithIcon(displayText, cardType, textColorRes)
}

fun ImageView.setIconOrHide(cardType: Int) {
    val icon = CardIconHelper.Icons.iconRes(cardType)
    if (icon > 0) {
        setImageResource(icon)
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

@JvmOverloads
fun StaticImageView.loadAvatar(url: String?, style: Int? = 0, radius: Float = 4f.dpToPx().toFloat()) {
    val params = hierarchy.roundingParams ?: RoundingParams()
    // Style 2 gives rounded corners at a 0.75 aspect ratio and style 1 gives a rounded square.
    // Anything else, including null, gives a circle.
    when (style) {
         2 -> {
            params.setRoundAsCircle(false)
            params.setCornersRadius(radius)
            aspectRatio = 0.75f
        }
        1 -> {
            params.setRoundAsCircle(false)
            params.setCornersRadius(radius)
            aspectRatio = 1f
        }
        else -> {
            params.setRoundAsCircle(true)
            aspectRatio = 1f
        }
    }
    hierarchy.roundingParams = params
    // A URL ending in ".gif" is not loaded; instead the view gets a null URL and the channel
    // default error placeholder.
    if (url?.endsWith(".gif") == true) {
        ImageLoader.getInstance().loadImage(null, this)
        ImageLoader.getInstance().setErrorPlaceholder(R.drawable.ic_pegasus_channel_default, this)
    } else {
        ImageLoader.getInstance().loadImage(url, this)
    }
}

fun StaticImageView.setAvatarWithOffice(officeView: ImageView, url: String?, cardType: Int, styleType: Int) {
    // The avatar is hidden only when the URL is blank and the style equals
    // PegasusCardTypes.specialSHash. The badge then shows only if the card type has an icon and
    // the avatar is visible.
    if (url.isNullOrBlank() && isDefaultStyle(styleType)) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
    }
    val icon = CardIconHelper.Icons.iconRes(cardType)
    if (icon > 0 && visibility == View.VISIBLE) {
        officeView.setImageResource(icon)
        officeView.visibility = View.VISIBLE
    } else {
        officeView.visibility = View.GONE
    }
}

private fun isDefaultStyle(styleType: Int): Boolean {
    return styleType == PegasusCardTypes.specialSHash
}

fun View.setClickCallback(enable: Boolean, callback: (View) -> Unit) {
    if (enable) {
        // If any listener is already set, only clickability is restored and the new callback is
        // ignored, so the first callback bound stays in effect.
        if (hasOnClickListeners()) {
            isClickable = true
        } else {
            setOnClickListener {
                callback.invoke(it)
            }
        }

    } else {
        isClickable = false
    }
}

fun Int.clampNonNegative() = if (this > 0) this else 0

fun Long?.unboxLong() = this ?: 0L

/**
 * A null context falls back to the application context.
 */
fun Context?.isLoggedIn(): Boolean =
    BiliAccount.get(this ?: BiliContext.application()).isLoggedIn

inline fun <T> List<T>.findFirst(predicate: (T) -> Boolean): T? {
    for (element in this) if (predicate(element)) return element
    return null
}

/**
 * Also true when the application is unavailable, since null never equals the package name.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun isNotMainApp() =
    BiliContext.application()?.packageName != "tv.danmaku.bili"

@ColorInt
fun String?.parseColorOrZero(): Int {
    // Blank input, or any string Color.parseColor rejects, yields 0, which callers treat as no
    // colour.
    return if (this.isNullOrBlank()) 0 else try {
        Color.parseColor(this)
    } catch (e: Exception) {
        0
    }
}

val Context.actionBarHeight: Float
    get() {
        val tv = TypedValue()
        this.theme.resolveAttribute(R.attr.navigationTopBarSize, tv, true)
        // Resolves the theme attribute and converts its complex dimension to pixels using the
        // context's display metrics.
        return TypedValue.complexToDimension(tv.data, this.resources.displayMetrics)
    }

/**
 * Returns default when the application is unavailable.
 */
fun getStringOrDefault(@StringRes resId: Int, default:String = "" ) = BiliContext.application()?.getString(resId)?: default

fun getStringOrResource(value: String?, @StringRes resId: Int): String {
    // Blank values, not only null, fall back to the resource string.
    return if (value.isNullOrBlank()) getStringOrDefault(resId) else value!!
}






fun String?.halfWidth():String{
    // Null or blank input gives an empty string, so whitespace-only text is dropped.
    if (this.isNullOrBlank()) return ""
    val charArray = this!!.toCharArray()
    val DBC_SPACE:Char = '　'//全角空格
    val SBC_SPACE:Char = ' '//半角空格
    val DBC_CHAR_START:Char = '！'//全角字符起点
    val DBC_CHAR_END:Char = '～'//全角字符终点
    val CONVERT_STEP = 65248//转换步进
    // The full-width space becomes a normal space, and characters from '！' to '～' shift down by
    // 65248: '！' (U+FF01) becomes '!' (U+0021). All other characters are kept.
    for (index in charArray.indices){
        val char = charArray[index]
        when {
            char == DBC_SPACE -> charArray[index] = SBC_SPACE
            (DBC_CHAR_START <= char) and (DBC_CHAR_END >= char) -> charArray[index] = (char.toInt() - CONVERT_STEP).toChar()
        }
    }
    return String(charArray)
}



fun CardLikeButton.bindLikeButton(item: HasLikeButton?) {
    // A missing item or a missing like button hides the view.
    item?.likeButton?.let {
        this.visibility = View.VISIBLE
        this.setLikeItem(it)
    } ?: run {
        this.visibility = View.GONE
    }
}

fun ViewGroup.inflateLayout(@LayoutRes layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

fun Context.buildResUri(resId: Int): String {
    return "res://$packageName/$resId"
}
