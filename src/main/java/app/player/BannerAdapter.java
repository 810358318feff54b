/*
 * Binds a list of data items to the Banner that serves as this holder's itemView, reusing
 * BannerItem2 wrappers across calls. setItems trims or pads the wrapper list to the new item
 * count, creates wrappers through createItem for empty slots, and swaps fresh data into wrappers
 * that already exist. It then hands the list to the banner. Each wrapper inflates or reuses its
 * item view, loads the image with a listener that shows or hides an error overlay with a retry
 * button, and binds the title. Banner clicks go through the final onClick to the subclass hook
 * first, and then to the optional BannerItemClickListener.
 */
package app.player;

import android.graphics.Bitmap;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.commons.ObjectUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.opd.app.sentinel.SentinelClient;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.Banner;

public abstract class BannerAdapter<T> extends CallbackViewHolder implements Banner.OnBannerClickListener, Banner.OnBannerSlideListener {

    /**
     * Wrappers are kept between setItems calls, so the banner can reuse their views; the wrapper
     * at position i always carries the data for items.get(i).
     */
    protected List<BannerItem2<T>> bannerItems = new ArrayList<>();
    private BannerItemClickListener itemClickListener;

    /**
     * Subclasses that override this must call super, as the CallSuper annotation requires.
     */
    @Override
    @CallSuper
    public void onSlideTo(Banner.BannerItem bannerItem) {

    }

    public interface BannerItemClickListener<T> {
        void onItemClicked(List<BannerItem2<T>> banners, BannerItem2<T> clicked);
    }

    public static abstract class BannerItem2<T extends Object> extends Banner.BannerItem {

        public T data;
        private int errorIcon;

        public BannerItem2(T item) {
            data = item;
            // The error drawable is chosen once per wrapper, from two candidates, according to
            // RandomUtils.nextRandom(2), and is kept for every later failure.
            errorIcon = RandomUtils.nextRandom(2) == 0 ? ResourceIds2.Drawable2.img_tips_error_banner_2233 : ResourceIds2.Drawable2.img_tips_error_banner_tv;
        }

        @Override
        public void reuseItemView(View view) {
            // A reused view is rebound completely, because setItems may have replaced this
            // wrapper's data since the view was last bound.
            loadImage(view);
            bindTitle(view);
        }

        @Override
        public View createItemView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_layout_banner_item, parent, false);
            loadImage(view);
            bindTitle(view);
            return view;
        }

        public abstract String getTitle();

        protected void bindTitle(View root) {
            TextView titleView = BangumiHelper.findView(root, ResourceIds2.Id.title);
            String title = getTitle();
            View titleBackgroundView = BangumiHelper.findView(root, ResourceIds2.Id.text_background_V);
            if (null != titleBackgroundView) {
                // getTitle must not return null, because isEmpty is called on it. An empty title
                // makes the background strip INVISIBLE, so it keeps its layout space.
                if (!title.isEmpty()) {
                    titleBackgroundView.setVisibility(View.VISIBLE);
                } else {
                    titleBackgroundView.setVisibility(View.INVISIBLE);
                }
            }

            if (null != titleView) {
                titleView.setText(title);
            }
        }

        public void loadImage(View root) {
            StaticImageView iv = BangumiHelper.findView(root, ResourceIds2.Id.image);
            if (iv != null) {
                ImageLoadListenerBase listener = new ImageLoadListenerBase() {

                    @Override
                    public SentinelClient getSentinel() {
                        return SentinelMonitor.INSTANCE.getSentinel();
                    }

                    @Override
                    public void onLoadCompleted(String url, View view, Bitmap bitmap) {
                        super.onLoadCompleted(url, view, bitmap);
                        // A successful load hides any earlier error overlay and makes the slide
                        // clickable again; a failure shows the overlay and turns clicking off for
                        // the root view.
                        hideErrorLayout(root);
                        root.setClickable(true);
                    }

                    @Override
                    public void onLoadFailed(String url, View view, String failReason) {
                        super.onLoadFailed(url, view, failReason);
                        showErrorLayout(root);
                        root.setClickable(false);
                    }

                };
                // The listener captures root, so retries and overlay changes always act on the
                // view that started this load.
                ImageLoader.getInstance().loadImageWithListener(getImageUrl(), iv, listener);
            }
        }

        public abstract String getImageUrl();

        private void showErrorLayout(View root) {
            View errorLayoutStub = BangumiHelper.findView(root, ResourceIds2.Id.error_layout);
            View tagAd = BangumiHelper.findView(root, ResourceIds2.Id.tag_ad);
            View errorLayout;
            // Inflating a ViewStub removes it from the hierarchy, so on a later failure the lookup
            // no longer finds a stub and the else branch finds the layout that was already
            // inflated, by error_layout_inflate.
            if (errorLayoutStub instanceof ViewStub) {
                errorLayout = ((ViewStub) errorLayoutStub).inflate();
            } else {
                errorLayout = BangumiHelper.findView(root, ResourceIds2.Id.error_layout_inflate);
            }
            ImageView errorImg = BangumiHelper.findView(errorLayout, ResourceIds2.Id.error_view);

            TintTextView retry = BangumiHelper.findView(errorLayout, ResourceIds2.Id.retry);
            // The cast requires the root of the error layout to be a TintLinearLayout.
            TintLinearLayout tintLayout = (TintLinearLayout) errorLayout;
            tintLayout.tint();
            errorLayout.setVisibility(View.VISIBLE);
            if (tagAd != null) {
                // The ad tag is hidden so it does not sit on top of the error overlay.
                tagAd.setVisibility(View.GONE);
            }

            errorImg.setImageResource(errorIcon);

            retry.tint();
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry hides the overlay before reloading; a failed reload shows it again
                    // through the same listener path.
                    hideErrorLayout(root);
                    loadImage(root);
                }
            });
        }

        private void hideErrorLayout(View root) {
            View errorLayoutStub = BangumiHelper.findView(root, ResourceIds2.Id.error_layout);
            // If the stub is still in place, no overlay has been inflated yet and there is nothing
            // to hide.
            if (!(errorLayoutStub instanceof ViewStub)) {
                View errorLayout;
                errorLayout = BangumiHelper.findView(root, ResourceIds2.Id.error_layout_inflate);
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    public BannerAdapter(View parent, ItemAdapter2 mColumnAdapterCallback) {
        super(parent, mColumnAdapterCallback);
    }

    /**
     * The list most recently bound; setItems compares against it to skip a rebuild, and it stays
     * null until a rebuild finishes.
     */
    private List<T> items;

    public void setItems(List<T> items) {
        // itemView must be a Banner. Both listeners are attached again on every call, including
        // the early-return path.
        Banner banner = (Banner) itemView;
        banner.setOnBannerClickListener(this);
        banner.setOnBannerSlideListener(this);

        // When the same list (as judged by ObjectUtils.equals) is passed again, the existing
        // wrappers go back to the banner unchanged.
        if (ObjectUtils.equals(this.items, items)) {
            banner.setBannerItems(bannerItems);
            return;
        }
        // Clearing the cached list first means that if a rebuild stops partway, for example
        // because createItem throws, the next call rebuilds instead of taking the equality
        // shortcut.
        resetItems();
        int newItemCount = countItems(items);
        // Sizes the wrapper list to match the items. With 5 wrappers and 3 items, the last two are
        // removed; with 3 wrappers and 5 items, two null slots are appended and filled by
        // createItem in the loop below.
        while (bannerItems.size() > newItemCount) {
            bannerItems.remove(bannerItems.size() - 1);
        }
        while (bannerItems.size() < newItemCount) {
            bannerItems.add(null);
        }
        for (int i = 0; i < newItemCount; i++) {
            BannerItem2<T> item = bannerItems.get(i);
            if (item == null) {
                BannerItem2 item2 = createItem(items, i);
                bannerItems.set(i, item2);
            } else {
                // An existing wrapper keeps its view and gets only new data; reuseItemView rebinds
                // it later.
                item.data = getItem3(items, i);
            }
        }
        banner.setBannerItems(bannerItems);
        this.items = items;
    }

    void resetItems() {
        items = null;
    }

    /**
     * Hook for subclasses in this package. The default requires a non-null list.
     */
    int countItems(List<T> items) {
        return items.size();
    }

    T getItem3(List<T> items, int index) {
        return items.get(index);
    }

    public void startAutoPlay() {
        if (itemView != null) {
            ((Banner) itemView).startFlipping();
        }
    }

    public void stopAutoPlay() {
        if (itemView != null) {
            ((Banner) itemView).stopFlipping();
        }
    }

    protected int indexOfItem(BannerItem2<T> bannerItem) {
        return bannerItems.indexOf(bannerItem);
    }

    protected abstract BannerItem2<T> createItem(List<T> items, int index);

    @Override
    public final void onClick(Banner.BannerItem bannerItem) {
        // The cast holds because setItems gives the banner only BannerItem2 wrappers.
        onClick((BannerItem2<T>) bannerItem);
        if (itemClickListener != null) {
            // The listener receives the live wrapper list, not a copy, along with the wrapper that
            // was clicked.
            itemClickListener.onItemClicked(bannerItems, (BannerItem2<T>) bannerItem);
        }
    }

    public abstract void onClick(BannerItem2<T> bannerItem);

    public void setItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
