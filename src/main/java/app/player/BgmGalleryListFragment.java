/*
 * Builds the gallery tab of the music list. It waits for the shared provider to report that its
 * tabs are loaded, and does so only while the fragment is attached. For each provider tab that has
 * children, it adds a separator entry followed by at most three of those children. When anything
 * was added, a single header entry that carries all tabs goes at the front. A load failure shows
 * the error state instead. Tapping a tab entry clears the current selection, releases the shared
 * player and asks the activity to open that tab's detail.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmTab;
import com.bilibili.studio.videoeditor.bgm.bgmlist.net.BgmListProvider;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.EditBgmTabList;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.EditBgmTabSep;

import java.util.ArrayList;
import java.util.List;

public class BgmGalleryListFragment extends BgmListFragment implements BgmPanelListener {
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This runs after super.onAttach, which creates the adapter, so the listener is set on the
		// new adapter.
		adapter.setTabClickListener(new OnBgmClickListener() {
			@Override
			public void onClick(BgmTab tab) {
				if (activity != null) {
					adapter.clearSelection();
					// The preview is released before the detail opens, so no list item keeps
					// playing underneath it.
					PlaybackController.getInstance().release();
					activity.showBgmDetail(tab);
				}
			}
		});
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		observeGalleryList();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the visible case is handled here; the base class's call above already clears the
		// selection and releases the player when the page is hidden.
		if (isVisibleToUser) {
			if (adapter != null) {
				adapter.resumePlaying();
			}
		}
	}

	private void observeGalleryList() {
		BgmListProvider provider = BgmListProvider.getInstance();
		provider.addTabListener(new BgmListProvider.ProviderListener() {
			@Override
			public void onBgmListLoaded() {
				if (attached) {
					List<Bgm> dataList = buildGalleryItems();
					showBgmList(dataList);
				}
			}

			@Override
			public void onBgmListFailed() {
				if (attached) {
					showLoadError();
				}
			}
		});
	}

	@NonNull
	private List<Bgm> buildGalleryItems() {
		BgmListProvider provider = BgmListProvider.getInstance();
		List<BgmTab> allTabs = provider.getBgmTabs();
		// For example, a tab with 5 children adds a separator plus its first 3 children (4
		// entries), while a tab with 2 children adds a separator plus both (3 entries).
		int maxSubTabCount = 3;
		List<Bgm> dataList = new ArrayList<>();
		for (BgmTab tab : allTabs) {
			if (EditUtils.isListEmpty(tab.children)) {
				continue;
			}

			dataList.add(new EditBgmTabSep(tab));

			if (tab.children.size() > maxSubTabCount) {
				dataList.addAll(tab.children.subList(0, maxSubTabCount));
			} else if (tab.children.size() > 0) {
				dataList.addAll(tab.children);
			}
		}
		// The header is added only when at least one tab contributed entries, so a provider with
		// no filled tabs yields an empty list and showBgmList shows the empty state.
		if (!EditUtils.isListEmpty(dataList)) {
			dataList.add(0, new EditBgmTabList(allTabs));
		}
		return dataList;
	}

	@Override
	protected String getTabTitle() {
		return StringUtils3.getStringById(appContext, EditorResources.Str.bili_editor_bgm_list_tab_gallery);
	}
}
