/*
 * Sends a reply comment through the upper-center request API from a headless fragment that also
 * holds a modal progress dialog. obtain looks up the fragment by a fixed tag, attaches a new one
 * if none is found, and on every call opens a fresh indeterminate, non-cancelable dialog that it
 * stores in progressDialog. sendComment marks the sender busy, packs its arguments into a string
 * map and passes the caller's callback straight to the request. Nothing in this class clears the
 * sending flag or dismisses the dialog.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.UpperCommentAddResult;

import java.util.Map;

public class CommentSender extends BaseFragment {

    private boolean sending = false;
    public TintProgressDialog progressDialog;

    public static CommentSender obtain(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CommentSender sender = (CommentSender) fragmentManager.findFragmentByTag
                ("upperfeedback.send");
        if (sender == null) {
            sender = new CommentSender();
            fragmentManager
                    .beginTransaction()
                    .add(sender, "upperfeedback.send")
                    .commitAllowingStateLoss();
            // Runs the add at once, so a second obtain call made right after this one finds this
            // instance by tag instead of attaching another.
            fragmentManager.executePendingTransactions();
        }
        // The dialog is shown again even when an existing sender is reused, and the field then
        // points at the newest dialog.
        sender.progressDialog = TintProgressDialog.show(activity, null, "发送中...", true, false);
        return sender;
    }

    public void sendComment(long oid, long type, long root, long parent, String message,
            OkRetroGeneralCallback<GeneralResponse<UpperCommentAddResult>> sendCallback) {
        setSending(true);
        String accessKey = MainRouteLauncher.getAccessKey();
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));
        params.put("root", String.valueOf(root));
        params.put("parent", String.valueOf(parent));
        // String.valueOf on a null message gives the text "null" rather than throwing.
        params.put("message", String.valueOf(message));
        params.put("plat", String.valueOf(2));
        UpperCenterRequests.replyAddComments2(accessKey, params, sendCallback);
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean getSending() {
        return sending;
    }
}
