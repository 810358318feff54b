/*
 * Shows a list of two shield options in a PopupWindow whose RecyclerView draws its own rounded
 * background and an arrow pointing toward an anchor view. Each show call reloads both options from
 * default shared preferences and picks an arrow decoration for the PlayerScreenMode. It then opens
 * the popup at a position that depends on the mode or, if the popup is already open, closes it. A
 * tapped item comes back through onItemSelected, goes by id to ShieldPopupListener, and then the
 * popup closes and reports this to the supplied OnDismissListener.
 */
package app.player

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import app.player.ScreenUtils

internal class PropShieldPopup(anchor: View,
                               private val listener: ShieldPopupListener,
                               private val popupDismissListener: PopupWindow.OnDismissListener,
                            ) : PopupWindow.OnDismissListener, PropShieldAdapter.ItemCheckListener {
    internal interface ShieldPopupListener {
        fun onEffectChanged(isEffectShield: Boolean)
        fun onDanmuChanged(isDanmuShield: Boolean)
    }

    private val context = anchor.context

    /**
     * Null until the first show; show compares against it so decorations are swapped only when the
     * mode changes.
     */
    private var screenMode: PlayerScreenMode? = null

    private var anchorView: View = anchor

    private val adapter = PropShieldAdapter(this)
    private lateinit var recyclerView: RecyclerView
    private var popupWindow: PopupWindow? = null

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
        color = ContextCompat.getColor(context, R.color.black_alpha70)
    }

    /**
     * Px
     */
    private val arrowWidth = DensityUtils2.dpToPx(context, 12.0F)
    /**
     * arrowHeight also pads every side of the list, which leaves room for the arrow and background
     * that the decorations draw.
     */
    private val arrowHeight = DensityUtils2.dpToPx(context, 8.0F)

    /**
     * The anchor's screen position and size are captured at construction and refreshed only by
     * setAnchorView; show positions the popup from these stored values.
     */
    private var anchorLocation = IntArray(2).apply { anchor.getLocationOnScreen(this) }
    private var anchorWidth = anchor.measuredWidth
    private var anchorHeight = anchor.measuredHeight

    private val landscapeDecoration = object : RecyclerView.ItemDecoration() {
        // Draws a downward arrow centred on the bottom edge, then the background inset by half the
        // arrow height. With width 200, height 100, arrowWidth 24 and arrowHeight 16, the triangle
        // runs from (88, 92) to (100, 92) with its tip at (94, 100).
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            Path().apply {
                moveTo(((parent.measuredWidth - arrowWidth) / 2).toFloat(), (parent.measuredHeight - arrowHeight / 2).toFloat())
                rLineTo((arrowWidth / 2).toFloat(), 0F)
                rLineTo(-(arrowWidth / 4).toFloat(), (arrowHeight / 2).toFloat())
                close()
                canvas.drawPath(this, paint)
            }

            canvas.drawRoundRect(RectF(
                    (arrowHeight / 2).toFloat(),
                    (arrowHeight / 2).toFloat(),
                    parent.measuredWidth.toFloat() - arrowHeight / 2,
                    parent.measuredHeight.toFloat() - arrowHeight / 2
            ), ScreenUtils.dpToPx(parent.context, 6.0F).toFloat(), ScreenUtils.dpToPx(parent.context, 6.0F).toFloat(), paint)
        }
    }

    private val verticalThumbDecoration = object : RecyclerView.ItemDecoration() {
        // Draws a right-pointing arrow on the right edge, a quarter of the way down. The
        // background is inset by half the arrow width on the left, top and right sides, and by
        // half the arrow height at the bottom.
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            Path().apply {
                moveTo((parent.measuredWidth - arrowWidth / 2).toFloat(), (parent.measuredHeight / 4).toFloat())
                rLineTo((arrowHeight / 2).toFloat(), (arrowWidth / 4).toFloat())
                rLineTo(-(arrowHeight / 2).toFloat(), (arrowWidth / 4).toFloat())
                close()
                canvas.drawPath(this, paint)
            }

            canvas.drawRoundRect(RectF(
                    (arrowWidth / 2).toFloat(),
                    (arrowWidth / 2).toFloat(),
                    parent.measuredWidth.toFloat() - arrowWidth / 2,
                    parent.measuredHeight.toFloat() - arrowHeight / 2
            ), ScreenUtils.dpToPx(parent.context, 6.0F).toFloat(), ScreenUtils.dpToPx(parent.context, 6.0F).toFloat(), paint)
        }
    }

    private val verticalFullscreenDecoration = object : RecyclerView.ItemDecoration() {
        // Works like the landscape arrow, but the start x is the width divided by 5 as an integer
        // and then multiplied by 3, so a width of 203 gives x = 120.
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            Path().apply {
                moveTo(parent.measuredWidth / 5 * 3F, (parent.measuredHeight - arrowHeight / 2).toFloat())
                rLineTo((arrowWidth / 2).toFloat(), 0F)
                rLineTo(-(arrowWidth / 4).toFloat(), (arrowHeight / 2).toFloat())
                close()
                canvas.drawPath(this, paint)
            }

            canvas.drawRoundRect(RectF(
                    (arrowHeight / 2).toFloat(),
                    (arrowHeight / 2).toFloat(),
                    parent.measuredWidth.toFloat() - arrowHeight / 2,
                    parent.measuredHeight.toFloat() - arrowHeight / 2
            ), ScreenUtils.dpToPx(parent.context, 6.0F).toFloat(), ScreenUtils.dpToPx(parent.context, 6.0F).toFloat(), paint)
        }
    }

    private fun createPopup(view: View): PopupWindow {
        // Measuring with UNSPECIFIED fills in the list's measured size, which show uses for
        // positioning. The transparent background leaves the decorations as the only visible
        // background, and the focusable and outside-touchable settings let a tap outside close the
        // popup.
        return PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isFocusable = true
            isOutsideTouchable = true
            animationStyle = android.R.style.Animation_Dialog
            setOnDismissListener(this@PropShieldPopup)
        }
    }

    /**
     * Keeps at most one decoration: it removes the one at index 0, the only kind this class adds,
     * then adds the one for screenMode. Other modes leave the list undecorated.
     */
    private fun updateDecorations() {
        ensureRecyclerView().apply {
            if (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }

            when (screenMode) {
                PlayerScreenMode.LANDSCAPE -> addItemDecoration(landscapeDecoration)
                PlayerScreenMode.VERTICAL_THUMB -> addItemDecoration(verticalThumbDecoration)
                PlayerScreenMode.VERTICAL_FULLSCREEN -> addItemDecoration(verticalFullscreenDecoration)
                else -> {
                }
            }
        }
    }

    /**
     * Builds the list once, wired to the shared adapter; later calls return the same instance, so
     * the popup and the decorations share one RecyclerView.
     */
    private fun ensureRecyclerView(): RecyclerView {
        if (!this::recyclerView.isInitialized) {
            recyclerView = RecyclerView(context).apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = this@PropShieldPopup.adapter

                setPadding(arrowHeight, arrowHeight, arrowHeight, arrowHeight)
            }
        }

        return recyclerView
    }

    /**
     * Flags default to false when unset. onItemSelected relies on ids 0 and 1 to tell the effect
     * item from the danmu item.
     */
    private fun buildItems(): MutableList<PropShieldItem> {

        val isEffectShield = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_shield_prop_effect), false)
        val effectContent = context.getString(R.string.live_shield_prop_effect)

        val effectItem = PropShieldItem(0, isEffectShield, effectContent)

        val isDanmuShield = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_shield_prop_danmu), false)
        val danmuContent = context.getString(R.string.live_shield_prop_danmu)

        val danmuItem = PropShieldItem(1, isDanmuShield, danmuContent)

        return mutableListOf(effectItem, danmuItem)
    }

    /**
     * Re-reads the size and screen location of the given anchor into the stored fields, because
     * show does not measure the anchor itself.
     */
    fun setAnchorView(anchor: View) {
        this.anchorView = anchor
        anchorWidth = anchor.measuredWidth
        anchorHeight = anchor.measuredHeight
        anchor.getLocationOnScreen(anchorLocation)
    }

    /**
     * @param screenMode the player's current screen mode, decides the arrow and the popup position
     */
    fun show(screenMode: PlayerScreenMode) {
        // Screen mode changed, swap the arrow decoration
        if (this.screenMode != screenMode) {
            this.screenMode = screenMode
            updateDecorations()
        }

        // Need update lists
        adapter.setItems(buildItems())

        // Created after the first setItems call, so the measure done in createPopup already sees
        // both rows.
        if (popupWindow == null) {
            popupWindow = createPopup(ensureRecyclerView())
        }

        // Acts as a toggle: calling show while the popup is open closes it instead of moving it.
        val popup = popupWindow
        if (popup != null && popup.isShowing) {
            popupWindow?.dismiss()
        } else {
            // Any mode other than the three below shows nothing.
            when (screenMode) {
                // Centres the popup over the anchor, with its bottom at the anchor's top. For
                // example, an anchor at x 500 with width 40 and a list width of 200 gives x = 500
                // - (200 - 40) / 2 = 420.
                PlayerScreenMode.LANDSCAPE -> {
                    popupWindow?.showAtLocation(anchorView, Gravity.TOP or Gravity.START,
                            anchorLocation[0] - (recyclerView.measuredWidth - anchorWidth) / 2,
                            anchorLocation[1] - recyclerView.measuredHeight)
                }
                // Places the popup left of the anchor with the top edges aligned, shifted right by
                // half the arrow width.
                PlayerScreenMode.VERTICAL_THUMB -> {
                    popupWindow?.showAtLocation(anchorView, Gravity.TOP or Gravity.START,
                            anchorLocation[0] - recyclerView.measuredWidth + arrowWidth / 2,
                            anchorLocation[1])
                }
                // Fixes x at 6 pixels from the left edge and places the popup above the anchor.
                PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                    popupWindow?.showAtLocation(anchorView, Gravity.TOP or Gravity.START,
                            6F.toInt(),
                            anchorLocation[1] - recyclerView.measuredHeight)
                }
                else -> {
                    // ignored
                }
            }
        }
    }

    fun isAnchorChanged(anchor: View): Boolean {
        return anchorView != anchor
    }

    /**
     * Returns null when the popup was never created.
     */
    fun dismiss(): Unit? = popupWindow?.dismiss()

    override fun onDismiss() {
        popupDismissListener.onDismiss()
    }

    /**
     * position carries the item id from buildItems: 0 goes to the effect callback, 1 to the danmu
     * callback, and any other value to neither. A null flag is reported as false, and the popup
     * closes after every selection.
     */
    override fun onItemSelected(isChecked: Boolean?, position: Int) {
        if (position == 0) {
            listener.onEffectChanged(isChecked ?: false)
        } else if (position == 1) {
            listener.onDanmuChanged(isChecked ?: false)
        }
        dismiss()
    }

    companion object
}
