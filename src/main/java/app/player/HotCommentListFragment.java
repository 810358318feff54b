/*
 * Shows a paged, pull-to-refresh list of hot comments and opens related screens when parts of a
 * comment are tapped. The paging base calls createRequest for each page, and the result comes back
 * through a PageCallback. The adapter is a HotCommentAdapter, whose holders tag their views with
 * the bound comment. Click listeners are attached once per holder in onViewHolderCreated and read
 * the comment from the tapped view's tag at click time, so they stay correct after recycling; each
 * tap reports a click event before navigating.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;

public class HotCommentListFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    @NonNull
    @Override
    protected View createRefreshContent(@NonNull LayoutInflater inflater,
                                     @NonNull SwipeRefreshLayout parent,
                                     @Nullable Bundle savedInstanceState) {
        return createRecyclerView(inflater, parent, savedInstanceState);
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // The content view built by createRefreshContent is the RecyclerView, so it is set up
        // here.
        initRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return createHotCommentAdapter();
    }

    @NonNull
    @Override
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater,
                                              @NonNull SwipeRefreshLayout parent,
                                              @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the caller; parent is used only for layout params.
        return (RecyclerView) inflater.inflate(AppResources6.LayoutIds.bili_app_layout_recyclerview, parent, false);
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView list, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(list, savedInstanceState);

        final int padding = getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
        // Every item gets the same top, left and right offset and no bottom offset, so the gap
        // between rows equals the top padding.
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = padding;
                outRect.left = padding;
                outRect.right = padding;
            }
        });
    }

    protected HotCommentAdapter createHotCommentAdapter() {
        return new HotCommentAdapter();
    }

    /**
     * fromCache is inverted into the call's cache-readable flag. The call is enqueued here with a
     * PageCallback for this page and size, and is also returned to the caller.
     */
    @Override
    protected ApiCall<?> createRequest(int page, int size, boolean fromCache) {
        GiftInfosCall call = getApiService().getHotCommentListPage(page, size);
        call.setCacheReadable(!fromCache);
        call.enqueue(new PageCallback(this, page, size));

        return call;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(AppResources6.StringIds.biligame_toolbar_title_hot_comment);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof HotCommentAdapter.HotCommentHolder) {
            HotCommentAdapter.HotCommentHolder hotCommentHolder = (HotCommentAdapter.HotCommentHolder) holder;
            // Tapping the comment text reports a click for the comment's game, then opens the
            // comment detail for its game id and comment number.
            hotCommentHolder.contentLayout.setOnClickListener(new SafeClickListener(v -> {
                BiligameHotComment comment = (BiligameHotComment) v.getTag();
                ReportHelper.getInstance(getContext())
                        .setGaData("1410102")
                        .setModule("track-detail")
                        .setValue(String.valueOf(comment.baseId))
                        .reportClick();
                GameNavigator.openCommentDetail(getContext(), String.valueOf(comment.baseId), comment.commentNo, true);
            }));

            // One listener object serves both the avatar and the name, since both views carry the
            // same comment tag.
            SafeClickListener userClick = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHotComment comment = (BiligameHotComment) v.getTag();
                    ReportHelper.getInstance(HotCommentListFragment.this.getContext())
                            .setGaData("1410101")
                            .setModule("")
                            .setValue(String.valueOf(comment.baseId))
                            .reportClick();
                    GameNavigator.openUserCenterById(HotCommentListFragment.this.getContext(), comment.userId);
                }
            };
            hotCommentHolder.userIconView.setOnClickListener(userClick);
            hotCommentHolder.userNameView.setOnClickListener(userClick);

            hotCommentHolder.gameIconView.setOnClickListener(new SafeClickListener(v -> {
                Object tag = v.getTag();
                // With a comment tag, the destination is chosen in order: a special source status
                // opens the protocol link, a booking status with a link opens the booking link,
                // and otherwise the game detail page opens.
                if (tag instanceof BiligameHotComment) {
                    BiligameHotComment comment = (BiligameHotComment) tag;
                    ReportHelper.getInstance(getContext())
                            .setGaData("1410103")
                            .setModule("track-detail")
                            .setValue(String.valueOf(((BiligameHotComment) tag).baseId))
                            .reportClick();
                    if (GameStatusUtils.isSpecialSourceStatus(comment.source, comment.gameStatus)) {
                        GameNavigator.openLink(getContext(), comment.protocolLink);
                    } else if (GameStatusUtils.isBookingStatusWithLink(comment.gameStatus, comment.bookLink)){
                        GameNavigator.openRawUri(getContext(), comment.bookLink);
                    } else {
                        GameNavigator.openGameDetail(getContext(), comment.baseId);
                    }

                }
            }));
        }
    }
}
