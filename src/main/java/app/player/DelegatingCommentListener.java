/*
 * Forwards each CommentCallbacks call to a replaceable delegate and does nothing when the delegate
 * is null: void calls return at once, boolean calls return false and getMessage returns null.
 * Subclasses can override single callbacks. The @CallSuper methods require an override to call up,
 * so the delegate still receives those calls.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.view.View;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

public class DelegatingCommentListener implements CommentCallbacks {
    /**
     * May be null, whether it comes from the constructor or from setDelegate. Every method checks
     * it before use.
     */
    private CommentCallbacks delegate;

    public DelegatingCommentListener(CommentCallbacks delegate) {
        this.delegate = delegate;
    }

    /**
     * Swaps the target at any time. Later calls go to the new delegate; earlier calls are not
     * replayed to it.
     */
    public void setDelegate(CommentCallbacks callbacks) {
        this.delegate = callbacks;
    }

    @Override
    @CallSuper
    public void setRefreshing(boolean refreshing) {
        if (this.delegate != null) {
            this.delegate.setRefreshing(refreshing);
        }
    }

    @Override
    @CallSuper
    public boolean onItemChanged(CommentItemViewModel itemViewModel) {
        // With no delegate the result is false and nothing is consulted. Otherwise the delegate's
        // answer is returned unchanged.
        return this.delegate != null && this.delegate.onItemChanged(itemViewModel);
    }

    @Override
    @CallSuper
    public boolean onContextChanged(CommentContext commentContext) {
        return this.delegate != null && this.delegate.onContextChanged(commentContext);
    }

    @Override
    public boolean isVisible(CommentItemViewModel itemViewModel) {
        return this.delegate != null && this.delegate.isVisible(itemViewModel);
    }

    @Override
    public boolean isSameContext(CommentContext commentContext) {
        return this.delegate != null && this.delegate.isSameContext(commentContext);
    }

    @Override
    public boolean onFoldedChanged(PrimaryFoldedViewModel foldedViewModel) {
        return this.delegate != null && this.delegate.onFoldedChanged(foldedViewModel);
    }

    @Override
    public boolean isExpanded(CommentItemViewModel root) {
        return this.delegate != null && this.delegate.isExpanded(root);
    }

    @Override
    @CallSuper
    public void addHeader(View header) {
        if (this.delegate != null) {
            this.delegate.addHeader(header);
        }
    }

    @Override
    @CallSuper
    public void addFooter(View footer) {
        if (this.delegate != null) {
            this.delegate.addFooter(footer);
        }
    }


    @Override
    public void onItemRemoved(CommentItemViewModel viewModel) {
        if (this.delegate != null) {
            this.delegate.onItemRemoved(viewModel);
        }
    }

    @Override
    public void refresh() {
        if (this.delegate != null) {
            this.delegate.refresh();
        }
    }

    /**
     * false covers both cases: there is no delegate, or the delegate returned false.
     */
    @Override
    public boolean handleAction(CommentSubpage fragment) {
        return this.delegate != null && this.delegate.handleAction(fragment);
    }

    @Override
    public void setCount(int count) {
        if (this.delegate != null) {
            this.delegate.setCount(count);
        }
    }

    @Override
    public void clear() {
        if (this.delegate != null) {
            this.delegate.clear();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.delegate != null) {
            this.delegate.setEnabled(enabled);
        }
    }

    /**
     * null means either there is no delegate or the delegate returned null for this code.
     */
    @Override
    public CharSequence getMessage(int code) {
        return this.delegate != null ? this.delegate.getMessage(code) : null;
    }

}
