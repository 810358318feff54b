/*
 * Shows a logged-in user's live room viewing history as a paged list that loads more on scroll,
 * inside a swipe-to-refresh container, and also serves as a tab and a pager page. onViewCreated
 * reads the arguments and either shows a login prompt or builds the list and requests page 1.
 * loadData fetches 20 items per page, and its callback removes the current room, fills
 * HistoryListAdapter and switches between the loading, list, empty and network-error views. The
 * fields page, isRequesting and hasMore are shared by the scroll listener, onRefresh and the
 * callbacks, so one request runs at a time and a stale response triggers a reload of the current
 * page. When stickHeader is set, an item decoration draws the current section's header pinned at
 * the top of the list.
 */
package app.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.RoomTabs;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.ui.SwipeRefreshFragment;
import com.bilibili.okretro.ApiCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

public class HistoryFragment extends SwipeRefreshFragment implements ItemPagerAdapter2.FragmentFactory, RoomTabs.TabItem {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView descText;
    ViewGroup descLayout;
    LoadingImageView loadingView;
    ImageView refreshIcon;
    TextView loginButton;

    HistoryListAdapter adapter;
    /**
     * 1-based page of the next or running request; the scroll listener increments it, refresh
     * resets it to 1, and a failed load steps it back.
     */
    int page = 1;
    int roomId = 0;
    /**
     * True while a history request is in flight; loadData does nothing while it is set, which
     * keeps requests one at a time.
     */
    boolean isRequesting = false;
    /**
     * Set from the size of the last page; false stops scroll paging until a refresh or an error
     * sets it again.
     */
    boolean hasMore = true;
    /**
     * Gates scroll-triggered paging: set true in onStart and when shown to the user, false when
     * hidden or after a change to landscape.
     */
    boolean visible = false;
    boolean stickHeader = false;
    boolean landscape = false;
    boolean fromLiveRoom = false;

    /**
     * The keys written here are read back in onViewCreated; isInDialog reads a different key,
     * which callers must add to the arguments themselves.
     */
    public static HistoryFragment newInstance(int roomId, boolean stickHeader, boolean fromLiveRoom) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        args.putBoolean("stick_header", stickHeader);
        args.putBoolean("from_live_room", fromLiveRoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable SwipeRefreshLayout swipeRefreshLayout, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceIds.Layout2.bili_app_fragment_live_room_history, swipeRefreshLayout, false);
        recyclerView = contentView.findViewById(ResourceIds.Id.recycler);
        descLayout = contentView.findViewById(ResourceIds.Id.desc_layout);
        loadingView = contentView.findViewById(ResourceIds.Id.loading);
        descText = contentView.findViewById(ResourceIds.Id.desc);
        progressBar = contentView.findViewById(ResourceIds.Id.progress_star);
        refreshIcon = contentView.findViewById(ResourceIds.Id.icon_refresh);
        loginButton = contentView.findViewById(ResourceIds.Id.login_btn);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read each time a view is created; with no arguments, the room is 0 and
        // both flags are false, and room 0 turns off removal of the current room.
        roomId = getArguments() != null ?  getArguments().getInt("roomId", 0) : 0;
        stickHeader = getArguments() != null && getArguments().getBoolean("stick_header", false);
        fromLiveRoom = getArguments() != null && getArguments().getBoolean("from_live_room", false);
        BiliAccount mAccount = BiliAccount.getInstance(getContext());
        // When logged out, the login prompt is shown and pull-to-refresh is turned off; no adapter
        // or scroll listener is set up, so adapter stays null in this branch.
        if (!mAccount.isLoggedIn()) {
            showLoginPrompt(ResourceIds.LiveStringIds.live_more_history_login_tip);
            disableRefresh();
        } else {
            // Paging state is reset so that a recreated view starts from page 1, with no request
            // counted as in flight.
            page = 1;
            hasMore = true;
            isRequesting = false;
            enableRefresh();
            showLoading();
            // The adapter must exist before loadData runs, because the success callback writes
            // into it.
            setupRecyclerView();
            loadData();
        }

        // Outside the live room, or inside a dialog, the first child of the swipe layout gets a
        // transparent background.
        if ((isInDialog() || !fromLiveRoom) && view instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) view).getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape turns paging off and portrait turns it on, regardless of whether the page is
        // visible to the user.
        visible = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        visible = isVisibleToUser;
    }



    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new HistoryListAdapter(roomId, landscape, fromLiveRoom);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ImageScrollListener());
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page when the last laid-out child is at or past the final adapter
                // position; for example, with 21 adapter items and the last child at position 20,
                // 20 >= 20, so page goes from 1 to 2 and loadData runs.
                int childCount = recyclerView.getChildCount();
                if (childCount > 0 && visible) {
                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int lastPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
                    if (lastPosition >= (adapter.getItemCount() - 1)) {
                        // page is only bumped when a load can start, so scrolling during a request
                        // does not skip a page.
                        if(!isRequesting && hasMore) {
                            page++;
                            loadData();
                        }
                    }
                }
            }
        });
        int defaultSpacing = recyclerView.getResources().getDimensionPixelSize(ResourceIds.Dimen.item_medium_spacing);
        recyclerView.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
            // Header holders keyed by the header position from the adapter, so each section's
            // header is created and bound once and then reused on every frame.
            Map<Integer, HistoryListAdapter.HeaderViewHolder> headerCache = new HashMap<>();
            // The holder pinned on the current frame, set by updateHeader.
            HistoryListAdapter.HeaderViewHolder currentHolder;

            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
                // skip header
                android.support.v7.widget.RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                // Header rows get no spacing.
                if (viewHolder instanceof HistoryListAdapter.HeaderViewHolder) {
                    return;
                }
                super.getItemOffsets(outRect, view, parent, state);
                // Rows get side insets equal to the spacing and a bottom gap of one sixth of it,
                // rounded down by integer division: 12 px spacing gives a 2 px bottom gap.
                outRect.left = outRect.right = defaultSpacing;
                outRect.bottom = defaultSpacing / 6;
            }

            @Override
            public void a(Canvas c, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
                // Without stickHeader only the superclass drawing runs; with it, the header of the
                // first visible child's section is drawn after the superclass call, on top of the
                // rows.
                if (!stickHeader) {
                    super.a(c, parent, state);
                } else {
                    super.a(c, parent, state);
                    View topChild = parent.getChildAt(0);
                    // There is nothing to pin when no child is laid out or the top child has no
                    // adapter position, as happens while it is being removed.
                    if (topChild == null) {
                        return;
                    }

                    int topChildPosition = parent.getChildAdapterPosition(topChild);
                    if (topChildPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    updateHeader(topChildPosition, (RecyclerView) parent);
                    View headerBelowTop = findHeaderBelowTop(parent, currentHolder.itemView);
                    // If another header row overlaps the pinned header's area, the pinned header
                    // is drawn pushed up; otherwise it is drawn at the top.
                    if (headerBelowTop != null && adapter.isHeaderPosition(parent.getChildAdapterPosition(headerBelowTop))) {
                        drawStickyHeader(c, currentHolder.itemView, headerBelowTop);
                    } else {
                        drawHeader(c, currentHolder.itemView);
                    }
                }
            }

            private void drawHeader(Canvas c, View header) {
                c.save();
                c.translate(0, 0);
                header.draw(c);
                c.restore();
            }

            // Pushes the pinned header up as the next header reaches it.
            private void drawStickyHeader(Canvas c, View currentHeader, View nextHeader) {
                c.save();
                // Shifts the header up so its bottom meets the next header's top: a next top of 30
                // and a header height of 48 give a translation of -18. findHeaderBelowTop only
                // returns headers with a positive top, so abs leaves the value unchanged.
                c.translate(0, Math.abs(nextHeader.getTop()) - currentHeader.getHeight());
                currentHeader.draw(c);
                c.restore();
            }

            private void updateHeader(int position, RecyclerView parent) {
                // The cache key is the section's header position, but a new holder is bound with
                // the top child's position.
                int adjPosition = adapter.getHeaderPosition(position);
                if (headerCache.get(adjPosition) == null) {
                    currentHolder = adapter.createHeaderHolder(parent);
                    adapter.bindHeaderHolder(currentHolder, position);
                    headerCache.put(adjPosition, currentHolder);
                } else {
                    currentHolder = headerCache.get(adjPosition);
                }

                // A holder created here is never attached to the list, so it has no size until it
                // is measured by hand; a zero height marks that first use.
                if (currentHolder.itemView.getMeasuredHeight() == 0) {
                    measureAndLayout(parent, currentHolder.itemView);
                }
            }

            private View findHeaderBelowTop(android.support.v7.widget.RecyclerView parent, View currentHeader) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (parent.getChildViewHolder(child) instanceof HistoryListAdapter.HeaderViewHolder) {
                        // Only a header whose top lies in (0, pinned height] can collide with the
                        // pinned header; headers at or above the top edge are skipped.
                        if (child.getTop() > 0 && child.getTop() <= currentHeader.getMeasuredHeight()) {
                            return child;
                        }
                    }
                }
                return null;
            }

            private void measureAndLayout(RecyclerView parent, View header) {
                // Width is forced to the list width and height is left unbounded;
                // getChildMeasureSpec then subtracts the list padding and applies the header's
                // layout params, and the header is laid out at the origin so that draw paints from
                // the canvas origin.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
                header.measure(childWidthSpec, childHeightSpec);

                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        });
    }








    private void loadData() {
        // Does nothing while a request is running; the running request's callback then sees that
        // page changed and issues the reload.
        if(!isRequesting) {
            isRequesting = true;
            // The page this request is for; the callbacks compare it with the current page to
            // detect that a refresh or a scroll moved on while the request ran.
            final int requestPage = page;
            // 20 is the page size, and the hasMore check below uses the same number.
            LiveApiClient.getInstance().getLiveHistoryList(page, 20, new ApiCallback<List<NorraRiaHistoryItem>>() {
                @Override
                public void onDataSuccess(@Nullable List<NorraRiaHistoryItem> data) {
                    isRequesting = false;
                    // A stale response is dropped and the current page is requested instead;
                    // isRequesting was cleared first, so this new load is not blocked.
                    if (requestPage != page) {
                        loadData();
                        return;
                    }
                    // This is checked before the current room is removed, so a full page of 20
                    // still counts as having more even when one entry is dropped.
                    hasMore = data != null && data.size() >= 20;
                    removeOwnRoom(data);
                    // The empty view is shown only when nothing has been listed yet; an empty
                    // later page, or an empty refresh while rows are shown, takes the list branch.
                    if((data == null || data.isEmpty()) && adapter.getItemCount() == 0) {
                        hasMore = false;
                        showEmpty(ResourceIds.LiveStringIds.live_more_history_empty, ResourceIds.Drawable2.ic_empty_cute_girl_box);
                    }else {
                        showList();
                        // Page 1 clears the existing rows before the new data is set.
                        if(page == 1) {
                            adapter.clearItems();
                        }
                        adapter.setItems(data);
                    }
                    hideRefreshDelayed();
                }

                @Override
                public void onError(Throwable t) {
                    isRequesting = false;
                    if (requestPage != page) {
                        loadData();
                        return;
                    }
                    // Steps back the page that the scroll listener advanced, so the next scroll
                    // retries it; hasMore is set so that paging can retry.
                    if (page > 1) {
                        page--;
                    }
                    hasMore = true;
                    hideRefreshDelayed();
                    // The error view only replaces an empty list; rows already shown stay visible.
                    if(adapter == null || adapter.getItemCount() == 0) {
                        showNetworkError();
                    }
                }

                @Override
                public boolean isCancel() {
                    // Reports the call as cancelled once the fragment has no context or its
                    // activity is gone or finishing.
                    return getContext() == null || getActivity() == null || getActivity().isFinishing();
                }

                private void removeOwnRoom(List<NorraRiaHistoryItem> data){
                    // Removes at most one entry, the first whose room id equals roomId; skipped
                    // when roomId is 0 or less.
                    if(data != null && !data.isEmpty() && roomId > 0){
                        Iterator<NorraRiaHistoryItem> itemIterator = data.iterator();
                        while(itemIterator.hasNext()){
                            try {
                                NorraRiaHistoryItem item = itemIterator.next();
                                if(item !=null && item.roomId != null && item.roomId.oid == roomId){
                                    itemIterator.remove();
                                    break;
                                }
                            }catch (Exception ignore) {

                            }
                        }
                    }

                }
            });
        }
    }

    /**
     *       UI operation
     */
    protected void showLoginPrompt(int text) {
        // Each show method hides the other state views and shows its own, so the last one called
        // decides what is visible.
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);

        descText.setVisibility(View.VISIBLE);
        descText.setText(getContext().getString(text));

        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(v -> {
            // Opens the login screen with a fixed request code.
            LiveRoomRoutes.openLogin(getContext(), 2336);
        });
    }

    protected void showLoading() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        descText.setText(getContext().getString(ResourceIds.LiveStringIds.live_more_loading));
    }

    protected void showList() {
        loadingView.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        refreshIcon.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        descText.setText(getContext().getString(ResourceIds.LiveStringIds.live_more_network_error));
        // The last two characters of the error string are tinted with the theme's secondary color.
        highlightRange(descText, descText.getText().length() - 2, descText.getText().length());
        // Tapping the error area shows the spinner and retries the same page.
        descLayout.setOnClickListener(v -> {
            showLoading();
            loadData();
        });
    }

    protected void showEmpty(@StringRes int text, @DrawableRes int icon) {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setImageResource(icon);
        loadingView.setTipsText(text);
    }

    private void highlightRange(TextView textView, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        builder.setSpan(new ForegroundColorSpan(ColorUtils.getThemeColor(getContext(), ResourceIds.Color2.theme_color_secondary)), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    private boolean isInDialog(){
        Bundle args = getArguments();
        // False when the key is absent, which is the case for arguments built by newInstance.
        return args != null && args.getBoolean("isInDialog", false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Page 1 makes the response replace the list. If a request is already running, its
        // response is discarded and page 1 is loaded then.
        page = 1;
        hasMore = true;
        loadData();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(ResourceIds.LiveStringIds.more_tab_history);
    }

    @Override
    public int getTabType() {
        return 25;
    }

    @Override
    public Fragment getTabFragment() {
        // The fragment returns itself both as tab content and as a pager page.
        return this;
    }
    
    @Override
    public Fragment getFragment() {
        return this;
    }
}
