/*
 * Drives one plugin task from update success to a ready behavior. dispatchUpdate accepts only
 * tasks in state 12 and marks them 20, then builds a load task from the task's factory, runs it
 * with retries, and creates the behavior proxy. Each transition sets the task state, reports it
 * through PluginReporter and calls the optional listener. The states are 21 for loaded, 22 for
 * load failed, 23 for behavior ready and 24 for behavior failed. Loading is retried, while
 * behavior creation is tried only once.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.plugin.exception.LoadError;
import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

import tv.danmaku.android.log.BLog;

/**
 * 插件加载器
 * 每次加载由一个{@link PluginLoadTask2} 完成全部加载工作，
 * 同时会在加载的过程中调用{@link PluginReporter} 进行状态上报，
 * 每次加载过程终点是 behavior 成功创建。
 *
 */
public class PluginLoader {
    private Context context;
    private PluginBehaviorManager behaviorFactory;
    private PluginReporter reporter;
    public PluginLoader(@NonNull Context context, PluginBehaviorManager behaviorFactory, @NonNull PluginReporter reporter) {
        this.context = context;
        this.behaviorFactory = behaviorFactory;
        this.reporter = reporter;
    }

    /**
     * 处理更新任务的递交
     * 需同步的工作转交给其他的方法执行
     * 同时只可能处理状态为 STATE_UPDATE_SUCCESS的任务
     *
     * @param task 当前的更新任务
     * @param listener 状态回调监听者
     */
    public void dispatchUpdate(@NonNull PluginTask task, @Nullable PluginListener listener) {
        // 12: STATE_UPDATE_SUCCESS
        if (task.getState() == 12) {
            onUpdateSuccess(task, listener);
            loadAndCreate(task, listener);
        } else {
            failWithMessage(task, "Expecting STATE_UPDATE_SUCCESS but got " + task.getState(), listener);
        }
    }

    /**
     * 执行后台加载任务。
     * 捕获、解决、中间抛出加载过程中的异常，保证加载结果总能回调listener中的方法
     *
     * @param task 当前的加载任务
     * @param listener 状态回调监听者
     */
    private void loadAndCreate(@NonNull PluginTask task, PluginListener listener) {
        PluginLoadTask2 loadTask;
        // 1. 创建后台任务
        loadTask = createTask(task);

        // 2. 任务执行，根据异常进行重试
        loadWithRetry(loadTask, task, listener);
        // 22: 加载失败，已回调，不再创建behavior
        if (task.getState() == 22) {
            // loadWithRetry has already reported its own failure with state 22, so returning here
            // keeps a behavior failure from being reported on top of it.
            return;
        }

        // 3. 创建BehaviorProxy
        createBehavior(loadTask, task, listener);
    }

    /**
     * Every dispatch gets a new factory and load task, so no loaded state carries over from an
     * earlier task.
     */
    private PluginLoadTask2 createTask(@NonNull PluginTask task) {
        PluginLoadTaskFactory factory = task.createFactory();
        PluginLoadTask2 loadTask = factory.createTask(task.getEnvironment());
        return loadTask;
    }

    /**
     * 使用给定的loadTask信息加载给定的，并在发生异常时进行重试
     */
    private void loadWithRetry(@NonNull PluginLoadTask2 loadTask, @NonNull PluginTask task,  PluginListener listener) {
        int retryCount = task.getRetryCount();
        int retryIndex = 0;
        LoadError loadError = null;
        // Runs load up to getRetryCount times. For example, a count of 3 with every attempt
        // failing makes three attempts and reports only the last error. With a count of zero or
        // less, no load is attempted.
        while (retryIndex < retryCount) {
            try {
                loadTask.load(context);
                onLoadSuccess(task, listener);
                return;
            } catch (LoadError error) {
                BLog.e("plugin.pluginloader", "Load plugin " + task.getVersion() + " retry due to " + error.getMessage());
                loadError =  error;
                retryIndex++;
            }
        }
        // 当重试次数用完时，回调出错
        failWithError(task, loadError, listener);
    }

    /**
     * 使用给定的loadTask创建Behavior，并在创建过程中记录出现的异常。
     * 在这个阶段不进行重试
     *
     * @param loadTask 当前的loadTask。
     * @param task 当前的本征任务
     * @param listener 状态监听者
     */
    private void createBehavior(@NonNull PluginLoadTask2 loadTask, @NonNull PluginTask task, PluginListener listener) {
        // 21: STATE_LOAD_BEFORE_CREATE_BEHAVIOR
        if (task.getState() == 21) {
            BLog.v("plugin.pluginloader", "Before create plugin " + task.getVersion() + " behavior, state = " + task.getState());
            try {
                // Runs newBehavior and the proxy wrapping; any exception, not only a LoadError,
                // becomes LoadError 4008 and state 24, with no retry.
                loadTask.createBehaviorProxy(context);
                onBehaviorCreated(loadTask.getBehavior(), task, listener);
            } catch (Exception e) {
                BLog.e("plugin.pluginloader", "Create plugin " + task.getVersion() + " behavior fail " + e.getMessage());
                failBehaviorCreation(task, new LoadError(e, 4008), listener);
            }
        } else {
            failWithMessage(task, "Expecting STATE_LOAD_BEFORE_CREATE_BEHAVIOR but got " + task.getState(), listener);
        }
    }

    private void onUpdateSuccess(PluginTask task, PluginListener listener) {
        // Setting 20 marks the update as accepted; listener.onSuccess fires here, before any load
        // attempt.
        task.setState(20);
        reporter.report(task);
        if (listener != null) {
            listener.onSuccess(task);
        }
    }

    private void onLoadSuccess(PluginTask task, PluginListener listener) {
        BLog.v("plugin.pluginloader", "Plugin " + task.getVersion() + " load successful, state = " + task.getState());
        task.setState(21);
        reporter.report(task);
        if (listener != null) {
            // Load success is signalled through onStop, not onSuccess.
            listener.onStop(task);
        }
    }


    private void failWithMessage(PluginTask task, @NonNull String msg, PluginListener listener) {
        // Every message-only failure in this class is a state mismatch, reported with code 1002.
        failWithError(task, new PluginError(msg, 1002), listener);
    }

    private void failWithError(PluginTask task, PluginError error, PluginListener listener) {
        // 22: 加载失败
        task.setState(22);
        // The error is reported before it is recorded and before the listener is notified, so the
        // event carries state 22.
        reporter.reportError(task, error);
        task.addError(error);
        if (listener != null) {
            listener.onError(task, error);
        }
    }

    private void onBehaviorCreated(PluginBehavior behavior, PluginTask task, PluginListener listener) {
        // 23: behavior 已就绪
        task.setState(23);
        reporter.report(task);
        // A null behavior still reaches state 23 and the listener, but it is not registered with
        // the manager.
        if (behavior != null) {
            behaviorFactory.setBehavior(task, behavior);
        }
        if (listener != null) {
            listener.onBehaviorReady(task, behavior);
        }
    }

    private void failBehaviorCreation(PluginTask task, PluginError error, PluginListener listener) {
        // 24: behavior 创建失败
        task.setState(24);
        reporter.reportError(task, error);
        task.addError(error);
        if (listener != null) {
            listener.onError(task, error);
        }
    }
}
