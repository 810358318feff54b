/*
 * Router action for uploader init. For a logged-in user it first creates the upload task database,
 * draft store, archive store and upload task manager on a background task. Then, on the UI thread,
 * it restores and resumes upload tasks, migrates old drafts and starts the feedback log report.
 * The route always returns null, and a logged-out user gets no work.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.upper.draft.DraftMigrationHelper;
import com.bilibili.upper.draft.DraftStore;

import tv.danmaku.android.log.BLog;

public class UpperInitHandler implements Action {
    private static final String TAG = "UperInitAction";

    @Override
    public Object act(RouteRequest2 request) {
        return handleInit(request);
    }

    public Void handleInit(RouteRequest2 request) {
        Context context = request.context.getApplicationContext();
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            try {
                // The catch only covers scheduling the tasks. Exceptions thrown inside the
                // background or UI-thread steps stay in the bolts task and are not logged here.
                initAsync(context);
            } catch (Exception e) {
                BLog.e(TAG, "init error!" + e.getMessage());

            }
        }
        return null;
    }

    private void initCore(Context context) {
        // These calls only obtain the singletons, so their creation happens off the UI thread.
        UploadTaskDb.getInstance(context);
        DraftStore.getInstance(context);
        ArchiveTaskStore.getInstance(context);
        UploadTaskManager.getInstance(context);
    }


    private void initAsync(final Context context) {
        bolts.Task.callInBackground(() -> {
            initCore(context);
            return null;
        }).continueWith(task -> {
            initDraftStore(context);
            initDraftSync(context);
            initFeedback(context);
            return null;
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    private void initDraftStore(Context context) {
        UploadTaskManager.getInstance(context).restoreTasks();
        UploadTaskManager.getInstance(context).resumeTasks();
    }

    private void initDraftSync(Context context) {
        DraftMigrationHelper.migrateOldDrafts(context);
    }

    //技术性意见反馈上报
    private void initFeedback(Context context) {
        TechFeedbackReporter.reportTechFeedback(context);
    }
}
