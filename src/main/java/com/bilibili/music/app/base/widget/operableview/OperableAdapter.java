/*
 * Holds a list of checkable song items for a RecyclerView and reports changes to one listener,
 * which OperableRecyclerView installs. The selection helpers read and write each item's checked
 * flag in the inherited items list. setItems, toggleItem, selectAllItems and deselectAllItems then
 * call the listener so the owning view can refresh its bars. Edit mode is a separate per-item
 * selected flag, set by setItemsEditMode. onAudioUpdated and onSongUpdated redraw only the first
 * row whose song id matches.
 */
package com.bilibili.music.app.base.widget.operableview;

import android.content.Context;

import app.player.ItemAdapter;
import app.player.ItemViewHolder2;
import app.player.SelectableItem;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

public abstract class OperableAdapter<I extends SongDetail, D extends SelectableItem<I>, VH extends ItemViewHolder2<D>>
        extends ItemAdapter<D, VH> {
    /**
     * Stays null until setChangeListener runs, so every notification below checks it first.
     */
    private OperableRecyclerView.DataChangeListener changeListener;

    void setChangeListener(OperableRecyclerView.DataChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Walks the items in order and collects the data of the checked ones. Returns an empty list
     * when nothing is checked or the list is empty.
     */
    public ArrayList<I> getSelectedSongs() {
        ArrayList<I> selectedList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                selectedList.add(items.get(i).data);
            }
        }
        return selectedList;
    }

    /**
     * Clears the checked flags only; it neither redraws rows nor calls the listener.
     */
    public void resetSelection() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(false);
        }
    }

    /**
     * Returns true only when at least one item is checked and every item in the list, checked or
     * not, has a restricted limitation. With no checked items it returns false.
     */
    public boolean isAllRestricted() {
        if (getSelectedCount() != 0) {
            for (SelectableItem item : items) {
                if (!AlbumFlagChecker.isRestricted(((SongDetail)item.data).limitation)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false for an empty list, and restricted items never decide the result. When online,
     * any unrestricted item gives false. When offline, only an unrestricted item that is already
     * downloaded gives false. For example, offline with two unrestricted, undownloaded songs it
     * returns true.
     */
    public boolean isAllDownloadable(Context context, boolean networkAvailable) {
        if (items.size() != 0) {
            for (SelectableItem item : items) {
                if (!AlbumFlagChecker.isRestricted(((SongDetail)item.data).limitation)) {
                    if (networkAvailable) {
                        return false;
                    } else if (RxAudioDownloadManager.getInstance(context).isDownloaded(((SongDetail)item.data).id)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setItems(List<D> newData) {
        super.setItems(newData);
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
    }

    public void toggleItem(int position) {
        items.get(position).setChecked(!items.get(position).isChecked());
        notifyItemChanged(position);
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
    }

    protected void selectAllItems() {
        for (SelectableItem item : items) {
            item.setChecked(true);
        }
        // Here the listener runs before notifyDataSetChanged, while toggleItem redraws its row
        // first.
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
        notifyDataSetChanged();
    }

    public void deselectAllItems() {
        for (SelectableItem item : items) {
            item.setChecked(false);
        }
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the full selection list just to count it, so the cost grows with the list size.
     */
    int getSelectedCount() {
        return getSelectedSongs().size();
    }

    /**
     * Sets the selected flag, not the checked flag, and requests no redraw.
     */
    void setItemsEditMode(boolean select) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(select);
        }
    }

    public void onAudioUpdated(LocalAudio localAudio) {
        for (int i = 0; i < items.size(); ++i) {
            // The break stops at the first match, so when ids repeat only the first such row is
            // redrawn.
            if (localAudio.getSid() == items.get(i).data.id) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void onSongUpdated(long sid) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).data.id == sid) {
                notifyItemChanged(i);
                break;
            }
        }
    }

}
