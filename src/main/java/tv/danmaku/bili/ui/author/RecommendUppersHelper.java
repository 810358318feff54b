/*
 * Manages a header card that recommends three uploaders to follow, taken from a longer list. show
 * inflates the card once, hands the first three items to the adapter and animates the card's
 * height open to a measured content height. The change button rotates in the next unfollowed
 * items, close animates the card shut, and following from a cell swaps that cell for the next
 * unfollowed item not yet shown. The helper and its inner adapter share the full item list and
 * lastIndex, which marks where in that list the next replacement search starts. Sign-out collapses
 * the card and clears tracking values.
 */
package tv.danmaku.bili.ui.author;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import app.player.DensityUtils8;
import app.player.FollowHelper;
import app.player.HandlerFactory;
import app.player.ScreenUtils2;
import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.Router;
import com.bilibili.relation.widget.FollowButton;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.R;
import tv.danmaku.bili.router.AccountActions;
import tv.danmaku.bili.ui.author.api.BiliSpaceRecommendUpperInfo;
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout;

class RecommendUppersHelper implements View.OnClickListener, AccountListener {

    /**
     * Measured height of the card; 0 means not measured yet, and once set it is reused on later
     * binds.
     */
    private int contentHeight;
    /**
     * Set only when an animation ends, so button taps during an animation are ignored.
     */
    private boolean expanded;
    private RecommendUpperAdapter adapter;
    private Activity activity;
    private View view;
    private TextView titleView;
    private String trackFrom;
    /**
     * 当前显示的最后一个item在items中的index，未绑定时为-1
     */
    private int lastIndex = -1;
    private String param;
    /**
     * Full list from the last accepted bind; the adapter shows at most three of these, and follow
     * callbacks change item.followed in place.
     */
    private List<BiliSpaceRecommendUpperInfo.Item> items;

    RecommendUppersHelper(@NonNull Activity activity, String from) {
        this.activity = activity;
        trackFrom = from;
    }

    void show(@NonNull BiliSpaceRecommendUpperInfo repo) {
        // initView must run first because it creates the adapter that bindInfo uses.
        initView();
        bindInfo(repo);
    }

    private void initView() {
        if (view == null) {
            ViewStub viewStub = activity.findViewById(R.id.recommend_uppers_stub);
            view = viewStub.inflate();
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            titleView = view.findViewById(R.id.textView1);
            View viewChange = view.findViewById(R.id.textView2);
            View viewClose = view.findViewById(R.id.imageView1);
            viewChange.setOnClickListener(this);
            viewClose.setOnClickListener(this);
            setupRecycler(recyclerView);
        }
    }

    private void bindInfo(@NonNull BiliSpaceRecommendUpperInfo info) {
        List<BiliSpaceRecommendUpperInfo.Item> newItems = info.items;
        // Fewer than three items leaves the previous list, adapter contents and card height
        // untouched.
        if (newItems == null || newItems.size() < 3) {
            // 数量不足，不显示推荐位
            return;
        }
        items = newItems;
        param = info.param;
        // Reset here; onBindViewHolder sets it again when the last visible cell binds.
        lastIndex = -1;
        adapter.setReportFrom(trackFrom);
        adapter.setReportPage(param);
        adapter.replaceItems(items);

        String title = info.title;
        titleView.setText(TextUtils.isEmpty(title) ? activity.getString(R.string.author_space_recommend_uppers) : title);
        // Expansion is animated on every accepted bind, even if the card is already open.
        if (contentHeight != 0) {//内容高度已经分析过了，直接执行展开动画
            expand();
        } else {
            DisplayMetrics dm = ScreenUtils2.getDisplayMetrics(activity);
            if (dm != null) {
                // Measures with the full screen width as exact and the screen height as an upper
                // bound, to get the natural card height before it is shown; if the display metrics
                // are null, the card is not expanded.
                int spec = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY);
                view.measure(widthSpec, spec);//观察内容高度
                contentHeight = view.getMeasuredHeight();
                expand();
            }
        }
    }

    private void setupRecycler(@NonNull RecyclerView recyclerView) {
        // Three columns, one row for the three shown items.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final int padding = (int) DensityUtils8.scaleByDensity(activity, 6);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only a left gap is added between cells.
                outRect.left = padding;
            }
        });

        adapter = new RecommendUpperAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void expand() {
        // Grows the height from 0 to contentHeight over 300 ms by rewriting the layout params each
        // frame; the show report runs at the end, once the cells are visible.
        ValueAnimator animator = ValueAnimator.ofInt(0, contentHeight).setDuration(300);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expanded = true;
                if (adapter != null) {
                    FollowRecommendReporter.reportFollowCardShow(param, trackFrom, adapter.getShownMidsString());
                }
            }
        });
        animator.start();
    }

    private void collapse() {
        // Mirror of expand: shrinks to 0 and clears expanded at the end, with no report.
        ValueAnimator animator = ValueAnimator.ofInt(contentHeight, 0).setDuration(300);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expanded = false;
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // textView2 is the change button and imageView1 is the close button, as wired in initView.
        if (id == R.id.textView2) {
            if (adapter != null && expanded) {
                // Rotation starts after the last shown item in the full list.
                adapter.skipFollowed(lastIndex);
                FollowRecommendReporter.reportFollowCardChangeClick(param, trackFrom, adapter.getShownMidsString());
            }
        } else if (id == R.id.imageView1) {
            if (adapter != null && expanded) {
                collapse();
                FollowRecommendReporter.reportFollowCardCloseClick(param, trackFrom, adapter.getShownMidsString());
            }
        }
    }

    @Override
    public void onChange(Topic topic) {
        switch (topic) {
            // Items and the adapter contents are kept; only the card's state and tracking values
            // are reset, so a later show binds fresh values.
            case SIGN_OUT:
                if (expanded) {
                    collapse();
                }
                trackFrom = null;
                param = null;
                lastIndex = -1;
                break;
        }
    }

    class RecommendUpperAdapter extends RecyclerView.Adapter {
        private List<BiliSpaceRecommendUpperInfo.Item> shownItems = new ArrayList<>();
        private Activity activity;
        private String reportPage;
        private String reportFrom;
        private boolean useNewStyle;

        RecommendUpperAdapter(@NonNull Activity activity) {
            this.activity = activity;
            useNewStyle = AccountActions.isNewStyle();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecommendUpperViewHolder viewHolder = (RecommendUpperViewHolder) holder;
            BiliSpaceRecommendUpperInfo.Item item = shownItems.get(position);
            viewHolder.bind(item, useNewStyle);
            if (position == getItemCount() - 1) {
                // Records where the last visible cell sits in the full list; indexOf uses item
                // equality, and -1 is stored if the item is not found.
                lastIndex = items.indexOf(item);
            }
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.bili_app_layout_author_space_header_recommend_uppers_item, parent, false);
            return new RecommendUpperViewHolder(view, this);
        }

        void replaceItems(@NonNull List<BiliSpaceRecommendUpperInfo.Item> items) {
            shownItems.clear();
            // Shows only the first three items of the given list, in list order.
            if (items.size() >= 3) {
                for (int i = 0; i < 3; ++i) {
                    shownItems.add(i, items.get(i));
                }
            } else {
                shownItems.addAll(items);
            }
            notifyDataSetChanged();
        }

        void skipFollowed(int fromIndex) {
            if (fromIndex < 0) {
                return;
            }
            // Reads the helper's full list, not shownItems.
            int size = RecommendUppersHelper.this.items.size();
            int countFollowed = 0;//count followed items
            List<BiliSpaceRecommendUpperInfo.Item> replacements = new ArrayList<>();
            // Visits every index exactly once, starting just after fromIndex and wrapping; with
            // size 5 and fromIndex 2 the order is 3, 4, 0, 1, 2.
            for (int t = 1; t <= size; ++t) {
                int i = (fromIndex + t) % size;//will be non-negative
                BiliSpaceRecommendUpperInfo.Item item = RecommendUppersHelper.this.items.get(i);
                if (item.followed) {
                    ++countFollowed;
                } else {
                    replacements.add(item);
                }
            }
            // Replaces only when followed < size - 3; with size 6 and 2 followed, 2 < 3, so the
            // first three of the four unfollowed items in rotation order are shown; with size 5
            // and 2 followed, the toast shows instead.
            if (countFollowed >= size - 3) {
                ToastHelper.showShort(activity.getApplicationContext(), R.string.author_space_recommend_no_more_recommend);
            } else {
                replaceItems(replacements);
            }
        }

        /**
         * Starts right after lastIndex and wraps, so with lastIndex -1 the search begins at index
         * 0.
         */
        void replaceItemAt(final int position) {
            // 用下一个未关注且未显示的uper替换该位置的数据
            int size = RecommendUppersHelper.this.items.size();
            boolean b = true;
            for (int t = 1; t <= size; ++t) {
                // With size 5 and lastIndex 2, if item 3 is followed and item 4 is unfollowed and
                // not shown, item 4 takes the slot and lastIndex becomes 4.
                int i = (RecommendUppersHelper.this.lastIndex + t) % size;
                final BiliSpaceRecommendUpperInfo.Item replacement = RecommendUppersHelper.this.items.get(i);
                if (!replacement.followed) {
                    // Skips items already visible in another cell so that the same uploader never
                    // appears twice.
                    if (shownItems.contains(replacement)) {
                        b = false;
                        continue;
                    }
                    shownItems.remove(position);
                    shownItems.add(position, replacement);
                    RecommendUppersHelper.this.lastIndex = i;

                    // 只刷新被替换的这一个
                    adapter.notifyItemChanged(position);
                    b = true;
                    break;
                } else {
                    b = false;
                }
            }
            // Each pass that doesn't replace sets b to false, so b is false after the loop exactly
            // when no item was found.
            if (!b) {
                ToastHelper.showShort(activity.getApplicationContext(), R.string.author_space_recommend_no_more_recommend);
            }
        }

        Activity getActivity() {
            return activity;
        }

        /**
         * PV上报用：拼接当前所有显示的item的mid信息，以","分割
         */
        String getShownMidsString() {
            StringBuilder showMids = new StringBuilder();
            int size = shownItems.size();
            // For three shown items with params 11, 22 and 33 this builds "11,22,33"; an empty
            // list gives "".
            for (int i = 0; i <= size - 1; ++i) {
                showMids.append(shownItems.get(i).param);
                if (i != size - 1) {
                    showMids.append(",");
                }
            }
            BLog.d("AuthorSpaceRecommendUppersHelper", "getShowMids = " + showMids.toString());
            return showMids.toString();
        }

        String getReportPage() {
            return reportPage;
        }

        void setReportPage(String page) {
            reportPage = page;
        }

        String getReportFrom() {
            return reportFrom;
        }

        void setReportFrom(String from) {
            reportFrom = from;
        }
    }

    static class RecommendUpperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        VerifyAvatarFrameLayout avatarView;
        TextView titleView;
        TextView descView;
        FollowButton followButton;
        long mid;
        RecommendUpperAdapter adapter;
        Context context;

        RecommendUpperViewHolder(View itemView, @NonNull RecommendUpperAdapter adapter) {
            super(itemView);
            context = itemView.getContext();
            avatarView = itemView.findViewById(R.id.avatar_frameLayout);
            titleView = itemView.findViewById(R.id.textView1);
            descView = itemView.findViewById(R.id.textView2);
            followButton = itemView.findViewById(R.id.follow);
            this.adapter = adapter;
            avatarView.setOnClickListener(this);
        }

        /**
         * lifeFlag comes from the adapter's useNewStyle and only changes the officialIcon 19 case.
         */
        void bind(@NonNull BiliSpaceRecommendUpperInfo.Item item, boolean lifeFlag) {
            avatarView.displayAvatar(item.cover, R.drawable.ic_recommend_avatar, R.drawable.ic_recommend_avatar);
            titleView.setText(item.title);
            descView.setText(item.desc);
            // Every branch sets the badge image or hides it, because recycled holders keep the
            // state from their previous item.
            switch (item.officialIcon) {
                case 16:
                    avatarView.setVerifyImg(R.drawable.ic_authentication_personal_size_16);
                    break;
                case 17:
                    avatarView.setVerifyImg(R.drawable.ic_authentication_organization_size_16);
                    break;
                case 19:
                    if (lifeFlag) {
                        avatarView.setVerifyImgVisibility(View.GONE);
                    } else {
                        avatarView.setVerifyImg(R.drawable.ic_vip_v_16);
                    }
                    break;
                default:
                    avatarView.setVerifyImgVisibility(View.GONE);
            }
            // vipType 2 gets the pink title, and every other value resets the default color for
            // recycled holders.
            switch (item.vipType) {
                case 2:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.pink));
                    break;
                default:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.daynight_color_text_body_primary));
            }
            // The mid kept here is what the avatar click opens.
            mid = StringParseUtils.parseLong(item.param);
            followButton.follow(mid, item.followed, 176, new FollowHelper.RelationActionAdapter() {
                @Override
                public void onFollowStart() {
                    super.onFollowStart();
                    if (adapter != null) {
                        FollowRecommendReporter.reportFollowCardFollowClick(adapter.getReportPage(), adapter.getReportFrom(), item.param);
                    }
                }

                @Override
                public boolean isFollowToastSuppressed() {
                    // Marks the shared item followed so skipFollowed and replaceItemAt skip it,
                    // then blocks further taps for 500 ms before swapping this cell.
                    item.followed = true;
                    followButton.updateState(true);
                    followButton.setClickable(false);
                    HandlerFactory.postDelayed(0, () -> {
                        followButton.setClickable(true);
                        int pos = RecommendUpperViewHolder.this.getAdapterPosition();
                        // The holder may have been detached within those 500 ms, and then there is
                        // no slot to replace.
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        adapter.replaceItemAt(pos);
                    }, 500);
                    // Returns the superclass value, so toast behavior is unchanged by the side
                    // effects above.
                    return super.isFollowToastSuppressed();
                }

                @Override
                public boolean isUnfollowToastSuppressed() {
                    // Marks the shared item unfollowed again, so later rotations can offer it.
                    item.followed = false;
                    followButton.updateState(false);
                    return super.isUnfollowToastSuppressed();
                }

                @Override
                public boolean isActionEnabled() {
                    // When logged out, opens the login page and returns false so the follow action
                    // is not performed.
                    boolean loggedIn = BiliAccount.getInstance(context.getApplicationContext()).isLoggedIn();
                    if (!loggedIn) {
                        Router.getGlobal().withContext(context).open("activity://main/login/");
                    }
                    return loggedIn;
                }

                @Override
                public boolean isHostGone() {
                    // Reports the host gone when there is no adapter or its activity is finishing.
                    return adapter == null || adapter.getActivity().isFinishing();
                }
            });
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.avatar_frameLayout) {
                String midStr = String.valueOf(mid);
                FollowRecommendReporter.reportFollowCardImgClick(adapter.getReportPage(), adapter.getReportFrom(), midStr);
                // Passes the shown title as the name extra along with the parsed mid.
                Router.getGlobal().withContext(context)
                        .withExtra("mid", mid)
                        .withExtra("name", titleView.getText().toString())
                        .open("activity://main/authorspace/");
            }
        }
    }
}
