/*
 * Turns a plugin task into a resolved environment through the mod resource client. resolve looks
 * up the resource for the task's name and version. If that resource is unavailable, a forced
 * update starts; its listener sets state 10 in onStart and 11 on each progress result, and on
 * success feeds the new resource to resolveResource. resolveResource sets state 12 and the
 * environment, or 13 on error. Each state change is reported before the optional callback runs.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.mod.ModIndex;
import com.bilibili.lib.mod.ModRatio;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.exception.UpdateError;

import tv.danmaku.android.log.BLog;

public class PluginResolver {

    private Context context;
    private PluginReporter reporter;

    public PluginResolver(@NonNull Context context, @NonNull PluginReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    public void resolve(@NonNull PluginTask task, ResolveCallback callback) {
        // Only an unavailable result leads to requestUpdate; an available one is resolved
        // directly.
        ModResource resource = ModResourceClient.getInstance().getResource(context, task.getName(), task.getVersion());
        if (!resource.isAvailable()) {
            updateAndResolve(task, callback);
        } else {
            resolveResource(resource, task, callback);
        }
    }

    private void resolveResource(@NonNull ModResource resource, @NonNull PluginTask task, ResolveCallback callback) {
        try {
            PluginEnvironment environment = PluginResources.fromModResource(resource);
            // A null environment, which fromModResource returns for an unavailable resource,
            // changes no state and calls no callback.
            if (environment != null) {
                environment.checkDirs();
                task.setEnvironment(environment);
                // State 12 is set before onDownloaded, and PluginManager starts a task only if it
                // is in state 12 at that point.
                task.setState(12);
                reporter.report(task);
                if (callback != null) {
                    callback.onDownloaded(task);
                }
            }
        } catch (PluginError e) {
            // A PluginError from building or checking the environment sets state 13 and reaches
            // onDownloadError instead of propagating.
            task.setState(13);
            reporter.reportError(task, e);
            if (callback != null) {
                callback.onDownloadError(task, e);
            }
        }
    }

    private void updateAndResolve(@NonNull PluginTask task, ResolveCallback callback) {
        BLog.d("plugin.modresolver", "ModResource is not available, update now.");
        ModUpdateInfo updateInfo = new ModUpdateInfo.Builder(task.getName(), task.getVersion())
                .setForce(true)
                .build();
        ModResourceClient.getInstance().requestUpdate(context, updateInfo, new ModResourceClient.ModResourceUpdateListener() {

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public void onStart(ModUpdateInfo mod) {
                task.setState(10);
                reporter.report(task);
                if (callback != null) {
                    callback.onReady(task);
                }
            }

            // Progress strings, status and finish events are ignored. Completion arrives through
            // onResourceReady, and failure through onFail.
            @Override
            public void onProgress(String s, String s1) {
            }

            @Override
            public void onResourceReady(@NonNull ModResource modResource) {
                // The updated resource goes through the same resolution as a resource that was
                // available locally.
                resolveResource(modResource, task, callback);
            }

            @Override
            public void onStatus(String s, String s1) {
            }

            @Override
            public void onResult(ModUpdateInfo mod, ModRatio modRatio) {
                // Each progress result sets state 11 and passes the same ratio to the reporter and
                // to the callback.
                task.setState(11);
                reporter.reportProgress(task, modRatio.getRatio());
                if (callback != null) {
                    callback.onDownloadProgress(task, modRatio.getRatio());
                }
            }

            @Override
            public void onFinish(ModUpdateInfo mod) {
            }

            @Override
            public void onFail(ModUpdateInfo mod, ModIndex modIndex) {
                task.setState(13);
                // The mod index's number becomes the UpdateError code that is reported and passed
                // on.
                UpdateError error = new UpdateError(modIndex.getIndex());
                reporter.reportError(task, error);
                if (callback != null) {
                    callback.onDownloadError(task, error);
                }
            }
        });
    }

    /**
     * Receiver of resolution events. Every call site checks it for null, so callers may pass none.
     */
    public interface ResolveCallback {

        void onReady(PluginTask task);

        void onDownloadProgress(PluginTask task, float progress);

        void onDownloadError(PluginTask task, PluginError error);

        void onDownloaded(PluginTask task);
    }
}
