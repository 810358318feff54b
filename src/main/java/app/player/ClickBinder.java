/*
 * Static helpers that put click and long-click listeners on a View, each forwarding to a
 * GuardedMapper. The public setters choose a private binder by what the handler receives: null,
 * the clicked View, or a fixed tag string.
 */
package app.player;

import android.view.View;

public final class ClickBinder {

    /**
     * The handler is taken as a raw type and receives null on each click.
     */
    public static void setOnClick(View view, GuardedMapper handler) {
        bindVoidClick(view, handler);
    }

    public static void setOnViewClick(View view, GuardedMapper<View, Void> handler) {
        bindViewClick(view, handler);
    }

    public static void setOnStringClick(View view, GuardedMapper<String, Void> handler, String tag) {
        bindStringClick(view, handler, tag);
    }

    private static <R> void bindVoidClick(View view, final GuardedMapper<Void, R> handler) {
        // A null handler still installs a listener, which then does nothing when clicked.
        view.setOnClickListener(view1 -> {
            if (handler != null) {
                handler.apply(null);
            }
        });
    }

    private static <R> void bindViewClick(View view, final GuardedMapper<View, R> handler) {
        view.setOnClickListener(view1 -> {
            if (handler != null) {
                handler.apply(view1);
            }
        });
    }

    /**
     * The tag is captured when the listener is set, so every click passes that same string.
     */
    private static <R> void bindStringClick(View view, final GuardedMapper<String, R> handler, final String tag) {
        view.setOnClickListener(view1 -> {
            if (handler != null) {
                handler.apply(tag);
            }
        });
    }

    public static void setOnLongClick(View view, final GuardedMapper<Void, Boolean> handler) {
        // With a null handler the long click is reported as not consumed.
        view.setOnLongClickListener(view1 -> handler != null && handler.apply(null));
    }
}
