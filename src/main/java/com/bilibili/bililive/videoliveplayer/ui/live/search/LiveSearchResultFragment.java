/*
 * Tabbed result screen for one keyword. The keyword comes in through the arguments, and once the
 * activity exists a single combined request (type ALL, page 1, 20 items) is sent. A result holding
 * rooms or users is stored in SearchPagerAdapter, which then builds a room tab and a user tab from
 * it. While the request runs, the loading image is animated. If the request fails or comes back
 * empty, a placeholder is shown, and tapping that image retries. Bus events can later swap the
 * room or user part of the stored result and refresh the tab titles.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.search;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStateIdReliablePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.player.R;
import com.squareup.otto.Subscribe;

import com.bilibili.bililive.videoliveplayer.net.NorraRiaApiV2Service;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSearchResult;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class LiveSearchResultFragment extends BaseFragment {

    public static final String TAG = LiveSearchResultFragment.class.getSimpleName();

    /**
     * These views are bound in onCreateView and are only valid between then and onDestroyView.
     */
    PagerSlidingTabStrip tabStrip;
    ViewPager pager;
	LinearLayout bar;
	ImageView loadingView;
	private SearchPagerAdapter pagerAdapter;
	private LiveApiClient apiClient;
	private String keyword;

	/**
	 * Set for the duration of the request, so taps and repeat calls cannot start a second request
	 * in parallel.
	 */
	private boolean loading;

	public static Fragment newInstance(String keyword) {
		Fragment fragment = new LiveSearchResultFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiClient = LiveApiClient.getInstance();
	}

	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bili_app_fragment_live_search_result, container, false);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		bar = (LinearLayout) view.findViewById(R.id.bar);
		loadingView = (ImageView) view.findViewById(R.id.loading);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The keyword is read here because onViewCreated runs before onActivityCreated, which is
		// where the first load starts.
		keyword = getArguments().getString("keyword");
		pagerAdapter = new SearchPagerAdapter(getActivity(), keyword, getChildFragmentManager());
		// The loading image also acts as the retry button. A tap only loads when no request is
		// running and the keyword is non-empty.
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && !TextUtils.isEmpty(keyword)) {
					showLoading();
					loadResults();
				}
			}
		});
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty keyword, as in the activity's first fragment, leaves this screen idle
		// with no request.
		if (!TextUtils.isEmpty(keyword)) {
			showLoading();
			loadResults();
		}
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		// The cast requires anim_search_loading to be an AnimationDrawable.
		loadingView.setImageResource(R.drawable.anim_search_loading);
		((AnimationDrawable) loadingView.getDrawable()).start();
	}

	private void loadResults() {
		// Once a result is stored, later calls do nothing, so this fragment makes at most one
		// successful request.
		if (pagerAdapter.result != null || loading) return;
		loading = true;
		apiClient.searchLive(new NorraRiaApiV2Service.SearchRequest(keyword, NorraRiaApiV2Service.Type.ALL, 1, 20), new ApiCallback<NorraRiaSearchResult>() {
			@Override
			public void onSuccess(@Nullable NorraRiaSearchResult result) {
				loading = false;
				// A result with zero rooms and zero users is treated the same as no result: the
				// failed placeholder shows and the tab bar is hidden.
				if (result != null && (!result.isRoomEmpty() || !result.isUserEmpty())) {
					pagerAdapter.result = result;
					showPages();
					// Position 1 is the user tab. For example, 0 rooms and 3 users opens straight
					// on the anchor list.
					if(result.isRoomEmpty() && !result.isUserEmpty()){
						pager.setCurrentItem(1);
					}
				} else {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setImageResource(R.drawable.img_holder_search_failed);
					bar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Throwable t) {
				loading = false;
				// The image stays visible as the failure state. Because loading is now false and
				// no result is stored, a tap on it retries.
				loadingView.setImageResource(R.drawable.img_holder_load_failed);
			}

			@Override
			public boolean isCancel() {
				// Reports the callback as cancelled once the fragment has no activity, is being
				// removed, or is no longer added.
				return getActivity() == null || isRemoving() || !isAdded();
			}
		});
	}

	private void showPages() {
		loadingView.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		// The adapter is attached only after the result is stored, so each page fragment is
		// created with that result in its arguments.
		pager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(pager);
	}

	@Subscribe
	public void onOnlineRoomChanged(NorraRiaSearchResult.RoomResult room) {
		// Ignored until a first result exists. After that, it replaces the room part and rebuilds
		// the tab titles so the new total shows.
		if (pagerAdapter != null && room != null && pagerAdapter.result != null) {
			pagerAdapter.result.mRooms = room;
			pagerAdapter.notifyDataSetChanged();
			tabStrip.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onAnchorChanged(NorraRiaSearchResult.UserResult anchor) {
		// Same as the room handler, but for the user part of the stored result.
		if (pagerAdapter != null && anchor != null && pagerAdapter.result != null) {
			pagerAdapter.result.mUsers = anchor;
			pagerAdapter.notifyDataSetChanged();
			tabStrip.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Two fixed pages: position 0 holds rooms and position 1 holds users. Item ids equal
	 * positions.
	 */
	private static class SearchPagerAdapter extends FragmentStateIdReliablePagerAdapter {

		private NorraRiaSearchResult result;
		private Context context;
		private String keyword;
		/**
		 * Page fragments are cached after their first creation, so later getItem calls return the
		 * same instance rather than rebuilding it with newer data.
		 */
		private Fragment[] pages = new Fragment[PAGE_COUNT];

		public SearchPagerAdapter(Context context, String keyword, FragmentManager fm) {
			super(fm);
			this.context = context;
			this.keyword = keyword;
		}

		@Override
		protected int getItemId(int position) {
			return position;
		}

		@Override
		protected Fragment getItem(int position) {
			Fragment f;
			if (position == 0) {
				if (pages[0] == null) {
					// The stored result is passed in here, which lets the page show its first page
					// without fetching it again.
					pages[0] = LiveSearchRoomFragment.newInstance(keyword, result);
				}
				f = pages[0];
			} else {
				if (pages[1] == null) {
					pages[1] = LiveSearchUserFragment.newInstance(keyword, result);
				}
				f = pages[1];
			}
			return f;
		}

		@Override
		protected int positionOfItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Without a result, the tabs show plain labels; with one, they show labels formatted
			// with mTotalRoom and mTotalUser.
			return position == 0 ? (result == null ? context.getString(R.string.onliving): context.getString(R.string.online_count_format, result.mRooms.mTotalRoom))
					: (result == null ? context.getString(R.string.anchor) : context.getString(R.string.anchor_count_format, result.mUsers.mTotalUser));
		}

		private final static int PAGE_COUNT = 2;
	}
}
