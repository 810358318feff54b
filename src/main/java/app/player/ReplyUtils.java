/*
 * Helpers for the reply input box: placing a "reply to" prefix at the start of the text, checking
 * the text's length and reacting to a failed send. The prefix is marked by a TagSpan over its
 * characters, which lets findReplySpan locate and remove it later. validateLength subtracts a
 * prefix length that the caller supplies.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.input.view.CommentInputDialog;
import com.bilibili.lib.router.Router;
import com.bilibili.upper.api.bean.UpperComment;
import com.bilibili.upper.widget.input.InputBarBase;

public class ReplyUtils {

    /**
     * Any existing prefix is removed first by deleting the range of the first TagSpan found. Then,
     * if comment is non-null, a new prefix built from the replier is inserted at 0 and tagged.
     * With a null comment the call only clears the prefix. Example: switching the reply from x to
     * y changes "Reply x: hi" to "hi" and then to y's prefix followed by "hi".
     */
    public static void insertReplyPrefix(Context context, InputBarBase commentInputWidget, UpperComment
            comment) {
        if (commentInputWidget != null) {
            Editable editable = commentInputWidget.getText();
            TagSpan firstSpan = findReplySpan(editable);
            if (firstSpan != null) {
                editable.delete(editable.getSpanStart(firstSpan), editable
                        .getSpanEnd(firstSpan));
            }
            if (comment != null) {
                int len;
                String prefix = context
                        .getString(ResourceIds9.Strings.upper_feedback_reply_comment, comment.replier);
                len = prefix.length();
                editable.insert(0, prefix);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge out of the span,
                // so a later delete of the span's range removes only the prefix.
                editable.setSpan(new TagSpan(context), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Same steps as the input-bar overload, applied to the dialog's input bar text.
     */
    public static void insertReplyPrefix(Context context, CommentInputDialog commentInputDialog,
            UpperComment comment) {
        if (commentInputDialog != null) {
            Editable editable = commentInputDialog.getInputBar().getText();
            TagSpan firstSpan = findReplySpan(editable);
            if (firstSpan != null) {
                editable.delete(editable.getSpanStart(firstSpan), editable
                        .getSpanEnd(firstSpan));
            }
            if (comment != null) {
                int len;
                String prefix = context
                        .getString(ResourceIds9.Strings.upper_feedback_reply_comment, comment.replier);
                len = prefix.length();
                editable.insert(0, prefix);
                editable.setSpan(new TagSpan(context), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static TagSpan findReplySpan(Editable editable) {
        // Returns the first span in the array getSpans gives back, or null when there is none.
        TagSpan tagSpans[] = editable.getSpans(0, editable.length(), TagSpan.class);
        if (tagSpans.length > 0) {
            return tagSpans[0];
        }
        return null;
    }

    /**
     * Fails with a toast on empty text, text that is only the prefix, or a remainder of 1000 or
     * more characters. Example: with a prefix of 8, a length of 1008 leaves 1000 and is rejected,
     * while 1007 leaves 999 and passes.
     */
    public static boolean validateLength(Context context, @NonNull Editable text, int replyPrefixLength) {
        if (text.length() == 0) {
            ToastHelper.showShort(context, context.getString(ResourceIds9.Strings.upper_feedback_comment_nothing));
            return false;
        } else {
            // 计算时要去掉位于头部的prefix
            if (text.length() - replyPrefixLength == 0) {
                ToastHelper.showShort(context, context
                        .getString(ResourceIds9.Strings.upper_feedback_comment_nothing));
                return false;
            } else if (text.length() - replyPrefixLength >= 1000) {
                ToastHelper.showShort(context, context
                        .getString(ResourceIds9.Strings.upper_feedback_comment_upper_limit));
                return false;
            } else {
                return true;
            }
        }
    }

    public static void handleSendError(Context context, Throwable t) {
        // Throwables of any other type get no feedback here.
        if (t instanceof BiliApiException) {
            BiliApiException exp = (BiliApiException) t;
            // These two codes open the authority dialog route, passing the code and message as
            // extras.
            if (exp.mCode == 61001 || exp.mCode == 61002) {
                Bundle args = new Bundle();
                args.putInt("errorCode", exp.mCode);
                args.putString("errorMsg", exp.getMessage());
                Router.getGlobal().withContext(context)
                        .withExtras(args)
                        .getInstance("action://main/authority-dialog");
            } else {
                // Any other API error shows the server's message, or a generic failure string when
                // that message is empty.
                final String msg = exp.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showShort(context, msg);
                } else {
                    ToastHelper.showShort(context, context.getString(ResourceIds9.Strings.upper_comment_failure));
                }
            }
        }
    }

}
