package tv.danmaku.biliplayer.features.interact

import android.view.View
import android.view.ViewGroup
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode

/**
 * Base panel. The class handles shows and hides transactions, do not depend on layout mechanism such as visibility,
 * the NOTE TO DEVELOPER is you can not rely on visibility of a panel view to decide if it is showing now.
 */
abstract class InteractPanel2 {
    private var panelView: View? = null
    private var showing: Boolean = false
    private var screenMode = PlayerScreenMode.LANDSCAPE

    fun isShowing(): Boolean {
        return showing
    }

    fun show(parent: ViewGroup, screenMode: PlayerScreenMode) {
        BLog.i(TAG, "show panel...")

        // A repeat show in the same mode does nothing. A mode change dismisses and shows again, so
        // the view is rebuilt for the new mode.
        if (showing) {
            if (screenMode != this.screenMode) {
                BLog.i(TAG, "panel is showing, but screen mode changed, reshow panel")
                dismiss()
                show(parent, screenMode)
            } else {
                BLog.i(TAG, "panel is showing, do nothing")
            }
            return
        }
        this.showing = true

        // To avoid too many view creation
        if (panelView == null || screenMode != this.screenMode) {
            // The view is reused across shows and recreated only when the mode differs from the
            // one it was built for.
            BLog.i(TAG, "perform create view...")
            (panelView?.parent as? ViewGroup)?.removeView(panelView)
            panelView = createView(screenMode)
        }
        this.screenMode = screenMode

        // A View can have only one parent and addView throws otherwise, so it is detached from any
        // earlier parent first.
        if (parent.indexOfChild(panelView) < 0) {
            val pp = panelView!!.parent
            if (pp is ViewGroup) {
                pp.removeView(panelView)
            }
            parent.addView(panelView)
        }

        panelView?.visibility = View.VISIBLE

        onPanelShown()
    }

    fun dismiss() {
        BLog.i(TAG, "dismiss panel...")
        if (!showing) {
            BLog.i(TAG, "panel do not showing, do nothing")
            return
        }
        this.showing = false

        panelView?.visibility = View.GONE

        onPanelHidden()
    }

    /**
     * Dismisses the panel and removes its view from the parent.
     */
    fun dismissAndDetach() {
        // dismiss does nothing when the panel is not showing, but the view is still detached from
        // its parent.
        dismiss()
        val pp = panelView?.parent
        if (pp is ViewGroup) {
            pp.removeView(panelView)
        }
    }

    /**
     * Create panel view.
     *
     * @param screenMode the screen mode on creation.
     */
    abstract fun createView(screenMode: PlayerScreenMode): View

    /**
     * Called after the panel has been shown.
     */
    open fun onPanelShown() {

    }

    /**
     * Called after the panel has been dismissed.
     */
    open fun onPanelHidden() {

    }

    fun notifyScreenModeChanged(oldScreenMode: PlayerScreenMode?, newScreenMode: PlayerScreenMode?) {
        onScreenModeChanged(oldScreenMode, newScreenMode)
    }

    /**
     * Notify subclass about screen mode changed.
     *
     * Note: this method may be called before show.
     */
    open fun onScreenModeChanged(oldScreenMode: PlayerScreenMode?, newScreenMode: PlayerScreenMode?) {

    }

    companion object {
        private const val TAG = "InteractPanel"
    }
}
