/*
 * Holds a banner carousel row whose inflated root view is the Banner itself; binding hands the
 * banner a list of items and starts it flipping.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BiligameBanner;
import com.bilibili.biligame.widget.BannerItem2;

import java.util.List;

import tv.danmaku.bili.widget.Banner;

public class DiscoverBannerHolder extends CallbackViewHolder implements Bindable {

    public List<BannerItem2<BiligameBanner>> items;
    public Banner bannerView;

    @Override
    public void bind(Object data) {
        setItems((List<BannerItem2<BiligameBanner>>) data);
    }

    public static DiscoverBannerHolder create(ViewGroup parent, ItemAdapter2 callback) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources6.LayoutIds.biligame_item_discover_banner, parent, false);
        return new DiscoverBannerHolder(view, callback);
    }

    private DiscoverBannerHolder(View view, ItemAdapter2 callback) {
        super(view, callback);
        // The layout's root view must be a Banner, or this cast fails when the holder is created.
        bannerView = (Banner) view;
    }

    public void setItems(List<BannerItem2<BiligameBanner>> items) {
        // Binding null or the same list instance again is skipped, so the carousel is not reset
        // and restarted on every rebind.
        if (items == null || items == this.items) return;

        bannerView.setBannerItems(items);
        this.items = items;
        bannerView.startFlipping();
    }
}
