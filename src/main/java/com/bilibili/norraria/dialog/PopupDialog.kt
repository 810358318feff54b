/*
 * Base for dialogs that slide in from the bottom or from the right edge, with the side chosen by
 * the subclass. configureBuilder reads isShowFromBottom and picks the size, gravity and window
 * animation from it. onStart calls onShow directly after the base start, so the show listener
 * fires on every start. A view-ready callback runs before the base onViewCreated.
 */
package com.bilibili.norraria.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.player.ResourceIds4

/**
 * A dialog that show from bottom or from right.
 *
 * @see BaseDialogFragment
 */
abstract class PopupDialog : BaseDialogFragment(), DialogInterface.OnShowListener {
    /**
     * return true if show from bottom.
     */
    protected abstract fun isShowFromBottom(): Boolean
    /**
     * get the height if show from bottom
     */
    protected abstract fun getBottomHeight(): Int
    /**
     * get the width if show from right
     */
    protected abstract fun getRightWidth(): Int

    protected override fun configureBuilder(initialBuilder: DialogBuilder): DialogBuilder {
        // From the bottom the dialog spans the full width with getBottomHeight as height; from the
        // right it spans the full height with getRightWidth as width.
        initialBuilder.setWidth(if (isShowFromBottom()) ViewGroup.LayoutParams.MATCH_PARENT else getRightWidth())
        initialBuilder.setHeight(if (isShowFromBottom()) getBottomHeight() else ViewGroup.LayoutParams.MATCH_PARENT)
        initialBuilder.setGravity(if (isShowFromBottom()) Gravity.BOTTOM else Gravity.RIGHT)
        initialBuilder.setWindowAnimations(if (isShowFromBottom())
            ResourceIds4.styles.Live_popupwinowAnimStyleBottom
        else
            ResourceIds4.styles.Live_popupwinowAnimStyleRight)
        initialBuilder.setCancelableOnTouchOutside(true)
        // Keeps the configured builder on the instance after the settings are applied.
        this.builder2 = initialBuilder
        return initialBuilder
    }

    override fun getCustomView(): View? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the base onViewCreated, so the listener sees the view before the base class
        // handles it.
        viewCreatedListener?.onViewReady()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Called on each onStart, so returning from the background also notifies the show listener
        // again.
        onShow(dialog)
    }

    private var builder2: DialogBuilder? = null

    interface ViewCreatedListener {
        fun onViewReady()
    }

    private var viewCreatedListener: ViewCreatedListener? = null

    interface ShowListener {
        fun onShowed()
    }

    private var showListener: ShowListener? = null

    fun setShowListener(listener: ShowListener) {
        this.showListener = listener
    }

    /**
     * Notify the listener when the dialog is shown.
     */
    override fun onShow(dialog: DialogInterface?) {
        showListener?.onShowed()
    }
}
