/*
 * Base for comment pages used as a CommentSubpage. It keeps the CommentCallbacks delegate and the
 * current ShareContent attachment, and listens on the ShareNotifier singleton for attachments
 * shared under this page's CommentContext key. The observer is added in onContentReady and removed
 * in onDestroyView, so events are heard only while the view exists. Subclasses supply
 * getCommentContext and can react through the onDelegateChanged and onAttachmentChanged hooks.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.FrameLayout;

import app.player.CommentCallbacks;
import app.player.CommentSubpage;
import app.player.CommentVisibilityPolicy;
import app.player.LoadingFragment;
import app.player.NoOpCommentFilter;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.attachment.ShareNotifier;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.model.BiliComment;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseCommentFragment extends LoadingFragment implements CommentSubpage {

	protected CommentCallbacks delegate;
	private ShareContent attachment;
	/**
	 * Ignores events unless they are a ShareEvent with a non-empty key and non-null content that
	 * is not the object already held, and whose key equals CommentContext.buildKey for the current
	 * context. The bundle is cloned so this page keeps its own copy, and only then does
	 * onAttachmentChanged run.
	 */
	private Observer attachmentObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			CommentContext context = getCommentContext();
			if (arg == null || context == null) {
				return;
			}
			if (arg instanceof ShareNotifier.ShareEvent) {
				ShareNotifier.ShareEvent event = (ShareNotifier.ShareEvent) arg;
				if (!TextUtils.isEmpty(event.key) && event.content != null && event.content != attachment) {
					if (TextUtils.equals(event.key, CommentContext.buildKey(context))) {
						Bundle bundle = event.content.getBundle();
						if (bundle != null) {
							attachment = new ShareContent((Bundle) bundle.clone());
							onAttachmentChanged(attachment);
						}
					}
				}
			}
		}
	};

	@CallSuper
	@Override
	public void onContentReady(FrameLayout headerContainer, RecyclerView recyclerView, FrameLayout footerContainer, @Nullable Bundle savedInstanceState) {
		// Pairs with setListener: each one passes the footer container to the delegate only when
		// both exist, so the container reaches the delegate whichever of the two runs second.
		super.onContentReady(headerContainer, recyclerView, footerContainer, savedInstanceState);
		if (delegate != null) {
			delegate.addHeader(getFooterContainer());
		}
		ShareNotifier.getInstance().addObserver(attachmentObserver);
	}

	protected abstract CommentContext getCommentContext();

	@Override
	public final void setListener(CommentCallbacks listener) {
		this.delegate = listener;
		FrameLayout layout = getFooterContainer();
		if (layout != null && delegate != null) {
			delegate.addHeader(layout);
		}
		onDelegateChanged(listener);
	}

	protected void onDelegateChanged(CommentCallbacks listener) {

	}

	@Override
	public void addReply(BiliComment reply) {

	}

	@Override
	public final void setAttachment(ShareContent content) {
		attachment = content;
		CommentContext context = getCommentContext();
		if (context != null) {
			context.attachTo(content, true);
		}
	}

	protected void onAttachmentChanged(ShareContent content) {

	}

	@Nullable
	public final ShareContent getAttachment() {
		return attachment;
	}

	@Override
	public void onPageShow() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors onContentReady: the footer container goes to the delegate's addFooter and share
		// events stop arriving.
		if (delegate != null) {
			delegate.addFooter(getFooterContainer());
		}
		ShareNotifier.getInstance().deleteObserver(attachmentObserver);
	}

	/**
	 * Each override returns false when no delegate is set, otherwise the delegate's answer.
	 */
	private CommentVisibilityPolicy commentFilter = new NoOpCommentFilter() {
		@Override
		public boolean handleHotsClick(CommentContext context) {
			return delegate != null && delegate.onContextChanged(context);
		}

		@Override
		public boolean onReplyEntryClick(CommentItemViewModel item) {
			return delegate != null && delegate.onItemChanged(item);
		}
	};
}
