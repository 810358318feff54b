/*
 * Shows a banner image in a dialog with a transparent window background and forwards taps on its
 * button area, cover and close area to an optional listener. The image URL comes from the
 * "image_url" argument, which is read in onAttach; onCreateDialog then styles the window,
 * onCreateView inflates the layout, and onViewCreated wires the clicks and starts the image load.
 * The dialog dismisses itself when the close area is tapped and whenever the configuration
 * changes.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.superbanner

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.LiveLog
import app.ResourceIds2
import com.bilibili.lib.image.ImageLoader
import tv.danmaku.android.log.BLog

class SuperBannerDialog : DialogFragment() {

    companion object

    interface SuperBannerListener {
        fun onButtonAreaClick()
        fun onCoverClick()
        fun onCloseClick()
    }

    /**
     * Stays null if the fragment has no arguments or no "image_url" entry; onViewCreated then
     * passes an empty string to the loader.
     */
    private var imageUrl: String? = null
    /**
     * Assigned by the caller; every click handler uses a safe call, so taps do nothing except
     * closing when no listener is set.
     */
    var listener: SuperBannerListener? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // onAttach runs before onCreateDialog and onViewCreated in the fragment lifecycle, so the
        // URL is ready when the image is loaded.
        imageUrl = arguments?.getString("image_url")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            window.setWindowAnimations(ResourceIds2.Style.LiveRoomSuperBannerAnimation)
            // Replaces the default dialog background so only the inflated layout is drawn.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val logger = LiveLog
        // Forced logging writes at debug level; otherwise the line is written at info level only
        // when both levels 4 and 3 are enabled.
        if (logger.isForceLog()) {
            val message = try {
                "onCreateDialog(), bundle is null:${savedInstanceState == null}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d("LiveRoomSuperBannerDialog", message ?: "")
        } else if (logger.isLevelEnabled(4) && logger.isLevelEnabled(3)) {
            val message = try {
                "onCreateDialog(), bundle is null:${savedInstanceState == null}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveRoomSuperBannerDialog", message ?: "")
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds2.Layouts.live_room_super_banner_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val logger = LiveLog
        if (logger.isForceLog()) {
            val message = try {
                "onViewCreated(), bundle is null:${savedInstanceState == null}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d("LiveRoomSuperBannerDialog", message ?: "")
        } else if (logger.isLevelEnabled(4) && logger.isLevelEnabled(3)) {
            val message = try {
                "onViewCreated(), bundle is null:${savedInstanceState == null}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveRoomSuperBannerDialog", message ?: "")
        }
        view.findViewById<View>(ResourceIds2.Ids.button_area).setOnClickListener {
            listener?.onButtonAreaClick()
        }
        val cover: ImageView = view.findViewById(ResourceIds2.Ids.cover)
        cover.setOnClickListener {
            listener?.onCoverClick()
        }

        ImageLoader.getInstance().loadImage(imageUrl ?: "", cover)

        view.findViewById<View>(ResourceIds2.Ids.close_area).setOnClickListener {
            listener?.onCloseClick()
            // The listener is notified first, then the dialog dismisses; dismissAllowingStateLoss
            // does not throw if the fragment state was already saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // On a configuration change, such as a rotation, the dialog closes instead of laying
        // itself out again; unlike the other log calls here, this one needs only level 3.
        dismissAllowingStateLoss()
        val logger = LiveLog
        if (logger.isLevelEnabled(3)) {
            val message = try {
                "onConfigurationChanged"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveRoomSuperBannerDialog", message ?: "")
        }
    }
}
