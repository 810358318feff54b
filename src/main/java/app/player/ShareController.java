/*
 * Carries out page requests against the hosting activity. Title updates are forced onto the main
 * thread. Share content and the share window go to router actions with the raw JSON under
 * "share_content". release resets sharing and detaches the activity, after which finish and
 * updateTitle do nothing.
 */
package app.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.lib.router.Router;

/**
 * 分享处理中心
 */
public class ShareController {

    private final Handler mainHandler;

    protected AppCompatActivity activity;

    public ShareController(AppCompatActivity activity) {
        this.activity = activity;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void onResume() {

    }

    public void release() {
        // The reset goes out while the activity is still set, so the router still gets a context.
        Router.getGlobal().withContext(activity).getInstance("action://main/share/reset/");
        this.activity = null;
    }

    public void finish() {
        if (this.activity != null) {
            this.activity.finish();
        }
    }


    public void updateTitle(final String title) {
        if (this.activity != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The activity is checked again inside the job, because release may clear it
                    // before a posted job runs.
                    if (activity == null || activity.getSupportActionBar() == null) {
                        return;
                    }
                    activity.getSupportActionBar().setTitle(title);
                }
            });
        }
    }

    public void setShareContent(String params) {
        Router.getGlobal().withContext(activity).withExtra("share_content", params).getInstance("action://main/share/set-content/");
    }

    public void showShareWindow(String params) {
        Router.getGlobal().withContext(activity).withExtra("share_content", params).getInstance("action://main/share/show/");
    }

    /**
     * Empty hook; subclasses decide how a URI is opened.
     */
    public void openUri(Uri uri, boolean isInternal) {
    }

    public void runOnMain(Runnable job) {
        // Runs inline when already on the main looper, so calls from the UI thread take effect at
        // once; otherwise the job is posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.run();
        } else {
            mainHandler.post(job);
        }
    }
}
