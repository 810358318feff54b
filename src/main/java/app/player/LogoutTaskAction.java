package app.player;

import android.content.Context;

import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * What each process does when the account signs out: the web pages of that process lose the
 * account's cookies (the passport clears them in the main process only). Each process subscribes
 * the listener of create; the route main/logout-task runs the same task on request.
 */
public final class LogoutTaskAction {

    private LogoutTaskAction() {
    }

    public static AccountListener create(final Context context) {
        final Context appContext = context.getApplicationContext();
        return new AccountListener() {
            @Override
            public void onChange(Topic topic) {
                if (topic == Topic.SIGN_OUT) {
                    run(appContext);
                }
            }
        };
    }

    static void run(Context context) {
        WebAuthSync.clearCookies(context);
    }

    public static class LogoutTaskHandler implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            if (request.context != null) {
                run(request.context);
            }
            return null;
        }
    }
}
