/*
 * Connects a comment subpage to a caller's CommentListener, forwarding header, count and enabled
 * events and sending statistics when an item is removed. bindCommentListener holds the caller's
 * listener only through a WeakReference, so the subpage's callback does not keep it alive. Each
 * forwarded event first reads that reference and is dropped once it has been cleared.
 * unbindCommentListener removes the callback by setting the subpage's listener to null. Both
 * methods do nothing unless the page is a CommentSubpage.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.music.app.base.statistic.DataStatistics;
import app.player.DensityUtils;

import java.lang.ref.WeakReference;

public class CommentBinder {

    public interface CommentListener {
        void onStateChanged(int i);

        void onVisibilityChanged(boolean z);

        void onViewRemoved(View view);
    }


    /**
     * Each override in the anonymous NoOpCommentListener runs the super implementation first and
     * only then forwards to the weakly held listener.
     */
    public static void bindCommentListener(Object page, final CommentListener listener) {
        if (page instanceof CommentSubpage) {
            final WeakReference<CommentListener> weakListener = new WeakReference<>(listener);
            ((CommentSubpage) page).setListener(new NoOpCommentListener() {
                @Override
                public void addHeader(View headerView) {
                    super.addHeader(headerView);
                    // The parent must be read before removeView, because a detached view no longer
                    // reports a parent. The parent gets a 54dp bottom margin converted to pixels,
                    // and the detached header is handed to the listener.
                    ViewGroup parentView = (ViewGroup) headerView.getParent();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
                    lp.bottomMargin = DensityUtils.dpToPx(parentView.getContext(), 54.0f);
                    parentView.setLayoutParams(lp);
                    parentView.removeView(headerView);
                    CommentListener removedListener = weakListener.get();
                    if (removedListener != null) {
                        removedListener.onViewRemoved(headerView);
                    }
                }

                @Override
                public void addFooter(View footerView) {
                    super.addFooter(footerView);
                }

                @Override
                public void setCount(int count) {
                    super.setCount(count);
                    CommentListener stateListener = weakListener.get();
                    if (stateListener != null) {
                        stateListener.onStateChanged(count);
                    }
                }

                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                    CommentListener visibilityListener = weakListener.get();
                    if (visibilityListener != null) {
                        visibilityListener.onVisibilityChanged(enabled);
                    }
                }

                @Override
                public void onItemRemoved(CommentItemViewModel item) {
                    super.onItemRemoved(item);
                    CommentContext commentContext = item.getCommentContext();
                    long oid = commentContext.getThreadId();
                    long spmid = commentContext.getTimestamp();
                    int type = commentContext.getType();
                    // Statistics are sent only for a positive thread id and a positive type. Type
                    // 19 reports a plain event, and type 14 reports a song event carrying the
                    // thread id and the context timestamp. Any other type reports nothing.
                    if (oid > 0 && type > 0) {
                        if (type == 19) {
                            DataStatistics.getInstance().reportEvent("menu_detail_comment_success");
                        } else if (type == 14) {
                            DataStatistics.getInstance().reportSongEvent("song_send_comment", oid, spmid);
                        }
                    }
                }
            });
        }
    }

    public static void unbindCommentListener(Object page) {
        if (page != null && (page instanceof CommentSubpage)) {
            ((CommentSubpage) page).setListener((CommentCallbacks) null);
        }
    }

}
