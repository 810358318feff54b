/*
 * Shows a list of favorite folders in a RecyclerView and manages batch selection and drag
 * reordering. The adapter keeps three lists: `folders` is the working order on screen,
 * `selectedFolders` holds the batch selection, and `originalFolders` is a snapshot that
 * `getSortedIds` compares against to detect reordering. A row tap either toggles selection in
 * batch mode or opens the folder's detail page, and touching the sort icon asks the listener to
 * start a drag. Default and video-trans folders count as special: they cannot be selected and
 * never show a sort icon. Selection changes are reported through `ItemActionListener` so the host
 * can update its footer.
 */
package com.bilibili.music.app.ui.favorite.folder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.player.R;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.favorite.FavoriteEvent;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFolderAdapter extends RecyclerView.Adapter {

    /**
     * Working order shown on screen. `moveItem` reorders this list and `removeSelected` or
     * `onFolderEvent` can shrink it.
     */
    private ArrayList<FavoriteFolder> folders = new ArrayList<>();
    /**
     * Selection, matched with `contains`/`remove`, so it depends on `FavoriteFolder` equality. It
     * is emptied when batch mode ends.
     */
    private ArrayList<FavoriteFolder> selectedFolders = new ArrayList<>();
    /**
     * Order snapshot used by `getSortedIds`. It is filled by `setFolders` and `appendFolders`, and
     * the current list is added to it again when batch mode turns on.
     */
    private ArrayList<FavoriteFolder> originalFolders = new ArrayList<>();
    private boolean batchMode;
    private ItemActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FavoriteFolderViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Both bind paths go through here; see `bindItemPartial` for how an empty payload list
        // falls back to a full bind.
        bindItemPartial((FavoriteFolderViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    public FavoriteFolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_menu_v2, parent, false);
        FavoriteFolderViewHolder vh = new FavoriteFolderViewHolder(view);
        view.setOnClickListener(v -> {
            // Reads the position at click time rather than capturing the bind position, because
            // rows move and get removed. A holder that is pending removal reports -1, which the
            // check below skips.
            int position = vh.getAdapterPosition();
            if (position >= 0) {
                if (batchMode) {
                    toggleSelect(position);
                } else {
                    vh.openDetail(folders.get(position));
                }
            }
        });
        // Consumes every touch event on the sort icon and calls `onSortStart` for each one, but
        // records the statistic only on ACTION_DOWN.
        vh.sortIcon.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DataStatistics.getInstance().reportEvent("menu_list_click_move");
            }

            if (listener != null) {
                listener.onSortStart(vh);
            }
            return true;
        });
        return vh;
    }

    /**
     * Special folders are ignored. The rebind passes `batchMode` as a payload, so only the
     * checkbox and sort icon of that row are refreshed.
     */
    private void toggleSelect(int position) {
        if (!isSpecialFolder(folders.get(position))) {
            FavoriteFolder folder = folders.get(position);
            if (selectedFolders.contains(folder)) {
                selectedFolders.remove(folder);
            } else {
                selectedFolders.add(folder);
            }
            if (listener != null) {
                listener.onSelectionChanged();
            }

            notifyItemChanged(position, batchMode);
        }
    }

    /**
     * Rebuilds the selection from scratch: true selects every non-special folder, false leaves the
     * selection empty. Every row then gets a partial rebind.
     */
    public void selectAll(boolean selected) {
        selectedFolders.clear();
        if (selected) {
            for (FavoriteFolder folder : folders) {
                if (!isSpecialFolder(folder)) {
                    selectedFolders.add(folder);
                }
            }
        }

        if (listener != null) {
            listener.onSelectionChanged();
        }
        notifyItemRangeChanged(0, getItemCount(), batchMode);
    }

    /**
     * For each selected folder still present, the index is looked up in the current list (after
     * earlier removals), and the removal is notified and applied to both the list and the
     * snapshot. Selected folders no longer in the list are skipped.
     */
    public void removeSelected() {
        for (FavoriteFolder folder : selectedFolders) {
            int position = folders.indexOf(folder);
            if (position != -1) {
                notifyItemRemoved(position);
                folders.remove(folder);
                originalFolders.remove(folder);
            }
        }
        selectedFolders.clear();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public void bindItem(FavoriteFolderViewHolder viewHolder, int position) {
        FavoriteFolder folder = folders.get(position);
        viewHolder.titleText.setText(folder.name);
        ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(viewHolder.itemView.getContext(), folder.coverUrl), viewHolder.coverImage);
        // Chooses between the two status labels by whether `open` equals 1. The label is then
        // formatted together with the record count.
        String status = folder.open == 1 ? "公开" : "私密";
        viewHolder.statusText.setText(viewHolder.itemView.getContext().getString(R.string.music_menu_record_and_status, folder.recordNum, status));
        if (isSpecialFolder(folders.get(position))) {
            // A special folder's checkbox becomes INVISIBLE rather than GONE in batch mode, so the
            // row keeps the checkbox's space like the selectable rows do.
            viewHolder.checkBox.setVisibility(batchMode ? View.INVISIBLE : View.GONE);
            viewHolder.sortIcon.setVisibility(View.GONE);
        } else {
            if (batchMode) {
                // The checked state is set only in batch mode, since outside it the checkbox is
                // hidden anyway.
                viewHolder.checkBox.setChecked(selectedFolders.contains(folder));
            }
            viewHolder.checkBox.setVisibility(batchMode ? View.VISIBLE : View.GONE);
            viewHolder.sortIcon.setVisibility(batchMode ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * The first payload carries the batch mode; only the checkbox and the sort icon are updated.
     */
    public void bindItemPartial(FavoriteFolderViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload, the base three-argument implementation forwards to the two-argument
            // `onBindViewHolder`, which means a full `bindItem`.
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            if (isSpecialFolder(folders.get(position))) {
                boolean batchMode = (boolean) payloads.get(0);
                viewHolder.checkBox.setVisibility(batchMode ? View.INVISIBLE : View.GONE);
                viewHolder.sortIcon.setVisibility(View.GONE);
            } else {
                boolean batchMode = (boolean) payloads.get(0);
                viewHolder.checkBox.setVisibility(batchMode ? View.VISIBLE : View.GONE);
                viewHolder.sortIcon.setVisibility(batchMode ? View.VISIBLE : View.GONE);
                viewHolder.checkBox.setChecked(selectedFolders.contains(folders.get(position)));
            }
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Replaces both lists with the new page, so reordering is measured against this fresh order.
     */
    public void setFolders(List<FavoriteFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        originalFolders.clear();
        originalFolders.addAll(folders);
        notifyDataSetChanged();
    }

    public void clearFolders() {
        this.folders.clear();
        originalFolders.clear();
    }

    /**
     * A later page is appended to both lists, so the new items start at matching indexes and do
     * not count as moved.
     */
    public void appendFolders(List<FavoriteFolder> folders) {
        this.folders.addAll(folders);
        originalFolders.addAll(folders);
        notifyDataSetChanged();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Swaps the two entries. For a one-step move such as 2 to 3 on [A,B,C,D], this gives
        // [A,B,D,C].
        notifyItemMoved(fromPosition, toPosition);
        Collections.swap(folders, fromPosition, toPosition);
    }

    /**
     * Leaving batch mode drops the selection and the snapshot and tells the listener. Entering it
     * adds the current order to the snapshot. Both cases end with a full rebind.
     */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        if (!this.batchMode) {
            selectedFolders.clear();
            originalFolders.clear();
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            originalFolders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches folders by `id == event.folder.folderId`. Type 0 patches the name (when non-empty)
     * and the open state (when not -1), and type 1 removes the folder. A null `event.folder`
     * returns before any notification.
     */
    public void onFolderEvent(FavoriteEvent event) {
        for (int i = 0; i < folders.size(); i++) {
            if (event.folder == null) {
                return;
            }
            FavoriteFolder f = folders.get(i);
            if (f.id == event.folder.folderId) {
                if (event.type == 0) {
                    if (!TextUtils.isEmpty(event.folder.folderName)) {
                        folders.get(i).name = event.folder.folderName;
                    }
                    if (event.folder.openState != -1) {
                        folders.get(i).open = event.folder.openState;
                    }
                } else if (event.type == 1) {
                    folders.remove(folders.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the current order as comma-joined ids, or null when every folder sits at the same
     * index as in the snapshot. Example: snapshot ids [5,7,9], current [7,5,9]: two indexes
     * differ, so the result is "7,5,9".
     */
    public String getSortedIds() {
        String ids = "";
        int sortCount = 0;
        for (int i = 0; i < folders.size(); i++) {
            FavoriteFolder item = folders.get(i);
            if (originalFolders.indexOf(item) != i) {
                sortCount++;
            }
            ids += String.valueOf(folders.get(i).id);
            if (i < folders.size() - 1) {
                ids += ",";
            }
        }
        return sortCount <= 0 ? null : ids;
    }

    public List<FavoriteFolder> getSelected() {
        return selectedFolders;
    }

    /**
     * Comma-joined ids in selection order; an empty selection gives an empty string.
     */
    public String getSelectedIds() {
        String ids = "";
        for (int i = 0; i < selectedFolders.size(); i++) {
            ids += String.valueOf(selectedFolders.get(i).id);
            if (i < selectedFolders.size() - 1) {
                ids += ",";
            }
        }
        return ids;
    }

    /**
     * True only if every non-special folder is selected and the selection is not empty. Example: 5
     * folders with 1 special and 4 selected gives true; a list of only special folders gives
     * false.
     */
    public boolean isAllSelected() {
        int specialFolderCount = 0;
        for (FavoriteFolder folder : folders) {
            if (isSpecialFolder(folder)) {
                specialFolderCount++;
            }
        }
        return getItemCount() - specialFolderCount == selectedFolders.size() && selectedFolders.size() != 0;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    interface ItemActionListener {

        void onSelectionChanged();

        void onSortStart(FavoriteFolderViewHolder vh);
    }

    public boolean isSelectable(int position) {
        // Positions outside the list are not selectable.
        return position < folders.size() && position >= 0 ? !isSpecialFolder(folders.get(position)) : false;
    }

    private Boolean isSpecialFolder(FavoriteFolder folder) {
        return folder.isDefault() || folder.isVideoTrans();
    }
}
