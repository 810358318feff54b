/*
 * Backs an expandable list of play-set groups, mapping each flat list position to a group or child
 * through expandable.flatPosition. View types carry their kind in the hundreds digit: 201 marks a
 * group row, 101 a play-set item and 102 a load-more footer. The same group holder also serves as
 * the sticky header through StickyHeaderAdapter. Tapping a footer fetches the next page for group
 * id 1 (created sets) or id 2 (favorited sets), inserts the rows and updates the footer state.
 * Tapping an item opens its detail page with request code 400 for PlaySetFragment to handle; the
 * owner can unfavorite an invalid item, which ends in removeItem.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.AppIds;
import app.player.BaseViewHolder2;
import app.player.ErrorCodeHandler;
import app.player.ExpandableAdapter2;
import app.player.ExpandableItem;
import app.player.FlatPosition;
import app.player.GroupViewHolder;
import app.player.PlaySetActionListener;
import app.player.PlaySetLoadMoreHolder;
import app.player.PlaySetUrls;
import app.player.StickyHeaderDecoration;
import app.player.ToastUtils;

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
     * Host fragment; it provides context, the account lookup, the router origin and the
     * cancellation checks for requests.
     */
    private Fragment fragment;
    private long mid;
    /**
     * True when the listed user is the logged-in account; it drives group binding and the choice
     * between a dialog and a toast for invalid items.
     */
    private boolean isSelf;

    public PlaySetAdapter(@NonNull Fragment fragment, @NonNull List<PlaySetGroup> groups, long mid) {
        super(groups, true);
        this.fragment = fragment;
        this.mid = mid;
        // Computed once here, so a later account change does not update it.
        this.isSelf = (this.mid == BiliAccount.getInstance(fragment.getContext()).getMid());
    }

    /**
     * Sticky headers reuse the group holder, bound with the same data plus the group's expanded
     * state.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position) {
        bindRootHolder((AuthorPageHolders.PlaySetGroupHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        return createRootHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        FlatPosition fp = expandable.flatPosition(position);
        int itemType = fp.type;
        if (fp.type == 1) {
            PlaySet item = ((PlaySetGroup) this.expandable.groups.get(fp.groupIndex)).getItems().get(fp.childIndex);
            itemType = item instanceof PlaySetType ? 102 : 101;
        } else if (fp.type == 2) {
            itemType = 201;
        }
        return itemType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Hundreds digit picks the holder family; for example, 201/100 = 2 builds a group and
        // 102/100 = 1 builds a child.
        int type = viewType / 100;
        RecyclerView.ViewHolder holderView;
        if (type == 2) {
            GroupViewHolder viewHolder = this.createGroupViewHolder(parent, viewType);
            if (viewHolder instanceof AuthorPageHolders.PlaySetGroupHolder) {
                // Only PlaySetGroupHolder instances get this adapter as their action listener.
                viewHolder.setListener(this);
            }
            holderView = viewHolder;
        } else if (type == 1) {
            BaseViewHolder2 viewHolder = this.createChildViewHolder(parent, viewType);
            holderView = viewHolder;
        } else {
            throw new IllegalArgumentException("root viewType is not valid");
        }
        return holderView;
    }

    @Override
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 201:
                return AuthorPageHolders.PlaySetGroupHolder.create(parent);
            default:
                throw new IllegalArgumentException("group viewType is not valid");
        }
    }

    @Override
    public BaseViewHolder2 createChildViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 viewHolder;
        switch (viewType) {
            case 101:
                viewHolder = AuthorPageHolders.PlaySetItemHolder.create(this, parent, mid);
                break;
            case 102:
                viewHolder = PlaySetLoadMoreHolder.create(this, parent);
                break;
            default:
                throw new IllegalArgumentException("child viewType is not valid");
        }
        return viewHolder;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder2 holder, int groupPosition, ExpandableItem group, int childIndex) {
        PlaySetGroup playSetGroup = (PlaySetGroup) group;
        List<PlaySet> items = playSetGroup.getItems();
        // An empty item list leaves the holder unbound.
        if (items.isEmpty()) return;
        PlaySet data = items.get(childIndex);
        // Type 102 is assigned only to PlaySetType entries, so the footer branch's cast matches
        // the data it receives.
        if (holder instanceof AuthorPageHolders.PlaySetItemHolder) {
            ((AuthorPageHolders.PlaySetItemHolder) holder).bind(data);
        } else if (holder instanceof PlaySetLoadMoreHolder) {
            ((PlaySetLoadMoreHolder) holder).bind(playSetGroup, (PlaySetType) data);
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, ExpandableItem group) {
        PlaySetGroup playSetGroup = (PlaySetGroup) group;
        if (holder instanceof AuthorPageHolders.PlaySetGroupHolder) {
            ((AuthorPageHolders.PlaySetGroupHolder) holder).bind(playSetGroup, isSelf);
        }
    }

    @Override
    public void onLoadMoreClick(PlaySetGroup group, PlaySetLoadMoreHolder viewHolder) {
        if (group.id == 1L)
            loadPlaySetPage(group, viewHolder);
        else if (group.id == 2L)
            loadFavPlaySetPage(group, viewHolder);
    }

    /**
     * isLoading blocks repeat taps while a request runs; curPage is incremented before the request
     * and rolled back on error. Footer state 2 is shown while loading, 3 at the end and 1 when
     * more can load.
     */
    private void loadPlaySetPage(PlaySetGroup group, PlaySetLoadMoreHolder viewHolder) {
        if (group.isLoading) return;
        group.isLoading = true;
        viewHolder.playSetState.type = 2;
        viewHolder.showLoading();
        PlaySetApi.loadCreatedPlaySets(BiliAccount.getInstance(fragment.getContext()).getAccessKey(), mid, ++group.curPage, new ApiCallback<PlaySetPageData>() {
            @Override
            public boolean isCancel() {
                // The callback is dropped once the fragment has no activity or is detached, so no
                // views are touched afterward.
                boolean shouldInvalidate = fragment == null || fragment.getActivity() == null || fragment.isDetached();
                return shouldInvalidate;
            }

            @Override
            public void onSuccess(@Nullable PlaySetPageData data) {
                // A missing body or list is handled as a failure, which rolls back the page.
                if (data == null || data.list == null) {
                    onError(null);
                    return;
                }
                group.addItems(data.list);
                group.setTotalCount(data.totalCount);
                // Rows are inserted starting at the footer's adapter position, which pushes the
                // footer below them.
                PlaySetAdapter.this.notifyItemRangeInserted(viewHolder.getAdapterPosition(), data.list.size());
                // The footer entry added by PlaySetFragment counts as one item, hence the minus
                // one; for example, 41 entries with a total of 40 gives 40 >= 40 and shows the end
                // state.
                if (group.getItemCount() - 1 >= group.getTotalCount()) {
                    viewHolder.playSetState.type = 3;
                    viewHolder.showEnd();
                } else {
                    viewHolder.playSetState.type = 1;
                    viewHolder.showLoadMore();
                }
                group.isLoading = false;
            }

            @Override
            public void onError(Throwable t) {
                // Rolling back lets the next tap request the same page again.
                group.curPage--;
                viewHolder.playSetState.type = 1;
                viewHolder.showLoadMore();
                group.isLoading = false;
            }
        });
    }

    /**
     * Same flow as loadPlaySetPage, but the favorited-sets request goes through PlaySetService
     * with an explicit page size.
     */
    private void loadFavPlaySetPage(PlaySetGroup group, PlaySetLoadMoreHolder viewHolder) {
        if (group.isLoading) return;
        group.isLoading = true;
        viewHolder.playSetState.type = 2;
        viewHolder.showLoading();
        String accessKey = BiliAccount.getInstance(fragment.getContext()).getAccessKey();
        ServiceFactory.create(PlaySetService.class).getFavPlaySet(accessKey, mid, ++group.curPage, PlaySetApi.pageSize)
                .enqueue(new ApiCallback<PlaySetPageData>() {
                    @Override
                    public boolean isCancel() {
                        boolean shouldInvalidate = fragment == null || fragment.getActivity() == null || fragment.isDetached();
                        return shouldInvalidate;
                    }

                    @Override
                    public void onSuccess(@Nullable PlaySetPageData data) {
                        if (data == null || data.list == null) {
                            onError(null);
                            return;
                        }
                        group.addItems(data.list);
                        group.setTotalCount(data.totalCount);
                        PlaySetAdapter.this.notifyItemRangeInserted(viewHolder.getAdapterPosition(), data.list.size());
                        if (group.getItemCount() - 1 >= group.getTotalCount()) {
                            viewHolder.playSetState.type = 3;
                            viewHolder.showEnd();
                        } else {
                            viewHolder.playSetState.type = 1;
                            viewHolder.showLoadMore();
                        }
                        group.isLoading = false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        group.curPage--;
                        viewHolder.playSetState.type = 1;
                        viewHolder.showLoadMore();
                        group.isLoading = false;
                    }
                });
    }


    @Override
    public void onPlaySetClick(Context context, PlaySet playSet, int position) {
        // 处于有效状态
        if (playSet.isValid()) {
            Router.getGlobal().withFragment(fragment).
                    withRequestCode(400)
                    .open(PlaySetUrls.detailUri(playSet.id));
        } else {
            // 状态无效
            if (isSelf) {
                // 主账号
                new android.support.v7.app.AlertDialog.Builder(context, AppIds.StyleIds.AppTheme_Dialog_Alert)
                        .setMessage(AppIds.StringIds.playset_invalid)
                        .setPositiveButton(AppIds.StringIds.playset_unfav, (d, which) -> unfavorite(context, playSet.id, position))
                        .setNegativeButton(AppIds.StringIds.br_bb_i_know, null)
                        .show();
            } else {
                // 非主账号
                ToastUtils.showShort(context, AppIds.StringIds.playset_invalid);
            }
        }
    }

    /**
     * 取消订阅
     */
    private void unfavorite(Context context, long id, int position) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        ServiceFactory.create(PlaySetService.class).unFavPlaySet(accessKey, id).enqueue(new ApiCallback<String>() {
            @Override
            public void onSuccess(@Nullable String data) {
                removeItem(id);
            }

            @Override
            public void onError(Throwable t) {
                if (t instanceof BiliApiException) {
                    int code = ((BiliApiException) t).mCode;
                    if (ErrorCodeHandler.isAuthorityError(code)) {
                        // This cast expects the click's context to be an Activity.
                        ErrorCodeHandler.showAuthorityDialog((Activity) context, code, t.getMessage());
                        return;
                    }
                }
                ToastUtils.showShort(context, context.getString(AppIds.StringIds.playset_unfav_fail));
            }
        });
    }

    /**
     * Walks the groups while counting flat rows: an expanded group takes its header plus its
     * items, and a collapsed group takes only its header. In an expanded group, the first match is
     * removed and notified, and the method returns. In a collapsed group, the match is removed
     * silently and the scan goes on, so later groups holding the same id lose it too.
     */
    public void removeItem(long playSetId) {
        int count = this.expandable.groups.size();
        int pos = 0;
        for (int g = 0; g < count; g++) {
            int c = 0;
            PlaySetGroup group = (PlaySetGroup) this.expandable.groups.get(g);
            Iterator<PlaySet> iterator = group.getItems().iterator();
            while (iterator.hasNext()) {
                ++c;
                if (iterator.next().id == playSetId) {
                    iterator.remove();
                    if (this.expandable.expanded[g]) {
                        // pos counts the rows before this group and c is the 1-based index within
                        // it; for example, with the first group expanded and its header at 0,
                        // removing its third item notifies row 3.
                        notifyItemRemoved(pos + c);
                        return;
                    }
                }
            }
            if (this.expandable.expanded[g]) {
                pos += group.getItemCount() + 1;
            } else {
                ++pos;
            }
        }
    }


    @Override
    public long getHeaderId(int position) {
        FlatPosition flatPosition = this.expandable.flatPosition(position);
        PlaySetGroup group = (PlaySetGroup) this.expandable.groups.get(flatPosition.groupIndex);
        if (group.id == 3L) return -1L;
        if (!this.expandable.expanded[flatPosition.groupIndex]) return -1L;
        return group.id;
    }

    // --- header ---//

    public AuthorPageHolders.PlaySetGroupHolder createRootHolder(ViewGroup parent, int viewType) {
        return AuthorPageHolders.PlaySetGroupHolder.create(parent);
    }

    public void bindRootHolder(AuthorPageHolders.PlaySetGroupHolder viewHolder, int position) {
        FlatPosition flat = expandable.flatPosition(position);
        viewHolder.bind((PlaySetGroup) expandable.groups.get(flat.groupIndex), isSelf);
        if (this.expandable.expanded[flat.groupIndex]) {
            viewHolder.onExpanded();
        } else {
            viewHolder.onCollapsed();
        }
    }

    @Override
    public boolean onHeaderClick(int position) {
        FlatPosition flat = this.expandable.flatPosition(position);
        if (this.expandable.expanded[flat.groupIndex]) {
            toggleGroup(position);
            return true;
        }
        return false;
    }
}
