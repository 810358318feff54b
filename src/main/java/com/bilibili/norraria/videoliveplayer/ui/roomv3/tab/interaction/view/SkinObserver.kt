/*
 * Restyles the interaction fragment's anchor info bar, input bar and header labels whenever the
 * observed skin changes. onChanged forwards each value to applySkin, which takes one of two
 * branches. A null value restores theme colors and drawables. A skin item paints bitmaps from the
 * fragment's skinViewModel and colors parsed from the item's fields. Both branches fade the anchor
 * background out before swapping it, then recolor the follow button 200 ms later.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import app.player.ColorUtils
import app.ResourceIds2
import app.player.ThemeManager
import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.interaction.getColorRes
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.norraria.videoliveplayer.ui.utils.fadeOutThenRun
import com.bilibili.norraria.videoliveplayer.ui.utils.setBackgroundColorWithFade
import com.bilibili.norraria.videoliveplayer.ui.utils.setBackgroundDrawableWithFade
import android.support.v4.graphics.drawable.DrawableCompat

/**
 * Registered as an Observer of nullable skin items, where null means no skin and brings back the
 * default look.
 */
class SkinObserver<T>(private val fragment: LiveRoomInteractionFragmentV3) : Observer<NorraRiaSkinItem?> {
    override fun onChanged(t: NorraRiaSkinItem?) {
        applySkin(t)
    }

    fun applySkin(skin: NorraRiaSkinItem?) {
        if (skin == null) {
            // reset to default
            fragment.bgAnchorInfoLayout.fadeOutThenRun(fragment) {
                fragment.bgAnchorInfoLayout.setBackgroundColor(getColorRes(ResourceIds2.ColorIds.theme_color_bg_white))
                fragment.bgAnchorInfoLayout.postDelayed({
                    fragment.applyFollowButtonColors(
                            ColorUtils.getColor(BiliContext.application, ResourceIds2.ColorIds.theme_color_secondary),
                            ColorUtils.getColor(BiliContext.application, ResourceIds2.ColorIds.live_daynight_text_color_white),
                            ColorUtils.getColor(BiliContext.application, ResourceIds2.ColorIds.theme_color_bg_gray_2),
                            ColorUtils.getColor(BiliContext.application, ResourceIds2.ColorIds.theme_color_text_assist_dark))
                }, 200)
            }
            fragment.bgInputLayout.setBackgroundColorWithFade(fragment, getColorRes(ResourceIds2.ColorIds.theme_color_bg_white))
            fragment.authorView.setTextColorById(ResourceIds2.ColorIds.live_daynight_text_color_black)

            fragment.levelView.setBackgroundDrawable(null)
            fragment.anchorInfoMask.visibility = View.GONE
            fragment.inputLayout.foreground = null
            // The cast needs a GradientDrawable background, or it throws ClassCastException.
            // mutate() gives this view its own drawable state, so recoloring does not change other
            // views that share the same resource.
            val rankBackground = fragment.operationRankView.background as GradientDrawable
            rankBackground.mutate()
            rankBackground.setColor(Color.TRANSPARENT)
            fragment.onlineInfoView.setTextColorById(ResourceIds2.ColorIds.live_daynight_text_color_gray)
            fragment.followCountView.setTextColorById(ResourceIds2.ColorIds.live_daynight_text_color_gray)
            fragment.areaNameView.setTextColorById(ResourceIds2.ColorIds.live_daynight_text_color_gray)
            // The nonzero id is in the third position, which matches compoundDrawables[2], the
            // drawable the skin branch recolors.
            fragment.areaNameView.setCompoundDrawableTintsById(0, 0, ResourceIds2.ColorIds.live_daynight_text_color_gray, 0)
            // The same cast and mutate rule applies here as for the rank background.
            val inputViewBackground = fragment.inputView.background as GradientDrawable
            inputViewBackground.mutate()
            inputViewBackground.setColor(ColorUtils.getColor(BiliContext.application, ResourceIds2.ColorIds.theme_color_view_background_darker))
            fragment.inputView.setTextColor(fragment.resources.getColor(ResourceIds2.ColorIds.live_player_feedback_edit_hint))
            if (ThemeManager.isNightMode()) {
                fragment.levelView.tint()
                fragment.operationRankView.tint()
                fragment.followButton.tint()
            }
        } else {
            fragment.bgAnchorInfoLayout.fadeOutThenRun(fragment) {
                // tabBottomBitmap is read when the fade finishes, not when the skin arrives, so it
                // must be ready on skinViewModel by then.
                fragment.bgAnchorInfoLayout.setBackgroundDrawable(BitmapDrawable(fragment.skinViewModel.tabBottomBitmap))
                fragment.bgAnchorInfoLayout.postDelayed({
                    // Highlight, white, divider and minor colors fill the same four slots as the
                    // theme colors in the null branch.
                    fragment.applyFollowButtonColors(
                            LiveRoomSkinViewModel.parseColor(skin.highlightColor),
                            ColorUtils.getColor(BiliContext.application, ResourceIds2.ColorIds.live_daynight_text_color_white),
                            LiveRoomSkinViewModel.parseColor(skin.dividerColor),
                            LiveRoomSkinViewModel.parseColor(skin.minorColor))
                }, 200)
            }
            fragment.bgInputLayout.setBackgroundDrawableWithFade(fragment, BitmapDrawable(fragment.skinViewModel.danmuBitmap))
            fragment.authorView.setTextColor(LiveRoomSkinViewModel.parseColor(skin.majorColor))
            // The black_alpha30 overlay dims the skin bitmaps at night. In day mode the mask and
            // foreground keep their earlier state, and only the null branch hides them again.
            if (ThemeManager.isNightMode()) {
                val foregroundColor = ColorDrawable(fragment.resources.getColor(ResourceIds2.ColorIds.black_alpha30))
                fragment.anchorInfoMask.visibility = View.VISIBLE
                fragment.inputLayout.foreground = foregroundColor
            }
            // The level and rank backgrounds both take tagColor. The null branch instead drops the
            // level background and makes the rank fill transparent.
            fragment.levelView.setBackgroundColor(LiveRoomSkinViewModel.parseColor(skin.tagColor))

            val rankBackground = fragment.operationRankView.background as GradientDrawable
            rankBackground.mutate()
            rankBackground.setColor(LiveRoomSkinViewModel.parseColor(skin.tagColor))
            fragment.onlineInfoView.setTextColor(LiveRoomSkinViewModel.parseColor(skin.minorColor))

            fragment.followCountView.setTextColor(LiveRoomSkinViewModel.parseColor(skin.minorColor))
            fragment.areaNameView.setTextColor(LiveRoomSkinViewModel.parseColor(skin.minorColor))
            // Index 2 is the right-hand compound drawable. Before Lollipop, the color is applied
            // as an SRC_IN filter, which keeps the icon's alpha shape and replaces its color.
            val wrapDrawable = DrawableCompat.wrap(fragment.areaNameView.compoundDrawables[2])
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wrapDrawable.mutate()
                DrawableCompat.setTint(wrapDrawable, LiveRoomSkinViewModel.parseColor(skin.minorColor))
            } else {
                DrawableCompat.wrap(wrapDrawable).mutate()
                        .setColorFilter(LiveRoomSkinViewModel.parseColor(skin.minorColor), PorterDuff.Mode.SRC_IN)
            }
            // The left, top and bottom slots are set to null here, so any drawables there are
            // cleared. setCompoundDrawables keeps the drawable's current bounds rather than
            // resetting them.
            fragment.areaNameView.setCompoundDrawables(null, null, wrapDrawable, null)


            val inputViewBackground = fragment.inputView.background as GradientDrawable
            inputViewBackground.mutate()
            // The input field fill takes the divider color, and its text takes the minor color
            // used by the other header labels.
            inputViewBackground.setColor(LiveRoomSkinViewModel.parseColor(skin.dividerColor))
            fragment.inputView.setTextColor(LiveRoomSkinViewModel.parseColor(skin.minorColor))
        }
    }
}
