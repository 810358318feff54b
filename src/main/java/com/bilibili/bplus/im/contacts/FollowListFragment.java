/*
 * Pages through the current account's followings or fans, 20 per request, and lists them with
 * avatar marks, VIP styling and a special-follow icon. mode picks the list: 1 loads fans, any
 * other value loads followings, and 0 also enables special-follow updates. action picks what a tap
 * does. mode has to be set before onCreate, where it is copied into the adapter. refresh resets
 * paging to page 1, and loadData tags each request with requestSeq so that only the newest
 * response reaches the shared callback, which fills or extends AttentionAdapter.items and clears
 * the loading flag. A scroll listener requests the next page near the end of the list, and a
 * footer row shows either loading or a no-permission notice.
 */
package com.bilibili.bplus.im.contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources9.ColorRes2;
import app.player.AppResources9.DrawableRes2;
import app.player.AppResources9.Id;
import app.player.AppResources9.LayoutRes2;
import app.player.AppResources9.StringRes2;
import app.player.CardRouter;
import app.player.HeaderAdapter2;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.im.detail.UidFlag;
import com.bilibili.bplus.im.router.RouteLauncher;
import com.bilibili.bplus.im.share.ShareContactItemModel;
import com.bilibili.bplus.im.widget.DecorativeAvatarView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.relation.api.Attention;
import com.bilibili.relation.api.AttentionList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class FollowListFragment extends LoadingRecyclerFragment {

    /**
     * Only mode survives recreation: onSaveInstanceState saves it under stateKey and onCreate
     * reads it back.
     */
    private int mode;
    private int action; // 1 --> open conversation ; 2 --> share
    private AttentionAdapter listAdapter;
    private View footerView;
    /**
     * One-based number of the latest requested page. refresh sets it to 1 and loadNextPage
     * advances it before loading.
     */
    private int page;
    /**
     * loading blocks overlapping requests and hasMore stops paging. refresh resets both, and the
     * callback clears loading when it finishes.
     */
    private boolean loading;
    private boolean hasMore;
    private long userMid;
    /**
     * Incremented for every request, so late responses from superseded requests can be recognised
     * and dropped.
     */
    private int requestSeq;

    public FollowListFragment setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public FollowListFragment setAction(int action) {
        this.action = action;
        return this;
    }

    private final String stateKey = "key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiliAccount account = BiliAccount.getInstance(getApplicationContext());
        // The account id is read once here and used as the target mid of every list request.
        userMid = account.getMid();

        EventBus.getDefault().register(this);

        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(stateKey, 0);
        }
        // followingList is true only for mode 0. mode must already hold its final value here,
        // because the adapter keeps its own copy.
        listAdapter = new AttentionAdapter(mode == 0, mode);
        listAdapter.setOnItemClickListener(new AttentionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attention a) {
                // action 1 opens a chat with the tapped user. Action 2 returns the user to
                // ContactActivity as a share target of type 1. Any other value ignores the tap.
                if (action == 1) {
                    RouteLauncher.openConversation(getActivity(), a.mid, a.uname, a.face);
                } else if (action == 2) {
                    if (getActivity() instanceof ContactActivity) {
                        ShareContactItemModel model = new ShareContactItemModel();
                        model.cover = a.face;
                        model.name = a.uname;
                        model.type = 1;
                        model.targetId = a.mid;
                        ((ContactActivity) getActivity()).returnShareResult(model);
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(stateKey, mode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        LinearLayoutManager ll = new LinearLayoutManager(view.getContext());
        // Makes the layout manager recycle its rows when the RecyclerView is detached from the
        // window.
        ll.setRecycleChildrenOnDetach(true);
        view.setLayoutManager(ll);
        view.addItemDecoration(new DividerItemDecoration(view.getContext()) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // The footer row gets no divider.
                return holder.itemView != footerView;
            }
        });
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging check against the adapter attached to the view, which is the
                // HeaderAdapter2 wrapper. When it reports N items and the last attached child
                // reaches position N - 10, a new page is requested; with N = 21 that happens at
                // position 11.
                int childCount = recyclerView.getChildCount();
                if (childCount > 0 && hasMore) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int lastViewPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
                    if (lastViewPosition >= adapter.getItemCount() - 10 && !loading) {
                        // This showLoading is the footer version defined in this class, not the
                        // base class version that refresh calls through super.
                        showLoading();
                        loadNextPage();
                    }
                }
            }
        });
        // The footer starts INVISIBLE, so it keeps its space but shows nothing until paging turns
        // it on.
        footerView = LayoutInflater.from(getContext()).inflate(LayoutRes2.bili_app_layout_loading_view, view, false);
        footerView.setVisibility(View.INVISIBLE);
        // The list adapter is wrapped so the footer can follow its rows. The divider decoration
        // and the scroll listener above see this wrapper.
        HeaderAdapter2 headerAdapter2 = new HeaderAdapter2(listAdapter);
        headerAdapter2.addFooterView(footerView);
        view.setAdapter(headerAdapter2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base class loading state is shown before the first load, and refresh shows it again.
        super.showLoading();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 333 reloads the list from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 333) {
            refresh();
        }
    }

    private void refresh() {
        super.showLoading();
        // loading is forced to false so that a refresh goes through even while an older request is
        // pending. That older response is then ignored because requestSeq has moved on.
        loading = false;
        hasMore = true;
        page = 1;
        loadData();
    }

    private void loadData() {
        if (!loading && hasMore) {
            loading = true;
            // Captured for each request. For example, refresh issues seq 3; a page-2 response
            // still holding seq 2 arrives afterwards and is dropped, since requestSeq is now 3.
            final int seq = ++requestSeq;
            ApiCallback<AttentionList> requestCallback = new ApiCallback<AttentionList>() {
                @Override
                public boolean isCancel() {
                    // Cancellation follows the shared callback, which cancels once the activity or
                    // the recycler view is gone.
                    return callback.isCancel();
                }

                @Override
                public void onError(Throwable t) {
                    if (seq == requestSeq) {
                        callback.onError(t);
                    }
                }

                @Override
                public void onDataSuccess(AttentionList json) {
                    if (seq == requestSeq) {
                        callback.onDataSuccess(json);
                    }
                }
            };

            if (mode == 1) {
                // 粉丝列表
                RelationApi.fetchFans(BiliAccount
                        .getInstance(getApplicationContext())
                        .getAccessKey(), userMid, page, requestCallback);
            } else {
                // 关注列表
                RelationApi.fetchFollowings(BiliAccount
                        .getInstance(getApplicationContext())
                        .getAccessKey(), userMid, page, requestCallback);
            }
        }
    }

    /**
     * Shared result handler for every page. It relies on page still holding the number of the page
     * that was requested.
     */
    ApiCallback<AttentionList> callback = new ApiCallback<AttentionList>() {
        @Override
        public boolean isCancel() {
            return getActivity() == null || getRecyclerView() == null;
        }

        @Override
        public void onError(Throwable t) {
            // On page 1, an error with an empty list shows the error status. If rows already exist
            // they are kept, and only the base loading state is hidden.
            if (page==1) {
                if (listAdapter != null && listAdapter.getItemCount() == 0) {
                    showStatus(StringRes2.tips_load_error, DrawableRes2.img_tips_error_load_error);
                    showError();
                } else {
                    FollowListFragment.super.hideLoading();
                }
            } else {
                // A failed later page stops paging. Error code 22007 shows the no-permission
                // footer; any other error just hides the footer.
                hasMore = false;
                if (t instanceof BiliApiException && ((BiliApiException)t).mCode == 22007) {
                    showNoPermission();
                } else {
                    hideLoading();
                }
            }
            loading = false;
        }

        @Override
        public void onDataSuccess(AttentionList json) {
            // A null body or null list only clears loading and leaves hasMore unchanged.
            if (json != null && json.list != null) {
                if (page == 1) {
                    // An empty first page clears the old rows, stops paging and shows the empty
                    // status.
                    if (json.list.isEmpty()) {
                        FollowListFragment.super.hideLoading();
                        listAdapter.items.clear();
                        listAdapter.notifyDataSetChanged();
                        hasMore = false;
                        showStatus(StringRes2.im_nothing, DrawableRes2.ic_no_income);
                    } else {
                        hideLoading();
                    }
                }

                // An empty later page ends paging and hides the footer.
                if (json.list.isEmpty()) {
                    if (page == 1) {
                        showStatus(StringRes2.im_nothing, DrawableRes2.ic_no_income);
                    } else {
                        hasMore = false;
                        hideLoading();
                    }
                } else {
                    // Page 1 replaces the rows. Later pages are appended with only the new range
                    // notified; for example, 20 existing rows plus 20 new ones notify an insert at
                    // position 20 of length 20.
                    if (page == 1) {
                        FollowListFragment.super.hideLoading();
                        listAdapter.items.clear();
                        listAdapter.items.addAll(json.list);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        int oldEnd = listAdapter.getItemCount();
                        listAdapter.items.addAll(json.list);
                        listAdapter.notifyItemRangeInserted(oldEnd, json.list.size());
                    }
                }
            }
            loading = false;
        }
    };

    private void loadNextPage() {
        page++;
        loadData();
    }

    /**
     * Footer versions of the loading indicator. They do nothing until onViewCreated has inflated
     * the footer.
     */
    public void showLoading() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            View progress = footerView.findViewById(Id.loading);
            progress.setVisibility(View.VISIBLE);
            TextView textView = (TextView) footerView.findViewById(Id.text1);
            textView.setText(StringRes2.loading);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the footer takes no space.
     */
    public void hideLoading() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
            View progress = footerView.findViewById(Id.loading);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer with a text notice and no spinner.
     */
    void showNoPermission() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            View progress = footerView.findViewById(Id.loading);
            progress.setVisibility(View.GONE);
            TextView textView = (TextView) footerView.findViewById(Id.text1);
            textView.setText(StringRes2.no_permission_to_load_more);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the Attention rows in items. The fragment's callback edits that list directly and then
     * calls the notify methods.
     */
    static class AttentionAdapter extends RecyclerView.Adapter<AttentionViewHolder> {

        private OnItemClickListener itemClickListener;

        private interface OnItemClickListener {
            void onItemClick(final Attention item);
        }

        public volatile List<Attention> items = new ArrayList<>();
        private boolean followingList;
        private int mode;
        /**
         * Captured once at construction. When true, the VIP label image is shown and the
         * big-member avatar mark is not.
         */
        boolean showLabel;

        public AttentionAdapter(boolean followingList, int mode) {
            this.followingList = followingList;
            this.mode = mode;
            showLabel = CardRouter.isNewVipLabel();
        }

        /**
         * One listener shared by all rows. It finds the clicked user through the view tag set in
         * onBindViewHolder.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Attention item = (Attention) v.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        };

        @Override
        public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes2.fans_follower_item_person, parent, false);
            AttentionViewHolder holder = new AttentionViewHolder(v);
            holder.itemView.setOnClickListener(clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(AttentionViewHolder holder, int position) {
            Resources r = holder.itemView.getResources();
            Attention item = items.get(position);
            holder.avatarView.setAvatar(item.face);
            // official_verify.type 0 picks the personal mark and 1 picks the organization mark.
            // Any other value shows the big-member mark for an effective VIP when labels are off;
            // otherwise it clears any mark left from a recycled row.
            switch (item.official_verify.type) {
                case 0:
                    // 个人认证
                    holder.avatarView.setMark(DrawableRes2.ic_authentication_personal_size_16);
                    break;
                case 1:
                    // 机构认证
                    holder.avatarView.setMark(DrawableRes2.ic_authentication_organization_size_16);
                    break;
                default:
                    if (item.vip != null && item.vip.isEffectiveVip() && !showLabel) {
                        holder.avatarView.setMark(DrawableRes2.ic_certification_big_member_12);
                    } else {
                        holder.avatarView.clearMark();
                    }
                    break;
            }
            // Effective yearly VIPs get the bold pink name from VipStyleHelper. Other rows reset
            // typeface and colour because holders are reused.
            if (VipStyleHelper.isEffectiveYearVip(item.vip)) {
                holder.nameView.setTypeface(VipStyleHelper.getVipTypeface());
                holder.nameView.setTextColor(VipStyleHelper.getVipColor(holder.itemView.getContext()));
            } else {
                holder.nameView.setTypeface(Typeface.DEFAULT);
                holder.nameView.setTextColor(r.getColor(ColorRes2.theme_color_text_primary));
            }
            holder.nameView.setText(item.uname);
            String label = item.vip != null ? item.vip.getLabelPath() : null;
            // The label image is loaded only when labels are on and the VIP has a non-empty label
            // path.
            if (showLabel && !TextUtils.isEmpty(label)) {
                holder.vipLabelView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(label, holder.vipLabelView.getImageView());
            } else {
                holder.vipLabelView.setVisibility(View.GONE);
            }
            if (item.isSpecialAttention()) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, r.getDrawable(DrawableRes2.ic_im_special_follow), null);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // clickListener reads this tag back when the row is tapped.
            holder.itemView.setTag(item);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the user's mid.
            return items.get(position).mid;
        }

        @Override
        public int getItemCount() {
            // A null items list counts as empty.
            return items == null ? 0 : items.size();
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Updates only the first row with this uid, and only if its flag differs, so a repeated
         * event causes no extra redraw.
         */
        public void updateSpecialAttention(long uid, boolean enabled) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).mid == uid && items.get(i).isSpecialAttention() != enabled) {
                    items.get(i).special = enabled ? 1 : 0;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Delivered on the main thread. A null event is ignored, and only mode 0 applies
     * special-follow changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UidFlag flag) {
        if (flag == null) return;

        if (mode == 0) {
            listAdapter.updateSpecialAttention(flag.uid, flag.checked);
        }
    }

    /**
     * Holds the avatar, name and VIP label views, looked up once for each inflated row.
     */
    static class AttentionViewHolder extends RecyclerView.ViewHolder {
        DecorativeAvatarView avatarView;
        TextView nameView;
        AutoNightImageLayout vipLabelView;

        public AttentionViewHolder(View itemView) {
            super(itemView);
            avatarView = (DecorativeAvatarView) itemView.findViewById(Id.avatar);
            nameView = (TextView) itemView.findViewById(Id.name);
            vipLabelView = (AutoNightImageLayout) itemView.findViewById(Id.vip_label);
        }
    }
}
