package tv.danmaku.bili.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;

import app.player.DensityUtils2;
import app.player.ScreenUtils2;
import app.player.ThemeUtils;
import tv.danmaku.android.util.StringParseUtils;

/**
 * The video page's small helpers around the signed-in account and the screen: the account's id
 * and access key, whether an API error asks for a sign-in, sizes in pixels and a tinted icon.
 */
public final class AccountUtils {
    /** The API's code for a request that needs a signed-in account. */
    private static final int CODE_NOT_LOGGED_IN = -101;

    private AccountUtils() {
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils2.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils2.getScreenWidth(context);
    }

    /** The drawable tinted with the theme's value of the colour resource. */
    public static Drawable getTintedDrawable(Context context, Drawable drawable, @ColorRes int color) {
        return ThemeUtils.tintDrawable(drawable, ThemeUtils.getColor(context, color));
    }

    /** The signed-in account's mid as text, "0" when signed out. */
    public static String getUserIdString(Context context) {
        return String.valueOf(BiliAccount.get(context).getMid());
    }

    public static String getAccessKey(Context context) {
        return BiliAccount.get(context).getAccessKey();
    }

    public static boolean isLoginRequiredError(Throwable e) {
        return e instanceof BiliApiException && ((BiliApiException) e).mCode == CODE_NOT_LOGGED_IN;
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        return StringParseUtils.parseIntOrDefault(value, defaultValue);
    }
}
