/*
 * Adds a data-network confirmation dialog to the ad network-state adapter. The AdDownloadDialogV2
 * is built once per adapter and reused. Confirming sets hasAlert, resumes playback and closes the
 * dialog, and after that later showDialog calls resume playback directly without it. hideDialog
 * closes the dialog and tells an AdVoiceListener controller that it was dismissed.
 */
package com.bilibili.ad.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import app.player.AdVoiceListener;
import app.player.PlayerContext2;
import app.player.ResourceIds13;

import com.bilibili.adcommon.widget.AdDownloadDialogV2;

public final class AdIMaxNetworkStatePlayerAdapter extends AdNetworkStatePlayerAdapter {

    /**
     * Set only by the positive button and never cleared, so one confirmation lasts for the
     * adapter's lifetime.
     */
    private boolean hasAlert;
    private AdDownloadDialogV2 dialogV2;

    public AdIMaxNetworkStatePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    private void showFreeDataDialog(Context context) {
        // A dialog is shown only with an Activity context. With any other context, or after
        // confirmation, nothing happens here, including the hasShownDialog flag and the 110 event.
        if (!hasAlert && context instanceof Activity) {
            if (dialogV2 == null) {
                dialogV2 = new AdDownloadDialogV2(context);
                dialogV2.setAdMessage(context.getString(ResourceIds13.string.ad_netstate_4G));
                dialogV2.setPositiveButton(context.getString(ResourceIds13.string.ad_sure), () -> {
                    hasAlert = true;
                    onContinuePlay();
                    dialogV2.dismiss();
                });
                dialogV2.setNegativeButton(context.getString(ResourceIds13.string.ad_cancel), () -> dialogV2.dismiss());
            }
            if (!dialogV2.isShowing()) {
                dialogV2.show();
            }
            hasShownDialog = true;
            feedExtraEvent(110);
        }
    }

    private void hideFreeDataDialog() {
        if (dialogV2 != null && dialogV2.isShowing()) {
            dialogV2.dismiss();
        }
    }

    @Override
    protected void showDialog(@NonNull String flag) {
        // The own dialog is shown before the superclass handles the flag. After an earlier
        // confirmation, playback continues without asking again.
        if (hasAlert) {
            onContinuePlay();
        }
        showFreeDataDialog(getActivity());
        // The superclass still handles the flag even when playback was resumed above.
        super.showDialog(flag);
    }

    @Override
    protected void hideDialog() {
        hideFreeDataDialog();
        if (getMediaController() instanceof AdVoiceListener) {
            ((AdVoiceListener) getMediaController()).onDismiss();
        }
        super.hideDialog();
    }

    @Override
    protected boolean isFreeDataAutoPlay() {
        return true;
    }

}
