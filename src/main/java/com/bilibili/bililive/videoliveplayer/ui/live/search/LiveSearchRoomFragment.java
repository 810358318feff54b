/*
 * Paged two-column grid of live rooms for one keyword. The first page comes from the result
 * serialized into the arguments, or from fetchPage(1) when no result was given. Later pages use
 * type ROOM with 20 items each. Page data reaches showResult through onDataReceived, and
 * showResult clears the list on page 1, appends the rooms, and sets the empty state and
 * end-of-list footer. Each row opens its room on tap and has a more button that opens a menu.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BaseHolders;
import app.player.JsonUtils3;
import app.player.LiveRoomRoutes;
import app.player.NumberFormatter;
import app.player.R;
import app.player.ThemeUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.bililive.videoliveplayer.net.NorraRiaApiV2Service;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.TotalPageProvider;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSearchResult;
import com.bilibili.bililive.videoliveplayer.ui.PagedListFragment;
import com.bilibili.norraria.videoliveplayer.ui.widget.FloatLiveMenu;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.RoundCardFrameLayout;

public class LiveSearchRoomFragment extends PagedListFragment {

	private RoomAdapter adapter;
	private LiveApiClient apiClient;
	private String keyword;

	/**
	 * Data must be a NorraRiaSearchResult, because the cast is unchecked.
	 */
	@Override
	protected void onDataReceived(@Nullable TotalPageProvider data) {
		showResult((NorraRiaSearchResult) data);
	}

	@Override
	protected void initArguments() {
		apiClient = LiveApiClient.getInstance();
	}

	@Override
	protected void setupLayoutManager(RecyclerView recyclerView) {
		final GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
		layoutManager.setRecycleChildrenOnDetach(true);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected void setupItemDecoration(RecyclerView recyclerView) {
		// The gap is item_spacing minus the card's own padding. For example, 8px spacing with 2px
		// padding gives 6px of decoration, so the padding and the decoration together make 8px.
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(recyclerView.getResources().getDimensionPixelSize(R.dimen.item_spacing)
				- RoundCardFrameLayout.getCardPadding(recyclerView.getContext()), 2));
	}

	@Override
	protected void initViews() {
		adapter = new RoomAdapter();
		// Stable ids come from each room's mRoomid in RoomAdapter.getItemId.
		adapter.setHasStableIds(true);
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return adapter;
	}

	@Override
	protected void loadData(Bundle savedInstanceState) {
		keyword = getArguments().getString("keyword");
		String resultStr = getArguments().getString("result");
		// With no result JSON, page 1 is fetched, unless a load is already running.
		if (resultStr == null) {
			if (!isLoading()) {
				startLoading();
				fetchPage(1);
			}
		} else {
			// Passes the room list handed over by the result fragment to onLoadSuccess, so no
			// request is sent here.
			onLoadSuccess(JsonUtils3.parseBean(resultStr, NorraRiaSearchResult.class));
		}

	}

	/**
	 * Only the room part is used. A null list is replaced with an empty one, so the adapter and
	 * the empty checks always get a list.
	 */
	protected void showResult(@Nullable NorraRiaSearchResult result) {
		if (result != null && result.mRooms != null) {
			if (result.mRooms.mList == null) result.mRooms.mList = new ArrayList<>();
			final List<NorraRiaSearchResult.Room> rooms = result.mRooms.mList;
			setTotalPages(result.mRooms.getTotalPage());
			// Page 1 replaces whatever is shown; later pages append after the earlier rows.
			if (getPageIndex() == 1) {
				adapter.rooms.clear();
			}
			adapter.rooms.addAll(rooms);
			adapter.notifyDataSetChanged();
			if (getPageIndex() == 1) {
				if (rooms.isEmpty()) {
					showEmptyState(R.drawable.img_holder_search_failed, false);
				} else {
					hideEmptyState();
				}
			}
			// The footer appears once hasMorePages is false. For example, with 3 total pages, page
			// 3 adds its rooms and then the footer. A first page with zero rooms shows only the
			// empty state.
			if (!hasMorePages() && !(getPageIndex() == 1 && rooms.isEmpty())) {
				showNoData();
			}
		} else {
			// A null result, or one without a room part, counts as a failed load.
			onLoadFailed();
		}
	}

	@Override
	protected void fetchPage(int pageNum) {
		// Each page is requested with type ROOM and a page size of 20.
		apiClient.searchLive(new NorraRiaApiV2Service.SearchRequest(keyword, NorraRiaApiV2Service.Type.ROOM, pageNum, 20), new ApiCallback<NorraRiaSearchResult>() {
			@Override
			public void onSuccess(@Nullable NorraRiaSearchResult result) {
				onLoadSuccess(result);
			}

			@Override
			public void onError(Throwable t) {
				onLoadFailed();
			}
		});
	}

	@Override
	protected boolean shouldShowHeader() {
		return false;
	}

	/**
	 * The whole result is written to the arguments as JSON. loadData parses it back before
	 * deciding whether to fetch.
	 */
	public static LiveSearchRoomFragment newInstance(String keyword, NorraRiaSearchResult resultBean) {
		LiveSearchRoomFragment fragment = new LiveSearchRoomFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("result", JSON.toJSONString(resultBean));
		fragment.setArguments(args);
		return fragment;
	}

	static class RoomViewHolder extends BaseHolders.BaseHolder {
		ImageView cover;
		TextView title;
		TextView uname;
		TextView infoOnline;
		TintImageView moreButton;

		public RoomViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_live_grid_item_live_normal, parent, false));
			cover = (ImageView) itemView.findViewById(R.id.cover);
			title = (TextView) itemView.findViewById(R.id.title);
			uname = (TextView) itemView.findViewById(R.id.uname);
			infoOnline = (TextView) itemView.findViewById(R.id.info_online);
			moreButton = (TintImageView) itemView.findViewById(R.id.more);
		}

		@Override
		public void bind(final Object item) {
			if (item instanceof NorraRiaSearchResult.Room) {
				final NorraRiaSearchResult.Room room = (NorraRiaSearchResult.Room) item;
				ImageLoader.getInstance().loadImage(room.mCover, cover);
				title.setText(room.mTitle);
				// A missing streamer name shows as "...".
				if (room.mName != null) {
					uname.setText(room.mName);
				} else {
					uname.setText("...");
				}
				infoOnline.setText(NumberFormatter.formatWan(room.mOnline, "0"));
				// The tag carries the room to the shared click listener. Non-room items get a null
				// tag, so tapping them does nothing.
				itemView.setTag(room);
				moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu is given the room's id, title, cover and streamer name, with
						// two empty strings for the remaining extras.
						new FloatLiveMenu().showMenuWithExtras(v.getContext(), v, room.mRoomid, 0,
								FloatLiveMenu.buildRoomExtras(room.mRoomid, room.mTitle, room.mCover, room.mName, "", ""));
					}
				});
			} else {
				itemView.setTag(null);
			}
			itemView.setOnClickListener(clickListener);
		}

		/**
		 * The listener reads the row's tag at click time, so after rebinding it opens whichever
		 * room is bound now.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof NorraRiaSearchResult.Room) {
					Activity activity = ThemeUtils.findActivity(v.getContext());
					if (activity != null) {
						// The room is opened with 23001 as the third argument to
						// createLiveRoomIntent.
						activity.startActivity(LiveRoomRoutes.createLiveRoomIntent((Context) activity, (long) ((NorraRiaSearchResult.Room) tag).mRoomid, 23001));
						RoomViewHolder.this.getAdapterPosition();
					}
				}
			}
		};

	}

	/**
	 * The rooms list is mutated directly by showResult, which then calls notifyDataSetChanged.
	 */
	static class RoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		List<NorraRiaSearchResult.Room> rooms = new ArrayList<>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			return new RoomViewHolder(parent);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((RoomViewHolder) holder).bind(rooms.get(position));
		}

		@Override
		public int getItemCount() {
			return rooms.size();
		}

		@Override
		public long getItemId(int position) {
			return rooms.get(position).mRoomid;
		}
	}
}
