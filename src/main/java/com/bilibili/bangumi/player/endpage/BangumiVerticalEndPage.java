/*
 * Portrait end page that shows only the first recommended season: show binds its title and
 * new-episode cover, decides whether the next-episode button appears, and sends a show report.
 * Taps on the cover, play icon or charge view go to the bangumi listener with that season at index
 * 0 and to the menu listener as BANGUMI. Replay, share and next-episode taps are reported and
 * forwarded only when a menu listener is set, and every menu callback carries the id "0".
 * setVisible detaches the page from its parent without notifying anyone.
 */
package com.bilibili.bangumi.player.endpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ResourceIds2;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public class BangumiVerticalEndPage extends LinearLayout implements View.OnClickListener, IBangumiEndPage {
    private TextView nextEpText;
    private TextView titleText;
    private ImageView coverImage;
    private OnMenuClickListener menuClickListener;

    /**
     * Null until a show call finds a recommendation, so a tap before that passes null to the
     * bangumi listener.
     */
    private BangumiRecommendSeason currentSeason;

    private String bangumiId;
    private long lastUpdateTime;
    /**
     * The fourth flag from show, repeated in the show, replay and share reports.
     */
    private boolean isPaid;
    private int seasonType;

    private OnBangumiClickListener bangumiClickListener;

    public BangumiVerticalEndPage(Context context) {
        this(context, null);
    }

    public BangumiVerticalEndPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BangumiVerticalEndPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setSeasonType(int seasonType) {
        this.seasonType = seasonType;
    }

    /**
     * The cover view is both a tap target and the image that show loads into.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds2.LayoutIds.bili_app_player_endpage_bangumi_vertical, this, true);
        setBackgroundColor(ContextCompat.getColor(context, ResourceIds2.ColorIds.black_light_alpha90));
        setOrientation(LinearLayout.VERTICAL);
        titleText = (TextView) findViewById(ResourceIds2.Id.title);
        findViewById(ResourceIds2.Id.cover).setOnClickListener(this);
        findViewById(ResourceIds2.Id.play_IV).setOnClickListener(this);
        findViewById(ResourceIds2.Id.charge).setOnClickListener(this);
        coverImage = (ImageView) findViewById(ResourceIds2.Id.cover);
        findViewById(ResourceIds2.Id.replay).setOnClickListener(this);
        findViewById(ResourceIds2.Id.share).setOnClickListener(this);
        nextEpText = (TextView) findViewById(ResourceIds2.Id.next_ep_TV);
        nextEpText.setOnClickListener(this);

        setClickable(true);
    }

    @Override
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {

    }

    @Override
    public void setVisible(boolean visible) {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /**
     * Returns before touching any view or reporting when recommend is null or has no seasons, so
     * the page keeps whatever it showed before.
     */
    @Override
    public void show(String title, String cover, String bangumiId, boolean isPaid, boolean isNextEp, @Nullable BangumiRelatedRecommend recommend) {
        if (recommend == null || recommend.getSeason().isEmpty()) return;
        this.isPaid = isPaid;
        BangumiRecommendSeason next = recommend.getSeason().get(0);
        titleText.setText(next.title);
        currentSeason = next;
        this.bangumiId = bangumiId;
        // The image comes from the season's new-episode cover; an empty value keeps the previous
        // image.
        String newCover = BangumiSeasonHelper.getNewEpCover(next);
        if (!TextUtils.isEmpty(newCover))
            ImageLoader.getInstance().loadImageWithListener(newCover, coverImage, ImageLoadMonitor.INSTANCE);
        // The next-episode button is visible only when isPaid and isNextEp are both true; e.g.
        // isPaid false hides it whatever isNextEp is.
        if (isPaid) {
            if (isNextEp) {
                nextEpText.setVisibility(VISIBLE);
            } else {
                nextEpText.setVisibility(GONE);
            }
        } else {
            nextEpText.setVisibility(GONE);
        }
        lastUpdateTime = System.currentTimeMillis();
        EndPageReporter.INSTANCE.reportShow(this.bangumiId, String.valueOf(seasonType), isPaid);
    }

    /**
     * The three season targets share one branch, so each of them triggers the same pair of
     * callbacks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.Id.charge || id == ResourceIds2.Id.play_IV
                || id == ResourceIds2.Id.cover) {
            if (bangumiClickListener != null) {
                bangumiClickListener.onClick(this, currentSeason, 0);
            }
            if (menuClickListener != null) {
                menuClickListener.onClick(this, OnMenuClickListener.Type.BANGUMI, "0");
            }
        } else if (id == ResourceIds2.Id.replay) {
            if (menuClickListener != null) {
                EndPageReporter.INSTANCE.reportReplayClick(bangumiId, String.valueOf(seasonType), isPaid);
                menuClickListener.onClick(this, OnMenuClickListener.Type.REPLAY, "0");
            }
        } else if (id == ResourceIds2.Id.share) {
            if (menuClickListener != null) {
                EndPageReporter.INSTANCE.reportShareClick(bangumiId, String.valueOf(seasonType), isPaid);
                menuClickListener.onClick(this, OnMenuClickListener.Type.VERTICAL_SHARE, "0");
            }
        } else if (id == ResourceIds2.Id.next_ep_TV) {
            if (menuClickListener != null) {
                EndPageReporter.INSTANCE.reportNextClick(bangumiId, String.valueOf(seasonType));
                menuClickListener.onClick(this, OnMenuClickListener.Type.PLAY_NEXT, "0");
            }
        }
    }

    @Override
    public void setOnBangumiClickListener(OnBangumiClickListener listener) {
        this.bangumiClickListener = listener;
    }

    @Override
    public PlayerScreenMode getScreenMode() {
        return PlayerScreenMode.VERTICAL_THUMB;
    }

    public int getAvailableOrientation() {
        return 1;
    }

    /**
     * Delegates to EndPageUtils.bindPage with every argument unchanged.
     */
    @Override
    public void showWithExtras(String title, String cover, String bangumiId, String coin, String year, String score, String vv, BangumiRelatedRecommend recommend) {
        EndPageUtils.bindPage(this, title, cover, bangumiId, coin, year, score, vv, recommend);
    }

    @Override
    public View getView() {
        return this;
    }
}
