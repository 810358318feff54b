/*
 * Binds one home-page category cell: its name, its icon, and a tap that opens the category's jump
 * URL and reports the click. The theme flag read in bind sets the title color and the icon
 * treatment. The click listener captures the same flag, so the opened URL reflects the theme at
 * bind time rather than at tap time.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.image.ScalableImageView;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeCategoryBean;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.view.HomeFragmentV2;

import java.util.HashMap;
import java.util.Map;

public class HomeCategoryHolder extends TipsViewHolder {
    private HomeFragmentV2  fragment;
    private View            container;
    private TextView        title;
    private ScalableImageView   icon;

    public HomeCategoryHolder(HomeFragmentV2 fragment, View container) {
        super(container);
        this.container = container;
        this.fragment = fragment;
        icon = (ScalableImageView) container.findViewById(R.id.home_category_img);
        title = (TextView) container.findViewById(R.id.home_category_txt);
    }

    public void bind(final HomeCategoryBean bean, final int index) {
        if (bean == null) {
            return;
        }

        title.setText(FormatUtils.nullToEmpty(bean.getName()));
        boolean nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication().getApplicationContext());
        title.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_category_title_night : R.color.mall_home_category_title));
        String imageUrl = bean.getImageUrl();
        // img type
        String imgType = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
        // Only an exact "gif" after the last '.' uses the Fresco loader; any other ending uses
        // loadImage.
        if (imgType.equals("gif")) {
            ImageLoader.loadFrescoImage(imageUrl, icon);
        } else {
            ImageLoader.loadImage(imageUrl, icon);
        }

        // The flag from isLightTheme chooses the icon treatment: dimmed when true, grayscale
        // otherwise.
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyDimmed(icon);
        } else {
            ViewTintUtils.INSTANCE.applyGrayscale(icon);
        }

        container.setOnClickListener(v -> {
            if (fragment != null) {
                String url = bean.getJumpUrl();
                String nigthUrl = url;
                if (url != null && (url.startsWith("http") || url.startsWith("bilibili://mall/web"))) {
                    nigthUrl += (nightMode ? "&night=1" : "");
                }
                fragment.openUrl(nigthUrl);
            }
            Map<String, String> extra = new HashMap<>(2);
            // Statistics get the unmodified jump URL, without the night suffix.
            extra.put("url", bean.getJumpUrl());
            extra.put("index", "" + bean.getIndex());
            MallStatisticsReporter.INSTANCE.trackPageClick(R.string.mall_statistics_home_category_v3, extra,
                    R.string.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(R.string.mall_statistics_home_category, extra);
        });
    }

}
