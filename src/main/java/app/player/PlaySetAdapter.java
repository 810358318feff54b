/*
 * Drives an expandable list of play-set groups. The hundreds digit of each view type marks the row
 * kind (2 for a group, 1 for a child), and createRootViewHolder splits on that digit before the
 * group or child factory picks a holder. Group, child and sticky-header code all read the
 * inherited state: groups, expanded flags and getFlatPosition. Load-more rows call
 * onLoadMoreClick, which pages created or favorite play sets into the group and moves the holder
 * through loading, load-more and end. Clicking an invalid play set offers to unfavorite it, and
 * success removes it locally.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetApi;
import com.bilibili.playset.api.PlaySetGroup;
import com.bilibili.playset.api.PlaySetPageData;
import com.bilibili.playset.api.PlaySetService;
import com.bilibili.playset.api.PlaySetType;

import java.util.Iterator;
import java.util.List;

class PlaySetAdapter extends ExpandableAdapter2<GroupViewHolder, BaseViewHolder2> implements PlaySetActionListener, StickyHeaderDecoration.StickyHeaderAdapter {

    /**
     * Supplies the context and account for requests and receives route results. Its lifecycle also
     * decides whether pending callbacks count as cancelled.
     */
    private Fragment fragment;

    public PlaySetAdapter(Fragment fragment, @NonNull List<PlaySetGroup> groups) {
        super(groups, true);
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        FlatPosition flatPosition = state.getFlatPosition(position);
        int viewType;
        // flat type 1 is a child row, 2 a group row
        if (flatPosition.type == 1) {
            PlaySetGroup group = (PlaySetGroup) state.groups.get(flatPosition.groupIndex);
            PlaySet playSet = group.getItems().get(flatPosition.childIndex);

            // A PlaySetType child is the load-more row (102); any other play set is an ordinary
            // row (101).
            if (playSet instanceof PlaySetType) {
                viewType = 102;
            } else {
                viewType = 101;
            }

        } else if (flatPosition.type == 2) {

            PlaySetGroup group = (PlaySetGroup) state.groups.get(flatPosition.groupIndex);
            // The group with id 3 uses GroupHolder (202); every other group uses the card (201).
            if (group.id == 3) {
                viewType = 202;
            } else {
                viewType = 201;
            }
        } else {
            // Other flat types pass through unchanged; createRootViewHolder throws for any value
            // whose hundreds digit is not 1 or 2.
            viewType = flatPosition.type;
        }
        return viewType;
    }

    /**
     * Used for sticky headers; viewType is ignored.
     */
    public CardHolder createCardHolder(ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    /**
     * Binds the card for the group that owns this position and shows it expanded or collapsed to
     * match state.expanded.
     */
    public void bindCard(CardHolder holder, int position) {
        FlatPosition flatPosition = state.getFlatPosition(position);
        holder.bind((PlaySetGroup) state.groups.get(flatPosition.groupIndex));

        if (state.expanded[flatPosition.groupIndex]) {
            holder.showExpanded();
        } else {
            holder.showCollapsed();
        }
    }

    @Override
    public RecyclerView.ViewHolder createRootViewHolder(ViewGroup parent, int viewType) {
        // Integer division picks the kind: 202 / 100 = 2 goes to the group factory, and 101 / 100
        // = 1 goes to the child factory.
        int group = viewType / 100;
        RecyclerView.ViewHolder holder = null;
        if (group == 2) {

            holder = createGroupViewHolder(parent, viewType);
            // Cards get this adapter as their callback so they can act on the list.
            if (holder instanceof CardHolder) {
                ((CardHolder) holder).setCallback(this);
            }
        } else if (group == 1) {

            holder = createChildViewHolder(parent, viewType);
        } else {
            throw new IllegalArgumentException("root viewType is not valid");
        }
        return holder;
    }

    @Override
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        GroupViewHolder holder;

        if (viewType == 201) {

            holder = CardHolder.create(parent);

        } else if (viewType == 202) {

            holder = GroupHolder.create(parent);

        } else {

            throw new IllegalArgumentException("group viewType is not valid");
        }

        return holder;
    }

    @Override
    public BaseViewHolder2 createChildViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 holder;

        if (viewType == 101) {

            holder = ChildHolder.create(this, parent);

        } else if (viewType == 102) {

            holder = PlaySetLoadMoreHolder.create(this, parent);

        } else {

            throw new IllegalArgumentException("child viewType is not valid");
        }

        return holder;
    }

    @Override
    public void bindChildViewHolder(BaseViewHolder2 holder, int groupPosition, ExpandableItem group, int childPosition) {
        PlaySetGroup playSetGroup = (PlaySetGroup) group;
        List<PlaySet> list = playSetGroup.getItems();
        // An empty group binds nothing, so get(childPosition) is never reached on an empty list.
        if (list.isEmpty()) return;
        PlaySet playSet = list.get(childPosition);
        // The load-more holder receives the group and the item itself as its state object. State
        // written by the load methods therefore survives rebinding.
        if (holder instanceof ChildHolder) {
            ((ChildHolder) holder).bind(playSet);
        } else if (holder instanceof PlaySetLoadMoreHolder) {
            ((PlaySetLoadMoreHolder) holder).bind(playSetGroup, (PlaySetType) playSet);
        }
    }

    @Override
    public void bindGroupViewHolder(GroupViewHolder holder, int groupPosition, ExpandableItem group) {
        PlaySetGroup playSetGroup = (PlaySetGroup) group;


        if (holder instanceof CardHolder) {

            ((CardHolder) holder).bind(playSetGroup);

        } else if (holder instanceof GroupHolder) {

            ((GroupHolder) holder).bind((PlaySetGroup) group);
        }
    }

    @Override
    public void onLoadMoreClick(PlaySetGroup playSetGroup, PlaySetLoadMoreHolder playSetLoadMoreHolder) {
        // Only group ids 1 and 2 page; clicks in any other group do nothing.
        if (playSetGroup.id == 1) {
            loadPlaySets(playSetGroup, playSetLoadMoreHolder);
        } else if (playSetGroup.id == 2) {
            loadFavorites(playSetGroup, playSetLoadMoreHolder);
        }
    }

    private void loadPlaySets(PlaySetGroup playSetGroup, PlaySetLoadMoreHolder playSetLoadMoreHolder) {
        // isLoading blocks a second request while one is in flight. The shared state becomes 2
        // (loading) before the request is sent.
        if (playSetGroup.isLoading) return;
        playSetGroup.isLoading = true;
        playSetLoadMoreHolder.playSetState.type = 2;
        playSetLoadMoreHolder.showLoading();
        ApiCallback<PlaySetPageData> callback = new ApiCallback<PlaySetPageData>() {
            @Override
            public boolean isCancelled() {

                // Reports cancellation once the fragment is null, has no activity or is detached.
                return fragment == null || fragment.getActivity() == null || fragment.isDetached();
            }

            @Override
            public void onSuccess(@Nullable PlaySetPageData data) {
                // A null page or list is handled as a failure, which rolls back the page counter.
                if (data == null || data.list == null) {
                    onError(null);
                    return;
                }
                playSetGroup.addItems(data.list);
                playSetGroup.setTotalCount(data.totalCount);
                PlaySetAdapter.this.c(playSetLoadMoreHolder.h(), data.list.size());
                // the item count includes the load-more item
                if (playSetGroup.getItemCount() - 1 >= playSetGroup.getTotalCount()) {
                    // For example, a total of 25 with 26 items, including the load-more row, gives
                    // 25 >= 25, so the row switches to end (3). Otherwise it returns to load more
                    // (1).
                    playSetLoadMoreHolder.playSetState.type = 3;
                    playSetLoadMoreHolder.showEnd();
                } else {
                    playSetLoadMoreHolder.playSetState.type = 1;
                    playSetLoadMoreHolder.showLoadMore();
                }
                // Cleared only after the UI state is settled, so the next click can request the
                // following page.
                playSetGroup.isLoading = false;
            }

            @Override
            public void onError(Throwable t) {
                // curPage was incremented when the request was sent; decrementing it here makes
                // the next click retry the same page.
                playSetGroup.curPage--;
                playSetLoadMoreHolder.playSetState.type = 1;
                playSetLoadMoreHolder.showLoadMore();
                playSetGroup.isLoading = false;
            }
        };
        // The page number is pre-incremented, so curPage 1 requests page 2.
        PlaySetApi.loadCreatedPlaySets(BiliAccount.getInstance(fragment.getContext()).getAccessKey(), BiliAccount.getInstance(fragment.getContext()).getMid(), ++playSetGroup.curPage, callback);
    }

    /**
     * Follows the same flow as loadPlaySets, but the request goes through PlaySetService, using
     * PlaySetApi.pageSize as the page size.
     */
    private void loadFavorites(PlaySetGroup playSetGroup, PlaySetLoadMoreHolder playSetLoadMoreHolder) {
        if (playSetGroup.isLoading) return;
        playSetGroup.isLoading = true;
        playSetLoadMoreHolder.playSetState.type = 2;
        playSetLoadMoreHolder.showLoading();

        ApiCallback<PlaySetPageData> callback = new ApiCallback<PlaySetPageData>() {
            @Override
            public boolean isCancelled() {

                return fragment == null || fragment.getActivity() == null || fragment.isDetached();
            }

            @Override
            public void onSuccess(@Nullable PlaySetPageData data) {
                if (data == null || data.list == null) {
                    onError(null);
                    return;
                }
                playSetGroup.addItems(data.list);
                playSetGroup.setTotalCount(data.totalCount);
                PlaySetAdapter.this.c(playSetLoadMoreHolder.h(), data.list.size());
                // the item count includes the load-more item
                if (playSetGroup.getItemCount() - 1 >= playSetGroup.getTotalCount()) {
                    playSetLoadMoreHolder.playSetState.type = 3;
                    playSetLoadMoreHolder.showEnd();
                } else {
                    playSetLoadMoreHolder.playSetState.type = 1;
                    playSetLoadMoreHolder.showLoadMore();
                }
                playSetGroup.isLoading = false;
            }

            @Override
            public void onError(Throwable t) {
                playSetGroup.curPage--;
                playSetLoadMoreHolder.playSetState.type = 1;
                playSetLoadMoreHolder.showLoadMore();
                playSetGroup.isLoading = false;
            }
        };

        String accessKey = BiliAccount.getInstance(fragment.getContext()).getAccessKey();
        long mid = BiliAccount.getInstance(fragment.getContext()).getMid();
        PlaySetService api = ServiceFactory.create(PlaySetService.class);
        // ++curPage advances the counter before sending, and onError undoes it.
        api.getFavPlaySet(accessKey, mid, ++playSetGroup.curPage, PlaySetApi.pageSize).enqueue(callback);
    }

    @Override
    public void onPlaySetClick(Context context, PlaySet playSet, int listPosition) {
        // Valid play sets open their page from the fragment with request code 300.
        if (playSet.isValid()) {
            Router.getGlobal().withFragment(fragment).withRequestCode(300).open(PlaySetUrls.buildUrl(playSet.id));
        } else {
            // Invalid play sets get a dialog whose unfavorite action calls unfavorite with the
            // play-set id.
            new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert)
                    .a(R.string.playset_invalid)
                    .b(R.string.playset_unfav, (dialog, which) -> unfavorite(context, playSet.id, listPosition))
                    .a(R.string.br_bb_i_know, null)
                    .c();
        }
    }

    private void unfavorite(Context context, long playSetId, int listPosition) {
        ServiceFactory.create(PlaySetService.class).unFavPlaySet(BiliAccount.getInstance(context).getAccessKey(), playSetId).enqueue(new ApiCallback<String>() {
            @Override
            public void onSuccess(@Nullable String data) {

                // A server success removes every local item with this id through removeItem.
                PlaySetAdapter.this.removeItem(playSetId);
            }

            @Override
            public void onError(Throwable t) {
                // Authority errors open the router dialog, which needs context to be an Activity.
                // Any other failure shows a short toast.
                if (t instanceof BiliApiException) {
                    int code = ((BiliApiException) t).mCode;
                    if (ErrorCodeHandler.isAuthorityError(code)) {
                        ErrorCodeHandler.showAuthorityDialog((Activity) context, code, t.getMessage());
                        return;
                    }
                }

                ToastUtils.showShort(context, context.getString(R.string.playset_unfav_fail));
            }
        });
    }

    /**
     * Walks the groups while keeping staticIndex at the current group's header row. position
     * counts from 1 within the group, so the removed child's flat row is staticIndex + position.
     */
    public void removeItem(long playSetId) {
        int staticIndex = 0;
        int size = state.groups.size();
        for (int i = 0; i < size; i++) {
            PlaySetGroup group = (PlaySetGroup) state.groups.get(i);
            List<PlaySet> list = group.getItems();
            Iterator<PlaySet> iterator = list.iterator();
            int position = 0;
            while (iterator.hasNext()) {
                position++;
                PlaySet playSet = iterator.next();
                if (playSet.id == playSetId) {
                    // Items are removed even from a collapsed group. Only an expanded group
                    // returns here, so a match in a collapsed group lets the scan continue into
                    // later groups.
                    iterator.remove();
                    if (state.expanded[i]) {
                        f(staticIndex + position);
                        return;
                    }
                }
            }
            int itemCount;
            // An expanded group occupies its header plus its children; a collapsed group occupies
            // only its header. For example, a first group expanded with 3 items gives staticIndex
            // 4, so removing the next group's second child yields row 6.
            if (state.expanded[i]) {
                itemCount = group.getItemCount();
                staticIndex += itemCount + 1;
            } else {
                staticIndex += 1;
            }
        }

    }

    @Override
    public long getHeaderId(int position) {

        FlatPosition flatPosition = state.getFlatPosition(position);
        PlaySetGroup group = (PlaySetGroup) state.groups.get(flatPosition.groupIndex);
        // Rows of an expanded group other than id 3 share that group's id as their header id; all
        // other rows get -1.
        return group.id != 3 && state.expanded[flatPosition.groupIndex] ? group.id : -1;
    }

    @Override
    public RecyclerView.ViewHolder createHeader(ViewGroup parent, int index) {
        // The index argument lands in the viewType slot, which createCardHolder ignores.
        return createCardHolder(parent, index);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder is cast to CardHolder without a check, so it must come from
        // createHeader.
        bindCard((CardHolder) holder, position);
    }

    @Override
    public boolean onHeaderClick(int position) {
        // A header click acts only while its group is expanded: it calls toggleGroup with the row
        // position and returns true. A collapsed group returns false.
        FlatPosition flatPosition = state.getFlatPosition(position);
        if (state.expanded[flatPosition.groupIndex]) {
            toggleGroup(position);
            return true;
        } else {
            return false;
        }
    }
}
