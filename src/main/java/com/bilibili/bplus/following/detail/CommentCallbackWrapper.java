/*
 * Adapts a CommentInputManager to the CommentPoster.PostCallback interface by forwarding each
 * onCommentPosted call, with the same comment and request, to the manager fixed at construction.
 */
package com.bilibili.bplus.following.detail;

import app.player.CommentInputManager;
import app.player.CommentPoster;

import com.bilibili.app.comm.comment2.model.BiliComment;

final class CommentCallbackWrapper implements CommentPoster.PostCallback {

    private final CommentInputManager delegate;

    private CommentCallbackWrapper(CommentInputManager delegate) {
        this.delegate = delegate;
    }

    static CommentPoster.PostCallback create(CommentInputManager delegate) {
        return new CommentCallbackWrapper(delegate);
    }

    @Override
    public void onCommentPosted(BiliComment biliComment, CommentPoster.PostRequest request) {
        delegate.onCommentPosted(biliComment, request);
    }
}
