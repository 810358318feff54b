package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.bili.widget.Banner;

/**
 * The guards' avatars inside the room's guard banner: one avatar a page, each view made once and
 * bound again when it comes back, turned automatically after a delay.
 */
public class AvatarBannerV3 extends Banner {

    public abstract static class BannerItem2 extends Banner.BannerItem {
    }

    /** An item that makes its view once and binds it again each time it is shown. */
    public abstract static class RecyclingBannerItem extends BannerItem2 {
        public abstract View createNewView(ViewGroup container);

        public abstract void bindView(View itemView);

        @Override
        public View createItemView(ViewGroup parent) {
            return createNewView(parent);
        }

        @Override
        public void reuseItemView(View itemView) {
            bindView(itemView);
        }
    }

    public interface OnBannerClickListener {
        void onClick(BannerItem2 item);
    }

    private boolean touchEnabled = true;
    private boolean canScroll = true;

    private final Runnable startScroll = new Runnable() {
        @Override
        public void run() {
            startFlipping();
        }
    };

    public AvatarBannerV3(Context context) {
        this(context, null);
    }

    public AvatarBannerV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a touch that may not swipe is taken before the pager turns a page; a tap still reaches the avatar
        getPager().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !(touchEnabled && canScroll);
            }
        });
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnBannerClickListener(final OnBannerClickListener listener) {
        super.setOnBannerClickListener(listener == null ? null : new Banner.OnBannerClickListener() {
            @Override
            public void onClick(BannerItem item) {
                listener.onClick((BannerItem2) item);
            }
        });
    }

    public void startAutoScrollDelayed(long delayMs) {
        removeCallbacks(startScroll);
        postDelayed(startScroll, delayMs);
    }

    public void stopAutoScroll() {
        removeCallbacks(startScroll);
        stopFlipping();
    }
}
