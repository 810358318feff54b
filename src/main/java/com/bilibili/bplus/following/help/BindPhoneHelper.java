package com.bilibili.bplus.following.help;

import android.app.Activity;
import android.content.Context;

import com.bilibili.lib.router.Router;

import app.player.FollowingRouter;

/**
 * Turns a publish check's refusal into the authority dialog when its code is one that the user can
 * lift: 61001 (bind a phone) or 61002 (pass the answer quiz).
 */
public final class BindPhoneHelper {
    private BindPhoneHelper() {
    }

    /** True when the dialog was shown; false (nothing shown) for other codes or without an activity. */
    public static boolean showBindTip(Context context, int code, String message) {
        if ((code != 61001 && code != 61002) || !(context instanceof Activity)) {
            return false;
        }
        FollowingRouter.showAuthorityDialog((Activity) context, code, message);
        return true;
    }

    /** Opens the bind-phone page; forced tells it that the user may not skip binding. */
    public static void openBindPhone(Context context, boolean forced) {
        Router.getGlobal().withContext(context).withExtra("forced", forced ? 1 : 0).open("action://main/bind-phone");
    }
}
