/*
 * Share callback that reacts only to the result, showing the returned message as a short toast.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.player.FollowingRes.StringRes2;

public class ShareToImHandler implements ShareCallback {

    private Context context;

    public ShareToImHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onShareStart(Bundle message) {

    }

    @Override
    public void onShareResult(Bundle message) {
        // A null bundle and an empty share_message both fall back to the generic failure string,
        // so any success text must come in that key.
        if (message != null) {
            String msg = message.getString("share_message");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(context, StringRes2.share_to_im_failed, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtils.show(context, StringRes2.share_to_im_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onShareEnd(Bundle message) {

    }
}
