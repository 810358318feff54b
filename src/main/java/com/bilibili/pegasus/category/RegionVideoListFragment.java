/*
 * Shows a region's videos in a list whose first row is a sort-order header, with a similar-tag bar
 * and paging in both directions. The DEFAULT order loads through a cursor-based region API: a
 * pull-to-refresh fetches newer videos with the top cursor, and scrolling to the end fetches older
 * ones with the bottom cursor. Every other order loads numbered pages. The isLoading flag is
 * shared by all loads so that two requests never run at once, and hasMore decides whether reaching
 * the footer starts another load. Tapping the header opens an overlay of radio buttons that grows
 * and shrinks through one height animator; picking an order reloads the list.
 */
package com.bilibili.pegasus.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.CountFormatter3;
import app.player.HeaderAdapter2;
import app.player.Section2;
import app.player.RecyclerAdapterBase;
import app.player.StableIdSection;
import app.player.CalendarFormatter;

import com.bilibili.app.comm.list.common.widget.ToastHelper;
import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.category.api.BiliVideoV2;
import com.bilibili.pegasus.category.api.RegionApiManager;
import com.bilibili.pegasus.category.api.RegionTagVideo;
import com.bilibili.pegasus.category.api.SimilarTag;
import com.bilibili.pegasus.router.PegasusRouter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.TagsView;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;
import tv.danmaku.biliplayer.view.RadioGridGroup;

public class RegionVideoListFragment extends BaseTagVideoListFragment {
	/**
	 * The inner adapter; onListAttached wraps it in a HeaderAdapter2 so the loading footer sits
	 * after every video row.
	 */
	private VideoAdapter adapter4;
	private RadioGridGroup radioGroup;
	/**
	 * Measured height of the radio group, cached the first time the panel opens; while it is 0 the
	 * panel has not been measured yet.
	 */
	private int contentHeight;
	/**
	 * Cursor for fetching videos newer than the list's top, used only in DEFAULT order; it stays 0
	 * until the first load, and responses only replace it with positive values.
	 */
	private long topCursor;
	/**
	 * Cursor for fetching videos older than the list's bottom, used only in DEFAULT order.
	 */
	private long bottomCursor;
	/**
	 * Last full DEFAULT response; null means onRefresh must reload the first screen instead of
	 * fetching newer items.
	 */
	private RegionTagVideo regionTagVideo;
	private ViewGroup footerView;
	/**
	 * Set after a first load succeeds and cleared when an older-page load comes back empty, which
	 * stops the scroll listener from loading further.
	 */
	private boolean hasMore;
	private View orderFrame;
	private View orderContent;
	private View orderShadow;
	/**
	 * Next page to request for non-DEFAULT orders, reset to 1 by a fresh load and incremented
	 * after each non-empty page.
	 */
	private int pageNum;
	/**
	 * Guards against overlapping requests: set before each API call and cleared in both the
	 * success and the error callback.
	 */
	private boolean isLoading;
	private BaseTagVideoListFragment.Order order;
	private @Nullable
	String fromSpmid;
	/**
	 * If the panel is already showing, a tap on the header collapses it. Otherwise the header's
	 * on-screen y minus the app bar's on-screen y gives the panel's top margin; for example, a
	 * header at y=420 under an app bar at y=120 opens the panel 300px down. It does nothing unless
	 * the host is a CategoryPagerActivity.
	 */
	private OnClickListener orderHeaderClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (getActivity() instanceof CategoryPagerActivity) {
				if (orderFrame.getVisibility() == View.VISIBLE) {
					initFilterView();
				} else {
					int xy[] = new int[2];
					view.getLocationOnScreen(xy);
					int xyAnchor[] = new int[2];
					((CategoryPagerActivity) getActivity()).appBarLayout.getLocationOnScreen(xyAnchor);
					int top = xy[1] - xyAnchor[1];
					showOrderPanel(top);
				}
			}
		}
	};

	/**
	 * Keys "category" and "from_spmid" must match the ones read back in onCreate and by the base
	 * class.
	 */
	static RegionVideoListFragment newInstance(CategoryMeta meta, @Nullable String fromSpmid) {
		Bundle args = new Bundle();
		args.putParcelable("category", meta);
		args.putString("from_spmid", fromSpmid);
		RegionVideoListFragment fragment = new RegionVideoListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected BaseCategoryAdapter<SimilarTag> createAdapter() {
		return new SimilarTagTitleAdapter();
	}

	@Override
	protected TagsView.TagsAdapter createTagsAdapter() {
		return new SimilarTagTagsAdapter(similarTags);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first creation the order is DEFAULT and the tags are null; after recreation both
		// come back from the keys written in onSaveInstanceState.
		order = savedInstanceState != null ? (BaseTagVideoListFragment.Order) savedInstanceState.getSerializable("selectedOrder") : BaseTagVideoListFragment.Order.DEFAULT;
		similarTags = savedInstanceState != null ? savedInstanceState.getParcelableArrayList("hotTags") : null;
		// Because no rows exist yet, setOrder finds no header at position 0 and stores nothing;
		// the order reaches the adapter only through setVideos.
		adapter4 = new VideoAdapter(orderHeaderClickListener);
		adapter4.setOrder(order);
		if (getArguments() != null) {
			fromSpmid = getArguments().getString("from_spmid");
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("selectedOrder", order);
		outState.putParcelableArrayList("hotTags", similarTags);
	}

	@Override
	protected void onListAttached() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
		layoutManager.setRecycleChildrenOnDetach(true);
		recyclerView.setLayoutManager(layoutManager);
		// Starts INVISIBLE so that it keeps its space but shows nothing until one of the
		// showFooter methods runs.
		footerView = (ViewGroup) LayoutInflater.from(recyclerView.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_loading_view, recyclerView, false);
		footerView.setVisibility(View.INVISIBLE);
		HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter4);
		headerAdapter.addFooterView(footerView);
		recyclerView.setAdapter(headerAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int childCount = recyclerView.getChildCount();
				if (childCount > 0 && showFilter()) {
					// Turns the child count into the index of the last child.
					childCount--;
					View lastChild = recyclerView.getChildAt(childCount);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (recyclerView.getChildAdapterPosition(lastChild) == adapter.getItemCount() - 1) {
						loadOlderVideos();
					}
				}
			}
		});

		final int itemSpacing = recyclerView.getResources().getDimensionPixelSize(AppResources4.DimenIds.item_spacing);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()) {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				if (view == footerView)
					return;
				int left = itemSpacing, right = itemSpacing, bottom = itemSpacing;
				if (parent.getChildAdapterPosition(view) == 0)
					left = right = bottom = 0;
				view.setPadding(left, 0, right, bottom);
			}

			@Override
			protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
				return false;
			}
		});
	}

	private boolean showFilter() {
		return !isLoading && hasMore;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addTagsFilterStub(view);
	}

	/**
	 * Wires up the order overlay. A tap on the dimmed frame collapses it, and each radio child is
	 * tagged with the Order at the same index, so the child order in the layout must match
	 * Order.values(). More children than enum values would index past the array.
	 */
	private void addTagsFilterStub(View view) {
		orderFrame = view.findViewById(AppResources4.IdRes2.order_frame);
		orderFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initFilterView();
			}
		});
		orderContent = view.findViewById(AppResources4.IdRes2.order_content);
		orderShadow = orderContent.findViewById(AppResources4.IdRes2.order_shadow);
		radioGroup = (RadioGridGroup) orderContent.findViewById(AppResources4.IdRes2.radio_group);
		radioGroup.check(AppResources4.IdRes2.order_default);
		for (int i = 0; i < radioGroup.getChildCount(); ++i) {
			Order orders[] = Order.values();
			View childAt = radioGroup.getChildAt(i);
			childAt.setTag(orders[i]);
			// Moves the check from the default button to the saved order, so a recreated fragment
			// shows the sort that was actually in use.
			if (order != null && order.ordinal() == i) {
				radioGroup.clearCheck();
				radioGroup.check(childAt.getId());
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged3(RadioGridGroup radioGroup, int checkedId) {
				RegionVideoListFragment.this.initFilterView();
				if (!isLoading) {
					order = (Order) radioGroup.findViewById(checkedId).getTag();
					adapter4.setOrder(order);
					// Clearing the saved response makes a later DEFAULT-order refresh do a full
					// reload instead of a newer-items fetch.
					regionTagVideo = null;
					hideFilter();
					CategoryTracker.trackSubdirectorySortClick(categoryMeta.mTypeName, String.valueOf(order.ordinal() + 1));
				}
			}
		});
	}

	/**
	 * Opens the panel below the header, clamping a negative top margin to 0 so the panel never
	 * starts above the anchor.
	 */
	public void showOrderPanel(int top) {
		orderFrame.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) orderContent.getLayoutParams();
		layoutParams.topMargin = top < 0 ? 0 : top;
		orderContent.setLayoutParams(layoutParams);
		if (contentHeight == 0) {
			// The first time, the group's height is unknown, so it is read in a one-shot pre-draw
			// callback. Returning false cancels that frame, so the group is never drawn at full
			// height before the animation starts from 0.
			radioGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					radioGroup.getViewTreeObserver().removeOnPreDrawListener(this);
					contentHeight = radioGroup.getHeight();
					ValueAnimator animator = createHeightAnimator(0, contentHeight);
					animator.setTarget(radioGroup);
					animator.start();
					return false;
				}
			});
		} else {
			ValueAnimator animator = createHeightAnimator(0, contentHeight);
			animator.setTarget(radioGroup);
			animator.start();
		}
	}

	/**
	 * Shrinks the group from its measured height to 0 and hides the whole frame only when the
	 * animation ends, so the collapse stays visible.
	 */
	public void initFilterView() {
		ValueAnimator animator = createHeightAnimator(contentHeight, 0);
		animator.setTarget(radioGroup);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				orderFrame.setVisibility(View.GONE);
			}
		});
		animator.start();
	}

	/**
	 * Each step sets the group's height to the animated value and sets the shadow alpha from the
	 * fraction of the distance covered. Opening 0→300 at value 150 gives 150/300*255 = 127.
	 * Closing 300→0 has distance -300, so value 150 gives -127, and Math.abs turns it into 127.
	 */
	private ValueAnimator createHeightAnimator(final int from, final int to) {
		final int distance = to - from;
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(200);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				int alpha = (int) (((float) value / distance) * 255);
				// mutate() keeps the alpha change on this background instead of on a drawable
				// state that may be shared with other views.
				orderShadow.getBackground().mutate().setAlpha(Math.abs(alpha));
				radioGroup.getLayoutParams().height = value;
				radioGroup.requestLayout();
			}
		});
		return animator;
	}

	@Override
	protected void onSimilarTagSelected(int position) {
		adapter.selectPosition(-1);
		if (position >= 0)
			tagsRecycler.smoothScrollToPosition(position);
		SimilarTag tag = similarTags.get(position);
		PegasusRouter.openTag(getActivity(), tag.tid, tag.tname, fromSpmid);
		CategoryTracker.trackSubdirectoryTagClick(tag.rename, tag.rname, String.valueOf(tag.tid), tag.tname);
	}

	@Override
	protected void setUserVisibleCompat(boolean isVisibleToUser) {
		super.setUserVisibleCompat(isVisibleToUser);
		if (isVisibleToUser) {
			if (adapter4.getItemCount() == 0)
				hideFilter();
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (order == BaseTagVideoListFragment.Order.DEFAULT) {
			if (regionTagVideo == null)
				hideFilter();
			else
				loadNewerVideos();
		}
	}

	/**
	 * Despite its name, this starts a first-screen load: the cursor API for DEFAULT order and page
	 * 1 of the sorted list for any other order. Every call is counted by the request tracker.
	 */
	private void hideFilter() {
		if (order == BaseTagVideoListFragment.Order.DEFAULT) {
			animateFilterCollapse();
		} else {
			animateFilterExpand();
		}
		CategoryTracker.trackSubdirectoryRequestTimes(categoryMeta.mTypeName);
	}

	/**
	 * Loads the first DEFAULT screen from cursor 0 and replaces the list. Success needs a non-null
	 * response with a positive total count. Otherwise an existing list gets a toast, and an empty
	 * one shows the empty view.
	 */
	private void animateFilterCollapse() {
		hideFooter();
		hideLoading();
		showSwipeRefreshLayout();
		setRefreshStart();
		isLoading = true;
		RegionApiManager.loadRegionTagVideos(categoryMeta.mTid, 0, new ApiCallback<RegionTagVideo>() {
			@Override
			public boolean isCancel() {
				return activityDie();
			}

			@Override
			public void onDataSuccess(@Nullable RegionTagVideo tagVideo) {
				setRefreshCompleted();
				isLoading = false;
				if (tagVideo != null && tagVideo.getTotalCount() > 0) {
					regionTagVideo = tagVideo;
					// The tag bar is filled only when no tags exist yet, either restored or from
					// an earlier load, so a reload does not replace tags the user is already
					// scrolling.
					if (similarTags == null || similarTags.isEmpty()) {
						if (tagVideo.topTag != null && !tagVideo.topTag.isEmpty()) {
							similarTags = new ArrayList<>();
							similarTags.addAll(tagVideo.topTag);
						} else
							similarTags = null;
						updateTagsBar();
					}
					// Non-positive cursors are stored as 0.
					topCursor = tagVideo.cTop > 0 ? tagVideo.cTop : 0;
					bottomCursor = tagVideo.cBottom > 0 ? tagVideo.cBottom : 0;
					hasMore = true;
					List<BiliVideoV2> videoV2s = new ArrayList<>();
					// Recommended videos are flagged hotRecommend and placed before the new
					// videos, so they lead the list.
					if (tagVideo.recommend != null && !tagVideo.recommend.isEmpty()) {
						for (BiliVideoV2 videoV2 : tagVideo.recommend) {
							videoV2.hotRecommend = true;
							videoV2s.add(videoV2);
						}
					}
					if (tagVideo.newVideo != null && !tagVideo.newVideo.isEmpty())
						videoV2s.addAll(tagVideo.newVideo);
					adapter4.setVideos(videoV2s, order);
				} else if (adapter4.getItemCount() != 0) {
					ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_empty_hint);
				} else {
					showEmpty();
				}
			}

			@Override
			public void onError(Throwable t) {
				setRefreshCompleted();
				isLoading = false;
				// When there are no rows to keep, the error falls back to the full-page loading
				// state instead of a toast.
				if (adapter4.getItemCount() != 0) {
					ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_error_hint);
				} else {
					showLoading();
				}
			}
		});
	}

	/**
	 * Loads page 1 for a non-DEFAULT order and replaces the list. After a non-empty page, pageNum
	 * becomes 2, so the first scroll load asks for page 2.
	 */
	private void animateFilterExpand() {
		pageNum = 1;
		hideFooter();
		hideLoading();
		showSwipeRefreshLayout();
		setRefreshStart();
		isLoading = true;
		// The order's sort key string and a 0 start value go to the list API; the same call shape
		// is reused for later pages.
		RegionApiManager.loadVideoList(categoryMeta.mTid, pageNum, order.order.toString(), 0L, new ApiCallback<List<BiliVideoV2>>() {
			@Override
			public boolean isCancel() {
				return activityDie();
			}

			@Override
			public void onDataSuccess(@Nullable List<BiliVideoV2> videoV2s) {
				isLoading = false;
				setRefreshCompleted();
				hideSwipeRefreshLayout();
				if (videoV2s != null && !videoV2s.isEmpty()) {
					hasMore = true;
					++pageNum;
					adapter4.setVideos(videoV2s, order);
				} else {
					if (adapter4.getItemCount() != 0)
						ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_empty_hint);
					else
						showEmpty();
				}
			}

			@Override
			public void onError(Throwable t) {
				setRefreshCompleted();
				hideSwipeRefreshLayout();
				isLoading = false;
				if (adapter4.getItemCount() != 0) {
					ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_error_hint);
				} else {
					showLoading();
				}
			}
		});
	}

	/**
	 * Prepends newer DEFAULT-order videos fetched from topCursor. If a request is already running
	 * or the order is not DEFAULT, it only stops the refresh indicator. The request is counted for
	 * tracking in either case.
	 */
	private void loadNewerVideos() {
		if (!isLoading && order == BaseTagVideoListFragment.Order.DEFAULT) {
			setRefreshStart();
			isLoading = true;
			hideLoading();
			RegionApiManager.loadNextRegionTagVideos(categoryMeta.mTid, 0, true, topCursor, new ApiCallback<RegionTagVideo>() {
				@Override
				public boolean isCancel() {
					return activityDie();
				}

				@Override
				public void onDataSuccess(@Nullable RegionTagVideo tagVideo) {
					setRefreshCompleted();
					isLoading = false;
					if (tagVideo == null || tagVideo.newVideo == null || tagVideo.newVideo.isEmpty()) {
						ToastHelper.show(getActivity(), AppResources4.TextIds.no_more_data);
					} else {
						// A response without a positive cursor keeps the old top cursor, so the
						// next refresh asks from the same point.
						if (tagVideo.cTop > 0)
							topCursor = tagVideo.cTop;
						// true makes the adapter insert these rows at the front of the list.
						adapter4.appendVideos(tagVideo.newVideo, true);
					}
				}

				@Override
				public void onError(Throwable t) {
					setRefreshCompleted();
					isLoading = false;
					ToastHelper.showToast(getActivity(), AppResources4.TextIds.index_feed_error_hint);
				}
			});
		} else {
			setRefreshCompleted();
		}
		CategoryTracker.trackSubdirectoryRequestTimes(categoryMeta.mTypeName);
	}

	/**
	 * Appends the next block, using bottomCursor in DEFAULT order and pageNum otherwise. The
	 * method has no isLoading guard of its own; the scroll listener checks showFilter first, while
	 * the footer retry tap calls it directly.
	 */
	private void loadOlderVideos() {
		showFooterLoading();
		isLoading = true;
		if (order == BaseTagVideoListFragment.Order.DEFAULT) {
			RegionApiManager.loadNextRegionTagVideos(categoryMeta.mTid, 0, false, bottomCursor, new ApiCallback<RegionTagVideo>() {
				@Override
				public boolean isCancel() {
					return activityDie();
				}

				@Override
				public void onDataSuccess(@Nullable RegionTagVideo tagVideo) {
					hideFooter();
					isLoading = false;
					if (tagVideo == null || tagVideo.newVideo == null || tagVideo.newVideo.isEmpty()) {
						// An empty result ends paging: with hasMore false, showFilter stays false
						// until a first-screen load sets it again.
						hasMore = false;
						showFooterNoData();
					} else {
						if (tagVideo.cBottom > 0)
							bottomCursor = tagVideo.cBottom;
						adapter4.appendVideos(tagVideo.newVideo, false);
					}
				}

				@Override
				public void onError(Throwable t) {
					// An error leaves hasMore unchanged and turns the footer into a tap-to-retry
					// control.
					showFooterError();
					isLoading = false;
				}
			});
		} else {
			RegionApiManager.loadVideoList(categoryMeta.mTid, pageNum, order.order.toString(), 0L, new ApiCallback<List<BiliVideoV2>>() {
				@Override
				public boolean isCancel() {
					return activityDie();
				}

				@Override
				public void onDataSuccess(@Nullable List<BiliVideoV2> videoV2s) {
					hideFooter();
					isLoading = false;
					if (videoV2s == null || videoV2s.isEmpty()) {
						hasMore = false;
						showFooterNoData();
					} else {
						// The page number advances only after a non-empty page, so a failed page
						// is requested again on retry.
						++pageNum;
						adapter4.appendVideos(videoV2s, false);
					}
				}

				@Override
				public void onError(Throwable t) {
					showFooterError();
					isLoading = false;
				}
			});
		}
		CategoryTracker.trackSubdirectoryRequestTimes(categoryMeta.mTypeName);
	}

	private void hideFooter() {
		if (footerView != null)
			footerView.setVisibility(View.GONE);
	}

	/**
	 * Clears any retry listener left by showFooterError so that tapping the footer while loading
	 * does nothing.
	 */
	private void showFooterLoading() {
		if (footerView != null) {
			footerView.setOnClickListener(null);
			footerView.setVisibility(View.VISIBLE);
			footerView.findViewById(AppResources4.IdRes2.loading).setVisibility(View.VISIBLE);
			((TextView) footerView.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.TextIds.br_loading);
		}
	}

	private void showFooterNoData() {
		if (footerView != null) {
			footerView.setOnClickListener(null);
			footerView.setVisibility(View.VISIBLE);
			footerView.findViewById(AppResources4.IdRes2.loading).setVisibility(View.GONE);
			((TextView) footerView.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.TextIds.br_no_data_tips);
		}
	}

	private void showFooterError() {
		if (footerView != null) {
			// This is the only footer state with a click action; tapping it re-runs the
			// older-videos load.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadOlderVideos();
				}
			});
			footerView.setVisibility(View.VISIBLE);
			footerView.findViewById(AppResources4.IdRes2.loading).setVisibility(View.GONE);
			((TextView) footerView.findViewById(AppResources4.IdRes2.text1)).setText(AppResources4.TextIds.br_load_failed_with_click);
		}
	}

	/**
	 * Serves one section holding the order header plus the videos. View type 0 is the header and 1
	 * is a video card, which must match VideoDataProvider.getItemViewType.
	 */
	private static class VideoAdapter extends RecyclerAdapterBase {
		VideoDataProvider dataProvider;
		private Order order;
		private OnClickListener headerClickListener;

		VideoAdapter(OnClickListener headerClickListener) {
			this.headerClickListener = headerClickListener;
		}

		@Override
		public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				return RegionVideoHolder.create(parent);
			} else if (viewType == 0) {
				return OrderHeaderHolder.create(parent, headerClickListener);
			}
			// Any other view type gets no holder.
			return null;
		}

		@Override
		public void bindHolder(ViewHolderBase holder, int position) {
			Section2 section = getSectionForPosition(position);
			if (section == null)
				return;
			if (holder instanceof RegionVideoHolder) {
				((RegionVideoHolder) holder).setOrder(order);
				holder.bindData(section.getItem2(position));
			} else if (holder instanceof OrderHeaderHolder) {
				holder.bindData(order);
			}
		}

		/**
		 * Updates and redraws only when row 0 is a header; with no rows the new order is dropped,
		 * and setVideos supplies it later.
		 */
		public void setOrder(Order order) {
			int s = getItemViewType(0);
			if (s == 0) {
				this.order = order;
				notifyItemChanged(0);
			}
		}

		/**
		 * Null or empty input changes nothing, so the previous rows stay. The first call creates
		 * and registers the section; later calls replace its contents in place.
		 */
		public void setVideos(List<BiliVideoV2> videoV2s, Order order) {
			if (videoV2s != null && !videoV2s.isEmpty()) {
				this.order = order;
				if (dataProvider == null) {
					dataProvider = new VideoDataProvider(videoV2s);
					appendSection(dataProvider);
				} else {
					dataProvider.items.clear();
					dataProvider.items.addAll(videoV2s);
				}
				refresh();
			}
		}

		/**
		 * append=true puts newer videos at the front and refreshes everything. Otherwise the
		 * videos go at the end with a ranged insert starting right after the current rows. For
		 * example, with the section at 0 holding 20 videos (21 rows with the header), 10 new
		 * videos are inserted at positions 21–30. Before the first setVideos call there is no
		 * section and the call does nothing.
		 */
		void appendVideos(List<BiliVideoV2> videoV2s, boolean append) {
			if (videoV2s != null && !videoV2s.isEmpty()) {
				if (dataProvider != null) {
					if (append) {
						dataProvider.items.addAll(0, videoV2s);
						refresh();
					} else {
						int start = dataProvider.getFirstPosition() + dataProvider.getCount5();
						dataProvider.items.addAll(videoV2s);
						rebuildIndex(false);
						notifyItemRangeInserted(start, videoV2s.size());
					}
				}
			}
		}

	}

	/**
	 * Holds the videos behind a header row: local position 0 is the header and local position n is
	 * items[n-1]. The constructor copies the given list, so later edits go only to this copy.
	 */
	private static class VideoDataProvider extends StableIdSection {
		private List<BiliVideoV2> items;

		VideoDataProvider(List<BiliVideoV2> videoV2s) {
			if (videoV2s == null)
				items = new ArrayList<>();
			else
				items = new ArrayList<>(videoV2s);
		}

		@Override
		public Object getItem2(int position) {
			// local position 0 is the order header
			int pos = toLocalPosition(position);
			if (pos == 0)
				return null;
			return items.get(pos - 1);
		}

		@Override
		public int getCount5() {
			// one extra row for the header
			return items.isEmpty() ? 0 : (items.size() + 1);
		}

		@Override
		public int getItemViewType(int position) {
			// The section's first adapter position is the header; every other position is a video.
			return position == getFirstPosition() ? 0 : 1;
		}

		@Override
		public long getItemId8(int position) {
			// The header row has id -1. A video at local position 3 uses index 2 in the high half
			// of its id.
			int pos = toLocalPosition(position);
			int pos2 = pos - 1;
			if (pos2 < 0)
				return -1;
			// item index in the high 32 bits, video id in the low bits
			return ((long) pos2 << 32) | items.get(pos2).videoId();
		}
	}

	/**
	 * The header row shows the current order's label, and a tap on that label opens the order
	 * panel through the listener from the fragment.
	 */
	private static class OrderHeaderHolder extends RecyclerAdapterBase.ViewHolderBase {
		private TextView orderText;

		OrderHeaderHolder(View itemView, OnClickListener listener) {
			super(itemView);
			orderText = (TextView) itemView.findViewById(AppResources4.IdRes2.order_select);
			if (listener != null)
				orderText.setOnClickListener(listener);
		}

		@Override
		public void bindData(Object data) {
			if (data instanceof Order) {
				orderText.setText(((Order) data).header);
			}
		}

		public static OrderHeaderHolder create(ViewGroup parent, OnClickListener listener) {
			View inflate = LayoutInflater.from(parent.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_region_tag_order_header, parent, false);
			return new OrderHeaderHolder(inflate, listener);
		}
	}

	/**
	 * A video card. Its itemView tag holds the bound video, and onClick reads it for both the card
	 * and its more button.
	 */
	static class RegionVideoHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
		/**
		 * Starts at DEFAULT so that a card bound before any setOrder call still shows a play
		 * count.
		 */
		Order order = Order.DEFAULT;
		View moreButton;
		TextView titleView;
		ImageView coverView;
		TintTextView info1View;
		TextView upView;
		TintTextView info2View;
		TagView badgeView;

		public RegionVideoHolder(View itemView) {
			super(itemView);
			moreButton = itemView.findViewById(AppResources4.IdRes2.more);
			titleView = (TextView) itemView.findViewById(AppResources4.IdRes2.title);
			coverView = (ImageView) itemView.findViewById(AppResources4.IdRes2.cover);
			info1View = (TintTextView) itemView.findViewById(AppResources4.IdRes2.info1);
			upView = (TextView) itemView.findViewById(AppResources4.IdRes2.up);
			info2View = (TintTextView) itemView.findViewById(AppResources4.IdRes2.info2);
			badgeView = (TagView) itemView.findViewById(AppResources4.IdRes2.cover_badge);
			itemView.setOnClickListener(this);
			moreButton.setOnClickListener(this);
		}

		public void setOrder(Order order) {
			this.order = order;
		}

		@Override
		public void bindData(Object data) {
			if (data instanceof BiliVideoV2) {
				BiliVideoV2 video = (BiliVideoV2) data;
				// The more menu is shown only for items whose jumpTo equals "av", ignoring case.
				if (!TextUtils.isEmpty(video.jumpTo) && "av".equalsIgnoreCase(video.jumpTo))
					moreButton.setVisibility(View.VISIBLE);
				else
					moreButton.setVisibility(View.GONE);
				ImageLoader.getInstance().loadImage(video.cover, coverView);
				titleView.setText(video.title);
				upView.setText(video.name);
				// The badge is shown only when ugcPay equals 1.
				badgeView.setVisibility(video.ugcPay == 1 ? View.VISIBLE : View.GONE);
				bindInfo(video);
				itemView.setTag(data);
			}
		}

		private void bindInfo(BiliVideoV2 video) {
			// Picks what the two info lines show. NEWEST shows only the relative publish time.
			// COMMENT, STOW and DM show their own count followed by the play count. DEFAULT and
			// any other value show plays followed by danmaku.
			switch (order) {
				case NEWEST:
					// The 1000L factor forces long arithmetic before the time is formatted.
					info1View.setText(itemView.getResources().getString(AppResources4.TextIds.br_video_create_fmt, CalendarFormatter.getRelativeTime(itemView.getContext(), video.ptime * 1000L)));
					// The icon is cleared here because recycled holders may still carry one from
					// another order.
					info1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					info2View.setVisibility(View.GONE);
					break;
				case COMMENT:
					info1View.setText(CountFormatter3.formatCount(video.reply, "--"));
					info1View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_comments, 0, 0, 0);
					info1View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					info2View.setText(CountFormatter3.formatCount(video.play, "--"));
					info2View.setVisibility(View.VISIBLE);
					info2View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
					info2View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					break;
				case STOW:
					info1View.setText(CountFormatter3.formatCount(video.favourite, "--"));
					info1View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_favorite, 0, 0, 0);
					info1View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					info2View.setText(CountFormatter3.formatCount(video.play, "--"));
					info2View.setVisibility(View.VISIBLE);
					info2View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
					info2View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					break;
				case DM:
					info1View.setText(CountFormatter3.formatCount(video.danmaku, "--"));
					info1View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_danmakus, 0, 0, 0);
					info1View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					info2View.setText(CountFormatter3.formatCount(video.play, "--"));
					info2View.setVisibility(View.VISIBLE);
					info2View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
					info2View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					break;
				case DEFAULT:
				default:
					info1View.setText(CountFormatter3.formatCount(video.play, "--"));
					info1View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_views, 0, 0, 0);
					info1View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					info2View.setText(CountFormatter3.formatCount(video.danmaku, "--"));
					info2View.setVisibility(View.VISIBLE);
					info2View.setCompoundDrawablesWithIntrinsicBounds(AppResources4.DrawableIds.ic_info_danmakus, 0, 0, 0);
					info2View.setCompoundDrawableTintsById(AppResources4.StringIds.index_card_text_light, 0, 0, 0);
					break;
			}
		}

		static RegionVideoHolder create(ViewGroup parent) {
			View inflate = LayoutInflater.from(parent.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_region_tag_video, parent, false);
			return new RegionVideoHolder(inflate);
		}

		/**
		 * Both the card and its more button land here. The button opens a float menu with a
		 * watch-later entry, and any other click opens the video and reports it with the order's
		 * ordinal plus one. A card with no bound video ignores the click.
		 */
		@Override
		public void onClick(View v) {
			Object object = itemView.getTag();
			Context context = v.getContext();
			if (object instanceof BiliVideoV2) {
				if (v.getId() == AppResources4.IdRes2.more) {
					List items = new ArrayList<>();
					items.add(ListMenus.createWatchLaterItem(context, "分区TAG页", ((BiliVideoV2) object).param));
					ListMenus.showFloatMenu(context, v, items);
				} else {
					CategoryRouter.openVideoCard(context, (BiliVideoV2) object, 5, 22, "traffic.area-other-tab.0.0");
					CategoryTracker.trackSubdirectoryVideoCardClick(((BiliVideoV2) object).rname, String.valueOf(order.ordinal() + 1), ((BiliVideoV2) object).param);
				}
			}
		}
	}
}
