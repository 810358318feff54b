package tv.danmaku.bili.ui.authority;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.R;

/**
 * action://main/authority-dialog: what an authority error of the API opens, with its extras
 * errorCode and errorMsg. 61001 asks the user to bind a phone, 61002 to pass the answer quiz; the
 * dialog shows the server's message and leads to the page that lifts the limit.
 */
public class AuthorityDialogAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        Bundle extras = request.extras;
        if (!(request.context instanceof Activity) || extras == null) {
            return null;
        }
        Activity activity = (Activity) request.context;
        boolean bindPhone = extras.getInt("errorCode") == 61001;
        new AlertDialog.Builder(activity)
                .setMessage(extras.getString("errorMsg"))
                .setNegativeButton(R.string.authority_dialog_cancel, null)
                .setPositiveButton(bindPhone ? R.string.authority_dialog_bind_phone : R.string.authority_dialog_answer,
                        (dialog, which) -> Router.getGlobal().withContext(activity)
                                .open(bindPhone ? "action://main/bind-phone" : "activity://main/go-to-answer"))
                .show();
        return null;
    }
}
