/*
 * Drives the header pager on the game detail page, which has at most two pages. The first is a
 * video cover, present when the info carries a cover image; the other is one page holding a
 * horizontal RecyclerView of every screenshot. setData fixes the page count and the total shown in
 * a "current / total" counter TextView, counting the video as one item and each screenshot as one.
 * Page changes in the pager and scrolling in the screenshot list both feed updateCounter. The
 * click listener must be set before pages are built, because it is read when their views are
 * created.
 */
package com.bilibili.biligame.ui.gamedetail;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.GameImageLoader;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.ListUtils;
import app.player.ParamParser2;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.image.SimpleImageLoadingListener;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class GameDetailHeaderAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, ItemAdapter2.ItemListener {
    private String videoCoverUrl;
    private boolean hasVideo;
    private List<GameDetailContent.ScreenShot> screenShots;
    /**
     * Number of pager pages: 0, 1 or 2.
     */
    private int itemCount;
    /**
     * Denominator of the counter: 1 for the video plus one per screenshot.
     */
    private int totalCount;
    private TextView counterView;
    private View.OnClickListener itemClickListener;
    /**
     * Held weakly so the adapter does not keep a discarded screenshot list alive. It points at the
     * most recently created list.
     */
    private WeakReference<LinearLayoutManager> layoutManagerRef;
    private PagerSnapHelper snapHelper;
    /**
     * Set by onPageSelected. While it is false, scroll updates from the screenshot list leave the
     * counter alone.
     */
    private boolean showCounter;

    /**
     * Example: a cover with an av id and 5 screenshots gives itemCount 2, totalCount 6 and
     * hasVideo true. No cover and 5 screenshots gives itemCount 1 and totalCount 5.
     */
    void setData(GameDetailInfo gameDetailInfo, List<GameDetailContent.ScreenShot> screenShots) {
        itemCount = 0;
        totalCount = 0;
        if (gameDetailInfo != null && !TextUtils.isEmpty(gameDetailInfo.videoImg)) {
            videoCoverUrl = gameDetailInfo.videoImg;
            hasVideo = !TextUtils.isEmpty(gameDetailInfo.videoAvId);
            itemCount += 1;
            totalCount += 1;
        } else {
            videoCoverUrl = "";
        }
        this.screenShots = screenShots;
        if (!ListUtils.isListEmpty(this.screenShots)) {
            itemCount += 1;
            totalCount += this.screenShots.size();
        }
        if (counterView != null) {
            counterView.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
            // The counter is seeded with "1 / total" only while it is still blank, so a position
            // shown earlier is not reset.
            if (TextUtils.isEmpty(counterView.getText())) {
                updateCounter(0, false);
            }
        }
        notifyDataSetChanged();
    }

    void setCounterView(TextView counterView) {
        this.counterView = counterView;
    }

    /**
     * With pageItem false it always writes pos + 1. With pageItem true it writes only while
     * showCounter is set, and adds 2 instead when a video comes before the screenshots. Example:
     * with a video and 5 screenshots, first visible screenshot 2 shows "4 / 6"; without a video it
     * shows "3 / 5".
     */
    private void updateCounter(int pos, boolean pageItem) {
        if (counterView != null && (!pageItem || showCounter)) {
            if (!pageItem || TextUtils.isEmpty(videoCoverUrl)) {
                pos += 1;
            } else {
                pos += 2;
            }
            counterView.setText(String.valueOf(pos));
            counterView.append(" / ");
            counterView.append(String.valueOf(totalCount));
        }
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view only if it is still a child of this container.
        if (object instanceof View && ((View) object).getParent() == container) {
            container.removeView((View) object);
        }
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView;
        // Position 1 is always the screenshot page. Position 0 is the screenshots only when there
        // is no video cover; otherwise it is the video.
        boolean isScreenShotView = position == 1 || (position == 0 && TextUtils.isEmpty(videoCoverUrl));
        if (isScreenShotView) {
            itemView = createScreenShotView(container, screenShots);
        } else {
            // position == 0
            itemView = createVideoView(container, videoCoverUrl, hasVideo);
        }
        container.addView(itemView);
        // The view itself is the page key, which isViewFromObject compares by identity.
        return itemView;
    }

    private View createVideoView(@NonNull final ViewGroup container, String videoCoverUrl, boolean isPlay) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(AppResources6.LayoutIds.biligame_game_detail_header_img_item, container, false);
        View playView = view.findViewById(AppResources6.IdRes2.iv_video_play);
        // The play icon shows only when the info had a video av id. Only the icon, not the cover,
        // gets the click listener.
        playView.setVisibility(isPlay ? View.VISIBLE : View.GONE);
        StaticImageView image = (StaticImageView) view.findViewById(AppResources6.IdRes2.iv_video_cover);
        GameImageLoader.loadImageWithOptions(videoCoverUrl, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadStarted(String s, View view) {
                super.onLoadStarted(s, view);
                // Starts the PicDownloadTime timer. Both completion and failure end it together
                // with ShowTime, so the show time ends with this image either way.
                ReportHelper.getInstance(container.getContext()).beginPerformance("PicDownloadTime", GameDetailActivity.class.getName());
            }

            @Override
            public void onLoadCompleted(String s, View view, Bitmap bitmap) {
                super.onLoadCompleted(s, view, bitmap);
                ReportHelper.getInstance(container.getContext()).endPerformance("PicDownloadTime", GameDetailActivity.class.getName());
                ReportHelper.getInstance(container.getContext()).endPerformance("ShowTime", GameDetailActivity.class.getName());
            }

            @Override
            public void onLoadFailed(String s, View view, String failReason) {
                super.onLoadFailed(s, view, failReason);
                ReportHelper.getInstance(container.getContext()).endPerformance("PicDownloadTime", GameDetailActivity.class.getName());
                ReportHelper.getInstance(container.getContext()).endPerformance("ShowTime", GameDetailActivity.class.getName());
            }
        });
        if (itemClickListener != null) {
            playView.setOnClickListener(itemClickListener);
        }
        return view;
    }

    private View createScreenShotView(@NonNull final ViewGroup container, List<GameDetailContent.ScreenShot> screenShots) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(container.getContext())
                .inflate(AppResources6.LayoutIds.biligame_detail_header_screenshot, container, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Replaces any earlier reference, so onPageSelected always reads the newest screenshot
        // list.
        layoutManagerRef = new WeakReference<>(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        ScreenShotAdapter adapter = new ScreenShotAdapter(screenShots);
        adapter.setListener(this);
        // A PagerSnapHelper serves one RecyclerView, so the helper from an earlier list is
        // detached before a new list is set up.
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView((RecyclerView) null);
        }
        snapHelper = null;
        if (!ListUtils.isListEmpty(screenShots)) {
            GameDetailContent.ScreenShot firstItem = screenShots.get(0);
            // The first screenshot decides the layout for the whole list. If it is landscape
            // (width greater than height), the list snaps one screenshot per swipe; otherwise each
            // item gets a biligame_dip_12 left gap and scrolls freely.
            if (firstItem != null && ParamParser2.parseFloat(firstItem.width)
                    > ParamParser2.parseFloat(firstItem.height)) {
                snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(recyclerView);
            } else {
                final int padding = container.getResources()
                        .getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.left = padding;
                    }
                });
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // A negative position means nothing is laid out yet, so the counter is left as
                    // it is.
                    if (firstVisibleItemPosition >= 0) {
                        updateCounter(firstVisibleItemPosition, true);
                    }
                }
            }
        });
        return recyclerView;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The screenshot list is on page 1, or on page 0 when there is no video.
        showCounter = i == 1
                || TextUtils.isEmpty(videoCoverUrl);
        boolean pageItem = i > 0;

        // On the screenshot page the counter follows the list's first visible item. If that
        // position isn't available, or on the video page, it falls back to position 0. That shows
        // "1 / total" on the video page and "2 / total" on page 1 after a video.
        if (showCounter && layoutManagerRef != null) {
            LinearLayoutManager layoutManager = layoutManagerRef.get();
            if (layoutManager != null) {
                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePos >= 0) {
                    updateCounter(firstVisiblePos, true);
                    return;
                }
            }
        }
        updateCounter(0, pageItem);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder vh) {
        // Each screenshot cell gets the listener that is current when the cell is created. A later
        // setItemClickListener does not reach cells already built.
        if (vh instanceof ScreenShotAdapter.ScreenShotViewHolder) {
            vh.itemView.setOnClickListener(itemClickListener);
        }
    }
}
