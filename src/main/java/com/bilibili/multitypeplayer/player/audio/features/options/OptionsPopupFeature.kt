/*
 * Shows an options panel in a PopupWindow anchored to the controller's setting button. When a
 * ControllerFeature controller arrives, the feature installs a setting callback on it. A click on
 * that button records the anchor and calls show. showPopup builds the panel holder and content
 * view once, refreshes the options, and creates or reuses the window. It then posts the anchoring
 * to the controller root view. The subscriptions made in bindFragment can dismiss the popup or
 * request it, and onViewDestroyed dismisses it and clears them.
 */
package com.bilibili.multitypeplayer.player.audio.features.options

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.player.BaseAudioAdapter
import app.player.ControllerViewFinder
import app.player.PopupWindowHelper
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.event.AudioBaseEvent
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import com.bilibili.multitypeplayer.player.audio.features.controller.ControllerFeature
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class OptionsPopupFeature : BaseAudioAdapter() {
    private var parentView: View? = null

    private var shouldShow: Boolean = false

    private var popupController: AudioOptionsPanelHolder? = null

    /**
     * Holds each priority reported through setWindowShown at most once, in insertion order.
     */
    private val mPopupWindowsShown: ArrayList<Int> by lazy { ArrayList<Int>() }

    private var popupContentView: View? = null

    private var popupWindow: PopupWindow? = null

    private val subscriptions = CompositeSubscription()

    /**
     * The clicked anchor becomes parentView, which later serves both as the parent for inflating
     * the panel and as the popup's anchor.
     */
    private val actionListener = object : ControllerFeature.SettingCallback {
        override fun onSettingClick(actionView: View, anchorView: View) {
            parentView = anchorView
            show()
        }
    }

    /**
     * 窗口被真正消失时回调
     */
    private val dismissListener = PopupWindow.OnDismissListener { popupWindow?.isFocusable = false }

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, controllerViewFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, controllerViewFinder)

        subscribeToEvents()
    }

    override fun onControllerChanged(oldController: AudioController?, newController: AudioController?) {
        super.onControllerChanged(oldController, newController)

        // Only ControllerFeature controllers receive the setting callback, so other controller
        // types never open the panel through a click.
        if (newController is ControllerFeature) {
            newController.setSettingCallback(actionListener)
        }
    }

    private fun subscribeToEvents() {
        // All three streams are observed on the main thread, so the PopupWindow calls inside them
        // run on the UI thread as Android requires.
        subscriptions.addAll(
                player.getExtraEvents()
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { it.first == 1003 }
                        .subscribe {
                            // Only extra events whose first value is 1003 reach here, and they
                            // dismiss the popup only while it is showing.
                            if (popupWindow?.isShowing == true) {
                                popupWindow?.dismiss()
                            }
                        },
                player.mediaChangeObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (popupWindow?.isShowing == true) {
                                popupWindow?.dismiss()
                            }
                        },
                getEventStream()
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { it.first == "AudioBaseEventShowPopupWindow" || it.first == "AudioBaseEventDismissAllPopupWindow" }
                        .subscribe {
                            when (it.first) {
                                "AudioBaseEventShowPopupWindow" -> if (popupWindow?.isShowing == false) {
                                    // A show request acts only when a window already exists and is
                                    // hidden. While popupWindow is still null, isShowing == false
                                    // is false, so a request before the first click-driven show is
                                    // ignored.
                                    for (objects in it.second) {
                                        if (objects is AudioBaseEvent.DemandPopupWindows) {
                                            // The panel opens for any DemandPopupWindows entry
                                            // whose priority equals the Settings priority.
                                            if (objects.priority == AudioBaseEvent.DemandPopupWindows.Settings.priority) {
                                                show()
                                            }
                                        }
                                    }
                                }
                                "AudioBaseEventDismissAllPopupWindow" -> if (popupWindow?.isShowing == true) {
                                    // Unlike the other dismiss paths, dismissPopup also clears
                                    // focus and focusability first.
                                    dismissPopup()
                                }
                            }
                        })
    }

    private fun show() {
        onPause()
        shouldShow = true

        showPopup()
    }

    private fun showPopup() {
        // A window needs a live activity, so nothing happens without one or while it is finishing.
        val av = activity ?: return
        if (av.isFinishing) {
            return
        }

        // Returning early when already showing keeps repeated clicks from re-attaching the
        // content.
        if (popupWindow?.isShowing == true) {
            return
        }

        // The holder and content view are built only once, so later anchors reuse the view
        // inflated against the first parentView. The cast throws if parentView is null or not a
        // ViewGroup at that point.
        if (popupController == null) {
            popupController = AudioOptionsPanelHolder(player, this)
            popupContentView = popupController?.inflatePanel(parentView as ViewGroup)
        }

        popupContentView?.requestFocus()
        popupController?.refreshOptions()

        popupContentView?.let { attachPopupWindow(it, dismissListener) }

        // Anchoring and the event run on a later main-loop pass. If controllerView or its root
        // view is null, the window is attached but never anchored.
        controllerView?.inflateRootView(null)?.post {
            popupWindow?.let { ppw ->
                parentView?.let { pv ->
                    PopupWindowHelper.anchorPopup(ppw, pv)

                    // The event is posted only when both the window and the anchor exist.
                    postEvent("AudioBaseEventPopupWindow")
                }
            }
        }
    }

    private fun dismissPopup() {
        if (popupWindow?.isShowing == true) {
            popupContentView?.clearFocus()
            popupWindow?.isFocusable = false
            popupWindow?.dismiss()
        }
    }

    /**
     * Reuses one PopupWindow across shows. A reused window is dismissed before its content is
     * swapped, and the dismiss listener is set again each time.
     */
    private fun attachPopupWindow(contentView: View, dismissListener: PopupWindow.OnDismissListener?) {
        val av = activity
        if (av != null) {
            if (popupWindow == null) {
                popupWindow = PopupWindowHelper.createPopup(av, contentView)
            } else {
                popupWindow?.dismiss()
                popupWindow?.setContentView(contentView)
            }

            popupWindow?.setOnDismissListener(dismissListener)
        }
    }

    /**
     * Adding a present priority or removing an absent one leaves the list unchanged.
     */
    fun setWindowShown(shown: Boolean, priority: Int) {
        val shownNow = mPopupWindowsShown.contains(priority)
        if (shown) {
            if (!shownNow) {
                mPopupWindowsShown.add(priority)
            }
        } else {
            if (shownNow) {
                mPopupWindowsShown.remove(priority)
            }
        }
    }

    override fun onViewDestroyed() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        // Using clear rather than unsubscribe keeps the CompositeSubscription usable, so a later
        // bindFragment can add new subscriptions to it.
        subscriptions.clear()
        super.onViewDestroyed()
    }
}
