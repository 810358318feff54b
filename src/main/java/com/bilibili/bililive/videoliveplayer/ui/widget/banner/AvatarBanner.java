/*
 * Shows a list of items as an endlessly looping pager that can auto-advance, with a page
 * indicator, and sizes itself from the measured width and a height ratio. setBannerItems copies
 * the items into the banner's list, gives their count to the indicator and passes them to
 * AvatarPagerAdapter, which maps the pager's huge position range onto the list by modulo.
 * Auto-play is a Handler message (what 110) that reschedules itself and advances the indicator on
 * each tick. Page scrolls, window attach and detach, and screen state restart or clear that
 * message. Taps on a page reach the click listener through the page view's tag, and page
 * selections reach the slide listener.
 */
package com.bilibili.bililive.videoliveplayer.ui.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.LiveLog;
import app.player.PreferenceResources;
import app.ResourceIds2;

import com.bilibili.norraria.videoliveplayer.ui.widget.DisableScrollWrapHeightViewpager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.BannerIndicator;
import tv.danmaku.bili.widget.RoundRectFrameLayout;

public class AvatarBanner extends RoundRectFrameLayout implements Handler.Callback, ViewPager.OnPageChangeListener {

    /**
     * Single-attribute array read by readAttributes; index 0 is the layout spacing that overrides
     * the default page margin.
     */
    private static final int[] LAYOUT_ATTRS = new int[] {
            PreferenceResources.PreferenceAttrs.layout_spacing
    };

    public interface BannerItem2 {
        View createView(ViewGroup container);
    }

    public interface OnBannerClickListener {
        void onClick(BannerItem2 item);
    }

    public interface OnBannerSlideListener {
        void onItemSelected(BannerItem2 item);
    }

    /**
     * Adapter that presents the item list as a near-endless sequence: getCount reports
     * Integer.MAX_VALUE and getRealPosition folds any raw position back onto the list. It keeps
     * its own copy of the items, so a change needs setItems followed by notifyDataSetChanged.
     */
    public static class AvatarPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private List<BannerItem2> items = new ArrayList<>(6);
        private OnBannerClickListener clickListener;

        public AvatarPagerAdapter(List<BannerItem2> items) {
            setItems(items);
        }

        /**
         * Returning POSITION_NONE makes ViewPager destroy and re-instantiate every live page on
         * notifyDataSetChanged, so pages built from an old list are not kept.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Clears and refills the adapter's own list; later changes to the passed list don't reach
         * the adapter until setItems is called again.
         */
        public void setItems(List<BannerItem2> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setClickListener(OnBannerClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, Object object) {
            LiveLog.logInfo("gift_panel", () -> "29");
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The item is stored as the view's tag, so onClick can find the tapped item without
            // tracking positions.
            BannerItem2 item = getItem(position);
            View view = item.createView(container);
            view.setTag(item);
            view.setOnClickListener(this);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A very large count lets swipes and auto-play keep moving forward without reaching an
            // end page.
            return Integer.MAX_VALUE;
        }

        /**
         * Precondition: the list is non-empty, because a modulo by zero throws
         * ArithmeticException. Example: raw position 10003 with 4 items maps to 10003 % 4 = 3.
         */
        public int getRealPosition(int position) {
            return position % items.size();
        }

        public BannerItem2 getItem(int position) {
            return items.get(getRealPosition(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the view itself, so an identity
            // comparison is enough.
            return o == view;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick((BannerItem2) v.getTag());
            }
        }
    }


    /**
     * Posts and receives the auto-play message (what 110), with this banner as its callback.
     */
    private Handler handler;
    /**
     * Kept through detach and screen-off, so auto-play can resume on reattach or screen-on.
     */
    private boolean autoPlaying;

    private OnBannerSlideListener slideListener;
    private OnBannerClickListener clickListener;

    /**
     * Delay in ms between auto-play advances; readAttributes replaces negative values with 2500.
     */
    private int flipInterval = 2500;
    private int aspectRatioWidth = 32;
    private int aspectRatioHeight = 10;

    private boolean touchEnabled = false;
    /**
     * Height divided by width; onMeasure multiplies the measured width by it.
     */
    private float heightRatio;

    private int pageMargin;

    /**
     * Touch-down coordinates for dispatchTouchEvent; reset to 0 on any action other than down and
     * move.
     */
    private float downY, downX;

    private AvatarPagerAdapter adapter;
    private BannerIndicator indicator;
    /**
     * The banner's own copy of the items, read by getCount and onMeasure; the adapter holds a
     * second copy.
     */
    private List<BannerItem2> items = new ArrayList<>();
    private DisableScrollWrapHeightViewpager viewPager;

    public AvatarBanner(Context context) {
        super(context);
        init(context, null);
    }

    public AvatarBanner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public AvatarBanner(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    /**
     * Order matters: attributes come first because initViewPager uses pageMargin, and the pager
     * must have its adapter before the indicator is attached to it.
     */
    private void init(Context context, AttributeSet attrs) {
        handler = new Handler(this);
        // Default page margin of 8dp in pixels, kept when the layout spacing attribute is absent.
        pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        readAttributes(context, attrs);
        initViewPager(context);
        initAdapter();
        viewPager.setAdapter(adapter);
        initIndicator(context, attrs);
        indicator.setViewPager(viewPager);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, PreferenceResources.PreferenceStyleables.Banner);

        aspectRatioWidth = typedArray.getInt(PreferenceResources.PreferenceStyleables.Banner_aspectRadioWidth,
                aspectRatioWidth);
        aspectRatioHeight = typedArray.getInt(PreferenceResources.PreferenceStyleables.Banner_aspectRadioHeight,
                aspectRatioHeight);

        flipInterval = typedArray.getInt(PreferenceResources.PreferenceStyleables.Banner_flipInterval, 2500);
        if (flipInterval < 0) flipInterval = 2500;

        // Example: the default 32 by 10 gives 10 / 32 = 0.3125.
        heightRatio = (float) aspectRatioHeight / aspectRatioWidth;

        typedArray.recycle();

        final TypedArray layoutAttrs = context.obtainStyledAttributes(
                attrs, LAYOUT_ATTRS);

        pageMargin = layoutAttrs.getDimensionPixelSize(0, pageMargin);

        layoutAttrs.recycle();
    }

    private void initViewPager(Context context) {
        // Paging starts disabled because touchEnabled stays false until setTouchEnable is called.
        viewPager = new DisableScrollWrapHeightViewpager(context);
        viewPager.setId(PreferenceResources.IdRes2.pager);
        viewPager.setPagingEnabled(touchEnabled);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOffscreenPageLimit(1);
        // addViewInLayout adds the pager as child 0 without requesting a layout; onMeasure relies
        // on this index.
        this.addViewInLayout(viewPager, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initIndicator(Context context, AttributeSet attrs) {
        indicator = new BannerIndicator(context, attrs);
        indicator.setId(ResourceIds2.Ids.live_avatar_indicator_view_stub_id);
        indicator.setOnPageChangeListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        int padding = pageMargin;
        // The item list is still empty here, so the indicator starts with size 0 until
        // setBannerItems updates it.
        indicator.setRealSize(getCount());
        // Vertical padding is a third of the margin; for example, a 24px margin gives 8px at top
        // and bottom.
        indicator.setPadding(padding, padding / 3, padding, padding / 3);
        indicator.setFillColor(getContext().getResources().getColor(ResourceIds2.ColorIds.hint_text_color));
        // Added as child 1, which onMeasure measures on every pass; it starts hidden.
        addViewInLayout(indicator, 1, params, true);
        indicator.setVisibility(View.GONE);
    }

    /**
     * Creates the adapter only once, over the still-empty item list; a click listener set later is
     * passed on by setOnBannerClickListener.
     */
    protected void initAdapter() {
        if (this.adapter == null) {
            adapter = new AvatarPagerAdapter(items);
            adapter.setClickListener(clickListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the width, not the height spec: width 1080 with ratio 0.3125 gives (int)
        // 337.5 = 337.
        int height = (int) (width * heightRatio);
        View child = getChildAt(0);
        // The pager is measured only once there are items, while the banner itself always takes
        // the computed size.
        if (items != null && items.size() > 0) {
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        measureChild(getChildAt(1),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    public void setOnBannerSlideListener(OnBannerSlideListener listener) {
        this.slideListener = listener;
    }

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
        if (adapter != null) {
            adapter.setClickListener(this.clickListener);
        }
    }

    /**
     * A new layout is requested only when the ratio actually changes.
     */
    public void setHeightRatio(float ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * With several items the index goes to the indicator. With a single item only index 10000 has
     * an effect: it stops auto-play and reports that item. With no items the call is ignored.
     */
    public void setCurrentItem(int index) {
        if (items.isEmpty()) {
            // nothing to do
        } else if (items.size() == 1) {
            if (index == 10000) {
                BannerItem2 item = items.get(0);
                stopAutoPlay();
                if (slideListener != null) {
                    slideListener.onItemSelected(item);
                }
            }
        } else {
            indicator.setCurrentItem(index);
        }
    }

    public void nextPage() {
        // Example: a current page of -1 becomes -1 + 10000 = 9999, then 10000, which is the value
        // setCurrentItem acts on when there is one item.
        int pageIndex = indicator.getCurrentPage();
        if (pageIndex < 0) {
            pageIndex += 10000;
        }
        pageIndex++;
        setCurrentItem(pageIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Decides whether the parent may intercept: a mostly vertical drag is left to the parent,
        // and other moves are kept from it when there is more than one item.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // downY is 0 unless a down event was recorded, so moves without one are ignored; a
                // down at exactly y 0 is treated the same way.
                if(downY > 0){
                    float deltaY = Math.abs(downY - ev.getY());
                    float deltaX = Math.abs(downX - ev.getX());
                    // Example: down at (100, 50) and a move to (103, 70) give deltaY 20 and deltaX
                    // 3, so the parent may take the gesture as a vertical scroll.
                    if(deltaY > 10 && deltaX < 10){
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else if(adapter != null && getParent() != null){
                        //多于一页时禁止父布局拦截触摸事件
                        getParent().requestDisallowInterceptTouchEvent(getCount() > 1);
                    }
                }
                break;
            default:
                // Up, cancel and any other action clear the recorded down point, so the next
                // gesture starts fresh.
                downY= downX = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void startAutoPlay() {
        autoPlaying = true;
        // The first tick comes after 1500 ms, and a pending message is not duplicated, so repeated
        // calls don't speed up rotation.
        if (!handler.hasMessages(110))
            handler.sendEmptyMessageDelayed(110, 1500L);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeMessages(110);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending message but leaves autoPlaying set, so onAttachedToWindow can
        // restart the timer.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlaying) {
            startAutoPlay();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off drops the pending tick; screen on restarts it only if auto-play was
        // requested.
        if (screenState == SCREEN_STATE_OFF) {
            handler.removeCallbacksAndMessages(null);
        } else if (autoPlaying) {
            startAutoPlay();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 110) {
            // Other queued ticks are removed before the next one is scheduled, so at most one tick
            // stays pending.
            handler.removeMessages(110);
            // While the indicator is not ready, the tick retries every 1500 ms without advancing;
            // once it is ready, the next tick is scheduled after flipInterval and one page is
            // advanced.
            if (indicator.isReady()) {
                handler.sendEmptyMessageDelayed(110, flipInterval);
                nextPage();
            } else {
                handler.sendEmptyMessageDelayed(110, 1500L);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (slideListener != null && adapter != null) {
            // Maps the raw pager position back to its item by modulo before reporting it.
            slideListener.onItemSelected(adapter.getItem(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll state change restarts the countdown, so a page reached by a swipe stays for a
        // full flipInterval.
        if (autoPlaying && indicator.isReady()) {
            handler.removeMessages(110);
            handler.sendEmptyMessageDelayed(110, flipInterval);
        }
    }

    public void setBannerItems(List<? extends BannerItem2> items) {
        // A null or empty list is ignored, and the current items stay shown.
        int newSize = items == null ? 0 : items.size();
        int oldSize = this.items.size();

        if (newSize != 0) {
            this.items.clear();
            this.items.addAll(items);
            indicator.setRealSize(this.items.size());

            if (adapter != null && this.items.size() > 0) {
                // With POSITION_NONE, notifyDataSetChanged rebuilds every page from the new list.
                adapter.setItems(this.items);
                adapter.notifyDataSetChanged();
            }

            // Going from no items to some needs a new layout, because onMeasure skipped the pager
            // while the list was empty.
            if (oldSize == 0) {
                requestLayout();
            }
        }
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
        // Passed to the pager; false turns off its paging.
        viewPager.setPagingEnabled(touchEnabled);
    }

    public ViewPager getPager(){
        return viewPager;
    }

}
