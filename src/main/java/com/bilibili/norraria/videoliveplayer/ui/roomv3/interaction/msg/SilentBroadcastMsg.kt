/*
 * Builds a notice that a user has been silenced, from targetName, role and anonymous. buildMessage
 * formats the sentence from string resources and marks the target name with the base class's
 * nameSpan. buildNormalText then colors the whole sentence, and buildShadowText draws it with
 * ShadowSpan. Without an application context, or without both a name and a known role, the result
 * is an empty SpannableString and no color is added.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShadowSpan
import app.player.GuardResources
import player.R

class SilentBroadcastMsg : BaseClickableMsg() {
    var targetName: String? = null
    /**
     * 当前禁言房间的角色(1房管,2主播)
     */
    var role: Int = 0
    /**
     * True 时名称替换为 live_card_silent_you
     */
    var anonymous: Boolean = false

    override fun buildNormalText(): CharSequence {
        val silent = buildMessage()
        val context = BiliContext.getApplication()
        // The length check skips styling the empty result that buildMessage returns when it cannot
        // form a sentence.
        if (silent.length > 0 && context != null) {
            silent.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.live_lpl_guess_price_yellow
                    )
                ), 0, silent.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return silent
    }

    override fun buildShadowText(): CharSequence {
        val silent = buildMessage()
        val context = BiliContext.getApplication()
        if (silent.length > 0 && context != null) {
            silent.setSpan(
                ShadowSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.live_lpl_guess_price_yellow
                    ), 1610612736, GuardResources.paddingMicro
                ), 0, silent.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return silent
    }

    private fun buildMessage(): SpannableString {
        val context = BiliContext.getApplication()
        var silent = SpannableString("")
        if (context != null) {
            // The local copy lets the anonymous substitution replace the name without changing the
            // field.
            var targetName = targetName
            if (anonymous) {
                targetName = context.getString(R.string.live_card_silent_you)
            }
            var roleName: String? = null
            // Only roles 1 and 2 map to a role name; any other value leaves roleName null and the
            // message empty.
            if (role == 1) {
                roleName = context.getString(R.string.live_room_manager)
            } else if (role == 2) {
                roleName = context.getString(R.string.live_card_silent_anchor)
            }
            if (roleName != null && roleName.length > 0 && targetName != null && targetName.length > 0) {
                silent = SpannableString(
                    context.getString(
                        R.string.live_card_silent_broadcast,
                        targetName,
                        roleName
                    )
                )
                // The span assumes the target name starts at character 5 of the formatted string,
                // so a 3-character name gets the range 5..8. SPAN_EXCLUSIVE_INCLUSIVE lets text
                // inserted at its end join the span.
                silent.setSpan(
                    nameSpan, 5, 5 + targetName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }
        return silent
    }

    companion object
}
