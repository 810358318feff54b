/*
 * Runs the offline cache screen: a toolbar with search, settings and edit items, an audio
 * entrance, a storage view and a sectioned list backed by OfflineAdapter. Each onStart clears the
 * adapter, leaves edit mode and starts two loads through OfflineDataManager. Each load fills one
 * adapter section and sets its own flag, and only when both flags are set does the screen show
 * content or the empty view and subscribe to item changes. Those changes are routed by status code
 * to the adapter. Edit mode swaps the toolbar for a cancel action and shows an OfflineBottomBar
 * wired to BatchEditCallback. onStop cancels pending work and unsubscribes.
 */
package tv.danmaku.bili.ui.offline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.player.Condition2;
import app.player.CallbackRegistry;
import app.player.ColorSwitchable;
import app.player.ForegroundMonitor2;
import app.player.OfflineContract;
import app.player.OfflineItem;
import app.player.PageTrackUtils;
import app.player.ToolbarThemeHelper;
import app.player.TrackablePage;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.lib.ui.BaseFragment;

import java.util.Collection;
import java.util.List;

import tv.danmaku.bili.AppResources.AppDrawable;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.AppMenu;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.preferences.DownloadStoragePrefHelper;

public class OfflineFragment extends BaseFragment implements CallbackRegistry.Listener, Condition2, TrackablePage {

    /**
     * Package-visible because BatchEditCallback drives deletes and downloads through it.
     */
    OfflineDataManager offlineManager;
    OfflineAdapter adapter;
    private boolean editMode;
    /**
     * Set by the loadAllItems callback, which fills the group section. remoteLoaded is set by the
     * loadLocalItems callback, which fills the list section.
     */
    private boolean localLoaded;
    private boolean remoteLoaded;
    private Toolbar toolbar;
    private Menu menu;
    private MenuItem searchItem;
    private MenuItem settingItem;
    private MenuItem editItem;
    private OfflineBottomBar batchEditPanel;
    private RecyclerView recyclerView;
    private OfflineStatusView statusView;
    private LinearLayout container;
    private StorageView storageView;
    /**
     * Holds the token of the latest computeItemSizes run only; onStop cancels it.
     */
    private CancellationTokenSource cancelSource;
    private View audioEntrance;

    /**
     * Shared by the adapter and BatchEditCallback.
     */
    OfflineListener.OfflineAdapterListener adapterListener =
            new OfflineListener.OfflineAdapterListener() {
        @Override
        public void onItemCheckedChanged(int count, boolean isAllSelected) {
            // The panel is null until edit mode is first entered.
            if (editMode && batchEditPanel != null) {
                batchEditPanel.updateSelection(count, isAllSelected);
            }
        }

        @Override
        public void onEditRequested() {
            if (!editMode) {
                toggleEditMode();
            }
        }

        @Override
        public void onCountChanged(int count) {
            // The count argument is ignored. Visibility follows whether the list section has
            // entries, and the empty view appears once no sections remain.
            editItem.setVisible(adapter.getSectionSize() > 0);
            if (adapter.getSectionOffset() == 0) {
                showEmpty();
            }
        }

        @Override
        public void onItemOpen(Context context, OfflineItem item) {
            // The fragment's own context is used, not the one passed in; the manager skips the
            // call when it is null.
            offlineManager.openEntry(getContext(), item);
        }
    };

    private OfflineBottomBar.BatchEditListener batchListener = new BatchEditCallback(this);

    private View.OnClickListener navClickListener = v -> {
        Activity activity = getActivity();
        if (activity == null) return;
        // Activities implementing ColorSwitchable get refresh instead of a back press, matching
        // the drawer icon chosen in onCreateView.
        if (activity instanceof ColorSwitchable) {
            ((ColorSwitchable) activity).refresh();
        } else {
            activity.onBackPressed();
        }
    };

    private Toolbar.OnMenuItemClickListener menuClickListener = item -> {
        int id = item.getItemId();
        boolean consumed = true;
        if (id == AppId.offline_video_search) {
            // enter search mode
            OfflineTracker.reportSearchClick();
            startActivity(OfflineSearchActivity.createIntent(getContext()));
        } else if (id == AppId.offline_video_setting) {
            Context context = getContext();
            if (context != null) {
                OfflineTracker.reportSettingsClick();
                startActivity(BiliPreferencesActivity.createIntentWithFragment(context,
                        DownloadStoragePrefHelper.DownloadPrefFragment.class.getName(),
                        getString(StringRes2.pref_title_screen_downloadPref)));
            }
        } else if (id == AppId.offline_video_edit) {
            // The tracker counts only taps that enter edit mode, not the cancel tap.
            if (!editMode) {
                OfflineTracker.reportEditClick();
            }
            toggleEditMode();
        } else {
            // Other ids are reported as not handled.
            consumed = false;
        }
        return consumed;
    };

    private OfflineContract.ItemActionCallback itemActionListener =
            new OfflineContract.ItemActionCallback() {
        @Override
        public void onItemsChanged(List<OfflineItem> entries) {
            // Updates arriving after the activity is gone are dropped.
            if (activityDie()) return;
            for (OfflineItem item : entries) {
                switch (item.status.code) {
                // Status code 4 moves the entry into the list section through addItem; codes 7, 8
                // and 9 are ignored; every other code goes to the group header update.
                case 4:
                    adapter.addItem(item);
                    break;
                case 7:
                case 8:
                case 9:
                    break;
                default:
                    adapter.updateItem(recyclerView, item);
                    break;
                }
            }
        }
    };

    @Override
    public void onEvent() {
        // re-tint toolbar menu icons
        if (getActivity() == null || toolbar == null) return;
        ToolbarThemeHelper.tintToolbarMenuIcons(getActivity(), toolbar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offlineManager = new OfflineDataManager(getContext());
        // Paired with the unregister in onDestroy.
        CallbackRegistry.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // inflate the toolbar layout
        View view = inflater.inflate(
                LayoutRes2.bili_app_fragment_toolbar_offline, container, false);
        // The root is used as a LinearLayout so the status view and the bottom bar can be inserted
        // into it.
        this.container = (LinearLayout) view;
        toolbar = (Toolbar) view.findViewById(AppId.nav_top_bar);
        toolbar.setTitle(StringRes2.nav_offline_manager);
        if (getActivity() instanceof ColorSwitchable) {
            toolbar.setNavigationIcon(AppDrawable.ic_navigation_drawer);
        } else {
            toolbar.setNavigationIcon(AppDrawable.abc_ic_ab_back_material);
        }
        toolbar.setNavigationOnClickListener(navClickListener);
        toolbar.setOnMenuItemClickListener(menuClickListener);
        toolbar.inflateMenu(AppMenu.offline_home);

        // cache instances
        menu = toolbar.getMenu();
        searchItem = menu.findItem(AppId.offline_video_search);
        settingItem = menu.findItem(AppId.offline_video_setting);
        editItem = menu.findItem(AppId.offline_video_edit);
        // Hidden until the list section loads with at least one entry.
        editItem.setVisible(false);

        // menu icon should be correct theme
        ToolbarThemeHelper.tintToolbarMenuIcons(getActivity(), toolbar);

        // downloaded audio entrance
        audioEntrance = view.findViewById(AppId.audio_entrance);
        audioEntrance.setOnClickListener(v -> {
            Context context = v.getContext();
            context.startActivity(DownloadedAudioActivity.createIntent(context));
        });

        // storage usage view
        storageView = (StorageView) view.findViewById(AppId.storage_view);

        // create item list & item decoration
        recyclerView = (RecyclerView) view.findViewById(AppId.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(createItemDecoration());

        // create adapter, set to list
        adapter = new OfflineAdapter(adapterListener);
        recyclerView.setAdapter(adapter);

        return view; // return root view
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ForegroundMonitor2.getInstance().setFragmentVisible(this, !hidden);
    }

    /**
     * Does nothing before onCreateView has created the adapter. In edit mode, the edit item
     * doubles as the cancel action. The bottom bar is created on first use and reused afterwards.
     * The final setEditing call either reports the current selection to the bar or clears it.
     */
    final void toggleEditMode() {
        if (adapter == null) return;
        editMode = !editMode;
        if (editMode) {
            searchItem.setVisible(false);
            settingItem.setVisible(false);
            // change edit menu to cancel, and remove icon
            editItem.setTitle(StringRes2.br_cancel);
            editItem.setIcon(null);
            // hide entrance and storage
            audioEntrance.setVisibility(View.GONE);
            storageView.setVisibility(View.GONE);
            // show batch panel
            if (batchEditPanel == null) {
                batchEditPanel = new OfflineBottomBar(getContext());
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            batchEditPanel.show(container, params, -1, true, batchListener);
        } else {
            searchItem.setVisible(true);
            settingItem.setVisible(true);
            editItem.setTitle(StringRes2.br_edit);
            editItem.setIcon(AppDrawable.ic_download_edit);
            // show entrance and storage
            audioEntrance.setVisibility(View.VISIBLE);
            storageView.setVisibility(View.VISIBLE);
            // hide batch panel
            if (batchEditPanel != null) {
                batchEditPanel.dismiss();
            }
        }
        // re-tint menu icons
        ToolbarThemeHelper.tintToolbarMenuIcons(getActivity(), toolbar);
        adapter.setEditing(editMode);
    }

    /**
     * Stops at the first item with more than one page. An empty collection gives false.
     */
    final boolean hasMultiPageItems(@NonNull Collection<OfflineItem> items) {
        for (OfflineItem item : items) {
            if (item.getPageCount() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters. reset clears the sections and the adapter's editing flag, and the toggle
     * then restores the toolbar and hides the bar if the fragment was left in edit mode. Only
     * after that does loadData start.
     */
    @Override
    public void onStart() {
        super.onStart();
        offlineManager.attachContext(getContext());
        adapter.reset();
        if (editMode) {
            toggleEditMode();
        }
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing both flags makes refreshContentState wait for two fresh loads after the next
        // onStart, and it keeps the item callback from being registered early.
        localLoaded = false;
        remoteLoaded = false;
        if (cancelSource != null) {
            cancelSource.cancel();
        }
        offlineManager.unregisterCallback(itemActionListener);
        offlineManager.detachContext(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        offlineManager.release();
        CallbackRegistry.getInstance().unregister(this);
    }

    /**
     * The 12 dp start offset is converted to pixels once, for example 24 px at a density of 2.0.
     * Rows of view type 1 get no start offset, every other row gets the offset, and rows of view
     * type 3 get no divider.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        final int offsetPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        return new OfflineDividerDecoration(getContext()) {
            @Override
            protected int getStartOffset(RecyclerView parent, View itemView) {
                int offset = 0;
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                boolean isFirst = ((LinearLayoutManager) manager)
                        .getItemViewType(itemView) == 1;
                return isFirst ? offset : offsetPx;
            }

            @Override
            protected boolean shouldDrawDivider(RecyclerView parent, View view) {
                int position = ((LinearLayoutManager) parent.getLayoutManager())
                        .getItemViewType(view);
                // header items don't need a divider
                return position != 3;
            }
        };
    }

    @Override
    public boolean isSatisfied() {
        // check if it's toggle mode, back to exit edit mode
        if (editMode) {
            // A back press in edit mode only leaves edit mode and is reported as handled.
            toggleEditMode();
            return true;
        }
        return false;
    }

    /**
     * Both requests start together and can complete in either order. Each callback calls
     * refreshContentState, which acts only after the second one.
     */
    private void loadData() {
        showLoading();
        offlineManager.loadAllItems(list -> {
            // initialize group display data
            adapter.setSection(new OfflineSection.GroupSection(list));
            localLoaded = true;
            refreshContentState();
        });

        offlineManager.loadLocalItems(list -> {
            adapter.setSection(new OfflineSection.ListSection(list));
            remoteLoaded = true;
            // The edit item is shown only for a non-empty list. An empty list section is removed
            // by setSection.
            if (list != null && !list.isEmpty()) {
                editItem.setVisible(true);
            }
            computeItemSizes(list);
            refreshContentState();
        });
    }

    private void refreshContentState() {
        if (localLoaded && remoteLoaded) {
            if (adapter.getItemCount() == 0) {
                showEmpty();
            } else {
                showContent();
                storageView.loadStorageInfo();
            }
            offlineManager.registerCallback(itemActionListener);
        }
    }

    /**
     * Skips null or empty input. Each call replaces cancelSource, so onStop can cancel only the
     * latest run. After a 500 ms cancellable delay, played times are computed on the background
     * executor, and then the adapter is refreshed on the UI thread.
     */
    private void computeItemSizes(final List<OfflineItem> items) {
        if (items == null || items.isEmpty()) return;
        cancelSource = new CancellationTokenSource();
        Task.delay(500L, cancelSource.getToken())
                .continueWith((Continuation<Void, List<OfflineItem>>) task -> {
                    if (task.isCancelled()) return null;
                    for (OfflineItem item : items) {
                        // Groups get a watchedTime per page plus watchedCount, the number of pages
                        // with time above 0. For example, pages played 0, 40 and 95 give
                        // watchedCount 2. Items without pages get their own watchedTime.
                        if (item.getPageCount() > 0) {
                            // has children items
                            item.watchedCount = 0;
                            for (OfflineItem page : item.children) {
                                page.watchedTime = OfflineUtils.getPlayedTime(page.payload);
                                if (page.watchedTime > 0) item.watchedCount++;
                            }
                        } else {
                            item.watchedTime = OfflineUtils.getPlayedTime(item.payload);
                        }
                    }
                    return items;
                }, Task.BACKGROUND_EXECUTOR, cancelSource.getToken())
                .continueWith((Continuation<List<OfflineItem>, Void>) task -> {
                    // A cancelled run skips the refresh.
                    if (!task.isCancelled() && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Created on demand and placed right after the list with zero height and weight 1, so it takes
     * the list's space. showContent removes it and clears the field, so the next loading or empty
     * state builds a new one.
     */
    private OfflineStatusView getStatusView() {
        if (statusView == null) {
            statusView = new OfflineStatusView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;
            container.addView(statusView, container.indexOfChild(recyclerView) + 1, params);
        }
        return statusView;
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        storageView.setVisibility(View.GONE);
        getStatusView().showLoading();
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        // destroy status view
        if (statusView != null) {
            container.removeView(statusView);
            statusView = null;
        }
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        storageView.setVisibility(View.GONE);
        // here we need status view
        getStatusView().hideAll();
        getStatusView().showImage(AppDrawable.img_holder_empty_style2);
        getStatusView().showText(StringRes2.offline_empty_text);
    }

    @Override
    public String getPageName() {
        // A fixed page identifier reported through TrackablePage. No extra page parameters are
        // sent.
        return "main.my-cache.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
