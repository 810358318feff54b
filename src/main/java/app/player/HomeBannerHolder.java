/*
 * Binds a list of banner entries into a home row that shows either one static image or a flipping
 * carousel, depending on the list size. bind picks the mode, loads each image through ImageLoader
 * after converting its URL to the extra-extra-large form, and installs click listeners. Each
 * listener reports the click with a 1-based position, then goes through the private onClick.
 * onClick opens the entry's schema with the PageRouter held in the item's context reference when
 * the host is "music", and otherwise passes it to MusicRouter. BannerItem2 carries each entry and
 * its 0-based index into the carousel and inflates its own image view.
 */
package app.player;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.home.bean.BannerBean;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.Banner;

/**
 * 推荐页banner
 */
public class HomeBannerHolder extends ItemViewHolder2<ContextItem<List<BannerBean>>> {
    private final Banner bannerView;
    public static final int layoutRes = R.layout.music_item_home_banner;
    private final SimpleDraweeView singleBanner;

    public HomeBannerHolder(View itemView) {
        super(itemView);
        bannerView = (Banner) itemView.findViewById(R.id.banner);
        singleBanner = (SimpleDraweeView) itemView.findViewById(R.id.single_banner);
    }

    @Override
    public void bind(final ContextItem<List<BannerBean>> item) {
        // Exactly one entry selects the static image. Any other size, including zero, takes the
        // carousel branch. Both branches set both visibilities because the holder can be rebound
        // with a list of a different size.
        if (item.data.size() == 1) {
            bannerView.setVisibility(View.GONE);
            singleBanner.setVisibility(View.VISIBLE);
            ImageLoader.INSTANCE.load(ImageUrlUtils.toXXLargeImageUrl(itemView.getContext(), item.data.get(0).bannerImgUrl), singleBanner);
            singleBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read again from the bound item at click time. The reported
                    // position is fixed at 1 because only one banner is shown.
                    BannerBean banner = item.data.get(0);
                    DataStatistics.getInstance().reportBannerClick(banner.bannerType, banner.bannerId, 1);
                    HomeBannerHolder.this.onClick(banner, item.contextRef.get());
                }
            });
        } else {
            singleBanner.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            List<Banner.BannerItem> bannerItems = new ArrayList<>();
            List<BannerBean> data = item.data;
            for (int i = 0; i < data.size(); i++) {
                BannerBean bannerBean = data.get(i);
                // The 0-based index is stored with each entry so the click listener can report the
                // position without searching the list.
                bannerItems.add(new BannerItem2(bannerBean, i));
            }
            bannerView.setBannerItems(bannerItems);
            bannerView.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                @Override
                public void onClick(Banner.BannerItem bannerItem) {
                    BannerBean bannerBean = ((BannerItem2) bannerItem).bannerBean;
                    // The stored index is shifted by one, so the third carousel entry (index 2) is
                    // reported as position 3. This matches the fixed 1 of the single-image case.
                    DataStatistics.getInstance().reportBannerClick(
                            bannerBean.bannerType,
                            bannerBean.bannerId,
                            ((BannerItem2) bannerItem).index + 1);
                    HomeBannerHolder.this.onClick(bannerBean, item.contextRef.get());
                }
            });
            // Flipping starts only after the items and the click listener are in place.
            bannerView.startFlipping();
        }
    }

    private void onClick(BannerBean bannerBean, PageRouter router) {
        // If the context reference no longer yields a router, the click is dropped after the
        // statistic has already been sent.
        if (router != null) {
            Uri uri = Uri.parse(bannerBean.schema);
            if (uri != null) {
                if ("music".equals(uri.getHost())) {
                    router.openUrl(bannerBean.schema);
                } else {
                    MusicRouter.open(router.getContext(), uri, false);
                }
            }
        }
    }


    //构造Banner数据实体类
    static class BannerItem2 extends Banner.BannerItem {

        BannerBean bannerBean;
        int index;

        BannerItem2(BannerBean bannerBean, int index) {
            this.bannerBean = bannerBean;
            this.index = index;
        }

        @Override
        public View createItemView(ViewGroup container) {
            // The view is inflated without attaching to the container; the banner widget receives
            // it as this method's return value.
            SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(
                    container.getContext()).inflate(R.layout.music_item_home_banner_item, container, false);
            ImageLoader.INSTANCE.load(ImageUrlUtils.toXXLargeImageUrl(container.getContext(), bannerBean.bannerImgUrl), view);
            return view;
        }
    }
}
