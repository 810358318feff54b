package app.player;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.Banner;

/**
 * A section row that shows banners (T) in its layout's carousel (id banner), one page per banner
 * from createItem. A tap on a page reaches onClick; a page that comes into view reaches
 * onBannerExposed.
 */
public abstract class BaseBannerHolder<T> extends RecyclerAdapterBase.ViewHolderBase {
    private final Banner banner;
    private final List<BannerItem<T>> items = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public BaseBannerHolder(View itemView) {
        super(itemView);
        banner = itemView.findViewById(R.id.banner);
        banner.setOnBannerClickListener(item -> onClick((BannerItem<T>) item));
        banner.setOnBannerSlideListener(this::onBannerExposed);
    }

    protected abstract BannerItem<T> createItem(List<T> data, int position);

    public abstract void onClick(BannerItem<T> banner);

    /** A page came into view. */
    public void onBannerExposed(Banner.BannerItem banner) {
    }

    public void setBanners(List<T> data) {
        items.clear();
        for (int i = 0; i < data.size(); i++) {
            items.add(createItem(data, i));
        }
        banner.setBannerItems(items);
    }

    public int getBannerCount() {
        return items.size();
    }

    /** The page's position among the banners shown, -1 if it is not one of them. */
    public int indexOf(BannerItem banner) {
        return items.indexOf(banner);
    }

    public void startAutoScroll() {
        banner.startFlipping();
    }

    public void stopAutoScroll() {
        banner.stopFlipping();
    }

    /** One banner's page: the list banner holder's page (its picture). */
    public abstract static class BannerItem<T> extends com.bilibili.pegasus.widgets.BaseBannerHolder.BannerItem<T> {
        public BannerItem(T data) {
            super(data);
        }
    }
}
