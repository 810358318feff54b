/*
 * Wraps a ResultCallback3 so results reach handleSuccess or handleError only while the owner is
 * alive and not cancelled. The owner is weakly held; once it is collected or its state is 1,
 * results are dropped.
 */
package app.player;

import java.lang.ref.WeakReference;

/*
    用来通知接口调用结果，避免生命周期引起的内存泄露和crash
 */
public abstract class WeakCallback<T> implements ResultCallback3<T> {

    private WeakReference<Cancellable2> cancellableRef;

    /**
     * With a null owner every result is dropped, because the reference yields null.
     */
    public WeakCallback(Cancellable2 activity) {
        cancellableRef = new WeakReference<Cancellable2>(activity);
    }

    @Override
    public final void onSuccess(T t) {
        if (!isCancelled()) {
            handleSuccess(t);
        }
    }

    public abstract void handleSuccess(T result) ;

    @Override
    public final void onError(Throwable t) {
        if (!isCancelled()) {
            handleError(t);
        }
    }

    public abstract void handleError(Throwable t) ;

    private boolean isCancelled() {
        boolean cancelled = false;
        if (cancellableRef != null) {
            Cancellable2 cancellable = cancellableRef.get();
            // state 1 means cancelled
            cancelled = cancellable == null || cancellable.getState() == 1;
        }
        return cancelled;
    }
}
