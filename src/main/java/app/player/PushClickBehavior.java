/*
 * Push callback that hands every click result, with its context, straight to
 * PushClickHandler.openPushTarget to open the target screen.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.push.PushCallback;
import com.bilibili.lib.push.PushResult;

class PushClickBehavior implements PushCallback {
    @Override
    public void onResult(@NonNull Context context, @NonNull PushResult pushResult) {
        PushClickHandler.openPushTarget(context, pushResult);
    }
}
