/*
 * Abstract Context wrapper that gives hybrid handlers one surface for the hosting screen: its
 * state, its arguments target and URI, navigation, activity results and lifecycle listeners.
 * Handlers register a listener, launch with startActivityForResult2 and match the request code
 * when onActivityResult arrives.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.opd.app.bizcommon.context.LifecycleCallback;

public abstract class ActivityHost extends ContextWrapper {

    public static interface ActivityListener extends LifecycleCallback {

    }

    /**
     * Every callback is empty, so a listener overrides only what it needs; the handlers here
     * override onActivityResult alone.
     */
    public static class NoOpActivityListener implements ActivityListener {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }
    }

    public ActivityHost(Context context) {
        super(context);
    }

    public abstract boolean isDetached();
    /**
     * The payment flow casts this to Activity or support Fragment; any other object makes it
     * report code 1002.
     */
    public abstract Object getArguments2();
    public abstract Uri getCurrentUri();
    public abstract void setResult2(int resultCode, Intent data);
    public abstract void openUri(Uri uri, boolean clearTop);
    public abstract void setTitle(CharSequence text);
    /**
     * Handlers match results by the request code passed here, so each pending launch needs a code
     * no other pending launch holds.
     */
    public abstract void startActivityForResult2(Intent intent, int requestCode);
    /**
     * Listeners in this package remove themselves from inside onActivityResult.
     */
    public abstract void addLifecycleListener(ActivityListener activityListener);
    public abstract void removeLifecycleListener(ActivityListener activityListener);

}
