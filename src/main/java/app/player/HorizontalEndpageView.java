/*
 * Builds the landscape end-of-playback panel that sits over the player. It has an author header, a
 * row of action buttons, and a horizontal RecyclerView of recommended videos whose first card can
 * show an autoplay countdown ring. The host pushes state in through updateItem, using integer
 * keys, and through setItems, then shows the panel with attachTo. User actions go back as integer
 * button codes through MenuClickListener, and video clicks and scroll-idle reports go through the
 * other listeners. The mode given at construction is fixed: MODE_APPRECIATE swaps in an alternate
 * header and adds a slide-in star rating panel and a history-graph toggle. The rating fields, a
 * delayed handler task and two animators share state, so change them together.
 */
package app.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.relation.widget.FollowButton;

import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.biliplayer.api.model.InteractNode;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.endpage.AutoScrollFrameLayout;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;
import tv.danmaku.biliplayer.features.endpage.EndPageHelper;
import tv.danmaku.biliplayer.features.endpage.EndPageView.DismissListener;
import tv.danmaku.biliplayer.features.endpage.EndPageView.MenuClickListener;
import tv.danmaku.biliplayer.features.endpage.EndPageView.VideoClickListener;
import tv.danmaku.biliplayer.features.endpage.EndPageView.VideoScrollListener;
import tv.danmaku.biliplayer.features.endpage.ScreenModeEndPageView;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import tv.danmaku.biliplayer.features.share.ShareIconView;
import tv.danmaku.biliplayer.view.RingProgressBar;

/**
 * 横屏时的endpage
 */

public class HorizontalEndpageView extends FrameLayout implements View.OnClickListener, ScreenModeEndPageView<BiliVideoDetailEndpage> {

    /**
     * Callback from a card's holder to whoever owns the adapter; the panel forwards it to
     * videoClickListener.
     */
    public interface EndpageClickListener {
        void onEndpageClick(BiliVideoDetailEndpage item);
    }

    /**
     * Receives countdown progress for the header card: a non-negative value advances the ring, and
     * a negative value ends the countdown.
     */
    public interface ProgressListener {
        void onProgress(int p);
    }

    /**
     * Holds one recommendation card. The bound item is stored as the item view's tag, so a click
     * always reports whatever item the recycled view shows now.
     */
    public static class VideoViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ScalableImageView coverView;
        TextView viewsView;
        TextView danmakuView;
        EndpageClickListener clickListener;

        /**
         * Looks up the child views once per holder, so bind only sets values and never searches
         * the view tree.
         */
        public VideoViewHolder(View itemView, EndpageClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(AppResources.Ids.title);
            coverView = itemView.findViewById(AppResources.Ids.cover);
            viewsView = itemView.findViewById(AppResources.Ids.views);
            danmakuView = itemView.findViewById(AppResources.Ids.danmakus);
            clickListener = listener;
        }

        /**
         * Sets the click listener and the tag on every bind. onClick reads the tag, so a recycled
         * holder reports its newest item and not the one it first displayed.
         */
        void bind(BiliVideoDetailEndpage data) {
            titleView.setText(data.label);
            ImageLoader.getInstance().loadImage(data.message, coverView);
            viewsView.setText(CountFormatter6.formatCountString(data.name, "--"));
            danmakuView.setText(CountFormatter6.formatCountString(data.avatar, "--"));
            itemView.setOnClickListener(this);
            itemView.setTag(data);
        }

        @Override
        public void onClick(View v) {
            // The tag is null until the first bind, so a click that arrives before binding is
            // dropped instead of being forwarded.
            BiliVideoDetailEndpage tag = (BiliVideoDetailEndpage) itemView.getTag();
            if (clickListener != null && tag != null) {
                clickListener.onEndpageClick(tag);
            }
        }
    }

    /**
     * Header card used only at position 0 while the adapter's showHeader flag is set. It inflates
     * its own ViewStub to add a progress ring and a play icon on top of the normal card.
     */
    public static class ProgressViewHolder extends VideoViewHolder implements ProgressListener {

        private RingProgressBar progressRing;
        private ImageView playIcon;

        public ProgressViewHolder(View itemView, EndpageClickListener listener) {
            super(itemView, listener);
            // A ViewStub can be inflated only once, and that works here because each holder gets a
            // freshly inflated item view from createHolder.
            ViewGroup progress = (ViewGroup) ((ViewStub) itemView.findViewById(AppResources.Ids.endpage_progess_root)).inflate();
            progressRing = progress.findViewById(AppResources.Ids.progress);
            playIcon = (ImageView) progress.findViewById(AppResources.Ids.play);
            // A max of 1000 means onProgress values are in thousandths of a full ring, so a value
            // of 250 fills a quarter of it.
            progressRing.setMax(1000);
            progressRing.setClockwise(true);
            progressRing.setRingWidth(progressRing.dpToPx(6.0F));
            progressRing.setVisibility(View.VISIBLE);
        }

        /**
         * Binds exactly like a plain card; the ring is driven only by onProgress pushes from the
         * adapter, never by binding.
         */
        @Override
        void bind(BiliVideoDetailEndpage data) {
            super.bind(data);
        }

        @Override
        public void onProgress(int p) {
            // A negative value resets the ring and hides both the ring and the icon. This holder
            // never makes them visible again, because only the constructor shows the ring.
            if (p >= 0) {
                progressRing.setProgress(p);
            } else {
                progressRing.setProgress(0);
                progressRing.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter with two view types that share one item layout. Type 1 (progress) is used only for
     * position 0, and only while showHeader is true.
     */
    public static class EndpageAdapter extends android.support.v7.widget.RecyclerView.Adapter {
        protected final int viewTypeVideo = 0;
        protected final int viewTypeProgress = 1;
        protected EndpageClickListener itemClickListener;
        protected List<BiliVideoDetailEndpage> items;
        protected LayoutInflater inflater;
        /**
         * Most recently created progress holder. updateProgress pushes values to it directly
         * instead of rebinding, so it must point at the live header card.
         */
        private ProgressListener progressHolder;
        private boolean showHeader;

        public EndpageAdapter(Context context, EndpageClickListener listener) {
            inflater = LayoutInflater.from(context);
            itemClickListener = listener;
        }

        /**
         * Keeps the caller's list reference and refreshes everything. The header flag is replaced
         * together with the list, so a new list decides whether position 0 starts as a countdown
         * card.
         */
        public void setItems(List<BiliVideoDetailEndpage> items, boolean showHeader) {
            this.items = items;
            this.showHeader = showHeader;
            notifyDataSetChanged();
        }

        public List<BiliVideoDetailEndpage> getItems() {
            return items;
        }

        /**
         * Both view types inflate the same layout; viewType only decides which holder class wraps
         * it.
         */
        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            return createHolderFromView(inflater.inflate(AppResources.Layouts.bili_app_list_item_endpage_video, parent, false), viewType, itemClickListener);
        }

        /**
         * Creating a progress holder also records it in progressHolder. That is how later
         * countdown ticks find it without going through onBindViewHolder.
         */
        protected VideoViewHolder createHolderFromView(View itemView, int viewType, EndpageClickListener listener) {
            VideoViewHolder holder;
            if (viewType == viewTypeVideo) {
                holder = new VideoViewHolder(itemView, listener);
            } else {
                ProgressViewHolder h;
                holder = h = new ProgressViewHolder(itemView, listener);
                progressHolder = h;
            }
            return holder;
        }

        public void bindHolder(VideoViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows nothing until setItems is
            // called.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions are never negative, so position <= 0 only matches position 0. For example,
            // with showHeader true, positions 0, 1 and 2 give types 1, 0 and 0.
            return showHeader && position <= 0 ? viewTypeProgress : viewTypeVideo;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            bindHolder((VideoViewHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The first non-negative value turns the header on and calls notifyDataSetChanged. That
         * lets the RecyclerView create a progress holder for position 0. If that holder doesn't
         * exist yet, the value isn't stored anywhere, and the ring only shows the next value
         * pushed after the holder is created.
         */
        public void updateProgress(int p) {
            if (p >= 0) {
                if (!showHeader) {
                    showHeader = true;
                    notifyDataSetChanged();
                }
                if (progressHolder != null) progressHolder.onProgress(p);
            } else {
                // A negative value clears the flag without notifying, so position 0 keeps its
                // current holder; that holder hides its own ring. Dropping the reference
                // afterwards stops later values from reaching it.
                showHeader = false;
                if (progressHolder != null) progressHolder.onProgress(p);
                progressHolder = null;
            }
        }
    }

    /**
     * Modes passed to the constructor; they select which layout parts initViews builds.
     */
    public static final int MODE_GENERAL = 0;
    public static final int MODE_APPRECIATE = 1;//互动视频

    /**
     * Host callbacks, each set by its setOn... method. All of them may be null, and every use
     * checks for that first.
     */
    private VideoClickListener<BiliVideoDetailEndpage> videoClickListener;
    private VideoScrollListener<BiliVideoDetailEndpage> videoScrollListener;
    private DismissListener dismissListener;
    private MenuClickListener menuClickListener;

    private RecyclerView recyclerView;
    private EndpageAdapter adapter;
    /**
     * actionLayout slides sideways to make room for the rating bar; bottomLayout's height is the
     * distance the recommend list travels in animateRecommendList.
     */
    private ViewGroup actionLayout;//评分与历史高能框体
    private ViewGroup bottomLayout;//底部框体

    private TextView countdownCancel;
    private TextView recommendTitle;

    /**
     * Buffered from updateItem key 9 and read only in updateChargeSection, which attachTo calls.
     */
    private ChargeRankResult chargeRankResult;
    /**
     * Buffered from updateItem key 8 and shown only when bindAuthor runs during attachTo. Sending
     * key 8 after attaching has no visible effect until the next attach.
     */
    private String avatarUrl;
    private String authorName;

    private View chargeText;
    private View chargeView;
    private View chargeDivider;
    private AutoScrollFrameLayout chargeLayout;

    private CircleImageView avatarView;
    private TextView nameView;
    private FollowButton followButton;
    private View recommendDivider;
    private TextView favoriteView;
    private TextView recommendView;
    private TextView dislikeView;
    private TextView coinView;
    private ShareIconView shareIcon;

    private View foregroundView;

    /**
     * Overwritten by every constructor before initViews runs; initViews reads it to choose the
     * layout branch.
     */
    private int mode = MODE_GENERAL;

    private TextView historyGraphView;//历史高能

    /**
     * The mode is assigned before initViews because the inflated structure depends on it.
     */
    public HorizontalEndpageView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr);
        this.mode = mode;
        initViews(context);
    }

    public HorizontalEndpageView(Context context, int mode) {
        this(context, null, 0, mode);
    }

    /**
     * Chains through the two-argument constructor, so it ends with mode 0, which is MODE_GENERAL.
     */
    public HorizontalEndpageView(Context context) {
        this(context, null);
    }

    public HorizontalEndpageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    private ReviewRatingBar ratingBar;//评分
    private TextView ratingText;
    private TextView rateView;//评分呈现
    /**
     * 0 means not rated yet. setRating accepts only 0 to 5 and treats anything else as a failed
     * submission.
     */
    private int rating;//本地评分
    /**
     * True from a user's star choice until the host answers through setRating. While it is true,
     * onRatingChanged ignores further touches.
     */
    private boolean ratingChanging = false;//评分变更中

    /**
     * Inflates the panel into this view and wires every listener. In MODE_APPRECIATE it also
     * replaces the header, adds the interactive and rating stubs, and creates the history helper.
     */
    private void initViews(@NonNull Context context) {
        FrameLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        // Falls back to match_parent in both directions when no layout params have been set yet.
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        this.setLayoutParams(params);
        LayoutInflater.from(this.getContext()).inflate(AppResources.Layouts.bili_app_player_endpage_horizontal, this, true);
        setBackgroundColor(ContextCompat.getColor(context, AppResources.Colors.black_light_alpha90));
        if (mode == MODE_GENERAL) {
            // chargeText and chargeLayout are assigned only in this general-mode branch. In
            // MODE_APPRECIATE they stay null, and updateChargeSection and setChargeRankResult
            // check for that.
            chargeText = findViewById(AppResources.Ids.charge_txt);
            //跑马灯
            chargeLayout = findViewById(AppResources.Ids.charge_layout);
            findViewById(AppResources.Ids.back).setOnClickListener(this);
            avatarView = findViewById(AppResources.Ids.avatar);
            nameView = findViewById(AppResources.Ids.name);
            followButton = findViewById(AppResources.Ids.follow);
            chargeView = findViewById(AppResources.Ids.charge);
            findViewById(AppResources.Ids.replay).setOnClickListener(this);
        } else {
            // Removes the regular top area and inflates the top_author stub in its place. The
            // avatar, name, follow, charge and back views are then looked up inside that new
            // header.
            ViewGroup contentLayout = findViewById(AppResources.Ids.content);
            ViewGroup topLayout = findViewById(AppResources.Ids.top_content);
            if (topLayout != null) contentLayout.removeView(topLayout);

            ViewGroup headerLayout = (ViewGroup) ((ViewStub) findViewById(AppResources.Ids.top_author)).inflate();
            avatarView = headerLayout.findViewById(AppResources.Ids.avatar);
            nameView = headerLayout.findViewById(AppResources.Ids.name);
            followButton = headerLayout.findViewById(AppResources.Ids.follow);
            chargeView = headerLayout.findViewById(AppResources.Ids.charge);
            headerLayout.findViewById(AppResources.Ids.back).setOnClickListener(this);

            //移除作者区框体，并换一个框体
            ViewGroup authorLayout = findViewById(AppResources.Ids.endpage_author_layout);
            ViewGroup topAuthorLayout = findViewById(AppResources.Ids.author_layout);
            if (topAuthorLayout != null) authorLayout.removeView(topAuthorLayout);

            //加载互动视频专用布局
            ViewGroup interactLayout = (ViewGroup) ((ViewStub) findViewById(AppResources.Ids.interact_layout)).inflate();
            interactLayout.findViewById(AppResources.Ids.replay_interact).setOnClickListener(this);

            historyGraphView = (TextView) interactLayout.findViewById(AppResources.Ids.history_graph);
            historyGraphView.setOnClickListener(this);

            //加载评分
            ViewGroup ratingLayout = (ViewGroup) ((ViewStub) findViewById(AppResources.Ids.interact_rating)).inflate();
            ratingBar = ratingLayout.findViewById(AppResources.Ids.rating_bar);
            ratingText = ratingLayout.findViewById(AppResources.Ids.rating_text);
            // rating is still its default of 0 here, so the bar starts empty. The bar and its text
            // stay hidden until the rate button slides them in.
            ratingBar.setRating(rating);
            ratingBar.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);
            ratingBar.setMode(1);
            // Only changes flagged fromUser reach onRatingChanged, so the bar's own programmatic
            // updates are not treated as a new submission.
            ratingBar.setOnRatingChangeListener(new ReviewRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(int position, float rating, boolean fromUser) {
                    if (fromUser) {
                        HorizontalEndpageView.this.onRatingChanged(position);
                    }
                }

                @Override
                public boolean canRate() {
                    // Rating is allowed only for a logged-in account. A blocked attempt sends
                    // button code 14, the same code the history toggle sends when no one is logged
                    // in.
                    return BiliAccount.getInstance(getContext()).isLoggedIn();
                }

                @Override
                public void onRatingBlocked() {
                    if (menuClickListener != null)
                        menuClickListener.onClick(HorizontalEndpageView.this, 14);
                }
            });

            //评分入口、开关控制
            findViewById(AppResources.Ids.replay).setVisibility(View.GONE);
            rateView = findViewById(AppResources.Ids.rate);
            rateView.setVisibility(View.VISIBLE);
            rateView.setOnClickListener(this);
            //高能小助手
            interactHelper = new InteractProgressTracking();
            // The helper is given match_parent params with a 16 dp top and 8 dp left margin. It is
            // only attached to bottomLayout later, from onHistoryGraphClick.
            interactHelper.setHiddenVarsVisible(true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = (int) DensityUtils.scaleByDensity(getContext(), 16.0F);
            layoutParams.leftMargin = (int) DensityUtils.scaleByDensity(getContext(), 8.0F);
            interactHelper.setLayoutParams(layoutParams);
            actionLayout = findViewById(AppResources.Ids.action);
            bottomLayout = findViewById(AppResources.Ids.bottom_layout);
            // Casting to FrameLayout.LayoutParams assumes the action view sits directly in a
            // FrameLayout. Its top margin is set to 8 dp in this mode.
            layoutParams = (FrameLayout.LayoutParams) actionLayout.getLayoutParams();
            layoutParams.topMargin = (int) DensityUtils.scaleByDensity(getContext(), 8.0F);
            actionLayout.setLayoutParams(layoutParams);
        }

        // Both branches assign chargeView, avatarView, nameView and followButton, so this shared
        // code can use them without checking for null.
        chargeView.setOnClickListener(this);
        coinView = findViewById(AppResources.Ids.coin);
        coinView.setOnClickListener(this);
        findViewById(AppResources.Ids.share).setOnClickListener(this);
        shareIcon = findViewById(AppResources.Ids.share_icon);
        shareIcon.setOnClickListener(this);
        foregroundView = findViewById(AppResources.Ids.foreground_view);
        favoriteView = findViewById(AppResources.Ids.favorite);
        favoriteView.setOnClickListener(this);
        recommendView = findViewById(AppResources.Ids.recommend);
        recommendView.setOnClickListener(this);
        dislikeView = findViewById(AppResources.Ids.dislike);
        dislikeView.setOnClickListener(this);
        recommendTitle = findViewById(AppResources.Ids.recommend_txt);
        chargeDivider = findViewById(AppResources.Ids.charge_divider);
        recommendDivider = findViewById(AppResources.Ids.recommend_divider);
        countdownCancel = findViewById(AppResources.Ids.related_countdown_cancel);
        // Adds a white 1 dp border to the avatar; applyDimension converts the dp value into pixels
        // for this display.
        avatarView.setBorder(ContextCompat.getColor(context, AppResources.Colors.white), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        avatarView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(AppResources.Ids.recycler);
        // Left inset in pixels for the first card. It is captured as final so the anonymous
        // decoration below can read it.
        final int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        // Keeps the superclass's 8 dp spacing, then overrides only the left edge of layout
        // position 0 with 25 dp. Every other card keeps the spacing computed by the superclass.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())) {
            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == 0) outRect.left = leftPadding;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports card clicks here, and they are forwarded with this panel as the
        // source.
        adapter = new EndpageAdapter(context, new EndpageClickListener() {
            @Override
            public void onEndpageClick(BiliVideoDetailEndpage item) {
                if (videoClickListener != null) videoClickListener.onClick(HorizontalEndpageView.this, item);
            }
        });
        recyclerView.setAdapter(adapter);
        // Reports the visible video only when scrolling settles, not on every scroll frame.
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) reportVisibleVideo();
            }
        });
        // Being clickable makes this view consume touches on empty areas, so they don't fall
        // through to the player underneath.
        setClickable(true);
    }

    /**
     * Finds the last visible position and steps back one if less than half of that card is on
     * screen. For example, a 200 px card with 80 px visible gives 80 < 100, so the previous card
     * is reported.
     */
    private void reportVisibleVideo() {
        if (recyclerView != null && videoScrollListener != null && adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                boolean more = rect.width() >= view.getMeasuredWidth() / 2;
                if (!more) position--;
                List<BiliVideoDetailEndpage> list = adapter.getItems();
                // The range check covers the step back from position 0, which gives -1, and
                // positions beyond a list that has changed.
                if (list != null && position >= 0 && position < list.size()) {
                    videoScrollListener.onScrolled(position, list.get(position));
                }
            }
        }
    }

    /**
     * Stores the result and passes it to the marquee if one exists. Scrolling doesn't start here;
     * updateChargeSection starts it at attach time.
     */
    private void setChargeRankResult(ChargeRankResult result) {
        chargeRankResult = result;
        if (chargeLayout != null) {
            chargeLayout.setRankResult(result);
        }
    }

    private void setCanCharge(boolean can) {
        if (chargeView != null) {
            if (can) {
                chargeView.setVisibility(View.VISIBLE);
            } else {
                chargeView.setVisibility(View.GONE);
            }
        }
    }

    private void setForegroundVisible(int visible) {
        if (foregroundView != null) foregroundView.setVisibility(visible);
    }

    /**
     * Only buffers the values; bindAuthor applies them during attachTo.
     */
    private void setAuthorInfo(String avatar, String name) {
        avatarUrl = avatar;
        authorName = name;
    }

    /**
     * Sets the text and the selected state together, so a selector background stays in step with
     * the label.
     */
    private void setIsFavoriteVideo(boolean isFavorite) {
        if (favoriteView != null) {
            if (isFavorite) {
                favoriteView.setText(getResources().getString(AppResources.Strings.collected));
            } else {
                favoriteView.setText(getResources().getString(AppResources.Strings.collect));
            }
            favoriteView.setSelected(isFavorite);
        }
    }

    private void setIsRecommend(boolean isRecommend) {
        if (recommendView != null) {
            if (isRecommend) {
                recommendView.setText(AppResources.Strings.endpage_recommended);
            } else {
                recommendView.setText(AppResources.Strings.endpage_recommend);
            }
            recommendView.setSelected(isRecommend);
        }
    }

    private void setDisliked(boolean isDislike) {
        if (dislikeView != null) {
            if (isDislike) {
                dislikeView.setText(AppResources.Strings.endpage_recommend_baded);
            } else {
                dislikeView.setText(AppResources.Strings.endpage_recommend_bad);
            }
            dislikeView.setSelected(isDislike);
        }
    }

    private void setCoined(boolean coined) {
        if (coinView != null) {
            if (coined) {
                coinView.setText(AppResources.Strings.endpage_pay_coin_already);
            } else {
                coinView.setText(AppResources.Strings.endpage_pay_coin);
            }
            coinView.setSelected(coined);
        }
    }

    /**
     * Only CallbackHolder values have an effect; anything else is ignored. Once the holder reports
     * its callback ready, the follow button becomes INVISIBLE, which keeps its layout space.
     * Otherwise the button is made visible and follow is called with the holder's timeout, repeat
     * flag, type and callback.
     */
    private void setAttention(Object attention) {
        if (attention instanceof CallbackHolder) {
            if (followButton != null) {
                if (((CallbackHolder) attention).isCallbackReady()) {
                    followButton.setVisibility(INVISIBLE);
                } else {
                    if (followButton.getVisibility() != VISIBLE) followButton.setVisibility(VISIBLE);
                    followButton.follow(((CallbackHolder) attention).getTimeout(), ((CallbackHolder) attention).isRepeating(), ((CallbackHolder) attention).getType(), ((CallbackHolder) attention).getCallback());
                }
            }
        }
    }

    /**
     * Each new list hides the countdown cancel button. A null list hides only the divider and
     * leaves the list and title as they were. An empty list hides the divider, list and title.
     */
    private void setRecommendVideos(List<BiliVideoDetailEndpage> pages) {
        countdownCancel.setVisibility(GONE);
        if (adapter == null || pages == null) {
            recommendDivider.setVisibility(GONE);
        } else {
            if (pages.isEmpty()) {
                recommendDivider.setVisibility(GONE);
                setRecommendVisibility(GONE);
            } else {
                setRecommendVisibility(VISIBLE);
                recommendDivider.setVisibility(VISIBLE);
                // false means a new list starts without a countdown ring, until updateItem key 11
                // pushes a non-negative value.
                adapter.setItems(pages, false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An untouchable bar means a rating submission is still waiting (see onRatingChanged). The
        // pending hide task is cancelled and the layout restored without animation, so nothing
        // later animates a detached view.
        if (ratingBar != null && !ratingBar.isTouchable()) {
            HandlerFactory.getHandler(0).removeCallbacks(hideRatingTask);
            restoreRatingState(false);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public PlayerScreenMode getScreenMode() {
        return PlayerScreenMode.LANDSCAPE;
    }

    /**
     * Dispatches host updates by integer key, and unknown keys are ignored. Boolean.TRUE.equals
     * treats null and non-Boolean values as false. Key 8 takes a BlockedKeywordRecord and uses its
     * tag as the avatar URL and its keyword as the author name.
     */
    @Override
    public void updateItem(int key, Object value) {
        if (key == 2) {
            setAttention(value);
        } else if (key == 3) {
            setCanCharge(Boolean.TRUE.equals(value));
        } else if (key == 6) {
            setIsFavoriteVideo(Boolean.TRUE.equals(value));
        } else if (key == 7) {
            setIsRecommend(Boolean.TRUE.equals(value));
        } else if (key == 8) {
            if (value instanceof BlockedKeywordRecord) {
                BlockedKeywordRecord record = (BlockedKeywordRecord) value;
                setAuthorInfo(record.tag, record.keyword);
            }
        } else if (key == 9) {
            if (value instanceof ChargeRankResult) {
                setChargeRankResult((ChargeRankResult) value);
            }
        } else if (key == 101) {
            setForegroundVisible(Boolean.TRUE.equals(value) ? VISIBLE : GONE);
        } else if (key == 10) {
            setDisliked(Boolean.TRUE.equals(value));
        } else if (key == 5) {
            setCoined(Boolean.TRUE.equals(value));
        } else if (key == 11) {
            // Key 11 carries countdown progress; see updateCountdown.
            updateCountdown(value);
        }
    }

    @Override
    public void setItems(List<BiliVideoDetailEndpage> items) {
        setRecommendVideos(items);
    }

    /**
     * Removes the panel from any current parent first, because addView throws if the view already
     * has one. Then it applies the buffered author and charge data. The visible-video report is
     * posted so it runs after the list has been laid out and has children.
     */
    @Override
    public void attachTo(ViewGroup parent) {
        ViewParent viewParent = this.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(this);
        }
        if (parent.indexOfChild(this) >= 0) parent.removeView(this);
        parent.addView(this);
        bindAuthor();
        updateChargeSection();
        post(() -> HorizontalEndpageView.this.reportVisibleVideo());
    }

    /**
     * Created only in MODE_APPRECIATE and null otherwise, so every use checks for null or the mode
     * first.
     */
    private InteractProgressTracking interactHelper;

    /**
     * Ignored in MODE_GENERAL. The node is bound first, and then setRating refreshes the rate
     * button and bar.
     */
    @Override
    public void showNode(InteractNode node, int rate) {
        if (mode == MODE_APPRECIATE) {
            bindInteractNode(node);
            setRating(rate);
        }
    }

    /**
     * Only Integer values count. The first non-negative value shows the cancel button, registers
     * its listener and sets the autoplay title. A negative value hides the button and clears the
     * title. Both cases forward the value to the adapter, which drives the header ring.
     */
    private void updateCountdown(Object obj) {
        if (obj instanceof Integer) {
            int p = (Integer) obj;
            if (p >= 0) {
                if (countdownCancel.getVisibility() != VISIBLE) {
                    countdownCancel.setOnClickListener(this);
                    countdownCancel.setVisibility(VISIBLE);
                    recommendTitle.setText(AppResources.Strings.endpage_play_auto);
                }
            } else {
                countdownCancel.setVisibility(GONE);
                recommendTitle.setText(null);
            }
            if (adapter != null) adapter.updateProgress(p);
        }
    }

    private void updateChargeSection() {
        // A missing or empty rank list only hides the divider. The marquee and its label are shown
        // and started only when at least one entry exists.
        if (chargeRankResult == null || chargeRankResult.rankList == null || chargeRankResult.rankList.size() <= 0) {
            chargeDivider.setVisibility(GONE);
        } else {
            if (chargeText != null) {
                chargeText.setVisibility(VISIBLE);
            }
            chargeDivider.setVisibility(VISIBLE);
            if (chargeLayout != null) {
                chargeLayout.setVisibility(VISIBLE);
                chargeLayout.startScroll();
            }
        }
    }

    /**
     * Applies whatever author data key 8 buffered; if key 8 never arrived, the URL and name are
     * null.
     */
    private void bindAuthor() {
        ImageLoader.getInstance().loadImage(avatarUrl, avatarView);
        nameView.setText(authorName);
    }

    /**
     * Shows or hides the list and its title together. In MODE_APPRECIATE, while the history helper
     * is attached, the title reads as the interactive title instead of the recommend title.
     */
    private void setRecommendVisibility(int visibility) {
        if (recyclerView != null) recyclerView.setVisibility(visibility);
        if (recommendTitle != null) {
            recommendTitle.setVisibility(visibility);
            if (mode == MODE_APPRECIATE && interactHelper != null && interactHelper.isAttached()) {
                recommendTitle.setText(AppResources.Strings.player_ugc_interact_title);
            } else {
                recommendTitle.setText(AppResources.Strings.endpage_recommend_videos);
            }
        }
    }

    @Override
    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void setOnVideoScrollListener(VideoScrollListener<BiliVideoDetailEndpage> listener) {
        videoScrollListener = listener;
    }

    @Override
    public void setOnMenuClickListener(MenuClickListener listener) {
        menuClickListener = listener;
    }

    @Override
    public void setOnVideoClickListener(VideoClickListener<BiliVideoDetailEndpage> listener) {
        videoClickListener = listener;
    }

    /**
     * Tells the dismiss listener first, passing the notify flag through, and then removes the
     * panel from its parent. The back button calls this with true.
     */
    @Override
    public void setShown(boolean notify) {
        if (dismissListener != null) dismissListener.onDismiss(this, notify);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 means no code is reported. The rate and history-graph buttons return early because
        // they handle themselves.
        int button = -1;
        if (id == AppResources.Ids.back) {
            setShown(true);
        } else if (id == AppResources.Ids.avatar) {
            button = 8;
        } else if (id == AppResources.Ids.replay || id == AppResources.Ids.replay_interact) {
            // Replay also clears the countdown UI, so the cancel button and the autoplay title
            // don't stay after the user chooses to replay.
            countdownCancel.setVisibility(GONE);
            recommendTitle.setText(null);
            button = 1;
        } else if (id == AppResources.Ids.charge) {
            button = 3;
        } else if (id == AppResources.Ids.share) {
            // Clicking the share row performs a click on the share icon, which reaches the
            // share_icon branch and reports code 4 once. Code 4 is sent from here only when there
            // is no icon.
            if (shareIcon != null) {
                shareIcon.performClick();
            } else {
                button = 4;
            }
        } else if (id == AppResources.Ids.share_icon) {
            button = 4;
        } else if (id == AppResources.Ids.coin) {
            button = 5;
        } else if (id == AppResources.Ids.favorite) {
            button = 6;
        } else if (id == AppResources.Ids.recommend) {
            button = 7;
        } else if (id == AppResources.Ids.dislike) {
            button = 10;
        } else if (id == AppResources.Ids.related_countdown_cancel) {
            button = 11;
        } else if (id == AppResources.Ids.rate) {
            onRateClick();
            return;
        } else if (id == AppResources.Ids.history_graph) {
            onHistoryGraphClick();
            return;
        }
        if (button >= 0 && menuClickListener != null) {
            menuClickListener.onClick(HorizontalEndpageView.this, button);
        }
    }

    /**
     * 点击高能小助手按钮
     */
    private void onHistoryGraphClick() {

        // Only works in MODE_APPRECIATE, and only with account info and a logged-in account;
        // without them, code 14 is reported.
        if (mode == MODE_APPRECIATE) {
            if (BiliAccount.getInstance(getContext()).getAccountInfo2() != null &&
                    BiliAccount.getInstance(getContext()).isLoggedIn()) {
                boolean selected = historyGraphView.isSelected();

                //防止异常，导致脏数据
                if (selected == interactHelper.isAttached()) {
                    if (selected) {
                        interactHelper.detach();
                    } else {
                        // The helper attaches into bottomLayout. Its stop callback reports code
                        // 14, and its progress callback reports code 12 with the position,
                        // duration, speed index, seek type and real position.
                        interactHelper.attachView(bottomLayout, new PlaybackCallback2() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onStop() {
                                //去登陆
                                if (menuClickListener != null) {
                                    menuClickListener.onClick(HorizontalEndpageView.this, 14);
                                }
                            }

                            @Override
                            public void onProgress(long position, long duration, int speedIndex, int seekType, long realPosition) {
                                //点跳转上报
                                if (menuClickListener != null) {
                                    menuClickListener.onClick(HorizontalEndpageView.this
                                            , 12, position, duration, speedIndex, seekType, realPosition);
                                }
                            }
                        });
                    }

                    // The selection flips after attaching or detaching. A true value for selected
                    // meant history was showing, so the recommend list animates back in.
                    historyGraphView.setSelected(!selected);
                    animateRecommendList(selected);
                }
            } else if (menuClickListener != null) {
                menuClickListener.onClick(this, 14);
            }
        }
    }

    /**
     * 关联视频列表切换动画
     *
     * @param recommendShow true:显示推荐视频 false:显示历史高能
     */
    void animateRecommendList(final boolean recommendShow) {
        // Sets the title and divider for the target state first. The slide and fade below run only
        // when the adapter has items, so an empty list just changes the labels.
        if (recommendShow) {
            //显示推荐列表
            if (adapter != null && adapter.getItemCount() > 0) {
                recommendTitle.setText(AppResources.Strings.endpage_recommend_videos);
            } else {
                recommendDivider.setVisibility(GONE);
                setRecommendVisibility(GONE);
            }
        } else {
            //显示历史高能
            recommendDivider.setVisibility(VISIBLE);
            if (recommendTitle != null) {
                recommendTitle.setVisibility(VISIBLE);
                recommendTitle.setText(AppResources.Strings.player_ugc_interact_title);
            }
        }

        if (adapter != null && adapter.getItemCount() > 0) {

            final float start = recommendShow ? 0.0f : 1.0f;
            final float end = recommendShow ? 1.0f : 0.0f;
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            final int bottomHeight = bottomLayout.getHeight();

            // Moves the list down by bottomLayout's height before starting. The first animation
            // frame then sets the exact position for the start value.
            recyclerView.setTranslationY(bottomHeight);
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                recyclerView.setAlpha(value);
                // Alpha and offset follow one value. For a bottomHeight of 120, a value of 0 gives
                // alpha 0 at 120 px down, and a value of 1 gives alpha 1 at 0.
                recyclerView.setTranslationY(bottomHeight * (1.0f - value));
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // When cancelled, the list jumps straight to the end state, so it is never
                    // left half faded.
                    recyclerView.setAlpha(end);
                    recyclerView.setTranslationY(bottomHeight * (1.0f - end));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * 向评分框体做变形
     */
    void animateActionLayout(final boolean appear) {
        // Slides actionLayout right by its own width to reveal the rating bar (appear), or back to
        // 0 (hide). rateView fades during the first part of the slide.
        if (mode == MODE_APPRECIATE) {
            final float start = appear ? 0.0f : 1.0f;
            final float end = appear ? 1.0f : 0.0f;
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            final int width = actionLayout.getWidth();

            float p = 0.0f;
            float s = 0.0f;
            // p is the share of actionLayout's width that the rating bar doesn't cover, and s =
            // 1/p makes rateView fade out completely by value p. For example, width 400 and bar
            // 100 give p = 0.75; at value 0.375 the alpha is 0.5. A zero width leaves p at 0, so
            // rateView's alpha is set only at the end.
            if (width > 0) p = 1.0f - ratingBar.getWidth() / (float) (width);
            if (p > 0.0f) s = 1.0f / p;

            // When hiding while the layout is GONE (showRatingHint does this before layout), it is
            // placed off to the right and made visible so it can slide back.
            if (!appear && actionLayout.getVisibility() == GONE) {
                actionLayout.setTranslationX(width);
                actionLayout.setVisibility(VISIBLE);
            }

            final float progress = p;
            final float alphaScale = s;

            animator.addUpdateListener(animation -> {

                float value = (float) animation.getAnimatedValue();
                actionLayout.setTranslationX(width * value);
                if (value <= progress) rateView.setAlpha(1.0f - value * alphaScale);

            });

            // The bar and its text are hidden before the layout slides back over them.
            if (!appear) {
                ratingBar.setVisibility(GONE);
                ratingText.setVisibility(GONE);
            }

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // rateView ends at alpha 0 after appearing and at 1 after hiding. A hide with
                    // no rating and no pending change goes straight back to the rating hint.
                    rateView.setAlpha(1.0f - end);
                    if (appear) {
                        ratingBar.setVisibility(VISIBLE);
                        ratingText.setVisibility(VISIBLE);
                    } else if (!appear && rating == 0 && !ratingChanging) {
                        showRatingHint();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    rateView.setAlpha(1.0f - end);
                    // Cancelling also snaps the translation to its end position, which
                    // onAnimationEnd doesn't need because the last frame has already set it.
                    actionLayout.setTranslationX(width * end);
                    if (appear) {
                        ratingBar.setVisibility(VISIBLE);
                        ratingText.setVisibility(VISIBLE);
                    } else if (!appear && rating == 0 && !ratingChanging) {
                        showRatingHint();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * 重置评分状态
     */
    private void restoreRatingState(boolean anim) {
        // Touch is always re-enabled. The bar is hidden and the action layout restored only when a
        // rating exists; with rating 0, the hint stays on screen.
        ratingBar.setTouchable(true);
        if (rating != 0) {
            ratingBar.setVisibility(GONE);
            ratingText.setVisibility(GONE);
            if (anim) {
                animateActionLayout(false);
            } else {
                rateView.setAlpha(1.0f);
                if (actionLayout.getVisibility() != VISIBLE) actionLayout.setVisibility(VISIBLE);
                actionLayout.setTranslationX(0);
            }
        }
    }

    /**
     * Shows the rating bar in place of the action layout with the first hint text. An unmeasured
     * layout (width 0) is set to GONE, because moving it by zero wouldn't get it out of the bar's
     * way.
     */
    private void showRatingHint() {
        rateView.setAlpha(0.0f);
        if (actionLayout.getWidth() <= 0) {
            actionLayout.setVisibility(GONE);
        } else {
            actionLayout.setTranslationX(actionLayout.getWidth());
        }
        ratingBar.setVisibility(VISIBLE);
        ratingText.setVisibility(VISIBLE);
        ratingText.setText(AppResources.Strings.player_ugc_interact_rating_hint_1);
        ratingText.setTextColor(getResources().getColor(AppResources.Colors.white_alpha60));
        syncRatingBar();
    }

    /**
     * 显示评分入口
     */
    public void setRating(int rating) {
        // Called by the host with the accepted rating. An out-of-range value such as -1 is treated
        // as a failed submission: with no earlier rating, the pending hide is cancelled and the
        // layout restored. The bar is then reset to the last accepted value.
        if (mode == MODE_APPRECIATE) {
            if (rating >= 0 && rating <= 5) {
                if (rating != this.rating) {
                    if (rating > 0) {
                        // Only a positive rating changes the rate button's icon and text. For
                        // example, 4 selects the fourth drawable, which is at index 3.
                        onProgress(rating);
                    }
                    this.rating = rating;
                    if (ratingBar.getRating() != rating) ratingBar.setRating(rating);
                }
                if (rating == 0) showRatingHint();
                // Clears the pending flag so the next user tap on the bar is handled again.
                ratingChanging = false;
            } else {
                if (this.rating == 0) {
                    HandlerFactory.getHandler(0).removeCallbacks(hideRatingTask);
                    restoreRatingState(false);
                }
                ratingChanging = false;
                syncRatingBar();
            }
        }
    }

    /**
     * Resets the bar to the last accepted rating only when they differ.
     */
    private void syncRatingBar() {
        if (ratingBar.getRating() != rating) ratingBar.setRating(rating);
    }

    /**
     * Maps ratings 1 to 5 onto the five drawables; out-of-range values skip the icon change but
     * still set the text.
     */
    private void onProgress(int rating) {
        int[] resIds = new int[]{
                AppResources.DrawableIds.ic_player_fav_1,
                AppResources.DrawableIds.ic_player_fav_2,
                AppResources.DrawableIds.ic_player_fav_3,
                AppResources.DrawableIds.ic_player_fav_4,
                AppResources.DrawableIds.ic_player_fav_5
        };
        int index = rating - 1;
        if (index >= 0 && index < resIds.length) {
            rateView.setCompoundDrawablesWithIntrinsicBounds(0, resIds[index], 0, 0);
        }
        rateView.setText(getContext().getString(AppResources.Strings.endpage_play_rate, rating));
    }

    /**
     * Resets the hint to its first text and color, then slides the action layout out to reveal the
     * bar.
     */
    private void onRateClick() {
        if (mode == MODE_APPRECIATE) {
            ratingText.setText(AppResources.Strings.player_ugc_interact_rating_hint_1);
            ratingText.setTextColor(getResources().getColor(AppResources.Colors.white_alpha60));
            animateActionLayout(true);
        }
    }

    /**
     * 评分逻辑
     */
    private void onRatingChanged(int rating) {
        // Ignored while the bar is hidden or a change is pending. Tapping the current rating again
        // closes the bar right away, but only when the layout is fully slid out. A new rating
        // locks the bar, shows the second hint, reports code 13 with the rating and schedules the
        // hide for 1000 ms later.
        if (mode == MODE_APPRECIATE) {
            if (ratingBar.getVisibility() != GONE && !ratingChanging) {
                if (rating == this.rating) {
                    // Both removeCallbacks calls here keep at most one hide task queued, so
                    // repeated taps don't stack animations.
                    if (actionLayout.getWidth() > 0 && actionLayout.getTranslationX() == actionLayout.getWidth()) {
                        HandlerFactory.getHandler(0).removeCallbacks(hideRatingTask);
                        HandlerFactory.getHandler(0).post(hideRatingTask);
                    }
                } else {
                    ratingText.setText(AppResources.Strings.player_ugc_interact_rating_hint_2);
                    ratingText.setTextColor(getResources().getColor(AppResources.Colors.light_orange));
                    ratingBar.setTouchable(false);
                    ratingChanging = true;
                    HandlerFactory.getHandler(0).removeCallbacks(hideRatingTask);
                    HandlerFactory.getHandler(0).postDelayed(hideRatingTask, 1000);
                    if (menuClickListener != null)
                        menuClickListener.onClick(HorizontalEndpageView.this, 13, rating);
                }
            }
        }
    }

    /**
     * Re-enables touch. If a rating exists or a change is pending, it slides the action layout
     * back; otherwise it returns to the hint.
     */
    private Runnable hideRatingTask = () -> {

        ratingBar.setTouchable(true);
        if (rating != 0 || ratingChanging) {
            animateActionLayout(false);
        } else {
            showRatingHint();
        }
    };

    /**
     * 绑定互动视频节点
     */
    public void bindInteractNode(InteractNode node) {
        // Does nothing in MODE_GENERAL, because the helper exists only in MODE_APPRECIATE.
        if (interactHelper != null) {
            interactHelper.setInteractNode(node);
        }
    }

    /**
     * Returns null when no share icon was found in the layout.
     */
    public String getShareIconChannel() {
        return shareIcon != null ? shareIcon.getShareChannel() : null;
    }

    @Override
    public void clear() {
        // Clearing is handed off to EndPageHelper with this panel.
        EndPageHelper.clearView(this);
    }
}
