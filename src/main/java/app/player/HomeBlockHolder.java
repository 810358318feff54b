/*
 * Binds one home-page block: it loads the block image, applies the theme flag to the image view,
 * and on tap opens the block's jump URL through the fragment and reports the click to both
 * statistics reporters.
 */
package app.player;

import android.view.View;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeBlockBean;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.home2.view.HomeFragmentV2;

import java.util.HashMap;
import java.util.Map;

public class HomeBlockHolder extends TipsViewHolder {
    private HomeFragmentV2 fragment;
    private View           container;
    private BilipayImageView  image;

    public HomeBlockHolder(HomeFragmentV2 fragment, View container) {
        super(container);
        this.container = container;
        this.fragment = fragment;
        image = (BilipayImageView) container.findViewById(R.id.home_blocks_img);
    }

    public void bind(final HomeBlockBean bean, final int index) {
        if (bean == null) {
            return;
        }
        // Holds the result of isLightTheme and is passed to setFitNightMode below.
        boolean nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication().getApplicationContext());
        String imageUrl = bean.getImageUrl();
        // img type
        String imgType = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
        if (imgType.equals("gif")) {
            ImageLoader.loadFrescoImage(imageUrl, image);
        } else {
            ImageLoader.loadImage(imageUrl, image);
        }
        image.setFitNightMode(nightMode);
        container.setOnClickListener(v -> {
            if (fragment != null) {
                fragment.openUrl(bean.getJumpUrl());
            }
            Map<String, String> extra = new HashMap<>(2);
            extra.put("url", bean.getJumpUrl());
            // The reported index comes from the bean's own getIndex, not from the index argument
            // of bind.
            extra.put("index", "" + bean.getIndex());
            MallStatisticsReporter.INSTANCE.trackPageClick(R.string.mall_statistics_home_blocks_v3, extra,
                    R.string.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(R.string.mall_statistics_home_blocks, extra);
        });
    }
}
