/*
 * Turns the fragment's reply-listener interface into a call to the adapter's static reply helper.
 * Each reply's text and comment then reach the one fragment this callback is bound to.
 */
package app.player;

import com.bilibili.upper.api.bean.UpperComment;

/**
 * Forwards reply events to the owning fragment.
 */
final class CommentActionCallback implements CommentListFragment.CommentActions.ReplyListener {
    private final CommentListFragment fragment;

    private CommentActionCallback(CommentListFragment commentListFragment) {
        this.fragment = commentListFragment;
    }

    /**
     * The constructor is private, so instances come only from this factory, each tied to one
     * fragment for its lifetime.
     */
    static CommentListFragment.CommentActions.ReplyListener create(CommentListFragment commentListFragment) {
        return new CommentActionCallback(commentListFragment);
    }

    @Override
    public void onReply(String str, UpperComment upperComment) {
        CommentListFragment.CommentAdapter.replyViaFragment(this.fragment, str, upperComment);
    }
}
