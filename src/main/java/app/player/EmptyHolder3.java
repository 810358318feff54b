/*
 * Builds a placeholder row: a bare View that fills the parent's width but has zero height, so it
 * takes no visible space. Each creation logs a warning under the comment.holder tag.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.android.log.BLog;

public final class EmptyHolder3 extends BaseCommentHolder {
    public EmptyHolder3(@NonNull View itemView) {
        super(itemView);
    }

    public static EmptyHolder3 createEmpty(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        View view = new View(parent.getContext());
        view.setLayoutParams(layoutParams);
        BLog.w("comment.holder", "create empty holder");
        return new EmptyHolder3(view);
    }
}
