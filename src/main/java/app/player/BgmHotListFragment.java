/*
 * Shows the provider's hot tab as a flat list. The list is filled when the shared provider reports
 * that it has loaded, and the error state is shown on failure; both happen only while the fragment
 * is attached. Unlike the base list, this page starts with nested scrolling on and keeps that flag
 * in its own field.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.bgmlist.net.BgmListProvider;

public class BgmHotListFragment extends BgmListFragment {
	/**
	 * Starts true, unlike the base default of false; initRecyclerView reads it through
	 * getNestedScrolling.
	 */
	private boolean nestedScrollingEnabled = true;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		observeHotList();
	}

	private void observeHotList() {
		final BgmListProvider provider = BgmListProvider.getInstance();
		provider.addTabListener(new BgmListProvider.ProviderListener() {
			@Override
			public void onBgmListLoaded() {
				if (attached) {
					showHotList();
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

	private void showHotList() {
		final BgmListProvider provider = BgmListProvider.getInstance();
		if (provider.getHotTab() != null) {
			showBgmList(provider.getHotTab().children);
		} else {
			// When there is no hot tab, null is passed, and showBgmList treats that as an empty
			// list and shows the empty state.
			showBgmList(null);
		}
	}

	@Override
	protected String getTabTitle() {
		return StringUtils3.getStringById(appContext, EditorResources.Str.bili_editor_bgm_list_tab_hot);
	}

	@Override
	protected void setNestedScrolling(boolean nestedScrolling) {
		this.nestedScrollingEnabled = nestedScrolling;
	}

	@Override
	protected boolean getNestedScrolling() {
		return nestedScrollingEnabled;
	}
}
