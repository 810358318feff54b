/*
 * Screen that lists the user's created folders with pull-to-refresh, paged loading, batch delete
 * and drag reordering. `onViewCreated` builds the presenter and adapter, wires the footer, the
 * `ItemTouchHelper` and the scroll listener, then attaches the presenter and starts the first
 * refresh. Edit mode, toggled from the options menu, switches the adapter into batch mode, hides
 * the player, shows the footer and disables pull-to-refresh. Leaving edit mode with "finish" sends
 * the new order if it changed, while back instead reloads from the presenter. Presenter callbacks
 * update the list, error view, toasts and the loading dialog used during delete.
 */
package com.bilibili.music.app.ui.favorite.folder;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.player.LoadMoreScrollListener3;
import app.player.PageAnnotation;
import app.player.PageOpener;
import app.player.R;
import app.player.ThemeUtils;
import app.player.ItemTouchHelper;

import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ItemMoveCallback;
import com.bilibili.music.app.base.utils.NetworkErrors;
import com.bilibili.music.app.base.widget.FooterBatchEditView;
import com.bilibili.music.app.base.widget.MusicPlayerView;
import app.player.ToastUtils;
import com.bilibili.music.app.domain.favorite.FavoriteEvent;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.favorite.FavoriteRepositoryImpl;
import com.bilibili.music.app.ui.menus.MenuDetailSheet;
import com.bilibili.music.app.ui.menus.edit.EditMenuPager;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

@PageAnnotation(name = "FavoriteFolder")
public class FavoriteFolderFragment extends KFCToolbarFragment implements SwipeRefreshLayout.OnRefreshListener, FavoriteFolderContract.View2 {

    private LoadingErrorEmptyView loadingView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * When true, back leaves the screen even while in edit mode instead of just exiting edit mode.
     */
    public boolean finishWhenBack;
    /**
     * Initial mode set by the pager before the view exists; `onViewCreated` applies it.
     */
    public boolean editMode;

    private FavoriteFolderAdapter adapter;
    private RecyclerView recyclerView;
    private MusicPlayerView playerView;
    private FooterBatchEditView footerView;
    private TintProgressDialog loadingDialog;

    private FavoriteFolderContract.Presenter presenter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Ids of the bottom-sheet entries, compared in the sheet's click listener.
     */
    private static int CREATE_MENU_ID = 0;
    private static int EDIT_MENU_ID = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolbarShadow(false);
        setTitle(getString(R.string.music_created_menu_title));
        setupToolbar();
        setHasOptionsMenu(true);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_favorite_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new presenter is built for each view and detached in `onDestroyView`.
        presenter = new FavoriteFolderPresenter(this, FavoriteRepositoryImpl.getInstance());

        adapter = new FavoriteFolderAdapter();
        loadingView = view.findViewById(R.id.leeView);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        footerView = view.findViewById(R.id.footer);
        playerView = view.findViewById(R.id.music_player);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(ThemeUtils.getColor(getContext(), R.color.theme_color_secondary));

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The presenter is the load-more callback, supplying `loadMore`, `hasMore` and
        // `isLoading`.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener3(true, presenter));
        boolean hasBizContext = getActivity() != null && getActivity() instanceof BizContextFragmentMarker;
        // When the host activity implements `BizContextFragmentMarker`, the bottom padding becomes
        // the player view's height; otherwise the existing padding is kept.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), hasBizContext ?
                (int) getResources().getDimension(R.dimen.music_player_view_height) : recyclerView.getPaddingBottom());
        recyclerView.setAdapter(adapter);

        footerView.setBuilder(new FooterBatchEditView.Builder(). addDeleteAction());
        // The delete tab asks for confirmation, and the select-all checkbox forwards its new
        // checked state to the adapter.
        footerView.setOnTabClickListener(v -> {
            int itemId = v.getId();
            if (itemId == R.id.music_batch_delete) {
                deleteSelected();
            } else if (itemId == R.id.music_select_all_checkbox) {
                adapter.selectAll(((CheckBox)v).isChecked());
            }
        });

        // `itemTouchHelper` is assigned below, which works because `onSortStart` only runs later
        // on a touch.
        adapter.setListener(new FavoriteFolderAdapter.ItemActionListener() {
            @Override
            public void onSelectionChanged() {
                refreshBatchState();
            }

            @Override
            public void onSortStart(FavoriteFolderViewHolder vh) {
                itemTouchHelper.startDrag(vh);
            }
        });
        // Drops call `adapter.moveItem` with the two current positions, and `isSelectable` lets
        // the callback exclude special folders and invalid positions.
        itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback((v, target) -> {
            adapter.moveItem(v.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }, position -> adapter.isSelectable(position)));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Must come before `refresh`, because the presenter delivers load results only while
        // attached.
        presenter.attach();
        // Applies the mode from the pager, which also rebuilds the options menu.
        setEditMode(editMode);
        refreshBatchState();

        if (adapter.getItemCount() == 0) {
            // nothing loaded yet
            swipeRefresh.setRefreshing(true);
            presenter.refresh();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing without a selection. After confirmation, a loading dialog covers the request
     * until `showDeleteSuccess` or `showErrorToast` hides it.
     */
    private void deleteSelected() {
        if (adapter.getSelected().size() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.music_delete_create_menu_confirm))
                    .setPositiveButton("删除", (dialog, which) -> {
                        showLoadingDialog();
                        presenter.deleteFolders(adapter.getSelectedIds());
                        DataStatistics.getInstance().reportEvent("menu_list_click_delete");
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.cancel()).create().show();
        }
    }

    /**
     * Delete is enabled only with a non-empty selection, and the select-all box mirrors
     * `isAllSelected`.
     */
    private void refreshBatchState() {
        int selectedCount = adapter.getSelected().size();
        footerView.setViewEnabled(R.id.music_batch_delete, selectedCount != 0);
        footerView.setSelectAll(adapter.isAllSelected());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (this.editMode) {
            menu.add(getString(R.string.music_finish)).setOnMenuItemClickListener(item -> {
                // Read before `setEditMode(false)`, because leaving batch mode clears the snapshot
                // that the comparison needs. A null result means the order is unchanged and
                // nothing is sent.
                String ids = adapter.getSortedIds();
                if (ids != null) {
                    presenter.sortFolders(ids);
                }
                editMode = !editMode;
                setEditMode(editMode);
                return true;
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add("").setIcon(R.drawable.music_menu_detail_more_icon).setOnMenuItemClickListener(item -> {
                MenuDetailSheet.Builder builder = new MenuDetailSheet.Builder()
                        .addItem(new MenuDetailSheet.MenuItem(CREATE_MENU_ID, R.string.music_create_new_menu, R.drawable.music_icon_create_menu_2));
                // Editing is offered only when there is more than one folder to work with.
                if (adapter.getItemCount() > 1) {
                    builder.addItem(new MenuDetailSheet.MenuItem(EDIT_MENU_ID, R.string.music_edit_created_menu, R.drawable.music_icon_edit_created_menu));
                }
                builder.setListener(new MenuDetailSheet.ItemClickListener() {
                    @Override
                    public void onClick(int itemId) {
                        if (itemId == CREATE_MENU_ID){
                            PageOpener.open(getContext(),new EditMenuPager(null,false),-1);
                        } else if (itemId == EDIT_MENU_ID) {
                            editMode = !editMode;
                            setEditMode(editMode);
                        }
                    }
                }).show(getFragmentManager());
                return true;
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * Requires an attached activity. The adapter mode, player, footer and pull-to-refresh all
     * switch together.
     */
    private void setEditMode(boolean editMode) {
        getActivity().invalidateOptionsMenu();
        adapter.setBatchMode(editMode);
        playerView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        footerView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        swipeRefresh.setEnabled(!editMode);
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode without `finishWhenBack`, back only leaves edit mode. If the order changed,
        // a refresh reloads the list from the repository instead of sending the dragged order.
        if (editMode && !finishWhenBack) {
            String ids = adapter.getSortedIds();
            editMode = !editMode;
            setEditMode(editMode);
            if (ids != null) {
                presenter.refresh();
            }
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void showFolders(FavoriteFolderListPage result, boolean clear) {
        swipeRefresh.setRefreshing(false);
        loadingView.hideAnimated();
        if (clear) {
            adapter.setFolders(result.list);
        } else {
            adapter.appendFolders(result.list);
        }
    }

    @Override
    public void showError(boolean clear) {
        swipeRefresh.setRefreshing(false);
        // `clear` is ignored here: the list is emptied, and the error view's retry triggers a
        // refresh.
        adapter.clearFolders();
        loadingView.showError(null, () -> presenter.refresh());
    }

    @Override
    public void showEmpty() {
        // The presenter calls this on its first load, and it shows the loading state of the
        // loading view.
        loadingView.showLoading(null);
    }

    @Override
    public void setPresenter(FavoriteFolderContract.Presenter presenter) {

    }

    @Override
    public void onFolderEvent(FavoriteEvent folder) {
        // Type 2 reloads the whole list; every other event, including null, is passed to the
        // adapter to patch rows in place.
        if (folder != null && folder.type == 2) {
            presenter.refresh();
        } else {
            adapter.onFolderEvent(folder);
        }
    }

    @Override
    public void showSortSuccess() {
        ToastUtils.showShort(getContext(), getString(R.string.music_sort_menu_success));
    }

    @Override
    public void showSortFailed() {
        ToastUtils.showShort(getContext(), getString(R.string.music_sort_menu_failed));
    }

    @Override
    public void showDeleteSuccess() {
        hideLoadingDialog();
        // On success the selected rows are removed locally rather than reloading the list.
        adapter.removeSelected();
        ToastUtils.showShort(getContext(), getString(R.string.music_delete_menu_success));
    }

    @Override
    public void showErrorToast(Throwable throwable) {
        hideLoadingDialog();
        NetworkErrors.showNetworkError(getContext(), throwable);
    }

    private void showLoadingDialog() {
        // Created once and reused; it cannot be cancelled, so it stays until a delete callback
        // dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new TintProgressDialog(getContext());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getResources().getString(R.string.music_attention_dialog_wait));
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
