/*
 * Opens a page described by a Pager inside MusicFragmentLoaderActivity, starting either from a
 * context or from a fragment. It also binds page arguments onto a host object through a Pager
 * class found by name. Every open path ends in startActivityPage or openFromFragmentPage. An
 * activity that is already the loader and has a live fragment delegates to the fragment path. When
 * the page needs login and the account is logged out, the target name, bundle, from tag and
 * original request code go into the current activity's intent, and login starts instead of the
 * page.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.core.accountservice.AccountService;

public final class PageOpener {
    public static void open(PageOpenRequest req) {
        // A context takes precedence over a fragment; a request built by PageOpenRequest.Builder
        // always has a context.
        if (req.context != null) {
            openPage(req.context, req.pager, req.requestCode, req.from);
        } else if (req.fragment != null) {
            openFromFragmentPage(req.fragment, req.pager, req.requestCode, req.from);
        } else {
            throw new RuntimeException("please give me a context");
        }
    }

    public static void open(Context context, String targetFragmentFullName) {
        open(context, targetFragmentFullName, false, 0);
    }

    public static void open(Context context, String targetFragmentFullName, boolean needLogin) {
        open(context, targetFragmentFullName, needLogin, 0);
    }

    /**
     * Wraps the fragment class name in a SimplePager, which has no bundle, so the page opens with
     * only the fragment name as an extra.
     */
    public static void open(Context context, String targetFragmentFullName, boolean needLogin, int requestCode) {
        SimplePager emptyPager = new SimplePager();
        emptyPager.setNeedLogin(needLogin);
        emptyPager.setName(targetFragmentFullName);
        open(context, emptyPager, requestCode);
    }

    public static void open(Context context, Pager pager, int requestCode) {
        openPage(context, pager, requestCode, null);
    }

    private static void openPage(Context context, Pager pager, int requestCode, String from) {
        // Inside the loader activity, opening through its current fragment sends the result to
        // that fragment. A missing, unadded or detached fragment falls back to the activity.
        if (context instanceof MusicFragmentLoaderActivity) {
            MusicFragmentLoaderActivity fragmentLoader = (MusicFragmentLoaderActivity) context;
            Fragment fragment = fragmentLoader.getCurrentFragment();
            if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
                startActivityPage((Activity) context, pager, requestCode, from);
            } else {
                openFromFragmentPage(fragment, pager, requestCode, from);
            }
        } else if (context instanceof Activity) {
            startActivityPage((Activity) context, pager, requestCode, from);
        } else {
            // Non-Activity contexts are rejected because startActivityForResult needs an Activity.
            throw new RuntimeException("we need a activity instance to start activity");
        }
    }

    private static void startActivityPage(Activity context, Pager pager, int requestCode, String from) {
        AccountService account = MusicContext.ensureTracker().createRouter().getAccountService();
        Activity activity = context;
        if (pager.needLogin() && !account.isLogin()) {
            // The login screen is started with 10000 in place of the caller's code. Inside the
            // loader activity, the target and original code are saved in its intent first. Other
            // activities start login with code 0, save nothing, and never open the requested page.
            int newRequestCode = 10000;
            if (activity instanceof MusicFragmentLoaderActivity) {
                Intent currentIntent = activity.getIntent();
                Bundle bundle = pager.getBundle();
                if (bundle != null) {
                    // These extras are written into the running activity's own intent, not into a
                    // new one.
                    currentIntent.putExtras(bundle);
                }
                if (!TextUtils.isEmpty(from)) {
                    currentIntent.putExtra("from", from);
                }
                currentIntent.putExtra("_fragment", pager.getName());
                currentIntent.putExtra("req_code_origin", requestCode);
                account.startLogin(activity, null, newRequestCode);
            } else {
                account.startLogin(activity, null, 0);
            }
        } else {
            Intent intent = new Intent(activity, MusicFragmentLoaderActivity.class);
            Bundle bundle = pager.getBundle();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("_fragment", pager.getName());
            if (!TextUtils.isEmpty(from)) {
                // Outside the loader activity, from is reported as user activity rather than
                // passed on; inside it, from travels as an extra.
                if (!(activity instanceof MusicFragmentLoaderActivity)) {
                    DataStatistics.getInstance().reportUserActive(from);
                } else {
                    intent.putExtra("from", from);
                }
            }
            // A requestCode of 0, the default of the shorter overloads, still asks for a result,
            // since only negative codes skip it.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openFromFragment(Fragment fragment, Pager pager, int requestCode) {
        openFromFragmentPage(fragment, pager, requestCode, null);
    }

    private static void openFromFragmentPage(Fragment fragment, Pager pager, int requestCode, String from) {
        // A PageRouter fragment hosted outside the loader activity is rejected, so such callers
        // must use the context overloads.
        if ((fragment instanceof PageRouter)
                && fragment.getActivity() != null
                && !(fragment.getActivity() instanceof MusicFragmentLoaderActivity)) {
            throw new RuntimeException("use open(context) instead, if you use kfcFragment and do not use KFCFragmentLoaderActivity");
        }

        // A null activity means the fragment is not attached, so there is no intent to write to
        // and nothing to start from.
        if (fragment.getActivity() == null) {
            throw new RuntimeException("give me a context");
        }

        AccountService account = MusicContext.ensureTracker().createRouter().getAccountService();

        // Unlike startActivityPage, this path always saves the target into the host activity's
        // intent before login, whatever the type of that activity.
        if (pager.needLogin() && !account.isLogin()) {
            Intent currentIntent = fragment.getActivity().getIntent();
            Bundle bundle = pager.getBundle();
            if (bundle != null) {
                currentIntent.putExtras(bundle);
            }
            if (!TextUtils.isEmpty(from)) {
                currentIntent.putExtra("from", from);
            }
            currentIntent.putExtra("_fragment", pager.getName());
            currentIntent.putExtra("req_code_origin", requestCode);
            int newRequestCode = 10000;
            account.startLogin(fragment.getContext(), null, newRequestCode);
        } else {
            Intent intent = new Intent(fragment.getContext(), MusicFragmentLoaderActivity.class);
            Bundle bundle = pager.getBundle();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("from", from);
            }
            intent.putExtra("_fragment", pager.getName());
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Finds the Pager class for the host's class by naming convention and lets it fill the host
     * from bundle extras.
     */
    public static void bindArgs(Object object, Bundle bundle) {
        try {
            PageAnnotation annotation = object.getClass().getAnnotation(PageAnnotation.class);
            if (annotation == null) {
                Log.e("PagerHelper", "args bind fail, make sure your Fragment has a Pager annotation");
                return;
            }

            // Example: name "songDetail" on a class in package app.player resolves to
            // app.player.SongDetailPager. An empty name makes substring throw
            // StringIndexOutOfBoundsException, which none of these catch clauses handle.
            String name = annotation.name().isEmpty() ? annotation.value() : annotation.name();
            String capitalName = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());

            String pagerName = object.getClass().getPackage().getName() + "." + capitalName + "Pager";
            // The class needs an accessible no-argument constructor. Instantiation failures, a
            // missing class, or a class that is not a Pager are reported and logged, and binding
            // is skipped.
            Pager pager = (Pager) Class.forName(pagerName).newInstance();

            pager.bind(object, bundle);
        } catch (InstantiationException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        } catch (ClassNotFoundException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        } catch (ClassCastException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        }
    }

    /**
     * Uses the same lookup as the Bundle overload, but the pager reads the arguments from a Uri.
     */
    public static void bindArgs(Object object, Uri uri) {
        try {
            PageAnnotation annotation = object.getClass().getAnnotation(PageAnnotation.class);
            if (annotation == null) {
                Log.e("PagerHelper", "args bind fail, make sure your Fragment has a Pager annotation");
                return;
            }

            String name = annotation.name().isEmpty() ? annotation.value() : annotation.name();
            String capitalName = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());

            String pagerName = object.getClass().getPackage().getName() + "." + capitalName + "Pager";
            Pager pager = (Pager) Class.forName(pagerName).newInstance();

            pager.bind(object, uri);
        } catch (InstantiationException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        } catch (ClassNotFoundException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        } catch (ClassCastException e) {
            ErrorReporter2.report(e);
            Log.e("PagerHelper", e.getMessage());
        }
    }
}
