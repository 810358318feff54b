/*
 * Landscape end page shown when an episode finishes: it inflates a layout with replay, share,
 * back, play-next, follow and cover controls plus a horizontal strip of recommended seasons, and
 * reports taps through listeners. Callers set the season type before show or updateFollowState,
 * because it picks the follow label strings and goes into every report call. show stores the id
 * and playability at once, then binds title, cover and recommendations 200 ms later on the main
 * thread. onClick maps control ids to menu types and forwards them with the stored id, while
 * recommendation taps travel through the inner adapter and holder to the bangumi click listener.
 */
package com.bilibili.bangumi.player.endpage;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.ResourceIds2;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

/**
 * 橫板結束頁
 */
public class BangumiHorizontalEndPage extends FrameLayout implements View.OnClickListener, IBangumiEndPage {
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private TextView nameText;
    private TextView recommendText;
    private StaticImageView coverImage;
    private OnDismissListener dismissListener;
    private OnMenuClickListener menuClickListener;
    private OnBangumiClickListener bangumiClickListener;
    private TextView playNextButton;
    private TextView followButton;
    /**
     * Id from the latest show call; onClick hands it to the menu listener and to every click
     * report.
     */
    private String bangumiId;
    /**
     * Playability flag from the latest show call, repeated in the show, replay and share reports.
     */
    private boolean isPlayable;

    private View foregroundView;

    /**
     * Defaults to 1, one of the two values isFollowableSeasonType accepts, so a page whose type is
     * never set uses the follow/followed wording.
     */
    private int seasonType = 1;

    public BangumiHorizontalEndPage(Context context) {
        this(context, null);
    }

    public BangumiHorizontalEndPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BangumiHorizontalEndPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs once from the constructor; every findViewById below depends on the layout inflated into
     * this view first, and later methods use playNextButton, followButton, nameText and coverImage
     * without null checks.
     */
    private void initView(@NonNull Context context) {
        // Keeps any params already assigned and otherwise falls back to MATCH_PARENT in both
        // directions, so the page fills its container.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setLayoutParams(params);
        LayoutInflater.from(getContext()).inflate(ResourceIds2.LayoutIds.bili_app_player_endpage_bangumi_horizontal, this, true);
        setBackgroundColor(ContextCompat.getColor(context, ResourceIds2.ColorIds.black_light_alpha90));
        findViewById(ResourceIds2.Id.replay).setOnClickListener(this);
        findViewById(ResourceIds2.Id.share).setOnClickListener(this);
        findViewById(ResourceIds2.Id.back).setOnClickListener(this);
        playNextButton = (TextView) findViewById(ResourceIds2.Id.play_next);
        playNextButton.setOnClickListener(this);

        foregroundView = findViewById(ResourceIds2.Id.foreground_view);

        followButton = (TextView) findViewById(ResourceIds2.Id.follow);
        followButton.setOnClickListener(this);
        nameText = (TextView) findViewById(ResourceIds2.Id.name);
        recommendText = (TextView) findViewById(ResourceIds2.Id.recommend_txt);
        coverImage = (StaticImageView) findViewById(ResourceIds2.Id.avatar);
        coverImage.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(ResourceIds2.Id.recycler);
        // 25 dp in pixels; the decoration below replaces the left inset of the item at layout
        // position 0 with it, so only the first card is pushed in from the edge while the rest
        // keep the 6 dp spacing decoration's offsets.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())) {
            @Override
            public void getItemOffsets(Rect rect, View view, android.support.v7.widget.RecyclerView parent,
                    android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    rect.left = offset;
                }
            }
        });

        // Horizontal and not reversed, so the recommendations scroll sideways in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecommendAdapter(context);
        recyclerView.setAdapter(adapter);

        // A clickable view consumes touches, so taps on empty areas of the page do not reach views
        // underneath it.
        setClickable(true);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; does nothing if the layout has no
     * foreground view.
     */
    public void setForegroundVisible(int visible) {
        if (foregroundView != null) {
            foregroundView.setVisibility(visible);
        }
    }

    public void setSeasonType(int seasonType) {
        this.seasonType = seasonType;
    }

    /**
     * Followed state uses the light black selector and not-followed the solid pink one, with white
     * text either way. Season types 1 and 4 get the follow wording, all others the favorite
     * wording; e.g. seasonType 2 with follow false shows title_not_favorite. A non-empty
     * followText replaces the chosen label but not the background.
     */
    public void updateFollowState(boolean follow, String followText) {
        String defaultText;
        if (follow) {
            defaultText = getResources().getString(
                    isFollowableSeasonType(seasonType) ?
                            ResourceIds2.Strings.title_followed_bangumi_player :
                            ResourceIds2.Strings.title_is_favorite
            );
            followButton.setBackgroundResource(ResourceIds2.Drawable2.selector_button_black_light2);
            followButton.setTextColor(ContextCompat.getColor(getContext(), ResourceIds2.ColorIds.white));
        } else {
            defaultText = getResources().getString(
                    isFollowableSeasonType(seasonType) ?
                            ResourceIds2.Strings.title_follow_bangumi :
                            ResourceIds2.Strings.title_not_favorite
            );
            followButton.setBackgroundResource(ResourceIds2.Drawable2.selector_button_solid_pink);
            followButton.setTextColor(ContextCompat.getColor(getContext(), ResourceIds2.ColorIds.white));
        }
        if (!TextUtils.isEmpty(followText)) {
            defaultText = followText;
        }
        followButton.setText(defaultText);
    }

    /**
     * The play-next button appears only when isPlayable and showNextButton are both true; e.g.
     * playable but showNextButton false hides it with GONE, which also removes its space.
     */
    @Override
    public void show(String title,
                     String cover,
                     String bangumiId,
                     boolean isPlayable,
                     boolean showNextButton,
                     @Nullable BangumiRelatedRecommend recommend) {
        this.bangumiId = bangumiId;
        this.isPlayable = isPlayable;
        if (isPlayable && showNextButton) {
            playNextButton.setVisibility(VISIBLE);
            playNextButton.setEnabled(true);
            playNextButton.setTextColor(ContextCompat.getColor(getContext(), ResourceIds2.ColorIds.white_alpha60));
            // Builds the play-next icon tinted white_alpha60 to match the text; if it comes back
            // null the button keeps its text with no icon.
            final VectorDrawableCompat drawable = BangumiHelper.createVectorDrawable(playNextButton.getContext(),
                    ResourceIds2.Drawable2.bili_player_ctrl_play_next,
                    ResourceIds2.ColorIds.white_alpha60);
            if (drawable != null) {
                // The icon is bounded to a 24 dp square and placed above the text.
                final int size = BangumiHelper.dpToPx(getContext(), 24f);
                drawable.setBounds(0, 0, size, size);
                playNextButton.setCompoundDrawables(null, drawable.mutate(), null, null);
            }
        } else {
            playNextButton.setVisibility(GONE);
        }

        // The show report is sent immediately, before the delayed binding below has run.
        EndPageReporter2.INSTANCE.showEndPage(this.bangumiId, String.valueOf(seasonType), isPlayable);

        // Waits 200 ms and then binds on the main thread, since the views below may only be
        // touched there; the lambda uses the arguments captured by this call.
        Observable.timer(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    this.bangumiId = bangumiId;
                    if (!TextUtils.isEmpty(cover))
                        ImageLoader.getInstance().loadImageWithListener(cover, coverImage, ImageLoadMonitor.INSTANCE);
                    nameText.setText(title);
                    // The header text and strip are hidden when recommend is null, its season list
                    // is empty, or there is no adapter; otherwise the adapter receives the list
                    // and both are shown.
                    if (recommend == null || recommend.getSeason().isEmpty() || adapter == null) {
                        setRecommendVisibility(GONE);
                    } else {
                        setRecommendVisibility(VISIBLE);
                        adapter.setSeasons(recommend.getSeason());
                    }
                }, error -> {

                });

    }

    /**
     * Keeps the recommendation header and the strip in the same visibility state.
     */
    private void setRecommendVisibility(int visibility) {
        if (recyclerView != null) recyclerView.setVisibility(visibility);
        if (recommendText != null) recommendText.setVisibility(visibility);
    }

    private boolean isFollowableSeasonType(int seasonType) {
        return seasonType == 1 || seasonType == 4;
    }

    /**
     * Only season type 2 hides the subtitle, and it uses INVISIBLE so the card keeps its height.
     */
    private boolean isHiddenSubtitleType(int seasonType) {
        return seasonType == 2;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    public void setOnBangumiClickListener(OnBangumiClickListener listener) {
        this.bangumiClickListener = listener;
    }

    /**
     * Whatever flag is passed, the dismiss listener is told it first and the page is then removed
     * from its parent, so this never makes the page appear.
     */
    @Override
    public void setVisible(boolean visible) {
        if (dismissListener != null) {
            dismissListener.onDismiss(this, visible);
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public PlayerScreenMode getScreenMode() {
        return PlayerScreenMode.LANDSCAPE;
    }

    public int getAvailableOrientation() {
        return 2;
    }

    /**
     * Avatar taps and any other unmatched id leave type null and return without calling the
     * listener; follow and back are forwarded with no report sent.
     */
    @Override
    public void onClick(View v) {
        OnMenuClickListener.Type type = null;
        int id = v.getId();
        if (id == ResourceIds2.Id.back) {
            type = OnMenuClickListener.Type.BACK;
        } else if (id == ResourceIds2.Id.replay) {
            type = OnMenuClickListener.Type.REPLAY;
            EndPageReporter2.INSTANCE.clickReplay(bangumiId, String.valueOf(seasonType), isPlayable);
        } else if (id == ResourceIds2.Id.follow) {
            type = OnMenuClickListener.Type.FOLLOW;
        } else if (id == ResourceIds2.Id.share) {
            type = OnMenuClickListener.Type.SHARE;
            EndPageReporter2.INSTANCE.clickShare(bangumiId, String.valueOf(seasonType), isPlayable);
        } else if (id == ResourceIds2.Id.play_next) {
            type = OnMenuClickListener.Type.PLAY_NEXT;
            EndPageReporter2.INSTANCE.clickNextEp(bangumiId, String.valueOf(seasonType));
        }
        if (type == null || menuClickListener == null) return;
        menuClickListener.onClick(BangumiHorizontalEndPage.this, type, bangumiId);
    }

    /**
     * Delegates to EndPageUtils.bindPage with every argument unchanged.
     */
    @Override
    public void showWithExtras(String title, String cover, String bangumiId, String coin, String year, String score, String vv, BangumiRelatedRecommend recommend) {
        EndPageUtils.bindPage(this, title, cover, bangumiId, coin, year, score, vv, recommend);
    }

    /**
     * Holds the list reference passed to setSeasons; getItemCount is 0 until then, and each new
     * list rebinds every item through notifyDataSetChanged.
     */
    private class RecommendAdapter extends android.support.v7.widget.RecyclerView.Adapter<RecommendViewHolder> {

        private List<BangumiRecommendSeason> seasons;
        private LayoutInflater inflater;

        RecommendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setSeasons(List<BangumiRecommendSeason> seasons) {
            this.seasons = seasons;
            notifyDataSetChanged();
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new RecommendViewHolder(inflater.inflate(ResourceIds2.LayoutIds.bili_app_list_item_endpage_bangumi, parent, false));
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            holder.bind(seasons.get(position));
        }

        @Override
        public int getItemCount() {
            return seasons == null ? 0 : seasons.size();
        }
    }

    private class RecommendViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        ScalableImageView coverImage;
        TextView subtitleText;

        RecommendViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ResourceIds2.Id.title);
            coverImage = (ScalableImageView) itemView.findViewById(ResourceIds2.Id.cover);
            subtitleText = (TextView) itemView.findViewById(ResourceIds2.Id.sub_title);
        }

        /**
         * A null season returns before any view is touched, leaving the holder's previous content
         * and tags in place. Otherwise the season and its position are stored as tags for onClick
         * to read back.
         */
        void bind(BangumiRecommendSeason seasons) {
            if (seasons == null) return;
            titleText.setText(seasons.title);
            ImageLoader.getInstance().loadImageWithListener(seasons.cover, coverImage, ImageLoadMonitor.INSTANCE);
            subtitleText.setText(BangumiSeasonHelper.getNewEpIndexShow(seasons));
            if (isHiddenSubtitleType(seasons.seasonType)) {
                subtitleText.setVisibility(INVISIBLE);
            } else {
                subtitleText.setVisibility(VISIBLE);
            }
            itemView.setOnClickListener(this);
            itemView.setTag(seasons);
            // The adapter position at bind time becomes the index handed to the bangumi click
            // listener.
            itemView.setTag(ResourceIds2.Id.tag_position, getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // Reads back the season and position stored by bind; nothing is sent when no bangumi
            // listener is set.
            BangumiRecommendSeason seasons = (BangumiRecommendSeason) itemView.getTag();
            int pos = (Integer) itemView.getTag(ResourceIds2.Id.tag_position);
            if (bangumiClickListener == null || seasons == null) return;
            bangumiClickListener.onClick(BangumiHorizontalEndPage.this, seasons, pos);
        }
    }
}
