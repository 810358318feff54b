/*
 * Shows a paged list of FavourItem entries for one fid and type, fetching 20 entries per request
 * from FollowingNetApi.loadFavourList. onViewCreated builds the adapter, attaches the scroll
 * listener and requests page 1. After that, the scroll listener calls loadMore whenever the last
 * row is on screen, which advances page and calls loadData again. page, hasMore and loading are
 * shared between the scroll path and the network callback, and loading keeps at most one request
 * in flight. updateCurrentUser edits the loaded list locally to add or remove the signed-in
 * account without a new request.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FavourItem;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FavourListData;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;

public class FavourFragment extends Fragment implements ItemPagerAdapter2.FragmentFactory {

    private static final String KEY_ID = "fid";
    private static final String KEY_TYPE = "type";

    private long fid;
    int type;


    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private LinearLayout loadingView;
    @Nullable
    private FavourAdapter adapter;
    /**
     * 1-based page number; onViewCreated resets it to 1 and onError rolls it back after a failed
     * loadMore.
     */
    private int page = 1;


    /**
     * Copied from the response's mHasMore on each successful load; loadMore does nothing while it
     * is false, so scrolling stops requesting after the last page.
     */
    private boolean hasMore;
    /**
     * Set when a request starts and cleared in both onSuccess and onError; while set, loadMore and
     * loadData ignore calls, so repeated scroll events don't send duplicate requests.
     */
    private boolean loading;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int count = recyclerView.getChildCount();
            if (count > 0) {
                // Adapter position of the lowest attached row. With 20 items, the row at position
                // 19 gives 19 >= 19 and triggers loadMore, while rows 0 to 8 alone give 8 < 19 and
                // do nothing.
                int lastPos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(count - 1));
                if (lastPos >= recyclerView.getAdapter().getItemCount() - 1) {
                    loadMore();
                }
            }
        }
    };

    /**
     * fid and type go into the arguments bundle, and onViewCreated reads them back from there.
     */
    public static FavourFragment newInstance(long fid, int type) {
        final Bundle args = new Bundle();
        final FavourFragment fragment = new FavourFragment();
        args.putLong(KEY_ID, fid);
        args.putInt(KEY_TYPE,type);
        fragment.setArguments(args);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_favour, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingView = (LinearLayout) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new FavourAdapter(getActivity(), new ArrayList<FavourItem>());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        if (recyclerView != null) {
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.addOnScrollListener(scrollListener);
        }
        if (getArguments() != null) {
            fid = getArguments().getLong(KEY_ID);
            type = getArguments().getInt(KEY_TYPE);
        }
        page = 1;
        loadData();
    }

    public void loadMore() {
        if ((hasMore) && (!loading)) {
            // page is advanced before the request so loadData asks for the next page; onError
            // steps it back if the request fails.
            page++;
            loadData();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The fragment serves as its own FragmentFactory, so the pager always gets this same instance.
     */
    @Override
    public Fragment createFragment() {
        return this;
    }


    private void loadData() {
        if (!loading) {
            loading = true;
            // Sends the signed-in account id, fid, type, the page number, a page size of 20 and
            // the uid of the last loaded entry, which getLastUid gives as 0 for an empty list.
            FollowingNetApi.loadFavourList(BiliAccount.getInstance(getContext()).getMid(), fid,type, fid, page, 20,getLastUid(), new ApiCallback<FavourListData>() {

                @Override
                public boolean isCancel() {
                    // The callback counts as cancelled once the host activity is gone or
                    // finishing.
                    return getActivity() == null || getActivity().isFinishing();
                }

                @Override
                public void onSuccess(@Nullable FavourListData data) {
                    // The view with id loading becomes visible only when page 1 returns no
                    // entries; any other result hides it, including an empty later page.
                    if (page == 1 && (data == null || data.mList == null || data.mList.size() == 0)) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                    if (data != null) {
                        // Page 1 replaces the list: entries loaded before are cleared before the
                        // new ones are appended.
                        if (page == 1) {
                            if (adapter != null && adapter.getItems() != null) {
                                adapter.getItems().clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        hasMore = data.mHasMore;
                        if (data.mList != null && data.mList.size() > 0) {
                            if (adapter != null) {
                                adapter.addItems(data.mList);
                            }
                        }
                    }

                    loading = false;
                }

                @Override
                public void onError(Throwable t) {
                    // Page 1 is never rolled back; a failed later page steps back so the next
                    // scroll retries the same page number.
                    if (page > 1) {
                        page--;
                    }
                    loading = false;
                }
            });
        }
    }
    private long getLastUid(){
        if(adapter!=null&&adapter.getItems()!=null&&adapter.getItems().size()!=0) {
            return adapter.getItems().get(adapter.getItems().size() - 1).mUid;
        }else {
            return 0;
        }
    }




    /**
     * When following, returns early without touching the views if an entry with the account's mid
     * already exists. Otherwise it builds an entry from getAccountInfo2 and inserts it at position
     * 0. If that info is null, nothing is inserted but the empty view and adapter are still
     * refreshed. When unfollowing, only the first entry with a matching uid is removed.
     */
    public void updateCurrentUser(boolean isFollow) {
        //  如果当前没有数据，则不处理
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        if (isFollow) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (adapter.getItems().get(i).mUid == BiliAccount.getInstance(getContext()).getMid()) {
                    return;
                }
            }
            FavourItem item = new FavourItem();
            AccountInfo accountInfo = BiliAccount.getInstance(getContext()).getAccountInfo2();
            if (accountInfo != null) {
                item.faceURl = accountInfo.getAvatar();
                item.mUid = BiliAccount.getInstance(getContext()).getMid();
                item.mUname = accountInfo.getUserName();
                item.info = new FavourItem.InfoBean();
                item.info.mSign = accountInfo.getSignature();
                item.info.userName = accountInfo.getUserName();
                item.info.mLevelInfo = new FavourItem.LevelBean();
                item.info.mLevelInfo.currentLevel = accountInfo.getLevel();
                // Pendant and vip details are filled only when the account info carries them;
                // otherwise those fields stay unset.
                if(accountInfo.getPendantInfo()!=null){
                    item.info.mPendant = new FavourItem.PendantBean();
                    item.info.mPendant.mImage = accountInfo.getPendantInfo().getImage();
                }
                if(accountInfo.getVipInfo()!=null){
                    item.info.mVip = new UserProfile.VipBean();
                    item.info.mVip.vipType = accountInfo.getVipInfo().getVipType();
                    item.info.mVip.vipStatus = accountInfo.getVipInfo().getVipStatus();
                }

                adapter.getItems().add(0, item);
            }
        } else {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (adapter.getItems().get(i).mUid == BiliAccount.getInstance(getContext()).getMid()) {
                    adapter.getItems().remove(i);
                    break;
                }
            }
        }
        //  刷新空view显示状态
        updateEmptyView();
        adapter.notifyDataSetChanged();
    }


    /**
     * Same rule as onSuccess: the view with id loading shows only while page is 1 and the list is
     * empty, e.g. after removing the only entry of the first page.
     */
    private void updateEmptyView() {
        if (page == 1 && (adapter.getItems() == null || adapter.getItems().size() == 0)) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
