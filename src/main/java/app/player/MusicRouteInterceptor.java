package app.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bilibili.opd.app.bizcommon.context.IntentInterceptor;

/**
 * An intent of the music pages whose component names a fragment, not an activity, opens the
 * music fragment loader activity with that fragment as its page ("_fragment").
 */
public class MusicRouteInterceptor implements IntentInterceptor {
    private static final String LOADER = "com.bilibili.music.app.context.MusicFragmentLoaderActivity";

    @Override
    public boolean handleIntent(Intent intent, int requestCode, Context context) {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component != null && isFragment(component.getClassName())) {
            intent.putExtra("_fragment", component.getClassName());
            intent.setComponent(new ComponentName(context, LOADER));
        }
        return false;
    }

    private static boolean isFragment(String className) {
        try {
            return Fragment.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
