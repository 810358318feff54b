/*
 * Binds a home feed card that shows one advertisement image, opens the ad's URL on tap, and
 * reports its exposure once per feed bean. bind stores the feed and position for onShow and uses
 * only the first entry of the ad list. onShow reports only when bind found a picture and the
 * bean's event-log flag is still 0. It then sets that flag on the bean, so rebinding the same bean
 * does not report again.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeBannerItemBean;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.home2.HomeReporter;

public class HomeFeedAdHolder extends TipsViewHolder {
    private BilipayImageView      adImage;
    private HomeFeedsListBean  feed;
    private MallBaseFragment   fragment;
    private TextView           adMark;
    private boolean            hasAdImage;
    private int                position;

    public HomeFeedAdHolder(MallBaseFragment mallBaseFragment, View itemView) {
        super(itemView);
        adImage = (BilipayImageView) itemView.findViewById(R.id.feed_adv);
        adMark = (TextView) itemView.findViewById(R.id.banner_mark);
        fragment = mallBaseFragment;
    }

    public void bind(final HomeFeedsListBean bean, int index) {
        hasAdImage = false;
        // A null or empty ad list clears the image and click listener and returns early.
        if (bean == null || bean.getAdsList() == null || bean.getAdsList().size() == 0) {
            // The listener is removed so a recycled view does not open the previously bound ad.
            itemView.setOnClickListener(null);
            ImageLoader.loadImage(null, adImage);
            return;
        }
        feed = bean;
        position = index;

        // Only the first ad in the list is shown, clicked and reported.
        final HomeBannerItemBean adsBean = bean.getAdsList().get(0);
        if (adsBean != null) {
            if (adsBean != null && adsBean.getPic() != null) {
                String pic = adsBean.getPic();
                String imgType = pic.substring(pic.lastIndexOf(".") + 1);
                if (imgType.equals("gif")) {
                    ImageLoader.loadFrescoImage(pic, adImage);
                } else {
                    ImageLoader.loadImage(pic, adImage);
                }
                // This flag gates the exposure in onShow. It is set here and cleared at the start
                // of each bind.
                hasAdImage = true;
            } else {
                ImageLoader.loadImage(null, adImage);
            }
            // A tap opens the URL, then reports an exposure and a click under the card-click
            // string with code 101; ads without a URL do nothing.
            itemView.setOnClickListener(v -> {
                if (adsBean != null && adsBean.getUrl() != null) {
                    fragment.openUrl(adsBean.getUrl());
                    HomeReporter.reportUrlExposure(R.string.mall_statistics_home_card_click, bean, index, adsBean.getUrl());
                    HomeReporter.reportUrlClick(R.string.mall_statistics_home_card_click, bean, index, adsBean.getUrl(),
                            101);
                }
            });
            boolean nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
            // The theme flag from isLightTheme is applied to the image view on every bind with a
            // non-null ad.
            adImage.setFitNightMode(nightMode);
        }
    }

    @Override
    public void onShow() {
        // feed is non-null whenever hasAdImage is true, because both are set in the same bind that
        // found a picture.
        if (hasAdImage && feed.getHasEventLog() == 0) {
            // The exposure carries the ad's picture as its URL value.
            HomeReporter.reportUrlExposure(R.string.mall_statistics_home_card_show, feed, position, feed.getAdsList().get(0).getPic());
            feed.setHasEventLog(1);
        }
    }
}
