package tv.danmaku.bili.ui.offline;

import tv.danmaku.bili.ui.videodownload.NetworkWarningDialog;

/**
 * Passes the confirmed quality to the batch download. onRetry does nothing.
 */
class NetworkWarningCallback implements NetworkWarningDialog.WarningListener {

    final BatchEditCallback batchEditCallback;

    NetworkWarningCallback(BatchEditCallback callback) {
        batchEditCallback = callback;
    }

    @Override
    public void onConfirmed(int quality) {
        batchEditCallback.downloadWithQuality(quality);
    }

    @Override
    public void onRetry(int quality) {
    }
}
