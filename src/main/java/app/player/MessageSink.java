package app.player;

import android.content.Context;

/**
 * Receiver for user-facing messages. MessageDispatcher forwards to a single registered sink.
 */
public interface MessageSink {
    /**
     * 显示消息，仅为文本
     *
     * @param context 上下文
     * @param text    文本
     */
    public void showMessage(Context context, String text);

    /**
     * 推送消息，带一个简明的题目，以及文本
     *
     * @param context 上下文
     * @param title   题目
     * @param text    文本
     */
    public void showMessageWithTitle(Context context, String title, String text);
}
