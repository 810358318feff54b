/*
 * Turns the fragment's report-listener interface into a call to the adapter's static report
 * helper. The reported list is passed on unchanged, together with the bound fragment.
 */
package app.player;

import java.util.List;

/**
 * Forwards report events to the owning fragment.
 */
final class CommentSelectionCallback implements CommentListFragment.CommentActions.ReportListener {
    private final CommentListFragment fragment;

    private CommentSelectionCallback(CommentListFragment commentListFragment) {
        this.fragment = commentListFragment;
    }

    /**
     * The constructor is private, so this factory is the only way to bind a callback to a
     * fragment.
     */
    static CommentListFragment.CommentActions.ReportListener create(CommentListFragment commentListFragment) {
        return new CommentSelectionCallback(commentListFragment);
    }

    @Override
    public void onReport(List list) {
        CommentListFragment.CommentAdapter.reportViaFragment(this.fragment, list);
    }
}
