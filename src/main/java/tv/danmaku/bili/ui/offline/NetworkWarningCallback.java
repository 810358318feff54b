/*
 * Links the network warning dialog back to a BatchEditCallback, so a batch download held back by
 * the warning only proceeds through the confirm path, with the quality the dialog supplies.
 */
package tv.danmaku.bili.ui.offline;

import com.bilibili.bangumi.ui.page.detail.download.NetworkWarningDialog;

/**
 * Passes the confirmed quality to the batch download. onCancel does nothing.
 */
class NetworkWarningCallback implements NetworkWarningDialog.NetworkWarningListener {

    final BatchEditCallback batchEditCallback;

    NetworkWarningCallback(BatchEditCallback callback) {
        batchEditCallback = callback;
    }

    @Override
    public void onConfirm(int quality) {
        batchEditCallback.downloadWithQuality(quality);
    }

    @Override
    public void onCancel(int quality) {
    }
}
