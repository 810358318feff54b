package app.player;

import android.text.TextUtils;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

/** Puts a mention of the comment's author in front of the reply being written. */
public final class ReplyMentionHelper {

    private ReplyMentionHelper() {
    }

    /** The input's text starts with "@name " afterwards; a text that already does is left as it is. */
    public static void insertMention(CommentItemViewModel item, CommentInputManager input) {
        String name = item.info.name.getValue();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String mention = "@" + name + " ";
        CharSequence text = input.getText();
        if (text == null || !text.toString().startsWith(mention)) {
            input.setText(mention + (text == null ? "" : text));
        }
    }
}
