package app.player;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.DanmakuOptions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.model.android.DanmakuList;

import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.DanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuTimer;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.OnDanmakuShownListener;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuProvider;
import tv.danmaku.videoplayer.core.danmaku.comment.CommentFilter;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * The danmaku controller of a video player: it keeps the danmaku list, follows the player's clock
 * (its DanmakuTimer), and shows its layer above or below the video view in the player's
 * container. The layer draws no text here (no danmaku renderer is built in).
 */
public class DanmakuContext2 implements DanmakuPlayer {

    private IDanmakuParams params;
    private final DanmakuTimer timer;
    private List<Danmaku> danmakuList = new ArrayList<>();
    private final Map<DanmakuOptionName, Object[]> options = new EnumMap<>(DanmakuOptionName.class);
    private OnDanmakuShownListener shownListener;
    private View videoView;
    private DanmakuView layer;
    private DanmakuViewBase.ClickListener clickListener;
    private float clickOffsetX;
    private float clickOffsetY;
    private boolean prepared;
    private boolean running;
    private boolean shown = true;
    private boolean enabled = true;
    private long position;
    private CommentFilter commentFilter;
    private AdDanmakuProvider adDanmakuProvider;
    /** Per danmaku type: how many were taken in, and how many the filter blocked. */
    private final Map<Integer, Integer> shownCounts = new HashMap<>();
    private final Map<Integer, Integer> blockedCounts = new HashMap<>();

    public DanmakuContext2(IDanmakuParams params, DanmakuTimer timer) {
        this.params = params;
        this.timer = timer;
    }

    public void setParams(IDanmakuParams params) {
        this.params = params;
    }

    public IDanmakuPlayer getDanmakuPlayer() {
        return this;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }

    /** Shows the layer in target, right above the video view, or at its back with the gravity. */
    public void attach(ViewGroup target, View videoView, boolean background, int gravity) {
        setVideoView(videoView);
        attach(target, background, gravity);
    }

    /** A null target takes the layer off its container. */
    public void attach(ViewGroup target, boolean background, int gravity) {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        if (target == null) {
            return;
        }
        if (layer == null) {
            layer = new DanmakuView(target.getContext());
            layer.setOnDanmakuClickListener(clickListener, clickOffsetX, clickOffsetY);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                background ? gravity : Gravity.NO_GRAVITY);
        int videoIndex = videoView == null ? -1 : target.indexOfChild(videoView);
        target.addView(layer, background ? 0 : videoIndex + 1, lp);
        layer.setVisibility(shown && enabled ? View.VISIBLE : View.GONE);
    }

    public void prepare() {
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        running = true;
        long time = timer.getCurrentTime();
        if (time >= 0) {
            position = time;
        }
    }

    public void pause() {
        running = false;
    }

    public void seekTo(long position) {
        this.position = position;
    }

    /** Follows the player: the position it had at timestamp (SystemClock.uptimeMillis). */
    public void sync(long position, long timestamp) {
        this.position = position;
    }

    public void show() {
        shown = true;
        if (layer != null) {
            layer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (shownListener != null) {
            shownListener.onDanmakuShown(danmakuList.size());
        }
    }

    public void hide() {
        shown = false;
        if (layer != null) {
            layer.setVisibility(View.GONE);
        }
    }

    public boolean isShown() {
        return shown && enabled;
    }

    /** The danmaku at the current position: the timestamp is the player's clock. */
    public DanmakuInfo getDanmakuInfo() {
        DanmakuInfo info = new DanmakuInfo();
        info.setTimestamp(running && timer.getCurrentTime() >= 0 ? timer.getCurrentTime() : position);
        return info;
    }

    public void clear() {
        danmakuList.clear();
    }

    public void reset() {
        clear();
        prepared = false;
        position = 0;
    }

    /** A disabled layer is hidden; release strategy 1 also drops its danmaku. */
    public void setEnabled(boolean enabled, int releaseStrategy) {
        this.enabled = enabled;
        if (!enabled && releaseStrategy == 1) {
            clear();
        }
        if (layer != null) {
            layer.setVisibility(shown && enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void release() {
        running = false;
        prepared = false;
        clear();
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }

    public void addDanmaku(Danmaku danmaku) {
        boolean blocked = commentFilter != null && commentFilter.filter(danmaku);
        if (!blocked) {
            danmakuList.add(danmaku);
        }
        Map<Integer, Integer> counts = blocked ? blockedCounts : shownCounts;
        counts.put(danmaku.getType(), count(counts, danmaku.getType()) + 1);
    }

    /** How many danmaku of these types were taken in so far. */
    public int primaryCount(int... types) {
        int sum = 0;
        for (int type : types) {
            sum += count(shownCounts, type);
        }
        return sum;
    }

    /** How many danmaku of these types the filter blocked so far. */
    public int secondaryCount(int... types) {
        int sum = 0;
        for (int type : types) {
            sum += count(blockedCounts, type);
        }
        return sum;
    }

    private static int count(Map<Integer, Integer> counts, int type) {
        Integer n = counts.get(type);
        return n != null ? n : 0;
    }

    public List<Danmaku> getDanmakuList() {
        return danmakuList;
    }

    public void setDanmakuList(List<Danmaku> danmakuList) {
        this.danmakuList = danmakuList != null ? new ArrayList<>(danmakuList) : new ArrayList<>();
    }

    @SafeVarargs
    public final <T> void setOption(DanmakuOptionName name, T... values) {
        options.put(name, values);
    }

    @Override
    public void setOnDanmakuShownListener(OnDanmakuShownListener listener) {
        this.shownListener = listener;
    }

    /** Who hears taps on the layer; the offsets move the tapped point. */
    @Override
    public void setOnDanmakuClickListener(DanmakuViewBase.ClickListener listener, float offsetX, float offsetY) {
        this.clickListener = listener;
        this.clickOffsetX = offsetX;
        this.clickOffsetY = offsetY;
        if (layer != null) {
            layer.setOnDanmakuClickListener(listener, offsetX, offsetY);
        }
    }

    /**
     * The smart-block option (DANMAKU_RECOMMAND: the level) as it was last set; null before.
     */
    @SuppressWarnings("unchecked")
    public DanmakuOptions.Option<Integer> getOptions() {
        Object[] values = options.get(DanmakuOptionName.DANMAKU_RECOMMAND);
        return values instanceof Integer[]
                ? new DanmakuOptions.Option<>(DanmakuOptionName.DANMAKU_RECOMMAND, (Integer[]) values) : null;
    }

    /** The layer draws no text (no renderer is built in), so its danmaku read again are none. */
    @Override
    public DanmakuParser2 getParser() {
        return new DanmakuParser2() {
            @Override
            public DanmakuContainer parse() {
                return new DanmakuList(0);
            }
        };
    }

    /** Where the ad danmaku come from, each at its own time; the layer draws none of them. */
    @Override
    public void setAdDanmakuProvider(AdDanmakuProvider provider) {
        this.adDanmakuProvider = provider;
    }

    /** Drops the ad danmaku on screen: the layer is drawn again without it. */
    @Override
    public void clearAdDanmaku() {
        refresh();
    }

    /** The layer, once attached. */
    @Override
    public DanmakuView getDanmakuView() {
        return layer;
    }

    public boolean isPaused() {
        return !running;
    }

    /** Draws the layer again. */
    public void refresh() {
        if (layer != null) {
            layer.invalidate();
        }
    }

    /** The layer keeps these margins inside its container. */
    public void setMargins(int left, int top, int right, int bottom) {
        if (layer != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layer.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            layer.setLayoutParams(lp);
        }
    }

    public void setCommentFilter(CommentFilter filter) {
        this.commentFilter = filter;
    }
}
