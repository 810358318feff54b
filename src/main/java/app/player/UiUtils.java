/*
 * Android UI helpers that mostly reach the application through the MallContext singleton. Each
 * toast call reads the router's "toastCompat" flag to pick Toaster or ToastHelper; on the Toaster
 * path, content that records an exception is reported as a counted sentinel event two seconds
 * later. The rest converts dp, sp and px, looks up resources, builds price text and text spans,
 * shows or hides the soft keyboard, reads theme preferences and measures a top notch.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliPreferences;
import com.mall.base.context.MallContext;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiUtils {
    private static boolean isToastCompatEnabled() {
        // Read on every toast, so a changed flag applies to the next toast; a missing flag means
        // false and routes to ToastHelper.
        return MallContext.getInstance().createRouter().getConfig().getBoolean("toastCompat", false);
    }

    public static void showToast(String msg) {
        UiUtils.showToast(MallContext.getInstance().getApplication(), msg);
    }

    public static void showToast(Context context, String msg) {
        // Null or empty text shows nothing; the resource-id overloads have no such check.
        if (!TextUtils.isEmpty(msg)) {
            if (isToastCompatEnabled()) {
                Toaster.showToast(context, msg);
                // After showing, the shared Toaster instance's current content is passed on, and a
                // report is made only if it recorded an exception.
                reportToastException(Toaster.instance.getContent());
            } else {
                ToastHelper.showToast(context, msg);
            }
        }
    }

    public static void showToast(@StringRes int resId) {
        UiUtils.showToast(MallContext.getInstance().getApplication(), resId);
    }

    public static void showToast(Context context, @StringRes int resId) {
        if (isToastCompatEnabled()) {
            Toaster.showToast(context, resId);
            reportToastException(Toaster.instance.getContent());
        } else {
            ToastHelper.showToast(context, resId);
        }
    }

    public static void showLongToast(String msg) {
        UiUtils.showLongToast(MallContext.getInstance().getApplication(), msg);
    }

    public static void showLongToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (isToastCompatEnabled()) {
                Toaster.showLongToast(context, msg);
                reportToastException(Toaster.instance.getContent());
            } else {
                ToastHelper.showLongToast(context, msg);
            }
        }
    }

    public static void showLongToast(@StringRes int resId) {
        UiUtils.showLongToast(MallContext.getInstance().getApplication(), resId);
    }

    public static void showLongToast(Context context, @StringRes int resId) {
        if (isToastCompatEnabled()) {
            Toaster.showLongToast(context, resId);
            reportToastException(Toaster.instance.getContent());
        } else {
            ToastHelper.showLongToast(context, resId);
        }
    }

    private static void reportToastException(final ToastContent content) {
        if (content != null && content.hasException()) {
            // The report is posted through HandlerFactory with a 2000 ms delay; the content is
            // serialized with fastjson into the "exception" extra of a "toast"/"toastException"
            // event counted by the sentinel.
            HandlerFactory.postDelayed(2, new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    map.put("exception", JSON.toJSONString(content));
                    MallContext.getInstance().createRouter().getSentinel().newEvent("toast", "toastException").monitorByCount().putExtras(map).report();
                }
            }, 2000L);
        }
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 100 px at density 2.75 gives 36.36 + 0.5, truncated to
        // 36.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(MallContext.getInstance().getApplication(), colorId);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        // The cast truncates the dimension, so 10.8 px gives 10.
        return (int) MallContext.getInstance().getApplication().getResources().getDimension(resId);
    }

    public static int getDensity() {
        // Truncated to an int, so a density of 2.75 returns 2 and 1.5 returns 1.
        return (int) MallContext.getInstance().getApplication().getResources().getDisplayMetrics().density;
    }

    public static Drawable getDrawable(@DrawableRes int res) {
        return ContextCompat.getDrawable(MallContext.getInstance().getApplication(), res);
    }

    public static String getString(@StringRes int res) {
        return MallContext.getInstance().getApplication().getString(res);
    }

    public static String getFormattedString(@StringRes int res, int formatterArg) {
        return MallContext.getInstance().getApplication().getString(res, formatterArg);
    }

    public static String getFormattedString(@StringRes int res, String formatterArg) {
        return MallContext.getInstance().getApplication().getString(res, formatterArg);
    }

    public static int sp2px(Context context, float spVal) {
        // scaledDensity includes the user's font-size setting, so the result grows with larger
        // system text.
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static Dialog createLoadingDialog(Activity context) {
        Dialog dialog = new Dialog(context, ResourceIds10.Style.MallCommonDialog);
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with no parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(ResourceIds10.LayoutRes2.mall_loading_dialog_view, null);
        dialog.setContentView(view);
        return dialog;
    }

    public static String formatPrice(double price) {
        // Always two decimals after the fixed currency prefix, e.g. 12.5 gives the prefix and
        // "12.50".
        return "\u00a5" + new DecimalFormat("0.00").format(price);
    }

    public static String formatPrice(double price, String priceUnit) {
        // A null or empty unit gives the bare two-decimal number with no prefix.
        if (TextUtils.isEmpty(priceUnit)) {
            return new DecimalFormat("0.00").format(price);
        }
        return priceUnit + new DecimalFormat("0.00").format(price);
    }

    public static String formatPriceWithUnit(String priceUnit, double price, String priceUnit2) {
        String priceString;
        // A non-empty priceUnit drops the fraction and puts the unit after the number, e.g. (“万”,
        // 12.99, x) gives "12万"; otherwise priceUnit2 is used as a two-decimal prefix.
        if (!TextUtils.isEmpty(priceUnit)) {
            DecimalFormat format = new DecimalFormat("#");
            format.setRoundingMode(RoundingMode.DOWN);
            priceString = format.format(price);
            priceString += priceUnit;
        } else {
            priceString = formatPrice(price, priceUnit2);
        }
        return priceString;
    }

    /**
     * 将字符串小数部分（包括小数点）缩小
     * 
     * @param textSize
     *            大于0 生效
     */
    public static CharSequence applyDecimalSizeSpan(String val, float textSize) {

        CharSequence priceStr = val;
        // val must be non-null; text without a dot is returned unchanged as the String itself.
        if (val.contains(".")) {

            int dotLocation = val.indexOf(".");
            // Zero or negative sizes default to 12 sp, converted to pixels below.
            if (textSize <= 0) {
                textSize = 12;
            }

            SpannableString spannablePrice = new SpannableString(val);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), textSize));
            // The span runs from the first dot to the end, so "12.50" shrinks ".50" only.
            spannablePrice.setSpan(absoluteSizeSpan, dotLocation, val.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceStr = spannablePrice;
        }

        return priceStr;
    }

    /**
     * 将字符串首字符缩小
     */
    public static CharSequence applyFirstCharSizeSpan(CharSequence val, float textSize) {
        // Null or empty input is returned unchanged; otherwise only the first character takes the
        // given sp size, with no default for non-positive sizes.
        if (!TextUtils.isEmpty(val)) {
            SpannableString priceStr = new SpannableString(val);

            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), textSize));

            priceStr.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            val = priceStr;
        }
        return val;
    }

    /**
     * 中划线
     */
    public static CharSequence strikethroughText(String str) {
        SpannableString priceSpannableString = new SpannableString(str);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // The strike covers the whole string.
        priceSpannableString.setSpan(strikethroughSpan, 0, priceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return priceSpannableString;
    }

    public static void showView(View view) {
        // Both keyboard helpers act on the given view through the application context; the
        // trailing numbers are passed unchanged as flags.
        KeyboardUtils2.showSoftInput(MallContext.getInstance().getApplication(), view, 0);
    }

    public static void hideView(View view) {
        KeyboardUtils2.hideSoftInput(MallContext.getInstance().getApplication(), view, 2);
    }

    public static boolean isDarkTheme() {
        // Returns whatever ThemePreferences.isLightTheme reports for the application.
        return ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
    }

    private static boolean isDarkThemeEnabled(Context context) {
        if (context != null) {
            // True only when the stored "theme_entries_current_key" value is 8; a missing value
            // reads as 2 and a null context gives false.
            return BiliPreferences.getInstance(context).getPreferences().getInt("theme_entries_current_key", 2) == 8;
        }
        return false;
    }

    public static boolean isDarkThemeEnabledCurrent() {
        return isDarkThemeEnabled(MallContext.getInstance().getApplication());
    }


    /**
     * 获取刘海高度，只统计顶部（top 为 0）的刘海区域，取其中最大的 bottom
     * 
     * @param window
     *            window
     * @return 刘海高度
     */
    public static int getNotchHeight(Window window) {
        int notchHeight = 0;
        // No notch, a null list or an empty list give 0.
        if (BarUtils.hasNotch(window)) {
            List<Rect> notchRects = BarUtils.getNotchRects(window);
            if (notchRects == null || notchRects.size() == 0) {
                return notchHeight;
            }

            for (Rect rect : notchRects) {
                // Only cutouts starting at the top edge count, and the deepest bottom wins, e.g.
                // rects ending at 80 and 96 give 96.
                if (rect.top == 0) {
                    notchHeight = Math.max(notchHeight, rect.bottom);
                }
            }
        }
        return notchHeight;
    }
}
