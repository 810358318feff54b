/*
 * Builds styled text views from a ViewBean's text description and colors them again when the theme
 * changes. createView applies size, ellipsizing, typeface, content, line limit and gravity, then
 * colors. Unlike the download text factory it keeps no fields: the theme callback captures each
 * view and bean, so one instance can build many independent views. The public apply methods skip
 * any property left empty or zero in the bean.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.ad.adview.widget.AdDownloadTextView;
import com.bilibili.ad.dynamiclayout.v2.bean.TextBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * 创建TextView的工厂类
 */

public class TextViewFactory extends BaseViewFactory {

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        AdDownloadTextView textView = new AdDownloadTextView(context);
        TextBean textBean = bean.getTextBean();
        if (textBean != null) {
            applyTextSize(textView,textBean);
            applyEllipsize(textView, textBean);
            applyTextStyle(textView, textBean);
            textView.setText(textBean.getContent());
            int maxLines = textBean.getMaxLines();
            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
            }
            String gravity = textBean.getGravity();
            if (!TextUtils.isEmpty(gravity)) {
                // Gravity names go through DynamicLayoutParams.parseGravity, so an unknown name
                // sets -1.
                textView.setGravity(DynamicLayoutParams.parseGravity(gravity));
            }
            applyTextColor(context, textView, textBean);
            // Each callback first notifies the base class listener, then picks the colors again
            // for the theme now in effect.
            textView.setOnThemeChange(() -> {
                if (themeListener != null) {
                    themeListener.onThemeChange();
                }
                applyTextColor(context, textView, textBean);
            });
        }
        return textView;
    }

    /**
     * 对文本应用文本大小
     * @param textView tv
     */
    public void applyTextSize(@NonNull TextView textView, @NonNull TextBean textBean) {
        float textSize = textBean.getTextSize();
        // A size of 0 or less keeps the default size. Positive values are taken as sp by
        // TextView.setTextSize.
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
    }

    /**
     * 对文本应用截断方式
     * @param textView tv
     */
    public void applyEllipsize(@NonNull TextView textView, @NonNull TextBean textBean) {
        String ellipsize = textBean.getEllipsize();
        if (!TextUtils.isEmpty(ellipsize)) {
            // The value is lower-cased first, so "END" and "end" both truncate at the end. Unknown
            // values leave the current setting unchanged.
            switch (ellipsize.toLowerCase()) {
                case "end":textView.setEllipsize(TextUtils.TruncateAt.END);break;
                case "start":textView.setEllipsize(TextUtils.TruncateAt.START);break;
                case "middle":textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);break;
                case "marquee":textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);break;
                default:break;
            }
        }
    }

    /**
     * 文本的样式
     * @param textView tv
     * @param bean tv bean
     */
    public void applyTextStyle(@NonNull TextView textView, @NonNull TextBean bean) {
        String textStyle = bean.getTextStyle();
        if (!TextUtils.isEmpty(textStyle)) {
            // Matching is case-insensitive, so "Bold_Italic" selects the bold-italic default
            // typeface. Anything not listed keeps the current typeface.
            switch (textStyle.toLowerCase()) {
                case "normal":textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));break;
                case "bold":textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));break;
                case "italic":textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));break;
                case "bold_italic":textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));break;
                default:break;
            }
        }
    }

    /**
     * 对文本应用颜色
     * @param context context
     * @param textView tv
     * @param textBean bean
     */
    private void applyTextColor(@NonNull Context context, @NonNull TextView textView, @NonNull TextBean textBean) {
        // When isLightTheme returns true, the night color is used, or white if it is empty.
        // Otherwise the day color is used, or black. Color.parseColor throws
        // IllegalArgumentException for unparseable strings.
        if (ThemePreferences.isLightTheme(context)) {
            if (!TextUtils.isEmpty(textBean.getNightTextColor())) {
                textView.setTextColor(Color.parseColor(textBean.getNightTextColor()));
            } else {
                textView.setTextColor(Color.WHITE);
            }
        } else {
            if (!TextUtils.isEmpty(textBean.getTextColor())) {
                textView.setTextColor(Color.parseColor(textBean.getTextColor()));
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }
    }
}
