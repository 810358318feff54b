/*
 * A sheet that browses the device's mounted storage volumes for audio files. Each mounted volume
 * becomes a root item, marked as internal when it is not removable. Moving between folders changes
 * the adapter's depth; that clears the selection, releases the player and shows the back button
 * only below the root. When an audio file is chosen, an event arrives on the event bus and its
 * path, start time and name are returned to the calling activity, which then finishes. Back
 * handling through isCollapsible goes up one folder, or closes the sheet at the root.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.help.widget.OverlayHandlerTouchView;
import com.bilibili.studio.videoeditor.picker.bean.StorageBean;
import com.bilibili.studio.videoeditor.picker.event.EventAudioChoose;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalBgmSheetFragment extends BgmSheetFragment implements BgmPanelListener {
	public static final String TAG = LocalBgmSheetFragment.class.getSimpleName();

	@Nullable
	private AudioFileAdapter localAdapter;

	private View cardView;
	private LinearLayout backButton;
	private RecyclerView recyclerView;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Context context = view.getContext();
		// The header card is built before the superclass's onViewCreated runs, so cardView is
		// already set if createListContent is asked for it there.
		initHeader(context);

		super.onViewCreated(view, savedInstanceState);
		List<StorageBean> storageBeans = StorageUtils.getStorageVolumes(activity.getApplicationContext());
		// When no volume list is returned, no root items are set and no event subscription is
		// made.
		if (storageBeans != null) {
			List<AudioFileAdapter.FileItem> rootItems = new ArrayList<>();
			for (StorageBean storageBean : storageBeans) {
				// Only volumes in the MEDIA_MOUNTED state are listed; for example, an unmounted
				// removable card is skipped.
				if (storageBean.mounted.equals(Environment.MEDIA_MOUNTED)) {
					AudioFileAdapter.FileItem rootItem = new AudioFileAdapter.FileItem();
					rootItem.internalStorage = !storageBean.removable;
					rootItem.file = new File(storageBean.path);
					rootItems.add(rootItem);
				}
			}

			// localAdapter is created by initHeader above, so this check only skips setup if that
			// did not happen.
			if (localAdapter != null) {
				localAdapter.setRootItems(rootItems);
				localAdapter.setDepthListener(new AudioFileAdapter.OnDepthChangeListener() {
					@Override
					public void onDepthChanged(int depth) {
						localAdapter.clearSelection();
						PlaybackController.getInstance().release();
						// Depth 0 is the list of storage roots, where there is no folder to go
						// back to.
						if (depth == 0) {
							backButton.setVisibility(View.GONE);
						} else {
							backButton.setVisibility(View.VISIBLE);
						}
					}
				});
				localAdapter.setMode(activity.getCallerType());
			}

			// The subscription is made on every onViewCreated call, and the chosen file is
			// returned under the three result keys.
			EventBus3.getInstance().subscribe(EventAudioChoose.class, eventAudioChoose -> {
				Intent data = new Intent();
				data.putExtra("key_bgm_path", eventAudioChoose.path);
				data.putExtra("key_bgm_start_time", eventAudioChoose.seekTime);
				data.putExtra("key_bgm_name", eventAudioChoose.name);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This does not call the superclass; only hiding is handled, by resetting the adapter and
		// releasing the player.
		if (!isVisibleToUser) {
			if (isAdded() && localAdapter != null) {
				localAdapter.reset();
				PlaybackController.getInstance().release();
			}
		}
	}

	@Override
	protected View createListContent() {
		return cardView;
	}

	@Override
	protected String getTitle() {
		return getString(EditorResources.Str.bili_editor_bgm_list_local_sheet_title);
	}

	@Override
	protected String getCloseText() {
		return getString(EditorResources.Str.bili_editor_bgm_list_back);
	}

	@Override
	protected void onCloseClicked() {
		getBgmActivity().hideDetailContainer();
	}

	@Override
	public void onStop() {
		// Playback is paused and the rows' playing state is cleared before the superclass stops.
		PlaybackController.getInstance().pause();
		if (localAdapter != null) {
			localAdapter.clearPlayingState();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (localAdapter != null) {
			localAdapter.releaseDurations();
		}
		super.onDestroyView();
	}

	@Override
	public boolean isCollapsible() {
		// Always returns true after pausing playback. At depth 0 it closes the detail container;
		// deeper, it goes up one folder.
		PlaybackController.getInstance().pause();
		if (localAdapter != null) {
			if (localAdapter.getDepth() == 0) {
				onCloseClicked();
			} else {
				localAdapter.navigateUp();
			}
		}
		return true;
	}

	private void initHeader(Context context) {
		cardView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.layout_bgm_list_local_detail_card_fragment, null);
		backButton = (LinearLayout) cardView.findViewById(EditorResources.IdRes2.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does nothing until the adapter exists.
				if (localAdapter != null) {
					PlaybackController.getInstance().pause();
					localAdapter.navigateUp();
				}
			}
		});

		recyclerView = (RecyclerView) cardView.findViewById(EditorResources.IdRes2.list);
		initLocalList(recyclerView);
	}

	private void initLocalList(RecyclerView list) {
		localAdapter = new AudioFileAdapter(list, getActivity());
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(localAdapter);
		RecyclerView.ItemAnimator animator = list.getItemAnimator();
		// Change animations are turned off only when the animator is a SimpleItemAnimator, so a
		// row update is redrawn in place instead of cross-fading.
		if (animator instanceof android.support.v7.widget.SimpleItemAnimator) {
			((android.support.v7.widget.SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
		localAdapter.setSeekListener(new OverlayHandlerTouchView.TimeListener() {
			@Override
			public void onTime(long progress) {
				PlaybackController.getInstance().seekTo(progress);
			}
		});
	}

	@Override
	public void onPanelToggled(boolean expanding) {
		// There is no null check here, so this relies on initHeader having already set
		// recyclerView.
		recyclerView.setNestedScrollingEnabled(expanding);
	}
}
