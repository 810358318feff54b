/*
 * Process-wide singleton that forwards text messages to a single MessageSink set through
 * setListener. Messages sent while no sink is set are dropped, and setting a new sink replaces the
 * old one.
 */
package app.player;

import android.content.Context;

public class MessageDispatcher {

    private static MessageDispatcher instance;
    private MessageSink listener;

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    private MessageDispatcher() {

    }

    public void setListener(MessageSink listener) {
        // Passing null detaches the sink, so later messages are dropped.
        this.listener = listener;
    }

    /**
     * 推送消息，带一个简明的题目，以及文本
     *
     * @param context 上下文
     * @param title   题目
     * @param text    文本
     */
    public void showMessageWithTitle(Context context, String title, String text) {
        // Silently ignored when no sink is registered.
        if (listener != null) {
            listener.showMessageWithTitle(context, title, text);
        }
    }

    /**
     * 显示消息，仅为文本
     *
     * @param context 上下文
     * @param text    文本
     */
    public void showMessage(Context context, String text) {
        if (listener != null) {
            listener.showMessage(context, text);
        }
    }
}
