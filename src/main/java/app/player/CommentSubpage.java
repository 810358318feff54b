/*
 * A child page of the comment sheet. It receives the callbacks listener, an attachment and a
 * placeholder, and is told when it is shown, hidden or reset.
 */
package app.player;

import com.bilibili.app.comm.comment2.attachment.ShareContent;

public interface CommentSubpage extends CommentPostListener {
    void setListener(CommentCallbacks callbacks);

    void setAttachment(ShareContent shareContent);

    void setPlaceholder(String str);

    void onPageShow();

    void onPageHide();

    void onPageReset();
}
