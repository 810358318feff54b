/*
 * Turns the bottom bar's batch actions into calls on the OfflineFragment it was built with.
 * Select-all goes to the adapter. Delete asks for confirmation, then removes the selected entries
 * through the data manager. Download either runs at once with the saved download source or waits
 * for the network warning dialog. Each action reads the selection from the fragment's adapter, and
 * both delete and download end by leaving edit mode.
 */
package tv.danmaku.bili.ui.offline;

import android.support.v7.app.AlertDialog;

import app.player.OfflineItem;
import app.player.ToastHelper;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.bangumi.service.videodownload.utils.VideoDownloadNetworkHelper;

import java.util.Collection;

import tv.danmaku.bili.AppResources.AppStyle;
import tv.danmaku.bili.AppResources.StringRes2;

class BatchEditCallback extends OfflineBottomBar.BatchEditListener {
    final OfflineFragment fragment;

    BatchEditCallback(OfflineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectAll(boolean select) {
        fragment.adapter.selectAll(select);
        OfflineTracker.reportSelectAll();
    }

    @Override
    public void onDelete() {
        Collection<OfflineItem> selected = fragment.adapter.getSelectedItems();
        // The group wording is chosen as soon as any selected item has more than one page, as
        // judged by hasMultiPageItems.
        int message = fragment.hasMultiPageItems(selected) ?
                StringRes2.offline_delete_message_group:StringRes2.offline_delete_message;
        new AlertDialog.Builder(
                fragment.getActivity(), AppStyle.AppTheme_Dialog_Alert)
                .setMessage(message)
                .setNegativeButton(StringRes2.br_cancel, null)
                .setPositiveButton(StringRes2.br_delete, (dialog, which) -> {
                    // The selection is read again when the button is pressed, not taken from when
                    // the dialog was built. cleanupSection must run before toggleEditMode, because
                    // leaving edit mode clears the list section's selection and cleanup would then
                    // find nothing to drop from the list.
                    fragment.offlineManager.removeEntries(fragment.adapter.getSelectedItems());
                    fragment.adapter.cleanupSection();
                    fragment.toggleEditMode();
                    // The argument is not used by the fragment's listener; it recomputes edit-item
                    // visibility and the empty state from the adapter.
                    fragment.adapterListener.onCountChanged(-1);
                    OfflineTracker.reportDeleteClick();
                })
                .show();
    }

    @Override
    public void onDownload() {
        // When a warning is shown, the download waits for NetworkWarningCallback.onConfirm to
        // supply the quality.
        boolean warning = VideoDownloadNetworkHelper.showNetworkWarning(fragment.getContext(),
                fragment.getActivity().getSupportFragmentManager(), false,
                new NetworkWarningCallback(this));
        if (warning) return;
        // Without a warning, the stored download media source preference is used directly as the
        // quality.
        downloadWithQuality(PreferenceHelper.GeneralSettings.getDownloadMediaSource(fragment.getContext()));
    }

    final void downloadWithQuality(int quality) {
        fragment.offlineManager.processItems(fragment.adapter.getSelectedItems(), quality,
                count -> {
                    // The callback's count is formatted into the prompt string and shown as a
                    // short toast.
                    String subtitle = fragment.getString(StringRes2.video_download_danmaku_update_prompt,
                            String.valueOf(count));
                    ToastHelper.showShort(fragment.getActivity(), subtitle);
                });
        fragment.toggleEditMode();
        OfflineTracker.reportDownloadClick();
    }
}
