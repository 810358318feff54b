/*
 * Turns the fragment's delete-listener interface into a call to the adapter's static delete
 * helper. The selected list is passed on together with the bound fragment.
 */
package app.player;

import java.util.List;

/**
 * Forwards delete events to the owning fragment.
 */
final class ItemSelectionCallback implements CommentListFragment.CommentActions.DeleteListener {
    private final CommentListFragment fragment;

    private ItemSelectionCallback(CommentListFragment commentListFragment) {
        this.fragment = commentListFragment;
    }

    /**
     * The constructor is private, so each instance comes from this factory and stays tied to one
     * fragment.
     */
    static CommentListFragment.CommentActions.DeleteListener create(CommentListFragment commentListFragment) {
        return new ItemSelectionCallback(commentListFragment);
    }

    @Override
    public void onDelete(List list) {
        CommentListFragment.CommentAdapter.deleteViaFragment(this.fragment, list);
    }
}
