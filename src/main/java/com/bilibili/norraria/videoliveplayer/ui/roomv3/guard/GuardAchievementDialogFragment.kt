/*
 * Shows a guard achievement popup that closes by itself. newInstance stores the achievement in the
 * arguments under "guardAchievement", and onViewCreated reads it back before bindAchievement fills
 * the background, avatar, avatar frame and two colored text lines. bindAchievement then posts
 * dismissAction with a delay taken from the achievement, and onDismiss removes that pending
 * runnable. onStart turns the window into a centered, wrap-content, undimmed dialog with a
 * transparent background that closes on an outside touch.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.guard

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.player.HandlerFactory
import app.player.ResourceIds2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardAchievement
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import android.widget.TextView

class GuardAchievementDialogFragment() : LiveRoomDialogFragment(), LogTagProvider {

    private val mSivDialogBg: StaticImageView by bindFragmentView(ResourceIds2.Ids.siv_dialog_bg)
    private val mSivAvatar: StaticImageView by bindFragmentView(ResourceIds2.Ids.siv_avatar)
    private val mSivAvatarFrame: StaticImageView by bindFragmentView(ResourceIds2.Ids.siv_avatar_frame)
    private val mTvFirstLine: TextView by bindFragmentView(ResourceIds2.Ids.tv_first_line)
    private val mTvSecondLine: TextView by bindFragmentView(ResourceIds2.Ids.tv_second_line)

    /**
     * Null until onViewCreated reads the arguments, and it stays null if those arguments lack the
     * parcel; bindAchievement handles that case with a fixed delay.
     */
    private var achievement: NorraRiaGuardAchievement? = null

    override fun getLogTag(): String {
        return "GuardAchievementDiaLogFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds2.Layouts.bili_app_guard_achievement_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            achievement = it.getParcelable("guardAchievement")
        }
        bindAchievement()
    }

    private fun bindAchievement() {
        // A local copy lets the compiler smart-cast the mutable property to non-null inside the
        // branch.
        val achievement = achievement
        (if (achievement != null) {
            // A bitmap from GuardSkinBitmaps for the room's achievement level takes priority, and
            // appBasemapUrl is loaded only when that lookup gives null.
            GuardSkinBitmaps.getDialogBackground(rootViewModel.roomData.getAchievementLevel())?.let {
                mSivDialogBg.setImageBitmap(it)
            } ?: ImageLoader.getInstance().loadImage(achievement.appBasemapUrl, mSivDialogBg)
            ImageLoader.getInstance().loadImage(achievement.face, mSivAvatar)
            ImageLoader.getInstance().loadImage(achievement.headmapUrl, mSivAvatarFrame)
            mTvFirstLine.text = NoticeTextUtils.buildColoredText(achievement.firstLineContent, achievement.firstLineHighlightColor, achievement.firstLineNormalColor)
            mTvSecondLine.text = NoticeTextUtils.buildColoredText(achievement.secondLineContent, achievement.secondLineHighlightColor, achievement.secondLineNormalColor)
            // showTime is read as seconds and becomes the dismiss delay in milliseconds: for
            // example, 5 gives 5000.
            achievement.showTime * 1000L
        } else {
            // Without an achievement, nothing is bound, but the dialog still closes after 3000 ms.
            3000L
        }).also {
            // The frame click and the dismiss timer are set up in both branches, using the delay
            // chosen above.
            mSivAvatarFrame.setOnClickListener {
                rootViewModel.requireViewModel<LiveRoomCardViewModel>().updateFollowState()
            }
            // This posts the same dismissAction instance that onDismiss removes, so the timer
            // cannot fire after the dialog has already closed.
            HandlerFactory.getHandler(0).postDelayed(dismissAction, it)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        HandlerFactory.getHandler(0).removeCallbacks(dismissAction)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.run {
            isCancelable = true
            dialog.setCanceledOnTouchOutside(true)
            setDimAmount(0f)
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    // Kept as one instance so the delayed auto-dismiss can be cancelled in onDismiss.
    private val dismissAction = Runnable { dismissAllowingStateLoss() }

    companion object {
        @JvmStatic
        fun newInstance(guardAchievement: NorraRiaGuardAchievement): GuardAchievementDialogFragment {
            return GuardAchievementDialogFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one that onViewCreated reads; otherwise achievement
                    // stays null.
                    putParcelable("guardAchievement", guardAchievement)
                }
            }
        }
    }
}
