/*
 * Shows the home-feed banner row, which holds either one static image or a flipping carousel,
 * depending on how many banners the item has. bindData stores the item on the holder, picks which
 * of the two views to show and fills it. Clicks on either view report the banner click to
 * HomeFeedManager and DataStatistics, then route the banner's schema through openBanner. The
 * static-image listener reads the stored item at click time. When the row is attached, its
 * exposure is reported using the item at the adapter position.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.statistic.HomeFeedManager;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.home.bean.BannerBean;
import com.bilibili.music.app.domain.home.v2.BannersItem;
import com.bilibili.music.app.domain.home.v2.ViewItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.Banner;

public class BannerDelegate extends BaseDelegate<BannersItem, BannerDelegate.BannerViewHolder> {

    public BannerDelegate(HomeContract.HomeView homeView) {
        super(homeView);
    }

    @NonNull
    @Override
    protected BannerViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return new BannerViewHolder(layoutInflater.inflate(R.layout.music_item_home_banner, parent, false));
    }

    @Override
    protected void bindViewHolder(@NonNull BannerViewHolder holder, @NonNull BannersItem item) {
        bindBanners(holder, item);
    }

    /**
     * Binding goes to the holder's bindData, which keeps the item for later clicks.
     */
    protected void bindBanners(@NonNull BannerViewHolder holder, @NonNull BannersItem item) {
        holder.bindData(item);
    }

    @Override
    protected void onViewAttached(@NonNull BannerViewHolder holder) {
        // Exposure logic lives in reportExposure, so this override just forwards to it.
        reportExposure(holder);
    }

    /**
     * Calls super.onViewAttached first. The exposure is reported only when getAdapterPosition() is not NO_POSITION,
     * since that value cannot index the item list.
     */
    protected void reportExposure(@NonNull BannerViewHolder holder) {
        super.onViewAttached(holder);
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ViewItem item = (ViewItem) getAdapter().getItems().get(holder.getAdapterPosition());
            HomeFeedManager.INSTANCE.reportModuleExposed(item);
        }
    }

    /**
     * Holds both display views plus the last bound BannersItem. The stored item is what the
     * single-image click listener reads.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        final Banner bannerView;
        final SimpleDraweeView singleBannerView;
        /**
         * Written by bindData; read at click time by the single-image listener.
         */
        private BannersItem bannerData;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerView = (Banner) itemView.findViewById(R.id.banner);
            singleBannerView = (SimpleDraweeView) itemView.findViewById(R.id.single_banner);
            // The clicked carousel item is cast back to BannerPageFactory to recover its banner
            // and index. The index is made one-based for reporting, so the third page (position 2)
            // is reported as 3.
            bannerView.setOnBannerClickListener(item -> {
                BannerBean banner = ((BannerPageFactory) item).banner;
                HomeFeedManager.INSTANCE.reportBannerClick();
                DataStatistics.getInstance().reportBannerClick(banner.bannerType, banner.bannerId, ((BannerPageFactory) item).position + 1);
                // openBanner does its own null check on the router, so a missing home view opens
                // nothing.
                openBanner(banner, (PageRouter) getHomeView().get());
            });
            singleBannerView.setOnClickListener(v -> {
                // Element 0 is read from the item stored by the latest bind. This view is shown
                // only when that list has exactly one banner, so the static image always reports
                // position 1.
                BannerBean banner = bannerData.banners.get(0);
                HomeFeedManager.INSTANCE.reportBannerClick();
                DataStatistics.getInstance().reportBannerClick(banner.bannerType, banner.bannerId, 1);
                PageRouter router = (PageRouter) getHomeView().get();
                if (router != null) {
                    openBanner(banner, router);
                }
            });
        }

        /**
         * Uses the same routing as AdDelegate.openAd. A schema with host "music" goes to
         * router.openUrl as a string, and any other host goes to MusicRouter.open as a Uri with
         * false.
         */
        private void openBanner(BannerBean banner, PageRouter router) {
            if (router != null) {
                Uri uri = Uri.parse(banner.schema);
                if (uri != null) {
                    if ("music".equals(uri.getHost())) {
                        router.openUrl(banner.schema);
                    } else {
                        MusicRouter.open(router.getContext(), uri, false);
                    }
                }
            }
        }

        public void bindData(BannersItem item) {
            bannerData = item;
            // Exactly one banner takes the static-image path. Zero banners or several build the
            // carousel, and zero gives it an empty item list. Each branch shows its own view and
            // hides the other view.
            if (bannerData.banners.size() == 1) {
                bannerView.setVisibility(View.GONE);
                singleBannerView.setVisibility(View.VISIBLE);
                ImageLoader.INSTANCE.load(ImageUrlUtils.toXXLargeImageUrl(itemView.getContext(), bannerData.banners.get(0).bannerImgUrl), singleBannerView);
            } else {
                singleBannerView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                // One BannerPageFactory is built per banner, keeping its list index. For example,
                // three banners give pages with positions 0, 1 and 2. The whole list is handed to
                // the carousel before startFlipping, and this runs again on every bind.
                List<Banner.BannerItem> pageFactories = new ArrayList<>();
                List<BannerBean> banners = bannerData.banners;
                for (int i = 0; i < banners.size(); i++) {
                    BannerBean banner = banners.get(i);
                    BannerPageFactory page = new BannerPageFactory(banner, i);
                    pageFactories.add(page);
                }
                bannerView.setBannerItems(pageFactories);
                bannerView.startFlipping();
            }
        }

        /**
         * Pairs a banner with its index in the list. createItemView inflates a fresh image view
         * for the page inside the given container and loads the banner image in XXLarge size.
         */
        class BannerPageFactory extends Banner.BannerItem {
            BannerBean banner;
            int position;

            BannerPageFactory(BannerBean banner, int position) {
                this.banner = banner;
                this.position = position;
            }

            @Override
            public View createItemView(ViewGroup container) {
                SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.music_item_home_banner_item, container, false);
                ImageLoader.INSTANCE.load(ImageUrlUtils.toXXLargeImageUrl(container.getContext(), banner.bannerImgUrl), draweeView);
                return draweeView;
            }
        }
    }
}
