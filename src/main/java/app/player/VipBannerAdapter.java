/*
 * Shows all banner entries as a single carousel row in a list section. setBanners fills the shared
 * list, and getItem2 hands the whole list to the row. The view holder wraps each entry in a
 * VipBannerItem, which inflates its image page and loads its picture. Taps open the entry's jump
 * link and slides report the entry as shown, both tagged with its index and resource id.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.vip.module.VipBannerInfo;
import com.bilibili.app.vip.router.VipRouter;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.Banner;

public class VipBannerAdapter extends RenderableSection {
    /**
     * setBanners replaces its contents as a whole, and the same list object is returned for every
     * position.
     */
    List<VipBannerInfo> banners = new ArrayList();
    private int viewType;

    static class BannerViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        private Banner banner;

        static BannerViewHolder create(ViewGroup parent) {
            return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_vip_banner, parent, false));
        }

        public BannerViewHolder(View view) {
            super(view);
            this.banner = (Banner) view.findViewById(R.id.banner);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof List<?>) {
                // Each bind rebuilds the wrappers from the list, so the carousel is refreshed with
                // new items and new listeners.
                List<VipBannerItem> items = toBannerItems((List) data);
                this.banner.setBannerItems(items);
                this.banner.refresh();
                this.banner.setOnBannerClickListener(item -> {
                    if (item instanceof VipBannerItem) {
                        VipBannerInfo info = ((VipBannerItem) item).info;
                        // Entries without a jump link are ignored: they are neither reported nor
                        // opened.
                        if (info != null && !TextUtils.isEmpty(info.jumpUrl)) {
                            VipReporter.reportBannerClick(String.valueOf(info.index), info.resourceId);
                            openUrl(info.jumpUrl);
                        }
                    }
                });
                this.banner.setOnBannerSlideListener(item -> {
                    if (item instanceof VipBannerItem) {
                        VipBannerInfo info = ((VipBannerItem) item).info;
                        if (info != null) {
                            // Reported each time the slide listener fires for an entry that has
                            // info.
                            VipReporter.reportBannerShow(String.valueOf(info.index), info.resourceId);
                        }
                    }
                });
            }
        }

        private List<VipBannerItem> toBannerItems(List<VipBannerInfo> data) {
            List<VipBannerItem> result = new ArrayList();
            for (int i = 0; i < data.size(); i++) {
                result.add(new VipBannerItem(data.get(i)));
            }
            return result;
        }

        private void openUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                VipRouter.openVipWeb(this.itemView.getContext(), url);
            }
        }
    }

    static class VipBannerItem extends Banner.BannerItem {
        @Nullable
        private View itemView;
        VipBannerInfo info;

        public VipBannerItem(VipBannerInfo info) {
            this.info = info;
        }

        @Override
        public void loadImage(View view) {
            if (this.itemView != null && this.info != null) {
                StaticImageView imageView = (StaticImageView) this.itemView.findViewById(R.id.image);
                if (imageView != null) {
                    ImageLoader.getInstance().loadImage(this.info.imageUrl, imageView);
                }
            }
        }

        @Override
        public View createView(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.vip_layout_banner_img, container, false);
            this.itemView = view;
            StaticImageView imageView = (StaticImageView) view.findViewById(R.id.image);
            // Skips loading when the layout has no image view or the entry has no info.
            if (!(imageView == null || this.info == null)) {
                ImageLoader.getInstance().loadImage(this.info.imageUrl, imageView);
            }
            return view;
        }
    }

    public VipBannerAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same carousel holder, since this section creates only one kind
        // of row.
        return BannerViewHolder.create(parent);
    }

    public void setBanners(List<VipBannerInfo> banner) {
        // A null or empty list keeps the previous banners instead of clearing them.
        if (VipUtils.isNotEmpty(banner)) {
            this.banners.clear();
            this.banners.addAll(banner);
        }
    }

    @Override
    public Object getItem2(int position) {
        return this.banners;
    }

    @Override
    public int getCount5() {
        // All banners are shown in a single row
        return VipUtils.isNotEmpty(this.banners) ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
