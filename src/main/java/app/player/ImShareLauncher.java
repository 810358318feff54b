package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.router.Router;

/** Opens the in-app chat that a share went to; the share's result extras name the conversation. */
public final class ImShareLauncher {
    private ImShareLauncher() {
    }

    public static void launch(Context context, Bundle extras) {
        if (context == null || extras == null) {
            return;
        }
        Router.getGlobal().withContext(context).withExtras(extras).open("activity://im/conversation/");
    }
}
