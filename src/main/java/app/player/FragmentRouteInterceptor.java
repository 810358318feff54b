package app.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bilibili.opd.app.bizcommon.context.IntentInterceptor;

/**
 * An intent whose component names a fragment, not an activity, opens the mall's fragment loader
 * activity with that fragment as its page ("_fragment").
 */
public class FragmentRouteInterceptor implements IntentInterceptor {
    private static final String LOADER = "com.mall.base.context.MallFragmentLoaderActivity";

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
