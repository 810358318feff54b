/*
 * Hosts any support Fragment named by class in the launching Intent, under a toolbar whose title
 * can come from the fragment. The static starters put the fragment's class name and an arguments
 * bundle into the extras. On first creation onInit builds the fragment by reflection; if the
 * FragmentManager has restored one, that fragment is reused. If loading fails, an inline error
 * with a code is shown. On finish, a ResultProvider fragment's intent becomes the result under
 * code 1001, and activity results are passed on to the fragment in the content container.
 */
package com.bilibili.biligame.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.ErrorReporter2;
import app.player.ExceptionLogger;
import app.player.ThemeUtils;

import com.bilibili.biligame.helper.GameDownloadManager;

public class FragmentContainerActivity extends BaseTranslucentActivity {

    public static void startFragment(@NonNull Context context, Class<? extends Fragment> fragment) {
        startFragmentWithArgs(context, fragment, null);
    }

    /**
     * args may be null, in which case the fragment gets null arguments.
     */
    public static void startFragmentWithArgs(@NonNull Context context, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_name", fragment.getName());
        intent.putExtra("fragment_arguments", args);
        if (ThemeUtils.getActivity(context) == null) {
            //给定context不是activity,必须添加FLAG_ACTIVITY_NEW_TASK标识
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * From a context backed by an activity, this launches with request code 1000 so the result
     * goes back to that activity. Otherwise it starts normally with the new-task flag, and no
     * result is delivered.
     */
    public static void startFragmentForResult(@NonNull Context context, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_name", fragment.getName());
        intent.putExtra("fragment_arguments", args);
        Activity realActivity = ThemeUtils.getActivity(context);
        if (realActivity == null) {
            //给定context不是activity,必须添加FLAG_ACTIVITY_NEW_TASK标识
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            realActivity.startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected boolean shouldReport() {
        return false;
    }

    /**
     * A fragment that implements this gets the toolbar title view set from getToolbarTitle, which
     * is given the application context.
     */
    public interface TitleProvider {
        CharSequence getToolbarTitle(@NonNull Context context);
    }

    /**
     * A fragment that implements this supplies the result intent used when the activity finishes.
     */
    public interface ResultProvider {

        Intent getResultIntent();
    }

    /**
     * The fragment in the content container, either restored by the FragmentManager or created in
     * onInit.
     */
    private Fragment currentFragment;

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        //overrides the default behavior.
        //do not change title
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(AppResources6.LayoutIds.biligame_activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(AppResources6.IdRes2.nav_top_bar));
        // A non-null fragment here was restored after the activity was recreated, so it is not
        // created again.
        currentFragment = getSupportFragmentManager().findFragmentById(AppResources6.IdRes2.fl_content);
        if (currentFragment == null) {
            try {
                Intent intent = getIntent();
                String fragmentName = intent.getStringExtra("fragment_name");
                if (TextUtils.isEmpty(fragmentName)) {
                    // A missing or empty class name shows error code 201.
                    showLoadError(201, null);
                } else {
                    // The class must have an accessible no-argument constructor and extend the
                    // support Fragment. If not, newInstance or the cast throws, which lands in the
                    // catch with code 211.
                    Class<?> cls = getClassLoader().loadClass(fragmentName);
                    currentFragment = (Fragment) cls.newInstance();
                    Bundle args = intent.getBundleExtra("fragment_arguments");
                    currentFragment.setArguments(args);
                    // The transaction is skipped while finishing; commitAllowingStateLoss avoids
                    // the exception a plain commit throws once state has been saved.
                    if (!isFinishing()) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(AppResources6.IdRes2.fl_content, currentFragment, fragmentName);
                        transaction.commitAllowingStateLoss();
                    }
                    // A one-shot callback: it handles the first fragment created, sets the title
                    // if that fragment is a TitleProvider, then unregisters itself. false limits
                    // it to fragments of this manager, not child fragments.
                    getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                            super.onFragmentCreated(fm, f, savedInstanceState);
                            if (f != null && f instanceof TitleProvider) {
                                TextView titleView = (TextView) findViewById(AppResources6.IdRes2.biligame_toolbar_title);
                                titleView.setText(((TitleProvider) f).getToolbarTitle(getApplicationContext()));
                            }
                            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
                        }
                    }, false);
                }
            } catch (Throwable t) {
                // Any Throwable, including class-loading errors, is reported and then shown as
                // code 211.
                ErrorReporter2.report(t);
                showLoadError(211, t);
            }
        } else if (currentFragment instanceof TitleProvider) {
            TextView titleView = (TextView) findViewById(AppResources6.IdRes2.biligame_toolbar_title);
            titleView.setText(((TitleProvider) currentFragment).getToolbarTitle(getApplicationContext()));
        }
    }

    @Override
    public void finish() {
        // getResultIntent is called twice; if it returns null, no result is set.
        if (currentFragment instanceof ResultProvider && ((ResultProvider) currentFragment).getResultIntent() != null) {
            setResult(1001, ((ResultProvider) currentFragment).getResultIntent());
        }
        super.finish();
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        // Unbinds this activity from the download manager when it is destroyed.
        GameDownloadManager.getInstance(this).unbind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the fragment in the container; a failure is logged instead of
        // escaping.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(AppResources6.IdRes2.fl_content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            ExceptionLogger.logError(this, "", e);
        }
    }

    /**
     * Replaces the container's content with a centered message followed by the code in
     * parentheses, e.g. 201 gives " (201)". A zero or negative code shows -1.
     */
    private void showLoadError(int representedError, Throwable source) {
        FrameLayout container = (FrameLayout) findViewById(AppResources6.IdRes2.fl_content);
        container.removeAllViews();
        TextView messageView = new TextView(this);
        String message = getString(AppResources6.StringIds.biligame_load_page_fail);
        messageView.setText(message +
                " (" +
                (representedError > 0 ? representedError : -1) +
                ")");
        messageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(messageView);
    }
}
