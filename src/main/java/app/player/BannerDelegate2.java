/*
 * Supplies one list row that holds a carousel of UpperMainBanner items, shown when the banners
 * list is non-empty. BannerHolder wraps each banner in a BannerItem2 that exposes the banner's
 * picture URL. For each event it builds the same Bundle of ad fields for the global Router. It
 * sends an expose-content call when banners arrive at an empty carousel and whenever a banner is
 * exposed. It sends a click-content call after opening a tapped banner's link.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.router.Router;
import com.bilibili.upper.api.bean.UpperMainBanner;

import java.util.List;

import tv.danmaku.bili.widget.Banner;

public class BannerDelegate2 extends RenderableSection {

    private final int viewType;
    /**
     * Assigned directly by the owner; getItem2 hands the whole list to the single row.
     */
    public List<UpperMainBanner> banners;

    private BannerDelegate2(int viewType) {
        this.viewType = viewType;
    }

    public static BannerDelegate2 create(int viewType) {
        return new BannerDelegate2(viewType);
    }

    @Override
    public Object getItem2(int position) {
        return banners;
    }

    @Override
    public int getCount5() {
        // A null or empty list gives 0 rows; any banners give one row for the whole list.
        return (banners == null || banners.size() == 0) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        // Returns null for a view type that belongs to another section.
        return viewType == this.viewType ? BannerHolder.createHolder(parent) : null;
    }

    public static class BannerHolder extends BaseBannerHolder<UpperMainBanner> {

        public BannerHolder(View itemView) {
            super(itemView);
        }

        public static BannerHolder createHolder(ViewGroup parent) {
            return new BannerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_upper_item_common_banner, parent, false));
        }

        @Override
        protected BaseBannerHolder.BannerItem<UpperMainBanner> createItem(List<UpperMainBanner> data, int position) {
            // Each list position becomes one carousel item wrapping that banner.
            return new BannerItem2(data.get(position));
        }

        @Override
        public void onClick(BaseBannerHolder.BannerItem<UpperMainBanner> banner) {
            Context context = itemView.getContext();
            // Opens the link first, then reports the click. The ad bundle sends rank under "idx"
            // and client_ip under "ip".
            MainRouteLauncher.openUri(context, banner.data.link);
            UploadReporter.reportBannerClick(banner.data.id);
            Bundle extras = new Bundle();
            extras.putBoolean("is_ad_loc", banner.data.is_ad_loc);
            extras.putBoolean("is_ad", banner.data.is_ad);
            extras.putString("ad_cb", banner.data.ad_cb);
            extras.putLong("src_id", banner.data.src_id);
            extras.putLong("idx", banner.data.rank);
            extras.putString("ip", banner.data.client_ip);
            extras.putLong("server_type", banner.data.server_type);
            extras.putLong("resource_id", banner.data.resource_id);
            extras.putLong("id", banner.data.id);
            Router.getGlobal().withExtras(extras).getInstance("action://ad/click-content");
        }

        @Override
        public void bindData(Object data) {
            if (data == null) return;
            List<UpperMainBanner> mainBanners = (List<UpperMainBanner>) data;
            // The first banner's exposure is sent here only while the holder has no banners yet.
            // For example, the first bind of three banners reports banner 0 once; a later bind
            // reports again only if the count is still zero.
            if (getBannerCount() == 0 && mainBanners != null && mainBanners.size() > 0) {
                UpperMainBanner banner = mainBanners.get(0);
                Bundle extras = new Bundle();
                extras.putBoolean("is_ad_loc", banner.is_ad_loc);
                extras.putBoolean("is_ad", banner.is_ad);
                extras.putString("ad_cb", banner.ad_cb);
                extras.putLong("src_id", banner.src_id);
                extras.putLong("idx", banner.rank);
                extras.putString("ip", banner.client_ip);
                extras.putLong("server_type", banner.server_type);
                extras.putLong("resource_id", banner.resource_id);
                extras.putLong("id", banner.id);
                Router.getGlobal().withExtras(extras).getInstance("action://ad/expose-content");
            }
            // Runs after the count check, so that check sees the carousel's state before this
            // bind.
            setBanners(mainBanners);
        }

        @Override
        @CallSuper
        public void onBannerExposed(Banner.BannerItem banner) {
            // Super runs first, as @CallSuper requires of overrides.
            super.onBannerExposed(banner);
            // Items that are not BaseBannerHolder.BannerItem wrappers are skipped, and neither
            // report is sent for them.
            if (!(banner instanceof BaseBannerHolder.BannerItem)) return;
            // The position from indexOf and the image URL go to the show report before the ad
            // exposure call below.
            UploadReporter.reportIndexBannerShow(indexOf((BaseBannerHolder.BannerItem) banner), ((BaseBannerHolder.BannerItem) banner).getImageUrl());
            BaseBannerHolder.BannerItem wrap = (BaseBannerHolder.BannerItem) banner;
            final Bundle extras = new Bundle();
            extras.putBoolean("is_ad_loc", ((UpperMainBanner) wrap.data).is_ad_loc);
            extras.putBoolean("is_ad", ((UpperMainBanner) wrap.data).is_ad);
            extras.putString("ad_cb", ((UpperMainBanner) wrap.data).ad_cb);
            extras.putLong("src_id", ((UpperMainBanner) wrap.data).src_id);
            extras.putLong("idx", ((UpperMainBanner) wrap.data).rank);
            extras.putString("ip", ((UpperMainBanner) wrap.data).client_ip);
            extras.putLong("server_type", ((UpperMainBanner) wrap.data).server_type);
            extras.putLong("resource_id", ((UpperMainBanner) wrap.data).resource_id);
            extras.putLong("id", ((UpperMainBanner) wrap.data).id);
            Router.getGlobal().withExtras(extras).getInstance("action://ad/expose-content");
        }

        static class BannerItem2 extends BaseBannerHolder.BannerItem<UpperMainBanner> {

            public BannerItem2(UpperMainBanner bannerBean) {
                super(bannerBean);
            }

            @Override
            public String getImageUrl() {
                // The carousel image comes from the banner's pic field.
                return data.pic;
            }
        }
    }
}
