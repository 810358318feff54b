/*
 * Shows a paged, swipe-to-refresh list of guards: one header row of top guards, followed by ranked
 * guard rows. requestGuardList asks LiveStreamApi for page `page` of `pageSize` items. A
 * per-request wrapper callback drops stale replies and forwards the rest to topListCallback. That
 * callback updates the count listener and tab strip, then replaces or extends guardList, hands it
 * to the adapter, and advances `page`. A scroll listener requests the next page near the end of
 * the list, and onRefresh restarts from page 1.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.api.entity.NorraRiaGuardRankItem;
import com.bilibili.bilibililive.api.entity.NorraRiaGuardTopList;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.ui.common.widget.GuardTopView;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;
import com.bilibili.bilibililive.ui.livestreaming.user.card.LiveStreamingUserCardController;
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.ui.SwipeRefreshFragment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

public class GuardRankFragment extends SwipeRefreshFragment implements TabPagerAdapter.FragmentFactory {


    RecyclerView recyclerView;
    LoadingImageView loadingView;
    LinearLayout topContainer;
    private ImageView emptyImage;
    private TextView emptyText;

    private GuardRankAdapter adapter;

    /**
     * Rows gathered across pages. The adapter receives this same list instance, so it sees every
     * clear and addAll made here before the next notifyDataSetChanged.
     */
    private List<NorraRiaGuardRankItem> guardList = new ArrayList<>();

    /**
     * A reply with fewer than this many rows ends paging by clearing hasMore.
     */
    private int pageSize = 20;
    /**
     * One-based number of the next page to fetch. onRefresh resets it to 1, and it rises by one
     * after each reply that has top guards.
     */
    private int page = 1;
    /**
     * Set while a request is pending so the scroll listener does not start a second one. It is
     * cleared on each callback path.
     */
    private boolean loadingGuards;
    /**
     * Starts false, so scrolling cannot fetch more until a reply has filled a whole page.
     */
    private boolean hasMore;
    /**
     * Incremented by each request. Only the callback holding the latest value stays uncancelled.
     */
    private int requestSeq;

    private long roomId;
    private long accountId;
    private PagerSlidingTabStrip mTabStrip;
    private OnTabIndexListener mGuardCountListener;

    /**
     * Shared handler for every request. requestGuardList wraps it in a callback that also checks
     * the request sequence.
     */
    private ApiCallback<NorraRiaGuardTopList> topListCallback = new ApiCallback<NorraRiaGuardTopList>() {

        @Override
        public boolean isCancel() {
            // Asking whether to cancel also clears the loading flag, whether or not the answer is
            // to cancel.
            loadingGuards = false;
            return getActivity() == null || isDetached();
        }

        @Override
        public void onError(Throwable t) {
            if (getActivity() == null || isDetached()) {
                return;
            }
            hideRefreshDelayed();
            hideLoading();
            loadingGuards = false;
            // When no rows have ever loaded, the loading view is shown in its load-error state
            // instead of an empty list.
            if (guardList == null || guardList.size() == 0) {
                showLoading();
            }
        }

        @Override
        public void onDataSuccess(NorraRiaGuardTopList list) {
            if (getActivity() == null || isDetached()) {
                return;
            }
            loadingGuards = false;
            if(list != null) {
                // The guard count and tab strip are updated before the empty check, so the count
                // is refreshed even when the empty state is shown.
                if(mGuardCountListener != null && list.mInfo != null) {
                    mGuardCountListener.onTabIndex(list.mInfo.mNum);
                }
                if(mTabStrip != null) {
                    mTabStrip.notifyDataSetChanged();
                }
                hideRefreshDelayed();
                if (list.mTopGuard == null || list.mTopGuard.isEmpty()) {
                    // 没有topGuard，就当作是没有人
                    showEmptyState();
                    // Returning here skips the page increment and leaves guardList and hasMore
                    // unchanged.
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                // On the first page, and on any page after a refresh, the old rows are replaced
                // instead of appended.
                if (page == 1) {
                    guardList.clear();
                }
                if (list.mList != null) {
                    guardList.addAll(list.mList);
                }

                hideLoading();
                adapter.setData(list.mTopGuard, guardList);
                // With pageSize 20, a reply of 20 rows sets hasMore and moves page from 1 to 2. A
                // reply of 15 rows, or of none, stops further loads.
                if (list.mList != null && list.mList.size() >= pageSize) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                page++;
            }
        }
    };

    /**
     * The room id travels in the arguments under "room_id" and is read back in onCreate.
     */
    public static GuardRankFragment newInstance(long roomId) {
        GuardRankFragment fragment = new GuardRankFragment();
        Bundle args = new Bundle();
        args.putLong("room_id", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from BiliAccount when the fragment is created, and it is the id sent with
        // every fetch.
        accountId = BiliAccount.getInstance(getActivity()).getMid();
        Bundle args = getArguments();
        // Without arguments the room id falls back to 0.
        roomId = args == null ? 0 : args.getLong("room_id");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, SwipeRefreshLayout swipeRefreshLayout, Bundle savedInstanceState) {
        // The view is inflated without being attached, because the base class places it in the
        // swipe layout. The fields set here must exist before onViewCreated uses them.
        View root = inflater.inflate(R.layout.bili_clip_fragment_live_guard, swipeRefreshLayout, false);
        recyclerView = root.findViewById(R.id.recycler);
        loadingView = root.findViewById(R.id.loading_view);
        topContainer = root.findViewById(R.id.top_container);
        return root;
    }

    /**
     * The pager adapter receives this same instance instead of a new fragment.
     */
    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // Outside the isBiliApp2 style, every visibility change is reported, including becoming
        // hidden. Inside it, only becoming visible is reported.
        if (isVisibleToUser || !LayoutStyleUtil.isBiliApp2()) {
            reportTabShow();
        }
    }

    private void reportTabShow() {
        LiveReportHelper.reportEventLegacy(new ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_list_tab_show")
                .setExtraInfo("listtype:3")
                .build());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter reads colours from this fragment's resources, so it is built only once the
        // view exists. It also needs roomId, which onCreate set.
        this.adapter = new GuardRankAdapter(this, roomId);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                int childCount = recyclerView.getChildCount();
                if (childCount > 0) {
                    if (!loadingGuards && hasMore) {
                        // Loads the next page once the last attached child is within three of the
                        // end. For example, with 21 items (a header plus 20 rows), a last child at
                        // position 18 or later triggers it.
                        if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1)) >= recyclerView.getAdapter().getItemCount() - 3) {
                            requestGuardList();
                        }
                    }
                }
            }
        });
        // The empty-state text and image are children of the loading view and are filled by
        // showEmptyState.
        emptyText = loadingView.findViewById(R.id.text);
        emptyImage = loadingView.findViewById(R.id.image);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch runs after onViewCreated, so the adapter and views exist when the reply
        // arrives.
        showRefresh();
        requestGuardList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Resetting to page 1 makes the next reply clear guardList instead of appending to it.
        page = 1;
        requestGuardList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void requestGuardList() {
        loadingGuards = true;
        // The captured number is compared with requestSeq when the reply arrives. A newer request,
        // such as a refresh during paging, makes the older reply count as cancelled.
        final int seq = ++requestSeq;
        LiveStreamApi.getInstance().fetchGuardTopList(accountId, page, pageSize, new ApiCallback<NorraRiaGuardTopList>() {
            @Override
            public boolean isCancel() {
                // The fragment-state check runs only when this request is still the latest.
                return seq != requestSeq || topListCallback.isCancel();
            }

            @Override
            public void onError(Throwable t) {
                topListCallback.onError(t);
            }

            @Override
            public void onDataSuccess(NorraRiaGuardTopList list) {
                topListCallback.onDataSuccess(list);
            }
        });
    }

    /**
     * The loading view is reused to show the no-guards message and image. The recycler view's
     * visibility is not changed here.
     */
    private void showEmptyState() {
        emptyText.setText(R.string.live_clip_msg_guard_off);
        emptyImage.setImageResource(R.drawable.ic_live_guard_no_data);
        emptyText.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // The view is shown in its load-error state.
            loadingView.showLoadError();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hideAll();
        }
    }

    /**
     * Position 0 has view type 0 (the top-guard header), and every other position has type 1 (a
     * ranked row). Row positions are offset by the header count.
     */
    private static class GuardRankAdapter extends android.support.v7.widget.RecyclerView.Adapter<GuardRankAdapter.BaseGuardViewHolder> {
        private List<NorraRiaGuardRankItem> topGuards;
        private List<NorraRiaGuardRankItem> guardList;
        private Fragment fragment;
        private long roomId;
        private int whiteColor;
        private int themeColor;

        public GuardRankAdapter(GuardRankFragment fragment, long roomId) {
            this.fragment = fragment;
            this.roomId = roomId;
            // Resolved once per adapter. White is used for ordinary names and the pink theme
            // colour for guards whose mIsAlive flag is set.
            whiteColor = fragment.getResources().getColor(R.color.white);
            themeColor = fragment.getResources().getColor(R.color.daynight_color_theme_pink);
        }

        @Override
        public BaseGuardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 0 ?
                    GuardRankAdapter.GuardTopViewHolder.createTopViewHolder(parent) :
                    GuardRankAdapter.GuardRankViewHolder.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(BaseGuardViewHolder holder, int position) {
            if (holder instanceof GuardRankAdapter.GuardRankViewHolder) {
                ((GuardRankAdapter.GuardRankViewHolder) holder).bind(getGuard(position - getHeaderCount()), whiteColor, themeColor, fragment, roomId);
            } else if (holder instanceof GuardRankAdapter.GuardTopViewHolder) {
                ((GuardRankAdapter.GuardTopViewHolder) holder).bindTopGuards(topGuards, fragment, roomId);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        private NorraRiaGuardRankItem getGuard(int position) {
            return guardList.get(position);
        }

        private int getHeaderCount() {
            // The header counts only when there is at least one top guard.
            return topGuards != null && !topGuards.isEmpty() ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // For example, 3 top guards and 20 rows give 1 + 20 = 21 items. A null guardList adds
            // nothing.
            int count = getHeaderCount();
            if (guardList != null) {
                count += guardList.size();
            }
            return count;
        }

        public void setData(List<NorraRiaGuardRankItem> topGuards, List<NorraRiaGuardRankItem> guardList) {
            // A call with both lists null is ignored, so the previous data and display remain.
            if (topGuards != null || guardList != null) {
                this.topGuards = topGuards;
                this.guardList = guardList;
                notifyDataSetChanged();
            }
        }

        private static class GuardRankViewHolder extends BaseGuardViewHolder {
            private LiveStreamingUserCardController userCardHelper;

            /**
             * Indexed by mGuardLevel - 1, so level 1 maps to the first drawable and level 3 to the
             * third.
             */
            int[] guardBorders = new int[]{
                    R.drawable.ic_live_guard_governor_border_v2,
                    R.drawable.ic_live_guard_commander_border_v2,
                    R.drawable.ic_live_guard_captain_border_v2
            };

            public GuardRankViewHolder(View itemView) {
                super(itemView);
            }

            static GuardRankViewHolder createViewHolder(ViewGroup parent) {
                return new GuardRankViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_streaming_list_item_live_guard_rank, parent, false));
            }

            public void bind(NorraRiaGuardRankItem guard, int textColorNormal, int textColorLive, Fragment fragment, long roomId) {
                // Nothing is bound without a guard or an application context, because the padding
                // below reads dimensions through that context.
                if (guard == null || BiliContext.getApplication() == null) {
                    return;
                }
                itemView.setPadding(BiliContext.getApplication().getResources().getDimensionPixelSize(R.dimen.item_large_spacing),
                        BiliContext.getApplication().getResources().getDimensionPixelSize(R.dimen.float_danmaku_window_click_drag_threshold),
                        BiliContext.getApplication().getResources().getDimensionPixelSize(R.dimen.item_large_spacing),
                        BiliContext.getApplication().getResources().getDimensionPixelSize(R.dimen.float_danmaku_window_click_drag_threshold));
                // For levels outside 1–3, the border image is left as it was.
                if (guard.mGuardLevel >= 1 && guard.mGuardLevel <= 3) {
                    border.setImageResource(guardBorders[guard.mGuardLevel - 1]);
                }

                ImageLoader.getInstance().loadImage(guard.mFace, avatar);

                int color = guard.mIsAlive != 0 ? textColorLive : textColorNormal;
                nameView.setTextColor(color);

                nameView.setText(GuardTopView.buildNickName(guard));

                // Tapping either the avatar or the name opens the card for the guard's mUid in
                // this room.
                avatarFrame.setOnClickListener(view -> showUserCard(fragment, guard.mUid, roomId));

                nameView.setOnClickListener(view -> showUserCard(fragment, guard.mUid, roomId));
            }

            /**
             * The controller is created on the first tap and reused for later taps on this holder.
             */
            private void showUserCard(Fragment fragment, Long uid, long roomId) {
                if (userCardHelper == null) {
                    userCardHelper = new LiveStreamingUserCardController(fragment);
                }
                userCardHelper.loadCard(uid, roomId);
            }
        }

        /**
         * The item view is a GuardTopView built in code rather than inflated, and the shared
         * lookups in BaseGuardViewHolder run against it.
         */
        private static class GuardTopViewHolder extends BaseGuardViewHolder {
            private LiveStreamingUserCardController userCardHelper;

            public GuardTopViewHolder(View itemView) {
                super(itemView);
            }

            static GuardTopViewHolder createTopViewHolder(ViewGroup parent) {
                // The height is fixed, and the row sits at the bottom of
                // its parent.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.live_streaming_rank_dialog_tab_top_height));
                lp.gravity = Gravity.BOTTOM;
                GuardTopView itemView = new GuardTopView(parent.getContext());
                itemView.setLayoutParams(lp);
                return new GuardTopViewHolder(itemView);
            }

            /**
             * The clicked view's tag is read as the user id, so GuardTopView is expected to tag
             * each item with a Long.
             */
            public void bindTopGuards(List<NorraRiaGuardRankItem> topGuards, Fragment fragment, long roomId) {
                ((GuardTopView) itemView).setGuardView(topGuards);
                ((GuardTopView) itemView).setOnItemClickListener(v -> showUserCard(fragment, (Long) v.getTag(), roomId));
            }

            private void showUserCard(Fragment fragment, Long uid, long roomId) {
                if (userCardHelper == null) {
                    userCardHelper = new LiveStreamingUserCardController(fragment);
                }
                userCardHelper.loadCard(uid, roomId);
            }
        }

        /**
         * Holds the avatar, border and name views looked up by id, which both holder types share.
         */
        private static abstract class BaseGuardViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
            FrameLayout avatarFrame;
            StaticImageView avatar;
            ImageView border;
            TextView nameView;

            public BaseGuardViewHolder(View itemView) {
                super(itemView);
                avatarFrame = itemView.findViewById(R.id.avatar_fl);
                avatar = itemView.findViewById(R.id.avatar);
                border = itemView.findViewById(R.id.boder);
                nameView = itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * After each successful reply this strip is told its data changed, so its tabs are redrawn.
     */
    public void setTabStrip(PagerSlidingTabStrip pagerSlidingTabStrip) {
        mTabStrip = pagerSlidingTabStrip;
    }

    /**
     * On each successful reply that has an mInfo block, the listener receives mInfo.mNum.
     */
    public void setGuardCountListener(OnTabIndexListener listener) {
        mGuardCountListener = listener;
    }
}
