/*
 * Receives each comment that CommentPoster builds locally after a successful post.
 */
package app.player;

import com.bilibili.app.comm.comment2.model.BiliComment;

public interface CommentPostListener {
    void addReply(final BiliComment reply);
}
