package app.player;

import android.os.Handler;
import android.os.Message;

import com.bilibili.upper.videoup.model.TaskRemainByte;

/**
 * The messages that the upload steps send to the upload's handler (VideoUploadHandler): a code
 * with an object (a file name, an error text), or the progress (code 5) with the bytes left.
 */
public class UploadMessenger {

    public static void sendMessageObject(Handler handler, int what, Object obj) {
        if (handler != null) handler.sendMessage(Message.obtain(handler, what, obj));
    }

    public static void sendRemainBytes(Handler handler, int progress, long remainBytes) {
        if (handler == null) return;
        TaskRemainByte remain = new TaskRemainByte();
        remain.remainBytes = remainBytes;
        Message message = Message.obtain(handler, 5, remain);
        message.arg1 = progress;
        handler.sendMessage(message);
    }
}
