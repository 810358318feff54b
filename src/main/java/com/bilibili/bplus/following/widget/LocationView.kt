/*
 * A compound view that shows either a hint text or a chosen PoiInfo's title, along with a clear
 * button. showHint and showCapturing both go through applyHintText, which nulls locationInfo and
 * hides the split and clear views. showLocation stores the PoiInfo and shows those views.
 * lastState remembers which hint to return to: 0 means the hint from showHint and 1 means the one
 * from showCapturing. Clearing restores that hint before the caller's callback runs.
 */
package com.bilibili.bplus.following.widget

import android.content.Context
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.AppResources8
import app.player.ThemeManager
import app.player.ThemeUtils
import com.bilibili.bplus.followingcard.api.entity.PoiInfo

class LocationView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    /**
     * Non-null only after showLocation; every hint state resets it to null.
     */
    var locationInfo: PoiInfo? = null
        private set
    /**
     * Only 0 and 1 are acted on by restoreState, and any other value leaves the view as it is.
     */
    var lastState = 0

    init {
        // Any existing children are removed first, so only the inflated layout's children remain.
        removeAllViews()
        LayoutInflater.from(context).inflate(AppResources8.LayoutRes2.publish_location_view, this, true)
        context?.let { setBackground(AppResources8.DrawableRes2.shape_publish_location_bg) }
    }

    private fun setBackground(@DrawableRes drawableRes: Int) {
        // From API 16 the background property is used; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.background= ContextCompat.getDrawable(context, drawableRes)
        } else {
            @Suppress("DEPRECATION")
            this.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableRes))
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Android calls this only for views inflated from XML, so a view built in code shows no
        // hint text until showHint or showCapturing is called.
        showHint()
    }

    fun setLocationClickListener(callBack: (p0: PoiInfo?) -> Unit) {
        findViewById<TextView>(AppResources8.ViewIds.locationText).setOnClickListener {
            // Passes locationInfo as it is at click time, which is null while a hint is shown.
            callBack.invoke(locationInfo)
        }
    }

    fun setClearClickListener(callBack: () -> Unit) {
        findViewById<ImageView>(AppResources8.ViewIds.locationClear).setOnClickListener {
            // Runs before the callback, so the callback already sees the restored hint and a null
            // locationInfo when lastState is 0 or 1.
            restoreState()
            callBack.invoke()
        }
    }

    fun restoreState() {
        if (lastState == 0) {
            showHint()
        } else if (lastState == 1) {
            showCapturing()
        }
    }

    fun showHint() {
        applyHintText(AppResources8.StringRes2.where_are_you)
        lastState = 0
    }

    fun setState(states: Int){
        // Stores the value without touching the UI; it takes effect at the next restoreState.
        lastState=states
    }

    fun showCapturing() {
        applyHintText(AppResources8.StringRes2.where_are_capture)
        lastState = 1
    }

    private fun applyHintText(@StringRes i: Int) {
        locationInfo = null
        findViewById<TextView>(AppResources8.ViewIds.locationText).setText(i)
        val c1 = ContextCompat.getColor(context, AppResources8.ColorRes2.no_loation_color)
        findViewById<TextView>(AppResources8.ViewIds.locationText).setTextColor(c1)
        val drawable = ThemeUtils.tintDrawable(ContextCompat.getDrawable(context, AppResources8.DrawableRes2.ic_following_location), c1).mutate()
        // setCompoundDrawables uses the bounds as given, so without this the icon would have zero
        // size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        findViewById<TextView>(AppResources8.ViewIds.locationText).setCompoundDrawables(drawable, null, null, null)

        findViewById<View>(AppResources8.ViewIds.locationSplit).setVisibility(View.GONE)
        findViewById<ImageView>(AppResources8.ViewIds.locationClear).setVisibility(View.GONE)
        setBackground(AppResources8.DrawableRes2.shape_publish_location_bg)
    }

    fun showLocation(poiInfo: PoiInfo) {
        // lastState is left unchanged, so clearing returns to whichever hint was shown before.
        locationInfo = poiInfo
        findViewById<TextView>(AppResources8.ViewIds.locationText).setText(poiInfo.showTitle)
        val c1 = ContextCompat.getColor(context, AppResources8.ColorRes2.following_location_color)
        findViewById<TextView>(AppResources8.ViewIds.locationText).setTextColor(c1)
        val drawable = ThemeUtils.tintDrawable(ContextCompat.getDrawable(context, AppResources8.DrawableRes2.ic_following_location), c1).mutate()
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        findViewById<TextView>(AppResources8.ViewIds.locationText).setCompoundDrawables(drawable, null, null, null)

        findViewById<View>(AppResources8.ViewIds.locationSplit).setVisibility(View.VISIBLE)
        findViewById<ImageView>(AppResources8.ViewIds.locationClear).setVisibility(View.VISIBLE)

        // In night mode the second background shape is used; otherwise it is the same shape as in
        // the hint states.
        if (ThemeManager.isNightMode()) {
            setBackground(AppResources8.DrawableRes2.shape_publish_location_bg2)
        } else {
            setBackground(AppResources8.DrawableRes2.shape_publish_location_bg)
        }

    }

    companion object

}
