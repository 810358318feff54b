/*
 * Base fragment for online music lists; subclasses supply the data through showBgmList. The
 * adapter is created on attach, and the recycler and state views are bound when the view is
 * created. Expanding an item releases the shared player, resets the per-item state and fetches a
 * playable address. Collapsing an item pauses playback, and any other selection resumes it.
 * Tapping the item returns it to the calling activity with the fetched address and the last seek
 * position, but only after the address has arrived. If the fetch failed with an API error, the tap
 * instead shows that error as a toast. Hiding the page clears the selection and releases the
 * player, and stopping it pauses playback.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmDynamic;
import com.bilibili.studio.videoeditor.bgm.BgmErrorMessages;
import com.bilibili.studio.videoeditor.bgm.BgmListAdapter;
import com.bilibili.studio.videoeditor.bgm.BgmListenedStore;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListActivity;
import com.bilibili.studio.videoeditor.bgm.bgmlist.net.BgmListProvider;
import com.bilibili.studio.videoeditor.help.widget.OverlayHandlerTouchView;

import java.util.List;

/**
 * 配乐列表
 */
public class BgmListFragment extends Fragment implements BgmPanelListener {
	protected Context appContext;
	protected BgmListActivity activity;
	protected RecyclerView recyclerView;
	protected BgmListAdapter adapter;
	private LinearLayout loadingView;
	private ImageView loadingImage;
	private TextView loadingText;
	/**
	 * Changed by onPanelToggled; it is read when the recycler is set up.
	 */
	private boolean nestedScrolling = false;
	@Nullable
	private String playUrl;
	/**
	 * True once the current item's address has arrived; each expand sets it back to false, so a
	 * confirm never uses the address of an earlier item.
	 */
	private boolean urlReady = false;
	/**
	 * Holds the last position reported by the progress listener; it is sent with the confirmed Bgm
	 * and reset to 0 on each expand.
	 */
	private long startTime;
	/**
	 * API error code from the last failed fetch; 0 means no error, and only a positive value makes
	 * a tap show a toast.
	 */
	private int errorCode;
	/**
	 * True between onAttach and onDetach; subclasses' provider callbacks check it before touching
	 * views.
	 */
	protected boolean attached = false;

	protected boolean shouldReportClick() {
		return true;
	}

	protected String getTabTitle() {
		return "";
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.attached = true;
		// The host must be a BgmListActivity, otherwise this cast throws.
		this.activity = (BgmListActivity) getActivity();
		this.appContext = context.getApplicationContext();
		// The adapter is created here, not with the view, so that subclasses' onAttach can
		// configure it once super returns.
		initAdapter();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(EditorResources.LayoutRes2.layout_base_bgm_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initRecyclerView(view);
		initLoadingViews(view);
		initList();
	}

	private void initRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv_list);
		// This goes through the overridable getter, so a subclass that keeps its own flag, such as
		// the hot list, takes effect.
		recyclerView.setNestedScrollingEnabled(getNestedScrolling());
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		TrackDecorUtils.disableItemAnimations(recyclerView);
	}

	protected void setNestedScrolling(boolean nestedScrolling) {
		this.nestedScrolling = nestedScrolling;
	}

	protected boolean getNestedScrolling() {
		return nestedScrolling;
	}

	protected int getListType() {
		return activity.getCallerType();
	}

	protected void initList() {
		if (isAdded()) {
			final BgmListProvider provider = BgmListProvider.getInstance();
			if (provider.isFromCapture()) {
				showLoading();
			}
			// Caller type 1 turns on cooperate mode; the same caller type is also passed as the
			// adapter's source id below.
			boolean cooperateEnabled = getListType() == 1;
			adapter.setCooperateEnabled(cooperateEnabled);

			final FavBgmPresenterImpl favPresenter = new FavBgmPresenterImpl(appContext, null);
			adapter.setFavoriteListener(new BgmActionListener() {
				@Override
				public void onFavChanged(Bgm bgm) {
					favPresenter.onBgmSelected(bgm);
				}

				@Override
				public void onRefresh() {
					favPresenter.onCancel();
				}
			});
			adapter.setSourceId(getListType());
		}
	}

	private void initLoadingViews(View view) {
		loadingView = (LinearLayout) view.findViewById(EditorResources.IdRes2.loading_view);
		loadingImage = (ImageView) view.findViewById(EditorResources.IdRes2.loading_image);
		loadingText = (TextView) view.findViewById(EditorResources.IdRes2.loading_text);
	}

	private void initAdapter() {
		adapter = new BgmListAdapter();
		// getTabTitle is called during attach, before any view exists, so overrides must not
		// depend on the view.
		adapter.setSearchKeyword(getTabTitle());
		adapter.setSourceType(4096);
		adapter.setBgmClickListener(new BgmListAdapter.OnBgmActionListener() {
			@Override
			public void onBgmSelected(Bgm bgm, int position, boolean changeToCollapse, boolean changeToExpand, boolean needAutoStart) {
				//配乐列表-已点击
				if (shouldReportClick()) {
					BgmListenedStore.getInstance().markListened(appContext, String.valueOf(bgm.sid));
				}
				// On expand, the previous playback is released and the per-item state is reset
				// before the new address is requested.
				if (changeToExpand) { // expand, play
					PlaybackController.getInstance().release();
					CommonReportParams.reportMusicListPlay(bgm.sid, activity.getCallerType(), getTabTitle());
					urlReady = false;
					errorCode = 0;
					startTime = 0;
					fetchPlayUrl(bgm, needAutoStart);
				} else if (changeToCollapse) { // collapse, stop
					PlaybackController.getInstance().pause();
				} else {
					PlaybackController.getInstance().resume();
				}
			}

			@Override
			public void onBgmClick(Bgm bgm, int position) {
				if (getActivity() != null) {
					// A tap while the fetch is still pending and no error is recorded does
					// nothing.
					if (urlReady) {
						CommonReportParams.reportMusicListConfirm(bgm.sid, activity.getCallerType(), getTabTitle());
						PlaybackController.getInstance().release();
						// The address and start position are written into the Bgm object itself
						// before it is put in the result Intent.
						bgm.playurl = playUrl;
						bgm.startTime = startTime;
						Intent data = new Intent();
						data.putExtra("key_bgm_instance", (Parcelable) bgm);
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
					} else if (errorCode > 0) {
						ToastHelper.showShort(getContext(), BgmErrorMessages.getErrorMessage(errorCode));
					}
				}
			}
		});

		adapter.setProgressListener(new OverlayHandlerTouchView.TimeListener() {
			@Override
			public void onTime(long progress) {
				// The position is kept so that a later confirm carries the point the user seeked
				// to.
				startTime = progress;
				PlaybackController.getInstance().seekTo(progress);
			}
		});
	}

	private void fetchPlayUrl(Bgm bgm, final boolean needAutoStart) {
		MaterialRequests.fetchBgmDynamicForSong(appContext, bgm.sid, new ApiCallback<BgmDynamic>() {
			@Override
			public void onSuccess(@Nullable BgmDynamic bgmDynamic) {
				// The result is dropped if the user has selected another item in the meantime, or
				// if the response has no CDN entries; otherwise the first entry is used.
				if (!adapter.isSelected(bgm.sid) || bgmDynamic == null || bgmDynamic.cdns == null || bgmDynamic.cdns.size() <= 0) {
					return;
				}
				urlReady = true;
				playUrl = bgmDynamic.cdns.get(0);
				if (getContext() != null) {
					PlaybackController.getInstance().setDataSource(getContext(), 1, playUrl);
				}

				if (PlaybackController.getInstance().isPaused() || needAutoStart) {
					PlaybackController.getInstance().pause();
					adapter.setPlaying(true);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				// Only a BiliApiException records its code; any other failure leaves errorCode at
				// 0, so taps stay silent.
				if (throwable instanceof BiliApiException) {
					errorCode = ((BiliApiException) throwable).mCode;
					ToastHelper.showShort(getContext(), BgmErrorMessages.getErrorMessage(((BiliApiException) throwable).mCode));
				}
			}

			@Override
			public boolean isCancel() {
				// The request counts as cancelled once the fragment is no longer added.
				return !isAdded();
			}
		});
	}

	protected void showBgmList(@Nullable List<Bgm> dataList) {
		// A null or empty list hides the recycler and shows the empty state.
		if (EditUtils.isListEmpty(dataList)) {
			if (recyclerView != null) {
				recyclerView.setVisibility(View.GONE);
			}
			showEmpty();
		} else {
			hideLoading();
			if (recyclerView != null) {
				recyclerView.setVisibility(View.VISIBLE);
				// Tags are added before setBgms, so the adapter binds rows that already carry the
				// recommendation tag.
				tagRecommendedBgm(dataList);
				adapter.setBgms(dataList);
			}
		}
	}

	protected void showLoading() {
		ViewStateUtils.showLoadingState(null, loadingView, loadingImage, loadingText, EditorResources.DrawableRes2.upper_editor_anim_search_loading, null);
	}

	protected void hideLoading() {
		ViewStateUtils.stopLoadingState(null, loadingView, loadingImage);
	}

	protected void showError() {
		ViewStateUtils.showErrorState(null, loadingView, loadingImage, loadingText, PreferenceResources.DrawableRes2.img_tips_error_load_error,
									  getString(EditorResources.Str.tips_load_error));
	}

	protected void showEmpty() {
		ViewStateUtils.showEmptyState(null, loadingView, loadingImage, loadingText, EditorResources.DrawableRes2.ic_holder_empty,
									  getString(EditorResources.Str.tips_no_data));
	}

	protected void showMessage(int messageRes) {
		ViewStateUtils.showEmptyState(null, loadingView, loadingImage, loadingText, EditorResources.DrawableRes2.ic_holder_empty,
									  getString(messageRes));
	}

	protected void showLoadError() {
		// This has no null check, so it must only be called after onViewCreated has bound
		// recyclerView.
		recyclerView.setVisibility(View.GONE);
		showError();
	}

	protected void tagRecommendedBgm(@Nullable List<Bgm> bgmList) {
		if (EditUtils.isListEmpty(bgmList)) {
			return;
		}
		// tag the activity's bgm as recommended
		long bgmSid = activity.getBgmSid();
		// A value of -1 means the activity has no music to recommend, and nothing is tagged.
		if (bgmSid != -1L) {
			for (Bgm bgm : bgmList) {
				if (bgm.sid == bgmSid) {
					if (bgm.tags == null) {
						bgm.tags = new String[]{getString(EditorResources.Str.upper_editor_activity_recommendation)};
					} else {
						// The recommendation tag is put first; for example, tags [a, b] become
						// [recommendation, a, b].
						String[] newTags = new String[bgm.tags.length + 1];
						newTags[0] = getString(EditorResources.Str.upper_editor_activity_recommendation);
						System.arraycopy(bgm.tags, 0, newTags, 1, bgm.tags.length);
						bgm.tags = newTags;
					}
				}
			}
		}
	}

	public void resumePlaying() {
		if (adapter != null) {
			adapter.resumePlaying();
		}
	}

	public void pausePlaying() {
		if (adapter != null) {
			adapter.clearSelection();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		resetPlayStatus();
	}

	private void resetPlayStatus() {
		// Runs only when a valid item is selected. It pauses the shared player and, if a row view
		// is found at the selected position, sets that row's status icon to the play drawable.
		if (isAdded() && adapter != null && adapter.hasValidSelection()) {
			PlaybackController.getInstance().pause();
			adapter.setPlaying(true);
			View view = recyclerView.getChildAt(adapter.getSelectedPosition());
			if (view != null) {
				ImageView playStatus = (ImageView) view.findViewById(EditorResources.IdRes2.imv_play_status);
				if (playStatus != null) {
					playStatus.setImageResource(EditorResources.DrawableRes2.ic_upper_bgm_play);
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Once this is false, subclasses' provider callbacks stop updating views.
		attached = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Beyond the default handling, only hiding is handled: the selection is cleared and the player
		// released.
		if (!isVisibleToUser) {
			if (isAdded() && adapter != null) {
				adapter.clearSelection();
				PlaybackController.getInstance().release();
			}
		}
	}

	@Override
	public void onPanelToggled(boolean expanding) {
		// The value is stored so that a recycler created later also picks it up.
		setNestedScrolling(expanding);
		if (recyclerView != null) {
			recyclerView.setNestedScrollingEnabled(expanding);
		}
	}
}
