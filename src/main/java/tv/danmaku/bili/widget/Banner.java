package tv.danmaku.bili.widget;

import android.content.Context;
import android.graphics.Outline;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of banner items. Each item makes its page view once and is asked to reload it when
 * the page comes back; while flipping, the pages turn every few seconds and wrap to the first.
 */
public class Banner extends FrameLayout {
    private static final long FLIP_INTERVAL_MS = 3000;

    /** One page of the banner. */
    public abstract static class BannerItem {
        /** Makes the page's view. */
        public View createItemView(ViewGroup parent) {
            return createView(parent);
        }

        /** Binds the page's view again when the page is shown anew. */
        public void reuseItemView(View itemView) {
            loadImage(itemView);
        }

        public View createView(ViewGroup parent) {
            throw new UnsupportedOperationException("A banner item makes its view in createItemView or createView");
        }

        public void loadImage(View itemView) {
        }
    }

    public interface OnBannerClickListener {
        void onClick(BannerItem item);
    }

    public interface OnBannerSlideListener {
        void onSlideTo(BannerItem item);
    }

    private final ViewPager pager;
    private final List<BannerItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private OnBannerClickListener clickListener;
    private OnBannerSlideListener slideListener;
    private boolean flipping;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            if (flipping && items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                postDelayed(this, FLIP_INTERVAL_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (slideListener != null && position < items.size()) {
                    slideListener.onSlideTo(items.get(position));
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows these items from the first; items already shown keep their views. */
    public void setBannerItems(List<? extends BannerItem> bannerItems) {
        List<View> views = new ArrayList<>();
        for (BannerItem item : bannerItems) {
            int old = items.indexOf(item);
            views.add(old >= 0 ? itemViews.get(old) : null);
        }
        items.clear();
        items.addAll(bannerItems);
        itemViews.clear();
        itemViews.addAll(views);
        refresh();
        pager.setCurrentItem(0, false);
        if (slideListener != null && !items.isEmpty()) {
            slideListener.onSlideTo(items.get(0));
        }
        if (flipping) {
            startFlipping();
        }
    }

    /** Makes the pages again from the current items. */
    public void refresh() {
        pager.getAdapter().notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public ViewPager getPager() {
        return pager;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnBannerSlideListener(OnBannerSlideListener listener) {
        slideListener = listener;
    }

    public void startFlipping() {
        removeCallbacks(flip);
        flipping = true;
        postDelayed(flip, FLIP_INTERVAL_MS);
    }

    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flip);
    }

    /** Rounds the banner's corners by this many pixels. */
    public void setRadius(final float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(radius > 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flip);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (flipping) {
            startFlipping();
        }
    }

    private final class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerItem item = items.get(position);
            View view = itemViews.get(position);
            if (view == null) {
                view = item.createItemView(container);
                itemViews.set(position, view);
            } else {
                item.reuseItemView(view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(item);
                    }
                }
            });
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
