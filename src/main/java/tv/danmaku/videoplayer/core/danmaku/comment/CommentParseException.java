/*
 * Checked exception for comment parsing failures; the JSON form keeps only the JSONException's
 * toString text, without attaching it as the cause.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

import org.json.JSONException;

public final class CommentParseException extends Exception {
    private static final long serialVersionUID = 7349228166377147140L;

    /**
     * 评论解析异常
     *
     * @param msg 评论解析异常信息
     */
    public CommentParseException(final String msg) {
        super(msg);
    }

    /**
     * 由JSON异常创建评论解析异常
     *
     * @param e JSON异常
     */
    public CommentParseException(final JSONException e) {
        super(e.toString());
    }
}
