/*
 * Builds an Intent for one Activity class and starts it from a fragment, from an activity context
 * or from a plain context, in that order of preference. Chained setters collect flags, extras,
 * options, a request code, a transition and the fragment before execute runs, and execute returns
 * null whenever it completes. The fallback subclass has no activity class and only forwards the
 * uri to the route callback.
 */
package com.bilibili.lib.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;

@SuppressWarnings("unused")
public class ActivityRequest extends Route {
    /**
     * Set only by setUri; the uri given to the constructor goes to Route and is never put on the
     * intent.
     */
    protected Uri uri;
    protected int flags;
    protected Bundle options = null;
    /**
     * A negative code is passed as is to startActivityForResult, where Android then delivers no
     * result to onActivityResult.
     */
    protected int requestCode = -1;
    /**
     * With -1 for both animations overridePendingTransition is not called; setting either one
     * triggers it.
     */
    protected int enterAnim = -1;
    protected int exitAnim = -1;
    @Nullable protected Fragment fragment;

    protected final Class<? extends Activity> activityClass;

    @Override
    public Route addExtras(Bundle extras) {
        return withExtras(extras);
    }

    public ActivityRequest(Uri uri, Class<? extends Activity> activity) {
        super(uri);
        this.activityClass = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        // With no context the fragment's activity is used and stored in context; a fragment that
        // is not attached, whose getActivity is null, throws.
        if (context == null) {
            if (fragment != null) {
                context = fragment.getActivity();
                if (context == null) {
                    throw new NullPointerException("Context is null.");
                }
            } else {
                throw new NullPointerException("Cannot open activity without context and fragment.");
            }
        }

        Intent intent = new Intent(context, activityClass);
        if (uri != null) {
            intent.setData(uri);
        }
        intent.addFlags(flags);
        intent.putExtras(extras);

        // A fragment wins over the context even when the context is an Activity, so the result
        // goes to the fragment.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, options);
            if (enterAnim != -1 || exitAnim != -1) {
                fragment.getActivity().overridePendingTransition(enterAnim, exitAnim);
            }
        } else if (context instanceof Activity) {
            // The options overload is used from API 16, so options are dropped below API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // startActivityForResult (with options)
                ((Activity)context).startActivityForResult(intent, requestCode, options);
            } else {
                ((Activity)context).startActivityForResult(intent, requestCode);
            }
            if (enterAnim != -1 || exitAnim != -1) {
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            // A context that is not an Activity cannot take a request code, so requestCode,
            // options and the transition are ignored on this path.
            context.startActivity(intent);
        }

        return null;
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    public Object getTarget() {
        return this.activityClass;
    }

    /**
     * 设置关联的fragment.
     *
     * @param fragment the fragment associated with routing.
     * @return ActivityRequest for calling.
     */
    public ActivityRequest setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    /**
     * 设置关联的activity.
     *
     * @param activity the activity associated with routing.
     * @return ActivityRequest for calling.
     */
    public ActivityRequest setActivity(Activity activity) {
        super.setContext(activity);
        return this;
    }

    /**
     * 重新设置打开的跳转地址.
     *
     * @param uri new uri
     * @return ActivityRequest for calling.
     */
    public ActivityRequest setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public ActivityRequest addFlags(int flags) {
        // Flags add up by OR: addFlags(0x1) then addFlags(0x2) leaves 0x3, and no setter clears
        // them.
        this.flags |= flags;
        return this;
    }

    /**
     * Calls super.addExtras; the addExtras override points here, so this must not call
     * this.addExtras.
     */
    public ActivityRequest withExtras(Bundle extras) {
        super.addExtras(extras);
        return this;
    }

    public ActivityRequest setOptions(Bundle options) {
        this.options = options;
        return this;
    }

    public ActivityRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ActivityRequest setTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    static ActivityRequest create(Uri data) {
        return new FallbackActivityRequest(data);
    }

    @VisibleForTesting public static class FallbackActivityRequest extends ActivityRequest {

        @Override
        public Route addExtras(Bundle extras) {
            return super.withExtras(extras);
        }

        public FallbackActivityRequest(Uri uri) {
            // The activity class is null, so run is overridden to go to the route callback instead
            // of starting anything.
            super(uri, null);
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onOpen(context, getUri(), extras);
            } else {
                RouterLog.warn("Unsupported activity route for uri " + getUri());
            }
        }

        @Override
        public <T> T execute() {
            run();
            // No activity to start: the route callback alone hears of the uri.
            return null;
        }
    }
}
