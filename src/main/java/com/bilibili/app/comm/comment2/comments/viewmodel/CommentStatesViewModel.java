/*
 * Holds the observable load states for the refresh, load-more, top and upper sections, plus
 * display flags for error, content, empty and footer. Content starts shown and the other flags
 * start false. No behaviour is added beyond the AccountAwareViewModel constructor.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.CommentContext;

public class CommentStatesViewModel extends AccountAwareViewModel {

    public final LoadState refreshState = new LoadState();
    public final LoadState loadMoreState = new LoadState();
    public final LoadState topState = new LoadState();
    public final LoadState upperState = new LoadState();
    public final ObservableBoolean hasError = new ObservableBoolean();
    public final ObservableBoolean showContent = new ObservableBoolean(true);
    public final ObservableBoolean showEmpty = new ObservableBoolean();
    public final ObservableBoolean showFooter = new ObservableBoolean();

    public CommentStatesViewModel(Context context, CommentContext commentContext) {
        super(context, commentContext);
    }
}
