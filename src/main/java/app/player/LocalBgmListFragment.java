/*
 * Lists local audio items that the shared provider delivers. Each time the view is created, the
 * list is cleared and a load listener is registered with the provider. Items are applied only
 * while the view exists and while the adapter holds at most one item, so a later delivery does not
 * replace a list that is already filled. Seek events go to the shared player. The close action
 * releases the player, clears the selection and sends the activity to its sub page. Stopping the
 * fragment pauses playback, and hiding it releases the player.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.LocalBgmAdapter;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListActivity;
import com.bilibili.studio.videoeditor.bgm.bgmlist.net.BgmListProvider;
import com.bilibili.studio.videoeditor.picker.bean.AudioItem;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class LocalBgmListFragment extends Fragment implements BgmPanelListener {
	private BgmListActivity activity;
	private RecyclerView recyclerView;
	private LocalBgmAdapter adapter;
	/**
	 * True from onAttach, and again from each onViewCreated, until onDestroyView. The load callback checks it to ignore results once
	 * the view is gone.
	 */
	private boolean alive = false;
	private boolean nestedScrollingEnabled = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BgmListActivity, otherwise this cast throws.
		activity = (BgmListActivity) getActivity();
		alive = true;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(EditorResources.LayoutRes2.layout_bgm_list_local_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This is set again here because onDestroyView clears it, and a view can be recreated
		// without a new attach.
		alive = true;
		initViews(view);
		loadLocalBgms();
	}

	private void initViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv_local_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new LocalBgmAdapter((BgmListActivity) getActivity());
		adapter.setSeekListener(new LocalBgmAdapter.OnSeekListener() {
			@Override
			public void onSeek(int time) {
				PlaybackController.getInstance().seekTo(time);
			}
		});
		adapter.setCloseListener(new LocalBgmAdapter.OnCloseListener() {
			@Override
			public void onClose() {
				closePanel();
			}
		});
		adapter.setMode(activity.getCallerType());
		recyclerView.setAdapter(adapter);
		// Applies any flag that onPanelToggled saved before the view existed.
		recyclerView.setNestedScrollingEnabled(nestedScrollingEnabled);
		TrackDecorUtils.disableItemAnimations(recyclerView);
	}

	private void closePanel() {
		// The player is released and the selection cleared before the activity changes page.
		PlaybackController.getInstance().release();
		if (adapter != null) {
			adapter.clearSelection();
		}
		activity.showSubPage();
	}

	@Override
	public void onPanelToggled(boolean expanding) {
		nestedScrollingEnabled = expanding;
		if (recyclerView != null) {
			recyclerView.setNestedScrollingEnabled(expanding);
		}
	}

	private void loadLocalBgms() {
		if (adapter != null) {
			// The list is cleared before loading.
			adapter.setItems(null);
		}

		BgmListProvider provider = BgmListProvider.getInstance();
		provider.setLocalAudioItemLoadListener(new BgmListProvider.LocalAudioItemListener() {
			@Override
			public void onLocalAudioItemsLoaded(@Nullable List<AudioItem> rootItems) {
				// Results that arrive after onDestroyView are logged and ignored.
				if (!alive) {
					BLog.e("BgmListLocalFragment", "loadData failed isAlive: " + alive);
					return;
				}
				// A count above 1 means the list is already filled; a count of 0 or 1 lets the
				// items through.
				if (adapter != null && adapter.getItemCount() > 1) {
					BLog.e("BgmListLocalFragment", "loadData failed adapter null? " + (adapter == null));
					return;
				}
				if (adapter != null) {
					BLog.e("BgmListLocalFragment", "loadData success");
					// rootItems may be null, and it is passed on as it is.
					adapter.setItems(rootItems);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		stopPlaying();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			if (isAdded()) {
				PlaybackController.getInstance().release();
				if (adapter != null) {
					adapter.clearSelection();
				}
			}
		}
	}

	private void stopPlaying() {
		if (isAdded() && adapter != null) {
			PlaybackController.getInstance().pause();
			// The adapter is marked as not playing, unlike the base music list, which marks it as
			// playing when it stops.
			adapter.setPlaying(false);
		}
	}

	@Override
	public void onDestroyView() {
		// The flag is cleared before the superclass tears the view down, so a provider callback
		// from this point on is dropped.
		alive = false;
		super.onDestroyView();
	}
}
