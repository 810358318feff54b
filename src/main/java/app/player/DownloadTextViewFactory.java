/*
 * Builds a download-aware text view from a ViewBean's text description and keeps it updated with
 * download state. createView styles the view and stores it, with its bean, in fields, so each
 * instance serves only the view it created most recently. bindButton calls that stored view
 * directly, so createView must run first. bindDownload registers this object with
 * ApkDownloadManager for a URL; after that, onInfoLoaded forwards each update to the view together
 * with the bound button's text. On a theme change the base class listener is notified and the
 * colors are chosen again.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.ad.adview.widget.AdDownloadTextView;
import com.bilibili.ad.dynamiclayout.v2.bean.TextBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.ButtonBean;

/**
 * 创建下载TextView
 */

public class DownloadTextViewFactory extends BaseViewFactory implements InfoListener {

    private Context context;
    /**
     * The last view built by createView. onInfoLoaded and bindButton act on it, so a second
     * createView call points them at the new view.
     */
    private AdDownloadTextView textView;
    private TextBean textBean;
    /**
     * Set by bindButton. Until then, updates reach the view with an empty label.
     */
    private ButtonBean buttonBean;

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        this.context = context;
        textView = new AdDownloadTextView(context);
        textBean = bean.getTextBean();
        if (textBean != null) {
            String content = textBean.getContent();
            textView.setText(content);
            float textSize = textBean.getTextSize();
            // A size of 0 or less keeps the view's default size. Positive values are taken as sp
            // by TextView.setTextSize.
            if (textSize > 0) {
                textView.setTextSize(textSize);
            }
            int maxLines = textBean.getMaxLines();
            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
            }
            String gravity = textBean.getGravity();
            // Gravity is set only when it is given. Names that parseGravity does not recognise
            // become -1.
            if (!TextUtils.isEmpty(gravity)) {
                textView.setGravity(parseGravity(gravity));
            }
            String ellipsize = textBean.getEllipsize();
            if (!TextUtils.isEmpty(ellipsize)) {
                // Matching here is case-sensitive, so "End" leaves the default ellipsizing in
                // place.
                switch (ellipsize) {
                    case "end":textView.setEllipsize(TextUtils.TruncateAt.END);break;
                    case "start":textView.setEllipsize(TextUtils.TruncateAt.START);break;
                    case "middle":textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);break;
                    case "marquee":textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);break;
                    default:break;
                }
            }
            applyTextColor(textView, context, textBean);
            // The shared listener is told first, and then the colors are picked again for the
            // theme now in effect.
            textView.setOnThemeChange(() -> {
                if (themeListener != null) {
                    themeListener.onThemeChange();
                }
                applyTextColor(textView, context, textBean);
            });
        }
        return textView;
    }

    /**
     * 对文本应用颜色
     * @param textView tv
     * @param context context
     * @param textBean bean
     */
    private void applyTextColor(@NonNull TextView textView, @NonNull Context context, @NonNull TextBean textBean) {
        // When ThemePreferences.isLightTheme returns true, the night color is used, or white if
        // none is given. Otherwise the day color is used, or black. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, such as "red1".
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

    /**
     * 解析gravity值
     * @param strGravity strGravity
     * @return gravity值，无法识别时为-1
     */
    private int parseGravity(@NonNull String strGravity){
        // -1 is kept both for "none" and for any name not listed. For example, "centre" returns
        // -1, while "center" returns Gravity.CENTER.
        int gravity = -1;
        switch (strGravity) {
            case "none":
                break;
            case "top":
                gravity = Gravity.TOP;
                break;
            case "bottom":
                gravity = Gravity.BOTTOM;
                break;
            case "left":
                gravity = Gravity.LEFT;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
            case "start":
                gravity = Gravity.START;
                break;
            case "end":
                gravity = Gravity.END;
                break;
            case "center_vertical":
                gravity = Gravity.CENTER_VERTICAL;
                break;
            case "fill_vertical":
                gravity = Gravity.FILL_VERTICAL;
                break;
            case "center_horizontal":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "fill_horizontal":
                gravity = Gravity.FILL_HORIZONTAL;
                break;
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "fill":
                gravity = Gravity.FILL;
                break;
        }
        return gravity;
    }

    /**
     * 下载信息更新的时候回调
     * @param info info
     */
    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Updates that arrive before createView has built a view are dropped.
        if (textView!=null) {
            if (buttonBean != null) {
                textView.onDownloadStarted(info, buttonBean.text);
            } else {
                textView.onDownloadStarted(info, "");
            }
        }
    }

    /**
     * 绑定下载监听
     * @param url 下载url
     */
    public void bindDownload(String url) {
        ApkDownloadManager.getInstance().addListener(url, this);
    }

    /**
     * 绑定相关按钮信息
     * @param buttonBean buttonBean
     */
    public void bindButton(@NonNull ButtonBean buttonBean) {
        this.buttonBean = buttonBean;
        // Looks up the current download state for the button's jumpUrl, so the view shows it at
        // once instead of waiting for the next onInfoLoaded.
        ADDownloadInfo info = ApkDownloadManager.getInstance().getDownloadInfo(buttonBean.jumpUrl);
        textView.onDownloadStarted(info, buttonBean.text);
    }

}
