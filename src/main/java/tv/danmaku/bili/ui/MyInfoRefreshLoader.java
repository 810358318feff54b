/*
 * Refreshes the signed-in account's info off the main thread and delivers the outcome as a
 * RefreshResult event on the host activity's event bus. The static helpers add and look up the
 * fragment in a fragment manager under one fixed tag. onAttach binds the subscription holder to
 * the activity and fetches the account manager, onActivityCreated registers the fragment on the
 * bus, and onDestroy and onDetach both unregister it.
 */
package tv.danmaku.bili.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.player.EventBusProvider;
import app.player.SubscriptionHolder;

import bolts.Task;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.ui.BaseRetainFragment;

public class MyInfoRefreshLoader extends BaseRetainFragment {
    private static final String FRAGMENT_TAG = "MyInfoRefreshLoaderFragment.loader";
    private BiliAccount accountManager;
    private SubscriptionHolder eventBus = new SubscriptionHolder();

    /**
     * Casts whatever fragment carries the tag, so only MyInfoRefreshLoader instances may be added
     * under it; returns null when no fragment has the tag.
     */
    public static MyInfoRefreshLoader find(FragmentManager fm) {
        return (MyInfoRefreshLoader) fm.findFragmentByTag(FRAGMENT_TAG);
    }

    public static MyInfoRefreshLoader find(FragmentActivity activity) {
        return find(activity.getSupportFragmentManager());
    }

    /**
     * Adds the given fragment itself under the shared tag, so callers pass a MyInfoRefreshLoader
     * here. Committing with state loss lets the add go through after the activity has saved its
     * state, but such an add is not part of that saved state.
     */
    public static void addLoader(FragmentManager fm, Fragment parent) {
        fm.beginTransaction().add(parent, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static void addLoader(FragmentActivity activity, Fragment parent) {
        addLoader(activity.getSupportFragmentManager(), parent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBusProvider busThread;
        if (activity instanceof EventBusProvider) {
            busThread = (EventBusProvider) activity;
            this.eventBus.bindTo(busThread);
            this.accountManager = BiliAccount.getInstance(activity);
            return;
        }
        // Host activities must implement EventBusProvider; any other activity fails the attach
        // here.
        throw new IllegalArgumentException("Make activity " + activity.getClass().getName() + " implements EventBusHost");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionHolder.unregisterIfNeeded(this.eventBus);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SubscriptionHolder.unregisterIfNeeded(this.eventBus);
    }

    /**
     * Needs onAttach to have run, since accountManager is set there. Each call posts exactly one
     * RefreshResult: with task.getResult() when task.isCompleted() holds and it is non-null, otherwise with
     * task.getError().
     */
    public void refreshAccount() {
        // The refresh runs on a background thread and the continuation on the UI thread, so
        // subscribers receive the event on the main thread.
        Task.callInBackground(() -> this.accountManager.refreshAccountInfo()).continueWith(task -> {
            if (task.isCompleted() && task.getResult() != null) {
                this.eventBus.post(new RefreshResult(task.getResult()));
            } else {
                this.eventBus.post(new RefreshResult(task.getError()));
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only one of account or exception is set, by whichever constructor is used; both stay null
     * when the task finished with a null result and no error.
     */
    public static class RefreshResult {
        public AccountInfo account;
        public Exception exception;

        RefreshResult(Exception exception) {
            this.exception = exception;
        }

        RefreshResult(AccountInfo account) {
            this.account = account;
        }
    }
}
