package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;

/**
 * The batch-edit panel of the offline lists: select all, delete the selection and, where the list
 * offers it, download the selection again.
 */
class OfflineBottomBar {

    abstract static class BatchEditListener {
        public abstract void onSelectAll(boolean select);

        public abstract void onDelete();

        public abstract void onDownload();
    }

    private final View view;
    private final TextView selectAll;
    private final TextView delete;
    private final TextView download;
    private BatchEditListener listener;
    private boolean allSelected;

    OfflineBottomBar(Context context) {
        view = LayoutInflater.from(context).inflate(LayoutRes2.bili_app_layout_offline_batch_edit, null, false);
        selectAll = (TextView) view.findViewById(AppId.select_all);
        delete = (TextView) view.findViewById(AppId.delete);
        download = (TextView) view.findViewById(AppId.download);
        selectAll.setOnClickListener(v -> listener.onSelectAll(!allSelected));
        delete.setOnClickListener(v -> listener.onDelete());
        download.setOnClickListener(v -> listener.onDownload());
    }

    /**
     * Adds the panel to parent at index (-1: last), with no selection yet.
     */
    void show(ViewGroup parent, ViewGroup.LayoutParams params, int index, boolean showDownload,
              BatchEditListener listener) {
        this.listener = listener;
        download.setVisibility(showDownload ? View.VISIBLE : View.GONE);
        updateSelection(0, false);
        if (view.getParent() == null) {
            parent.addView(view, index, params);
        }
    }

    void dismiss() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * count videos are selected; delete and download act only on a selection.
     */
    void updateSelection(int count, boolean isAllSelected) {
        allSelected = isAllSelected;
        selectAll.setText(isAllSelected ? StringRes2.offline_deselect_all : StringRes2.offline_select_all);
        delete.setText(count > 0 ? view.getResources().getString(StringRes2.offline_delete_count, count)
                : view.getResources().getString(StringRes2.br_delete));
        delete.setEnabled(count > 0);
        download.setEnabled(count > 0);
    }
}
