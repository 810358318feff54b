/*
 * Router action that builds the intent for the free-data entrance page. buildIntent reads "from"
 * and the target from the extras. createEntranceIntent then picks either the native entrance
 * fragment or a fixed web page. A null context is logged and gives null, and null extras give null
 * silently.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.freedata.FreeDataEntranceActivity;
import tv.danmaku.bili.ui.freedata.FreeDataEntranceFragment;
import tv.danmaku.bili.ui.freedata.FreeDataUrlHelper;

/**
 * 免流入口Action
 */
public class FreeDataIntentAction implements Action<Intent> {
    @Override
    public Intent act(RouteRequest2 request) {
        return buildIntent(request);
    }

    public Intent buildIntent(RouteRequest2 request) {
        Context context = request.context;
        Bundle extras = request.extras;
        if (context != null) {
            if (extras != null) {
                // A missing key gives -1, which never equals 273, so such requests always get the
                // web page.
                int from = extras.getInt("freedata.bundle.key.from", -1);
                String scenario = extras.getString("freedata.bundle.key.invoke.target");
                return createEntranceIntent(context, scenario, from);
            }
        } else {
            BLog.e("FreeDataIntentAction context is null");
        }
        return null;
    }

    /**
     * Only from == 273 opens the native entrance page, on both branches. Any other value opens the
     * web page.
     */
    private static Intent createEntranceIntent(Context context, String scenario, int from) {
        // In both branches the 273 case ends in createStubFragmentIntent, because
        // createFromEntrance only delegates to it. So the KitKat check does not change the intent
        // that is built: from = 273 gives the fragment page and from = -1 gives the web page, on
        // any SDK.
        if (!FreeDataUrlHelper.isAboveKitKat()) {
            return from == 273
                    ? createStubFragmentIntent(context, from)
                    : createBlackboardIntent(context, from);
        } else {
            return from == 273
                    ? createFromEntrance(context, from)
                    : createBlackboardIntent(context, from);
        }
    }

    /**
     * The native entrance page, hosted as the app hosts its single fragments.
     */
    private static Intent createFromEntrance(Context context, int from) {
        return createStubFragmentIntent(context, from);
    }

    /**
     * The web page is opened in FreeDataEntranceActivity with a fixed URL, and from is passed
     * along with it.
     */
    private static Intent createBlackboardIntent(Context context, int from) {
        Uri uri = Uri.parse("https://www.video-site.example/blackboard/activity-new-freedata.html");
        return FreeDataEntranceActivity.createIntent(context, from, uri);
    }

    /**
     * from is stored in the fragment arguments under the same key it was read from, so the
     * fragment sees the caller's value.
     */
    private static Intent createStubFragmentIntent(Context context, int from) {
        Bundle args = new Bundle();
        args.putInt("freedata.bundle.key.from", from);
        return StubSingleFragmentWithToolbarActivity.createIntent(context, FreeDataEntranceFragment.class, args);
    }
}
