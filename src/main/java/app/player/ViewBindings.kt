/*
 * Top-level helpers that bind values to views, exposed to Java as static methods of a class named
 * ViewBindings through JvmName. Each helper acts on the view passed first and keeps no state. The
 * background and image helpers answer a zero resource id or an empty url by clearing or skipping
 * instead of failing.
 */
@file:JvmName("ViewBindings")

package app.player

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.facebook.drawee.view.SimpleDraweeView

// ==================== 通用视图绑定工具 ====================

// ==================== 背景 ====================

fun setBackgroundResource(view: View, resId: Int) {
    // A resource id of 0 names no resource, so the background is cleared instead of looked up.
    if (resId != 0) {
        ViewCompat.setBackground(view, ContextCompat.getDrawable(view.context, resId))
    } else {
        ViewCompat.setBackground(view, null)
    }
}

// ==================== 占位图 ====================

fun setPlaceholder(view: StaticImageView, drawable: Drawable?) {
    // Nothing changes when the view has no hierarchy.
    if (view.hasHierarchy()) {
        val iterHierarchy = view.getHierarchy()
        iterHierarchy.setPlaceholderImage(drawable)
    }
}

// ==================== 矢量图 ====================

fun setTintedVectorDrawable(view: ImageView, resId: Int, color: Int) {
    // 1. 加载Drawable（兼容旧版）
    val drawable = VectorDrawableCompat.create(view.resources, resId, null)
    // 2. 包装Drawable以便着色
    val compatDrawable = DrawableCompat.wrap(drawable!!)
    // 3. 设置染色颜色
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; from Lollipop on, setTint applies the color.
        DrawableCompat.setTint(compatDrawable.mutate(), color)
    } else {
        // Before Lollipop the color is applied as a SRC_IN filter, which keeps the icon's shape
        // and replaces its color.
        compatDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
    // 4. 设置到ImageView
    view.setImageDrawable(compatDrawable)
}

// ==================== 文本颜色 ====================

fun setTextColorResource(view: TintTextView, @ColorRes resId: Int) {
    view.setTextColorById(resId)
}

// ==================== HTML文本 ====================

fun setHtmlText(view: TextView, text: String) {
    // Tags such as <b> become styled spans instead of visible text.
    view.text = Html.fromHtml(text)
}

// ==================== 选中状态 ====================

fun setSelectedState(view: View, selected: Boolean) {
    view.isSelected = selected
}

// ==================== 图片加载 ====================

fun loadImageUrl(imageView: ImageView, url: String?) {
    // A null or empty url loads nothing and leaves the current image in place.
    if (!TextUtils.isEmpty(url)) {
        ImageLoader.getInstance().loadImageWithListener(url, imageView, ImageLoadMonitor)
    }
}

fun loadImageUrlSized(imageView: SimpleDraweeView, url: String?, width: Int, height: Int) {
    if (!TextUtils.isEmpty(url)) {
        // Both sizes must be non-zero; if either is 0 nothing loads, so a 0x300 request is
        // skipped.
        if (width != 0 && height != 0) {
            BangumiHelper.loadGif(imageView, url, height, width, true)
        }
    }
}
