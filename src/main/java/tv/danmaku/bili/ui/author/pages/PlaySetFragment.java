/*
 * Shows a user's play-set groups, using the mid from the arguments or, failing that, the logged-in
 * account. Loading, error and empty placeholder adapters appear until data arrives, and then a
 * PlaySetAdapter with a sticky header decoration replaces them. The adapter outlives the view: if
 * the view is recreated after data has loaded, it is attached again with no new request. Before
 * the adapter is built, addFooters drops group id 3 and appends a footer entry to each non-empty
 * group. A result from the detail page removes the returned play set when the list belongs to the
 * logged-in user.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ItemPagerAdapter2;
import app.player.PageTrackUtils;
import app.player.PlaylistEmptyAdapter;
import app.player.StickyHeaderDecoration;
import app.player.TrackablePage;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.playset.api.PlaySetApi;
import com.bilibili.playset.api.PlaySetGroup;
import com.bilibili.playset.api.PlaySetType;

import java.util.Iterator;
import java.util.List;

import tv.danmaku.bili.AppResources;

public class PlaySetFragment extends BaseFragment implements TrackablePage, ItemPagerAdapter2.FragmentFactory {

    private RecyclerView recyclerView;
    /**
     * Kept across view destruction, so onViewCreated can attach it again.
     */
    private PlaySetAdapter adapter;
    /**
     * Released in onDestroyView and before a new one is built.
     */
    private StickyHeaderDecoration decoration;
    /**
     * Blocks a second loadData call while a request is running.
     */
    private boolean loading;
    private long mid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mid = arguments.getLong("mid", 0);
        }
        // A missing or 0 mid falls back to the logged-in account.
        if (mid == 0) {
            mid = BiliAccount.getInstance(getContext()).getMid();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView for this cast to succeed.
        recyclerView = (RecyclerView) inflater.inflate(AppResources.LayoutRes2.playset_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // On first creation data is loaded; after the view is recreated, the adapter built earlier
        // is attached again.
        if (adapter == null) {
            showLoading();
            loadData();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (decoration != null) {
            decoration.release();
            decoration = null;
        }
        // The callbacks in loadData check for null here, so they do not touch a destroyed view.
        recyclerView = null;
    }

    private void loadData() {
        if (loading) return;
        loading = true;
        PlaySetApi.loadPlaySetGroups(BiliAccount.getInstance(getContext()).getAccessKey(), mid, new ApiCallback<List<PlaySetGroup>>() {
            @Override
            public boolean isCancel() {
                // Drops the response once the activity has died or the fragment is detached.
                boolean shouldInvalidate = activityDie() || isDetached();
                return shouldInvalidate;
            }

            @Override
            public void onSuccess(@Nullable List<PlaySetGroup> data) {
                if (data == null || data.isEmpty()) {
                    // Null or empty data shows the empty state, and no adapter is created.
                    if (recyclerView != null) showEmpty();
                } else {
                    // Footers are added before the adapter is built, so it sees the final group
                    // lists.
                    addFooters(data);
                    adapter = new PlaySetAdapter(PlaySetFragment.this, data, mid);
                    // If the view is gone by now, the adapter is still kept, and onViewCreated
                    // attaches it later.
                    if (recyclerView != null) setupAdapter();
                }
                loading = false;
            }

            @Override
            public void onError(Throwable t) {
                if (recyclerView != null) showError();
                loading = false;
            }
        });
    }

    private void setupAdapter() {
        // The previous decoration is released before a new one is built around this adapter.
        if (decoration != null) decoration.release();
        decoration = new StickyHeaderDecoration(recyclerView, adapter, true);
        // Scrolling is stopped before the adapter is swapped.
        recyclerView.stopScroll();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    // 移除 id 为 3 的分组，并在有数据的分组末尾追加加载状态项
    private void addFooters(List<PlaySetGroup> groups) {
        Iterator<PlaySetGroup> iterator = groups.iterator();
        while (iterator.hasNext()) {
            PlaySetGroup group = iterator.next();
            if (group.id == 3L) {
                iterator.remove();
                continue;
            }

            if (group.pageData == null || group.pageData.list == null || group.pageData.list.isEmpty()) {
                continue;
            }
            int curCount = group.pageData.list.size();
            int totalCount = group.pageData.totalCount;
            if (curCount > 0) {
                PlaySetType type = new PlaySetType();
                // Fewer loaded items than the total gives footer state 1 (more to load); otherwise
                // it is 3. For example, 20 of 35 gives 1 and 35 of 35 gives 3.
                if (curCount < totalCount) { // 有更多
                    type.type = 1;
                } else {
                    type.type = 3;
                }
                group.pageData.list.add(type);
            }
        }
    }

    private void showLoading() {
        // The sticky decoration is removed so that no headers are drawn over the placeholder.
        if (decoration != null) recyclerView.removeItemDecoration(decoration);
        PlaylistEmptyAdapter.EmptyViewModel vm = new PlaylistEmptyAdapter.EmptyViewModel();
        vm.iconRes = AppResources.AppDrawable.img_holder_loading_style1;
        vm.titleRes = AppResources.StringRes2.br_loading;
        PlaylistEmptyAdapter emptyAdapter = new PlaylistEmptyAdapter(vm);
        recyclerView.setAdapter(emptyAdapter);
    }

    private void showError() {
        if (decoration != null) recyclerView.removeItemDecoration(decoration);
        PlaylistEmptyAdapter.EmptyViewModel vm = new PlaylistEmptyAdapter.EmptyViewModel();
        vm.iconRes = AppResources.AppDrawable.img_holder_error_style1;
        vm.titleRes = AppResources.StringRes2.br_tips_load_error;
        PlaylistEmptyAdapter emptyAdapter = new PlaylistEmptyAdapter(vm);
        recyclerView.setAdapter(emptyAdapter);
    }

    private void showEmpty() {
        if (decoration != null) recyclerView.removeItemDecoration(decoration);
        PlaylistEmptyAdapter.EmptyViewModel vm = new PlaylistEmptyAdapter.EmptyViewModel();
        vm.iconRes = AppResources.AppDrawable.ic_load_empty;
        vm.titleRes = AppResources.StringRes2.br_no_data_tips;
        PlaylistEmptyAdapter emptyAdapter = new PlaylistEmptyAdapter(vm);
        recyclerView.setAdapter(emptyAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 400 matches the detail page opened by PlaySetAdapter.onPlaySetClick; a
        // missing playlistId reads as -1 and is ignored.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK && data != null) {
            long playlistId = data.getLongExtra("playlistId", -1);
            if (playlistId != -1) {
                boolean isSelf = (BiliAccount.getInstance(getContext()).getMid() == mid);
                // A set is removed only when the list belongs to the logged-in user.
                if (isSelf) adapter.removeItem(playlistId);
            }
        }
    }


    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public String getPageName() {
        // Fixed page id for page-view tracking.
        return "main.space-favorite.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle bundle = new Bundle();
        bundle.putString("up_mid", String.valueOf(mid));
        return bundle;
    }

    @Override
    public boolean isTrackable() {
        // Whether the page is tracked is decided by PageTrackUtils.
        return PageTrackUtils.isTrackable(this);
    }


    public static class PlaySetRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }


        /**
         * Route extras become the fragment's arguments as they are, so their "mid" is what
         * onCreate reads.
         */
        public ItemPagerAdapter2.FragmentFactory createFragment(RouteRequest2 request) {
            PlaySetFragment fragment = new PlaySetFragment();

            Bundle bundle = request.extras;
            fragment.setArguments(bundle);

            return fragment;
        }
    }
}
