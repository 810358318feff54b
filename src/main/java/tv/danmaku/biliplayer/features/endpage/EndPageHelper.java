/*
 * Declares static entry points that take an end page view, either binding an interact node with a
 * selector count or clearing it.
 */
package tv.danmaku.biliplayer.features.endpage;

import tv.danmaku.biliplayer.api.model.InteractNode;

public abstract class EndPageHelper {

    public static void bindNode(EndPageView endPageView, InteractNode interactNode, int selectorCount) {
    }

    public static void clearView(EndPageView endPageView) {
    }
}
