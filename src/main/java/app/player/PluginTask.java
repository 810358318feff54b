/*
 * Holds one plugin's name, version, environment, current state and collected errors, and creates
 * the factory for its load task. The state starts at -1 and is read and written under a read-write
 * lock so loader threads see the latest value. errors and the other fields are not guarded by that
 * lock.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 保存插件相关的任务执行的信息，一个任务对应一个{@link PluginLoadTask2}得实现
 *
 */
public abstract class PluginTask<P extends PluginLoadTask2> {
    final String version;
    final String name;
    @NonNull
    protected final List<Exception> errors;
    protected int errorCode;
    protected PluginEnvironment environment;
    protected int state;
    private ReadWriteLock stateLock;

    public PluginTask(@NonNull String name, @NonNull String version) {
        this.name = name;
        this.version = version;
        this.state = -1;
        // errorCode holds the retry count that PluginLoader reads through getRetryCount. It starts
        // negative, so a task whose setRetryCount is never called gets no load attempts.
        this.errorCode = -2233;
        stateLock = new ReentrantReadWriteLock();
        errors = new ArrayList<>();
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getState() {
        stateLock.readLock().lock();
        try {
            return state;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    public void setState(int state) {
        stateLock.writeLock().lock();
        try {
            this.state = state;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    public PluginTask addError(@NonNull Exception e) {
        this.errors.add(e);
        return this;
    }

    public List<Exception> getErrors() {
        // Returns the live list, so callers see errors added later.
        return errors;
    }

    public int getRetryCount() {
        return errorCode;
    }

    public void setRetryCount(int retryCount) {
        this.errorCode = retryCount;
    }

    @NonNull
    public PluginEnvironment getEnvironment() {
        return environment;
    }

    public PluginTask setEnvironment(@NonNull PluginEnvironment environment) {
        this.environment = environment;
        return this;
    }

    public abstract PluginLoadTaskFactory<P> createFactory();
}
