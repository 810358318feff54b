/*
 * The contract for comment-target routing. matches picks a handler by type and subtype, isValid
 * checks that the parameters carry the id the handler needs, and navigate opens the target.
 */
package app.player;

import android.content.Context;

public interface RouteHandler {

    boolean matches(int type, int subType);

    boolean isValid(RouteParams param);

    void navigate(Context context, RouteParams param);

    /**
     * A mutable carrier with public fields. Each handler reads only the id it needs, and the
     * URI-based handlers forward type and subType unchanged.
     */
    class RouteParams {
        /**
         * 路由所需数据
         */
        public long targetId;   //目标内容id
        public long episodeId;  //剧集id
        public long anchorCommentId;
        public String commentScene;
        public int type;
        public int subType;
    }
}
