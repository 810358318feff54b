/*
 * Thin facade over an EventHub invoker. Calls are forwarded by target and method name, and they
 * return null or false when no invoker is held.
 */
package tv.danmaku.biliplayer.api;

import app.player.EventHub;

public class PlayerApiWrapper {
    private EventHub.EventInvoker delegate;

    protected PlayerApiWrapper(EventHub.EventInvoker invoker) {
        this.delegate = invoker;
    }

    public static PlayerApiWrapper wrap(EventHub.EventInvoker invoker) {
        // Gives null rather than a wrapper for a null invoker, so callers must null-check the
        // result.
        return invoker == null ? null : new PlayerApiWrapper(invoker);
    }

    public <T> T invoke(Object target, String method, Object... rest) {
        return this.delegate != null ? this.delegate.invoke(target, method, rest) : null;
    }

    public boolean isEnabled() {
        return this.delegate != null ? this.delegate.isAlive() : false;
    }
}
