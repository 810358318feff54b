/*
 * Shows the sticker items of one tab in a list and turns taps into selection or download requests
 * through OnStickerActionListener. Each item's getStickerType() picks its binder: 3 the add
 * button, 4 the manage button, 2 a DIY sticker, 1 and 5 a downloadable sticker; any other type is
 * left unbound. The adapter keeps one selectedItem and compares it with equals() on every bind.
 * Every change of list, selection or download status ends in notifyDataSetChanged(), so all rows
 * are rebound together. As an OnStickersChangedListener it also rebinds whenever
 * onStickersChanged() is called.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.FileStatusUtils;
import app.player.ImageSpec;
import app.player.CommonReportParams;
import app.player.ToastHelper;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources.LayoutRes2;
import com.bilibili.studio.videoeditor.EditorResources.Str;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;

import java.util.List;

/**
 * 贴纸列表 RecyclerView 适配器
 */
public class EditStickerAdapter extends RecyclerView.Adapter<StickerViewHolder>
        implements EditStickerItemProvider.OnStickersChangedListener {
    /**
     * 贴纸操作回调
     */
    public interface OnStickerActionListener {
        /**
         * Called for taps on add and manage buttons, on DIY stickers, and on downloadable stickers
         * that need no download.
         */
        void onStickerSelected(EditStickerItem item);
        /**
         * Called after the item's download status has already been set to 1, so the rebind that
         * follows shows its progress bar.
         */
        void onStickerDownload(EditStickerItem item);
    }

    /**
     * Used both to inflate rows and to show the downloading toast.
     */
    private Context context;
    private OnStickerActionListener actionListener;
    @Nullable
    private List<EditStickerItem> stickerList;
    /**
     * May hold an object that is not in stickerList; updateList and bindCustomizeItem replace it
     * with the matching list object when they find one.
     */
    @Nullable
    private EditStickerItem selectedItem;

    public EditStickerAdapter(Context context, OnStickerActionListener listener) {
        this.context = context;
        this.actionListener = listener;
    }

    /**
     * 设置贴纸列表
     */
    public void setStickerList(List<EditStickerItem> list) {
        // Keeps the current selection, even if the new list does not contain it.
        this.stickerList = list;
        notifyDataSetChanged();
    }

    /**
     * 设置选中项
     */
    public void setSelectedItem(EditStickerItem item) {
        // Compared by reference, so passing the same object again skips the rebind.
        if (item != selectedItem) {
            selectedItem = item;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置列表和选中项
     */
    public void setData(List<EditStickerItem> list, @Nullable EditStickerItem selected) {
        // Unlike updateList, this replaces the selection, so passing null clears it.
        this.stickerList = list;
        this.selectedItem = selected;
        notifyDataSetChanged();
    }

    /**
     * 更新列表（保持选中状态）
     */
    public void updateList(List<EditStickerItem> list) {
        // A null list is ignored, and the old list and selection stay.
        if (list != null) {
            this.stickerList = list;
            // 尝试保持之前选中的DIY贴纸
            if (selectedItem != null && selectedItem.getEditCustomizeSticker() != null) {
                // DIY stickers are matched by sticker_id rather than by object, so a rebuilt list
                // keeps its selection: if the old selection had id 42 and the new list holds a
                // different object with id 42, that object becomes selectedItem. Other kinds of
                // selection are kept unchanged.
                long id = selectedItem.getEditCustomizeSticker().sticker_id;
                for (EditStickerItem item : this.stickerList) {
                    EditCustomizeSticker sticker = item.getEditCustomizeSticker();
                    if (sticker != null && id == sticker.sticker_id) {
                        selectedItem = item;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        EditStickerItem item = getItem(position);
        // A position with no item gets view type 0; onBindViewHolder then returns without binding.
        return item != null ? item.getStickerType() : 0;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All view types share one row layout; the binders differ only in which child views they
        // show and what a tap does.
        View view = LayoutInflater.from(context).
                inflate(LayoutRes2.bili_app_list_item_editor_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        EditStickerItem item = getItem(position);
        if (item == null) {
            return;
        }

        int type = item.getStickerType();
        if (type == 3) {
            bindAddButton(holder, item);
        } else if (type == 4) {
            bindManageButton(holder, item);
        } else if (type == 2) {
            bindCustomizeItem(holder, item);
        } else if (type == 1 ||
                type == 5) {
            bindDownloadItem(holder, item);
        }
    }

    /**
     * 绑定"添加"按钮
     */
    private void bindAddButton(@NonNull StickerViewHolder holder, EditStickerItem item) {
        // Every icon's visibility is set, not only the add icon's, so the row shows nothing left
        // over from an earlier bind of this holder.
        holder.previewImage.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.manageIcon.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.VISIBLE);
        // The add button reports itself through onStickerSelected, passing its own type-3 item.
        holder.itemView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onStickerSelected(item);
            }
        });
    }

    /**
     * 绑定"管理"按钮
     */
    private void bindManageButton(@NonNull StickerViewHolder holder, EditStickerItem item) {
        holder.previewImage.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.manageIcon.setVisibility(View.VISIBLE);
        holder.addIcon.setVisibility(View.GONE);
        // The manage button also goes through onStickerSelected, with its type-4 item.
        holder.itemView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onStickerSelected(item);
            }
        });
    }

    /**
     * 绑定DIY贴纸项
     */
    private void bindCustomizeItem(@NonNull StickerViewHolder holder, EditStickerItem item) {
        EditCustomizeSticker sticker = item.getEditCustomizeSticker();
        // With no available preview URI the image is cleared, so a recycled row does not keep
        // another sticker's picture.
        String previewPath = sticker.getAvailablePreviewUri();
        if (previewPath != null) {
            ImageLoader.getInstance().loadImage(previewPath, holder.previewImage);
        } else {
            holder.previewImage.setImageDrawable(null);
        }
        holder.downloadIcon.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.manageIcon.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.GONE);

        // When this row's item equals the stored selection, selectedItem is pointed at this list
        // object, so later reference checks in setSelectedItem compare against the object on
        // screen.
        boolean selected = item.equals(selectedItem);
        if (selected) {
            selectedItem = item;
        }
        holder.itemView.setSelected(selected);
        // A tap stores the selection, notifies the listener, then rebinds every row so the
        // previous selection loses its highlight.
        holder.itemView.setOnClickListener(v -> {
            CommonReportParams.reportStickerDiyNewClick();
            selectedItem = item;
            if (actionListener != null) {
                actionListener.onStickerSelected(item);
            }
            notifyDataSetChanged();
        });
    }

    /**
     * 绑定可下载的贴纸项
     */
    private void bindDownloadItem(@NonNull StickerViewHolder holder, EditStickerItem item) {
        holder.manageIcon.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.GONE);

        ImageSpec preview = item.getPreviewItem();
        // The preview is either a bundled drawable resource or a URL loaded through ImageLoader.
        if (preview.isResource()) {
            holder.previewImage.setImageResource(preview.getResourceId());
        } else {
            ImageLoader.getInstance().loadImage(preview.getUrl(), holder.previewImage);
        }

        // fileStatus is captured here, so the row-tap handler below acts on the status seen at
        // bind time until the next rebind.
        int fileStatus = item.getFileStatus();
        // The download icon is shown only while the sticker still needs downloading; download
        // status 1 below hides it again in favour of the progress bar.
        int downloadIconVisibility = FileStatusUtils.needsDownload(fileStatus) ? View.VISIBLE : View.GONE;
        holder.downloadIcon.setVisibility(downloadIconVisibility);
        // Example: needsDownload true and download status 0 shows the icon and hides the progress
        // bar; after a tap sets status 1 and rebinds, the progress bar shows and the icon is
        // hidden.
        if (item.getDownloadStatus() == 1) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadProgress.setVisibility(View.GONE);
        }

        boolean selected = item.equals(selectedItem);
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            if (actionListener == null) {
                return;
            }
            // A sticker that needs no download is selected and applied directly. When a
            // download is running, a toast is shown. Otherwise a download starts.
            if (!FileStatusUtils.needsDownload(fileStatus)) {
                selectedItem = item;
                holder.itemView.setSelected(true);
                actionListener.onStickerSelected(item);
            } else if (item.getDownloadStatus() == 1) {
                ToastHelper.showShort(context, Str.video_editor_downloading);
            } else {
                // Status is set before the listener call, so the rebind below already shows the
                // progress bar and a second tap lands in the toast branch.
                item.setDownloadStatus(1);
                actionListener.onStickerDownload(item);
            }
            notifyDataSetChanged();
        });
        // The icon is only visible while a download is needed and none is running, so this handler
        // starts the download without the checks the row tap makes.
        holder.downloadIcon.setOnClickListener(v -> {
            item.setDownloadStatus(1);
            if (actionListener != null) {
                actionListener.onStickerDownload(item);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return stickerList == null ? 0 : stickerList.size();
    }

    @Nullable
    private EditStickerItem getItem(int position) {
        // Returns null for a missing list or an out-of-range position instead of throwing.
        return (stickerList == null || position < 0 || position >= stickerList.size()) ? null :
                stickerList.get(position);
    }

    /**
     * 根据FxSticker查找对应的数据项
     */
    public EditStickerItem findItemByFxSticker(EditFxSticker fxSticker) {
        if (stickerList != null) {
            for (EditStickerItem item : stickerList) {
                // Compares by reference and returns the first match, or null when nothing matches
                // or no list is set.
                if (item.getEditFxSticker() == fxSticker) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onStickersChanged() {
        // A provider change rebinds the whole list so each row reflects the current state of its
        // item.
        notifyDataSetChanged();
    }
}
