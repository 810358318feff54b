/*
 * Event invoker that holds its target through a weak reference, so registering it does not keep
 * the target alive. Calls go to invokeOn while the target exists; after collection or clearTarget,
 * invoke returns null and isAlive reports false.
 */
package app.player;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public abstract class WeakEventInvoker<T> implements EventHub.EventInvoker {
    private WeakReference<T> targetRef;

    public WeakEventInvoker(@NotNull T target) {
        targetRef = new WeakReference<T>(target);
    }

    @Override
    public <K> K invoke(Object sender, String event, Object... args) {
        T target = targetRef.get();
        return (target != null) ? invokeOn(target, sender, event, args) : null;
    }

    @Override
    public boolean isAlive() {
        return targetRef.get() != null;
    }

    public void clearTarget() {
        targetRef.clear();
    }

    protected abstract <K> K invokeOn(@NotNull T target, Object sender, String event, Object... args);
}
