/*
 * Implements CommentCallbacks with empty bodies: void callbacks do nothing, every boolean method
 * returns false and getMessage returns null. These are the same answers DelegatingCommentListener
 * gives when it has no delegate. It can be passed wherever a CommentCallbacks is required but no
 * reaction is wanted.
 */
package app.player;

import android.view.View;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

public class NoOpCommentListener implements CommentCallbacks {

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public boolean onItemChanged(CommentItemViewModel itemViewModel) {
        // Every boolean method returns false, so queries such as isVisible and isExpanded answer
        // no for any item.
        return false;
    }

    @Override
    public boolean onContextChanged(CommentContext commentContext) {
        return false;
    }

    @Override
    public boolean isVisible(CommentItemViewModel itemViewModel) {
        return false;
    }

    @Override
    public boolean isSameContext(CommentContext commentContext) {
        return false;
    }

    @Override
    public boolean onFoldedChanged(PrimaryFoldedViewModel foldedViewModel) {
        return false;
    }

    @Override
    public boolean isExpanded(CommentItemViewModel root) {
        return false;
    }

    @Override
    public void addHeader(View view) {

    }

    @Override
    public void addFooter(View view) {

    }


    @Override
    public void onItemRemoved(CommentItemViewModel viewModel) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean handleAction(CommentSubpage fragment) {
        return false;
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public CharSequence getMessage(int code) {
        // Returns null rather than empty text for every code.
        return null;
    }

}
