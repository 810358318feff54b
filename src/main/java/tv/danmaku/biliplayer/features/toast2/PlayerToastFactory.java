/*
 * Builds PlayerToast instances with preset location codes, durations, styles and extras, and posts
 * them to the player's event hub as show or dismiss events. Each create method returns null for
 * empty text, so its result must be checked, or passed to postShow, which ignores null.
 * Resource-id variants resolve their strings through the application context and then delegate to
 * the text variants. The extras go under keys such as extra_title, which ToastExtras reads back.
 */
package tv.danmaku.biliplayer.features.toast2;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import app.player.AppResources14;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * 用于 创建标准风格的吐司
 */
public class PlayerToastFactory {
    /**
     * 发送一个吐司显示事件
     *
     * @param adapter 事件的发送者
     * @param toast   需要展示的吐司
     */
    public static PlayerToast postShow(PlayerAdapter adapter, PlayerToast toast) {
        // A null adapter or toast posts nothing and returns null, so postShow(adapter,
        // createX(...)) with empty text does nothing.
        if (adapter == null || toast == null) {
            return null;
        }
        // PlayerToastAdapter registers this event name and sends the toast to a presenter by its
        // location code.
        adapter.postEvent("BasePlayerEventToastShow", toast);
        // Returning the same toast lets the caller keep it for a later postDismiss.
        return toast;
    }

    /**
     * 发送一个吐司消失事件
     *
     * @param adapter 事件的发送者
     * @param toast   需要消失的吐司
     */
    public static void postDismiss(PlayerAdapter adapter, PlayerToast toast) {
        if (adapter == null || toast == null) {
            return;
        }
        // The adapter's dismiss handling only acts on left-list (32) and centered (33) toasts.
        adapter.postEvent("BasePlayerEventToastDismiss", toast);
    }

    /**
     * 一个居中加粗的吐司
     *
     * @param message 文字
     * @return 吐司
     */
    public static PlayerToast createCenterBoldToast(final String message) {
        PlayerToast toast = null;
        // TextUtils.isEmpty treats both null and "" as empty, so either one yields a null toast.
        if (TextUtils.isEmpty(message) == false) {
            // Location 33 routes the toast to the centered view, with title size 16, the bold flag
            // and a background drawable stored as extras.
            toast = new PlayerToast.PlayerToastBuilder().setLocation(33)
                .putExtraString("extra_title", message)
                .putExtraInt("extra_title_size", 16)
                .putExtraBoolean("extra_title_bold", true)
                .putExtraDrawableRes("extra_background_drawable_res_id", AppResources14.DrawableIds.shape_roundrect_player_black_alpha30)
                .build();
        }
        return toast;
    }

    /**
     * 居中显示的简单文字 吐司
     *
     * @param message 文字
     * @return 吐司
     */
    public static PlayerToast createCenterToast(final String message) {
        PlayerToast toast = null;
        if (TextUtils.isEmpty(message) == false) {
            // Same centered location, but only the title extra is set, so no size, bold or
            // background extras reach the view.
            toast = new PlayerToast.PlayerToastBuilder().setLocation(33)
                .putExtraString("extra_title", message)
                .build();
        }
        return toast;
    }

    /**
     * 创建一条顶部吐司
     *
     * @param resId 字符串资源id
     * @return 对应资源的吐司
     */
    public static PlayerToast createTopToastFromRes(@StringRes int resId) {
        // getString throws Resources.NotFoundException for an unknown id, before any empty-text
        // check runs.
        final String hintMessage = BiliContext.getApplication().getString(resId);
        // Origin length is 1 for both the resource variant and the plain-text variant.
        return createTopToastWithOrigin(hintMessage, 1);
    }

    /**
     * 创建一条顶部吐司
     *
     * @param hint 提示的文字
     * @return 吐司
     */
    public static PlayerToast createTopToast(final String hint) {
        return createTopToastWithOrigin(hint, 1);
    }

    /**
     * 创建一条顶部吐司
     *
     * @param hint         提示的文字
     * @return 对应文字的吐司
     */
    public static PlayerToast createTopToastWithOrigin(final String hint, int originLength) {
        PlayerToast toast = null;
        if (TextUtils.isEmpty(hint) == false) {
            // Location 34 sends the toast to the top presenter, which the adapter cancels on every
            // screen-mode change.
            toast = new PlayerToast.PlayerToastBuilder().setLocation(34)
                .putExtraString("extra_title", hint)
                .putExtraInt("extra_toast_origin_length", originLength)
                .build();
        }
        return toast;
    }


    /**
     * 创指定文字 的短暂吐司
     * 内置3s
     *
     * @param resId 文字
     * @return 吐司
     */
    public static PlayerToast createLeftToastFromRes(@StringRes int resId) {
        final String message = BiliContext.getApplication().getString(resId);
        // The resolved string goes through the same empty check, so an empty resource string also
        // yields null.
        return createLeftToast(message);
    }

    /**
     * 创指定文字 的短暂吐司
     * 内置3s
     *
     * @param message 文字
     * @return 吐司
     */
    public static PlayerToast createLeftToast(CharSequence message) {
        PlayerToast toast = null;
        if (TextUtils.isEmpty(message) == false) {
                // Location 32 puts the toast in the left list, and 3 * 1000L gives a duration of
                // 3000 ms. toString keeps only the characters, so styling spans on a Spanned
                // message are not stored.
                toast = new PlayerToast.PlayerToastBuilder().setLocation(32)
                    .setDuration(3 * 1000L)
                    .setToastType(17)
                    .putExtraString("extra_title", message.toString())
                    .setStyle(1)
                    .build();
        }
        return toast;
    }

    public static PlayerToast createActionToastFromRes(@StringRes int titleResId, @StringRes int buttonResId, PlayerToast.ToastActionListener actionListener) {
        String title = BiliContext.getApplication().getString(titleResId);
        String btnText = BiliContext.getApplication().getString(buttonResId);
        return createActionToast(title, btnText, actionListener);
    }

    /**
     * 创建一个带按钮的吐司
     *
     * @param title           标题
     * @param btnText         按钮文字
     * @param actionListener  点击按钮后执行的函数
     * @return 吐司
     */
    public static PlayerToast createActionToast(String title, String btnText, PlayerToast.ToastActionListener actionListener) {
        PlayerToast toast = null;
        // Only the title is checked; a null button text or listener still builds a toast. Its
        // duration of 10 * 1000L is 10000 ms, longer than the plain left toast's 3000 ms.
        if (TextUtils.isEmpty(title) == false) {
            toast = new PlayerToast.PlayerToastBuilder().setStyle(2)
                .setLocation(32)
                .setToastType(18)
                .putExtraString("extra_title", title)
                .putExtraString("extra_action_text", btnText)
                .setActionListener(actionListener)
                .setDuration(10 * 1000L)
                .build();

        }
        return toast;
    }

    //================== 一些带颜色的吐司 ====================


    /**
     * 黄色按钮
     */
    public static PlayerToast createYellowActionToastFromRes(@StringRes int titleResId, @StringRes int buttonResId, PlayerToast.ToastActionListener actionListener) {
        String title = BiliContext.getApplication().getString(titleResId);
        String btnText = BiliContext.getApplication().getString(buttonResId);

        // Fixes the yellow background and button color; everything else comes from
        // createStyledActionToast.
        return createStyledActionToast(title, btnText, AppResources14.DrawableIds.shape_roundrect_yellow_dark, AppResources14.Colors.yellow_dark, actionListener);
    }

    public static PlayerToast createStyledActionToastFromRes(@StringRes int titleResId, @StringRes int buttonResId, @DrawableRes int backgroundResId, @ColorRes int btnColorResId, PlayerToast.ToastActionListener actionListener) {
        String title = BiliContext.getApplication().getString(titleResId);
        String btnText = BiliContext.getApplication().getString(buttonResId);

        return createStyledActionToast(title, btnText, backgroundResId, btnColorResId, actionListener);
    }

    /**
     * 创建一个带按钮的吐司
     *
     * @param title           标题
     * @param btnText         按钮文字
     * @param backgroundResId 背景
     * @param btnColorResId   按钮颜色
     * @param actionListener  点击按钮后执行的函数
     * @return 吐司
     */
    public static PlayerToast createStyledActionToast(String title, String btnText, @DrawableRes int backgroundResId, @ColorRes int btnColorResId, PlayerToast.ToastActionListener actionListener) {
        PlayerToast toast = null;
        if (TextUtils.isEmpty(title) == false) {
            // Style 3 with type 20 is shared with createPayActionToast. The duration of 100 *
            // 1000L is 100000 ms, with a 3000 ms transition delay, and the caller's background is
            // stored under the final-background key.
            toast = new PlayerToast.PlayerToastBuilder().setStyle(3)
                .setLocation(32)
                .setToastType(20)
                .putExtraString("extra_title", title)
                .putExtraString("extra_action_text", btnText)
                .putExtraColorRes("extra_action_text_color_res_id", btnColorResId)
                .putExtraDrawableRes("extra_background_final_drawable_res_id", backgroundResId)
                .setActionListener(actionListener)
                .setDuration(100 * 1000L)
                .setTransitionDelay(3 * 1000L)
                .build();
        }
        return toast;
    }

    /**
     * 创建一个pay 按钮的吐司
     */
    public static PlayerToast createPayActionToast(String title, String btnText, PlayerToast.ToastActionListener actionListener) {
        PlayerToast toast = null;
        if (TextUtils.isEmpty(title) == false) {
            // Same shape as the styled action toast, but with fixed resources: one orange is
            // stored as both the action text color and the final action text color, over a black
            // final background.
            toast = new PlayerToast.PlayerToastBuilder().setStyle(3)
                .setLocation(32)
                .setToastType(20)
                .putExtraString("extra_title", title)
                .putExtraString("extra_action_text", btnText)
                .putExtraColorRes("extra_action_text_color_res_id", AppResources14.Colors.ugc_pay_orange)
                .putExtraColorRes("extra_final_action_text_color_res_id", AppResources14.Colors.ugc_pay_orange)
                .putExtraDrawableRes("extra_background_final_drawable_res_id", AppResources14.DrawableIds.shape_roundrect_player_black)
                .setActionListener(actionListener)
                .setDuration(100 * 1000L)
                .setTransitionDelay(3 * 1000L)
                .build();
        }
        return toast;
    }

    /**
     * 一个弹幕风格的吐司。
     *
     * @param message  要显示的文本
     * @param remoteId 保存远端弹幕的remoteId
     * @param listener 点击回调
     * @return 吐司自身
     */
    public static PlayerToast createDanmakuActionToast(String message, String remoteId, PlayerToast.ToastActionListener listener) {
        PlayerToast toast = null;
        if (TextUtils.isEmpty(message) == false) {
            // Only the message is checked before building; the remote id extra and the listener
            // may be null. Location 32 with a 100000 ms duration places it in the left list.
            toast = new PlayerToast.PlayerToastBuilder().setStyle(5)
                .setGravity(49)
                .setToastType(21)
                .setLocation(32)
                .setDuration(100 * 1000L)
                .putExtraString("extra_title", message)
                .putExtraString("extra_danmaku_remote_id", remoteId)
                .setActionListener(listener)
                .build();
        }

        return toast;
    }
}
