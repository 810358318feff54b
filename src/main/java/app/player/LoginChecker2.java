/*
 * Resolves a Bolts Task telling an Activity whether the user is logged in, opening a login screen
 * when not. checkLogin2 cancels any unfinished earlier task, creates a new TaskCompletionSource,
 * and either completes it at once when the account is already logged in or routes to the login
 * page with REQUEST_LOGIN. The owning Activity must then pass its onActivityResult calls here,
 * which complete and drop the pending source. isLoginSuccess folds a task's completion, fault,
 * cancellation and result into one boolean.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;
import bolts.TaskCompletionSource;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import tv.danmaku.android.log.BLog;

/**
 * 登陆检查器，检查一个 Activity 是否已登陆。
 */
public final class LoginChecker2 {
    private @Nullable TaskCompletionSource<LoginResult> loginTask;
    private @NonNull Activity activity;

    public LoginChecker2(@NonNull Activity activity) {
        this.activity = activity;
    }

    public static boolean isLoginSuccess(Task<LoginResult> task) {
        // A task cancelled by a later checkLogin2 yields false, as does a completed task whose
        // LoginResult has success false, such as one completed with a result code other than
        // RESULT_OK from the login page.
        return task != null && task.isCompleted() && !task.isFaulted() && !task.isCancelled()
                && task.getResult() != null && task.getResult().getSuccess();
    }

    public static class LoginResult {
        private boolean success;
        private boolean finished;

        private LoginResult(){}

        private LoginResult(boolean success, boolean finished) {
            this.success = success;
            this.finished = finished;
        }

        public boolean getSuccess() {
            return success;
        }
    }


    /**
     * 调用该方法后，应该合理地监听 {@link Activity#onActivityResult(int, int, Intent)}。
     * 在方法中调用 {@link #onActivityResult(int, int, Intent)} 来保证异步操作顺利地处理结束。
     */
    public Task<LoginResult> checkLogin2() {
        // Cancel the old request if any.
        cancelPendingTask();
        loginTask = new TaskCompletionSource<>();
        BiliAccount account = BiliAccount.getInstance(activity);
        if (account.isLoggedIn()) {
            loginTask.setResult(new LoginResult(true, false));
        } else {
            startLoginPage();
        }

        return loginTask.getTask();
    }

    /**
     * 通过以下方法来得知是否进行 {@link #checkLogin2()} 时发生了登陆的操作。
     * @return true 代表该结果已被处理。
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying REQUEST_LOGIN returns true, even when no task is pending and only a
        // warning is logged.
        if (requestCode == REQUEST_LOGIN) {
            if (loginTask == null) {
                BLog.w("LoginChecker", "on shit, are you forget to call checkLogin()? ");
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    loginTask.setResult(new LoginResult(true, true));
                } else {
                    loginTask.setResult(new LoginResult(false, true));
                }

                // Clearing the source means a repeated result for the same request only logs a
                // warning rather than completing the source again.
                loginTask = null;
            }

            return true;
        }

        return false;
    }

    private void cancelPendingTask() {
        if (loginTask != null) {
            // The warning and setCancelled() apply only while the old task is not completed.
            if (!loginTask.getTask().isCompleted()) {
                BLog.w("LoginChecker", "FBI WARRING！checkLogin() called while another login task is on process. "
                + "Report the detail situation to @Rowan");
                loginTask.setCancelled();
            }

            loginTask = null;
        }
    }
    private static final int REQUEST_LOGIN = 31415; // 就那个 π 3.1415926
    private void startLoginPage() {
        Router.getGlobal().withContext(activity)
                .withRequestCode(REQUEST_LOGIN)
                .getInstance("activity://main/login/");
    }
}
