/*
 * Paged list of matching streamers (users) for one keyword, built like LiveSearchRoomFragment. It
 * shows the first page from the result serialized into the arguments, or else fetches page 1.
 * Later pages use type USER with 20 items each. showResult hands the anchors to AnchorListAdapter
 * and sets the empty state and end-of-list footer. Unlike the room list, each request reports
 * itself cancelled once activityDie returns true.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.JsonUtils3;
import app.player.R;

import com.alibaba.fastjson.JSON;
import com.bilibili.bililive.videoliveplayer.net.NorraRiaApiV2Service;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.TotalPageProvider;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAnchor;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSearchResult;
import com.bilibili.bililive.videoliveplayer.ui.PagedListFragment;
import com.bilibili.norraria.videoliveplayer.ui.live.AnchorListAdapter;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import tv.danmaku.bili.widget.RoundCardFrameLayout;

public class LiveSearchUserFragment extends PagedListFragment {

	private AnchorListAdapter adapter;
	private LiveApiClient apiClient;
	private String keyword;

	@Override
	protected void onDataReceived(@Nullable TotalPageProvider data) {
		showResult((NorraRiaSearchResult) data);
	}

	@Override
	protected void initArguments() {
		apiClient = LiveApiClient.getInstance();
	}

	@Override
	protected void initViews() {
		adapter = new AnchorListAdapter();
		// The adapter is given 23002 as its from type.
		adapter.setFromType(23002);
		adapter.setHasStableIds(true);
		// Item clicks need no extra handling in this fragment, so the listener is empty.
		adapter.setClickListener(new AnchorListAdapter.OnAnchorClickListener() {
			@Override
			public void onItemClick(int position) {

			}
		});
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return adapter;
	}

	@Override
	protected void loadData(Bundle savedInstanceState) {
		keyword = getArguments().getString("keyword");
		String resultStr = getArguments().getString("result");
		if (resultStr == null) {
			if (!isLoading()) {
				startLoading();
				fetchPage(1);
			}
		} else {
			onLoadSuccess(JsonUtils3.parseBean(resultStr, NorraRiaSearchResult.class));
		}

	}

	@Override
	protected void setupItemDecoration(RecyclerView recyclerView) {
		// Same gap rule as the room grid: item_spacing minus the card padding. The int cast drops
		// any fractional pixels from getDimension.
		final int spacing = (int) getResources().getDimension(R.dimen.item_spacing) - RoundCardFrameLayout.getCardPadding(recyclerView.getContext());
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.left = spacing;
				outRect.right = spacing;
				// Rows get the gap above them, but the base class's headerView gets none.
				if (view != headerView) {
					outRect.top = spacing;
				} else {
					outRect.top = 0;
				}
			}
		});
	}

	protected void showResult(@Nullable NorraRiaSearchResult result) {
		if (result != null && result.mUsers != null) {
			if (result.mUsers.mList == null) result.mUsers.mList = new ArrayList<>();
			final List<NorraRiaAnchor> anchors = result.mUsers.mList;
			setTotalPages(result.mUsers.getTotalPage());
			// The second argument tells the adapter whether this is page 1, where the list starts
			// over, or a later page.
			adapter.setAnchors(anchors, getPageIndex() == 1);
			if (getPageIndex() == 1) {
				if (anchors.isEmpty()) {
					showEmptyState(R.drawable.img_holder_search_failed, false);
				} else {
					hideEmptyState();
				}
			}
			// Same footer rule as the room list: show it once the last page is reached, but not
			// for a first page that is empty.
			if (!hasMorePages() && !(getPageIndex() == 1 && anchors.isEmpty())) {
				showNoData();
			}
		} else {
			onLoadFailed();
		}
	}

	@Override
	protected void fetchPage(int pageNum) {
		apiClient.searchLive(new NorraRiaApiV2Service.SearchRequest(keyword, NorraRiaApiV2Service.Type.USER, pageNum, 20), new ApiCallback<NorraRiaSearchResult>() {
			@Override
			public void onSuccess(@Nullable NorraRiaSearchResult result) {
				onLoadSuccess(result);
			}

			@Override
			public void onError(Throwable t) {
				onLoadFailed();
			}

			@Override
			public boolean isCancel() {
				// Callbacks for this request are reported cancelled once activityDie returns true.
				return activityDie();
			}
		});
	}

	/**
	 * The result is serialized in the same way as in LiveSearchRoomFragment.newInstance.
	 */
	public static LiveSearchUserFragment newInstance(String keyword, NorraRiaSearchResult resultBean) {
		LiveSearchUserFragment fragment = new LiveSearchUserFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("result", JSON.toJSONString(resultBean));
		fragment.setArguments(args);
		return fragment;
	}

}
