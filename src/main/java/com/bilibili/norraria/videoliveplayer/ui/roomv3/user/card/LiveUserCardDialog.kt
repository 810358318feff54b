/*
 * Base dialog for a live-room user card that shows follow state, verification badges and themed
 * images. In onCreate it takes the card and player view models from the root view model's map and
 * fails at once if either is missing, then locks player orientation; onDismiss posts the matching
 * unlock event. setRelation turns a relation code into one of the states 0, 1, 2 or 8 and sets the
 * follow button text. Each non-null followSuccess value makes onFollowChange flip that state and
 * show a toast. show and dismiss are guarded so they work around a saved FragmentManager state.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.LiveLog
import common.R
import app.player.ThemeManager
import app.player.ThemeUtils
import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.drawee.StaticImageView

import tv.danmaku.android.log.BLog

/**
 * 用户卡片
 */
abstract class LiveUserCardDialog : LiveRoomDialogFragment(), LogTagProvider {

    companion object

    /**
     * Each view below is resolved through ViewBindings by resource id against this fragment, so
     * these properties depend on the fragment's inflated view.
     */
    val closeIcon: ImageView by ViewBindings.bindFragmentView(this, R.id.close)
    val closeButton: LinearLayout by ViewBindings.bindFragmentView(this, R.id.ic_window_close)
    val frame: StaticImageView by ViewBindings.bindFragmentView(this, R.id.frame)
    val frameOther: StaticImageView by ViewBindings.bindFragmentView(this, R.id.frame_zhuzhan)
    val nickName: TextView by ViewBindings.bindFragmentView(this, R.id.nickname)
    private val mVerifyIcon: ImageView by ViewBindings.bindFragmentView(this, R.id.verify_icon)
    val verifyInfo: TextView by ViewBindings.bindFragmentView(this, R.id.verify_info)
    val photo: StaticImageView by ViewBindings.bindFragmentView(this, R.id.photo)
    val fans: TextView by ViewBindings.bindFragmentView(this, R.id.fans_num)
    val followButton: TextView by ViewBindings.bindFragmentView(this, R.id.follow_button)
    val mySpace: TextView by ViewBindings.bindFragmentView(this, R.id.my_space)
    val tipOff: TextView by ViewBindings.bindFragmentView(this, R.id.more_setting)
    val personalSpace: TextView by ViewBindings.bindFragmentView(this, R.id.personal_page)

    lateinit var cardViewModel: LiveRoomCardViewModel
    lateinit var playViewModel: LiveRoomPlayerViewModel
    /**
     * Follow state as used by this class: 0 is the viewer's own card, 1 not following, 2
     * following, 8 mutual; onFollowChange treats any value above 1 as followed.
     */
    private var _followState = 1
    val followState: Int
        get() = _followState

    lateinit var contentView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup result is type-checked, so a missing entry or one of the wrong class both end
        // in IllegalStateException rather than a later lateinit failure.
        val vm = rootViewModel.viewModelMap.get(LiveRoomCardViewModel::class.java)
        cardViewModel = if (vm is LiveRoomCardViewModel) {
            vm
        } else {
            throw IllegalStateException("${LiveRoomCardViewModel::class.java.name} was not injected !")
        }
        val vm2 = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java)
        playViewModel = if (vm2 is LiveRoomPlayerViewModel) {
            vm2
        } else {
            throw IllegalStateException("${LiveRoomPlayerViewModel::class.java.name} was not injected !")
        }

        // 清除"关注成功"事件
        cardViewModel.followSuccess.setValueSafely(null)

        // Any non-null value, true or false alike, toggles from the current followState; null is
        // ignored, so the reset above never causes a toggle.
        cardViewModel.followSuccess.observe(this, "LiveAppBaseCardFragment", object : Observer<Boolean> {
            override fun onChanged(it: Boolean?) {
                it?.let {
                    onFollowChange(followState)
                }
            }
        })
        // Locks orientation while the card is open; onDismiss sends the paired unlock event, so
        // both must stay in step.
        playViewModel.playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventLockOrientation"))
    }

    /**
     * Flips the stored state and button text. Example: followState 8 goes to 1 with the unfollow
     * toast and the "no follow" text; followState 1, or 0 on the own card, goes to 2.
     */
    private fun onFollowChange(followType: Int) {
        // The message is built only when level 3 logging is on; if building it throws, the error
        // is logged and an empty string is written instead.
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "onFollowChange followType = $followType"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        if (followType > 1) {
            // 当前已关注
            BiliContext.application()?.let {
                ToastHelper.showShort(it, R.string.attention_unfollow_success)
            }
            _followState = 1
            followButton.setText(getString(R.string.live_person_card_no_follow))
        } else {
            // 当前未关注
            BiliContext.application()?.let {
                ToastHelper.showShort(it, R.string.live_follow_success)
            }
            _followState = 2
            // getString needs the fragment attached, so the followed text is only applied while
            // isAdded.
            if (isAdded) {
                val text = getString(R.string.live_person_card_normal_follow)
                setFollowText(text)
            }
        }
    }

    private fun setFollowText(text: String) {
        val spanString = SpannableString(text)
        context?.let {
            // The span covers the whole string from 0 to its length, turning the full label gray;
            // with no context the button text is left unchanged.
            spanString.setSpan(ForegroundColorSpan(ThemeUtils.getThemeColor(it, R.color.live_daynight_text_color_gray)), 0, spanString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            followButton.text = spanString
        }
    }


    /**
     * Returns null when the fragment has no context or the resource cannot be loaded.
     */
    fun getTintedDrawable(@DrawableRes res: Int, @ColorRes color: Int): Drawable? {
        return context?.let {
            var d = ContextCompat.getDrawable(it, res)
            if (d != null) {
                // mutate() gives this drawable its own state, so tinting it does not recolor other
                // drawables loaded from the same resource; wrap() makes setTint work on older API
                // levels.
                d = DrawableCompat.wrap(d.mutate())
                DrawableCompat.setTint(d, ThemeUtils.getThemeColor(it, color));
            }
            d
        }
    }

    /**
     * Maps relation codes to states. Example: 4 gives state 2 with the normal follow text, 16
     * gives 8 with the mutual text, and an unknown code such as 3 falls back to 1.
     */
    open fun setRelation(type: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "setRelation type = $type"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
        when (type) {
            0 -> {
                // 我自己的空间
                val toolGroup = contentView.findViewById<LinearLayout>(R.id.bottom_tool)
                toolGroup?.visibility = View.GONE
                mySpace?.visibility = View.VISIBLE
                _followState = 0
            }
            1 -> {
                // 没有关系
                _followState = 1
                followButton.setText(getString(R.string.live_person_card_no_follow))
            }
            2 -> {
                // 关注
                val text = getString(R.string.live_person_card_normal_follow)
                setFollowText(text)
                _followState = 2
            }
            4 -> {
                // 已关注
                val text = getString(R.string.live_person_card_normal_follow)
                setFollowText(text)
                _followState = 2
            }
            8 -> {
                // 互相关注
                val text = getString(R.string.live_person_card_mutual_follow)
                setFollowText(text)
                _followState = 8
            }
            16 -> {
                // 双方都关注 = 互相关注
                val text = getString(R.string.live_person_card_mutual_follow)
                setFollowText(text)
                _followState = 8
            }
            else -> {
                _followState = 1
                followButton.setText(getString(R.string.live_person_card_no_follow))
            }
        }
    }

    /**
     * Checks run in priority order, so the verification type wins over membership. Example:
     * verifyType 1 with vipType 2 shows the enterprise icon, verifyType -1 with vipType 2 shows
     * the member icon, and vipType 0 hides the icon.
     */
    fun updateVerifyIcon(verifyType: Int, vipType: Int) {
        if (verifyType == 0) {
            mVerifyIcon.visibility = View.VISIBLE
            mVerifyIcon.setImageResource(R.drawable.live_ic_certification_official)
        } else if (verifyType == 1) {
            mVerifyIcon.visibility = View.VISIBLE
            mVerifyIcon.setImageResource(R.drawable.live_ic_certification_enterprise)
        } else if (vipType > 0) {
            mVerifyIcon.visibility = View.VISIBLE
            mVerifyIcon.setImageResource(R.drawable.ic_certification_big_member)
        } else {
            mVerifyIcon.visibility = View.GONE
        }
    }

    fun isCurrentUser(uid: Long): Boolean {
        // Compares the logged-in account's mid with the given uid.
        return BiliAccount.getInstance(context).mid == uid
    }

    /**
     * Runs on every dismissal path, so the orientation lock from onCreate is always released here.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // 解除竖屏
        playViewModel.playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
    }

    override fun dismiss() {
        // Uses the state-loss variant so dismissing after the host has saved its state does not
        // throw.
        super.dismissAllowingStateLoss()
    }

    override fun show(manager: FragmentManager?, tag: String) {
        // Silently skips showing when there is no manager or its state is already saved, since
        // committing after a state save would throw.
        if (manager != null && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    /**
     * Does nothing unless the view is a StaticImageView and the bitmap is present and not
     * recycled; in day mode the bitmap is set as is.
     */
    fun setBitmapWithOverlay(view: View?, bitmap: Bitmap?) {
        val staticImageView = view as? StaticImageView
        if (staticImageView == null || bitmap == null || bitmap.isRecycled) {
            return
        }
        if (!ThemeManager.isNightMode()) {
            staticImageView.setImageBitmap(bitmap)
        } else {
            // In night mode the source is copied and drawn onto a new ARGB_8888 bitmap of the same
            // size, so the overlay never paints onto the caller's bitmap.
            val newBitmap = bitmap.copy(bitmap.config, false)
            staticImageView.run {
                val w = newBitmap.width.toFloat()
                val h = newBitmap.height.toFloat()
                val bmOverlay = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)

                val paint = Paint()
                paint.isAntiAlias = true

                val canvas = Canvas(bmOverlay)
                canvas.save()

                canvas.drawBitmap(newBitmap, 0f, 0f, paint)
                paint.color = ContextCompat.getColor(context, R.color.black_alpha30)
                // SRC_ATOP draws the translucent black only where the image already has pixels, so
                // transparent areas stay transparent while the picture is dimmed.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                canvas.drawRect(0f, 0f, w, h, paint)
                // Clears the transfer mode so the paint does not keep the overlay mode after this
                // step.
                paint.xfermode = null

                staticImageView.setImageBitmap(bmOverlay)
            }
        }
    }

}
