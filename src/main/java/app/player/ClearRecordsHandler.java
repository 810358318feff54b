/*
 * Router action that asks the user to confirm wiping all chat records. On confirm it asks
 * ChatManager to clear everything, shows a success toast and closes the dialog, and when clearing
 * reports completion it dispatches the home menu action with a badge built from the unread total.
 * It always returns null to the router.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bilibili.bplus.im.communication.IMMenuItem;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ClearRecordsHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return showClearDialog(request);
    }

    public String showClearDialog(final RouteRequest2 request) {
        // Without a request or a context nothing is shown, since the dialog cannot be built
        // without a context.
        if (request != null && request.context != null) {
            new AlertDialog.Builder(request.context)
                    .setMessage(AppResources9.string.im_prefer_clean_all_record)
                    .setPositiveButton(AppResources9.string.br_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            final Context context = request.context;
                            // The unread total is read only inside onCleared, after clearing
                            // completes, rather than when the button is pressed.
                            ChatManager.getInstance().clearAllData(new ChatManager.ClearCallback() {
                                @Override
                                public void onCleared() {
                                    UriDispatcher.getInstance().dispatch("action://link/home/menu",
                                            IMMenuItem.getMenuBadge(ConversationStateStore.getInstance().getTotalUnreadCount()));
                                }
                            });
                            // The toast and the dismissal run right after clearAllData is called,
                            // without waiting for onCleared.
                            ToastHelper.showShort(context, context.getString(AppResources9.string.im_title_clear_communication_record_success));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        }
        return null;
    }
}
