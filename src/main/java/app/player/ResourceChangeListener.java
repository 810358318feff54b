/*
 * Receives the previous and the new resolve params on a resource change.
 */
package app.player;

import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public interface ResourceChangeListener {

    void onResourceChanged(ResolveResourceParams from, ResolveResourceParams to);
}
