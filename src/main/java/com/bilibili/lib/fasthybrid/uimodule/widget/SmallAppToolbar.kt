/*
 * Toolbar view that inflates its layout into itself and shows a back button, a title, a left icon,
 * and on the right either a text label or up to two icons; taps go to three optional listeners.
 * Each property setter pushes its value straight into the matching child view. loadIcon and the
 * rightDescription setter clear each other, so the right label and the right icons never show
 * together. A border view is appended after the inflated content, and it is coloured only after
 * setBorder(true).
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintImageView
import app.player.ImageRequestBuilder2

/***
 * 对应 small_app_container_toolbar 布局的 View 类
 */
class SmallAppToolbar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet), View.OnClickListener {
    /**
     * Receives index 0 for the first right icon or the description label and 1 for the second
     * right icon; while it is null, right-side taps do nothing.
     */
    var rightClickListener: OnRightClickListener? = null
    var leftClickListener: OnLeftClickListener? = null
    var backClickListener: OnBackClickListener? = null
    /**
     * inflate with a root attaches the layout to this view and returns this view, so toolbarView
     * is the toolbar itself and the lookups below search the inflated children.
     */
    private val toolbarView =
        LayoutInflater.from(context).inflate(AppResources.layout.small_app_container_toolbar, this)
    private val backIcon: TintImageView = toolbarView.findViewById(AppResources.id.back_icon)
    private val backFrame: FrameLayout = toolbarView.findViewById(AppResources.id.back_frame)

    private val leftIconView: StaticImageView = toolbarView.findViewById(AppResources.id.leftIcon)

    private val rightFirstIconView: StaticImageView =
        toolbarView.findViewById(AppResources.id.rightIcon1)

    private val rightSecondIconView: StaticImageView =
        toolbarView.findViewById(AppResources.id.rightIcon2)

    private val titleView: TextView = toolbarView.findViewById(AppResources.id.toolbar_title)
    private val descriptionView: TextView = toolbarView.findViewById(AppResources.id.toolbar_desc)
    private val rightFrame = toolbarView.findViewById<View>(AppResources.id.toolbar_right_frame)
    /**
     * First touched in init and added after the inflated views; it starts visible until setBorder
     * is called.
     */
    private val mBorderView by lazy { View(context) }

    private fun resetState() {

    }

    /**
     * Null or empty hides the left icon; any non-empty value also clears rightDescription through
     * loadIcon.
     */
    var leftIcon: String? = null
        set(value) {
            field = value
            loadIcon(leftIconView, value)
        }
    /**
     * A non-empty label nulls both right icons, which hides them; null or empty only hides the
     * label and keeps its old text.
     */
    var rightDescription: String? = null
        set(value) {
            field = value
            if (value.isNullOrEmpty()) {
                descriptionView.visibility = View.GONE
            } else {
                rightFirstIcon = null
                rightSecondIcon = null
                loadIcon(rightFirstIconView, null)
                loadIcon(rightSecondIconView, null)
                descriptionView.visibility = View.VISIBLE
                descriptionView.text = value
            }
        }
    /**
     * A non-empty icon hides the description label, because loadIcon nulls rightDescription.
     */
    var rightFirstIcon: String? = null
        set(value) {
            field = value
            loadIcon(rightFirstIconView, value)
        }

    var rightSecondIcon: String? = null
        set(value) {
            field = value
            loadIcon(rightSecondIconView, value)
        }

    /**
     * Holds the last colour string that parsed; only setRightDescriptionColorWithFallback writes
     * it.
     */
    var rightDescriptionColor: String? = null
        private set

    var title: String? = null
        set(value) {
            field = value
            // Hides the title only when both the new value and the current text are empty; for
            // example, "A" followed by null leaves the view visible with empty text, and a second
            // null then hides it.
            if (value.isNullOrEmpty() && titleView.text.isEmpty()) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = value
            }
        }

    var titleTextColor: Int = Color.WHITE
        set(value) {
            field = value
            titleView.setTextColor(value)
        }

    var backIconColorFilter: Int = Color.WHITE
        set(value) {
            field = value
            backIcon.setColorFilter(value)
        }

    /**
     * Mirrors backFrame's visibility and changes only through setBackVisible.
     */
    var showBack: Boolean = true
        private set

    /**
     * All clickable children share this class's onClick, which tells them apart by view id.
     */
    init {
        backFrame.setOnClickListener(this)
        leftIconView.setOnClickListener(this)
        rightFirstIconView.setOnClickListener(this)
        rightSecondIconView.setOnClickListener(this)
        descriptionView.setOnClickListener(this)
        // 底部边框，高 0.5dp
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dpToPx(0.5f, context)
        )
        addView(mBorderView, params)
    }


    /**
     * Passing false clears the flag that setBorderColor checks and hides the border.
     */
    fun setBorder(hasBorder: Boolean) {
        borderEnabled = hasBorder
        if (hasBorder) {
            mBorderView.visibility = View.VISIBLE
        } else {
            mBorderView.visibility = View.GONE
        }
    }

    /**
     * Ignored until setBorder(true) has run, because borderEnabled starts false, so call setBorder
     * before setting the colour.
     */
    fun setBorderColor(color: Int) {
        if (borderEnabled) {
            mBorderView.setBackgroundColor(color)
        }
    }

    private var borderEnabled: Boolean = false

    fun setBackVisible(visible: Boolean) {
        showBack = visible
        // GONE takes the back frame out of layout rather than leaving an empty gap.
        backFrame.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * On success it stores the string and applies the parsed colour; if Color.parseColor throws,
     * for example on an unknown name, it applies fallbackColor and leaves rightDescriptionColor
     * unchanged.
     */
    fun setRightDescriptionColorWithFallback(color: String?, fallbackColor: Int) {
        try {
            val parsedColor = Color.parseColor(color)
            rightDescriptionColor = color
            descriptionView.setTextColor(parsedColor)
        } catch (e: Exception) {
            descriptionView.setTextColor(fallbackColor)
        }
    }

    /**
     * Null or empty hides the view without touching its image.
     */
    private fun loadIcon(view: StaticImageView, icon: String?) {
        if (icon.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            rightDescription = null
            view.visibility = View.VISIBLE
            val uri = if (icon.startsWith("http")) {
                Uri.parse(icon)
            } else {
                Uri.parse("file://$icon")
            }
            // Passing the current controller as the old one lets the builder reuse it, and
            // animated images start playing once loaded.
            view.controller = ImageRequestBuilder2.newDraweeControllerBuilder().setUri(uri)
                .setOldController(view.controller)
                .setAutoPlayAnimations(true).build()
        }
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through with no action.
        when (v?.id) {
            AppResources.id.back_frame -> {
                resetState()
                backClickListener?.onBackClick()
            }
            AppResources.id.leftIcon -> {
                leftClickListener?.onLeftClick(v)
            }
            AppResources.id.rightIcon1 -> {
                rightClickListener?.onRightClick(0, v)
            }
            // The description label reports the same index as the first right icon, since the
            // setters never let both show at once.
            AppResources.id.toolbar_desc -> {
                rightClickListener?.onRightClick(0, v)
            }
            AppResources.id.rightIcon2 -> {
                rightClickListener?.onRightClick(1, v)
            }
        }
    }
}
