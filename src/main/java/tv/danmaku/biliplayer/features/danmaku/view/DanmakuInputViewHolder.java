package tv.danmaku.biliplayer.features.danmaku.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Task;
import tv.danmaku.biliplayer.api.DanmakuPostApi;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.danmaku.DanmakuStyle;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.DanmakuFactory;

/**
 * Sends what the user typed in the danmaku input to the comment server, and tells the player's
 * handler how it went: 60001 with the sent danmaku and 60004 when the server took it, 60003 with
 * the server's code and message when it refused.
 */
public class DanmakuInputViewHolder {

    private volatile Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The danmaku shows at the play position (ms) of the page's cid. The page, jump source, pay
     * state, screen mode and adapter are those of the player that sends it.
     */
    public void submitDanmaku(Activity activity, final String cid, final long avid, int page, int position, int jumpFrom,
                              DanmakuStyle style, boolean needPay, int mode, PlayerAdapter adapter) {
        if (activity == null || style == null || style.text == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final Danmaku danmaku = DanmakuFactory.createByType(style.mode);
        danmaku.text = style.text.toString();
        danmaku.setTime(position);
        danmaku.setTextSize(style.textSize);
        danmaku.setTextColor(style.color);
        danmaku.mine = true;
        final Map<String, String> form = new HashMap<>();
        form.put("type", "1");
        form.put("oid", cid);
        form.put("msg", danmaku.text);
        form.put("progress", String.valueOf(position));
        form.put("mode", String.valueOf(style.mode));
        form.put("fontsize", String.valueOf(style.textSize));
        form.put("color", String.valueOf(style.color));
        form.put("rnd", String.valueOf(System.currentTimeMillis()));
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                JSONObject result;
                try {
                    result = DanmakuPostApi.postDanmaku(context, cid, String.valueOf(avid), form);
                } catch (Exception e) {
                    send(60003, -1, null);
                    return null;
                }
                int code = result == null ? -1 : result.getIntValue("code");
                if (code == 0) {
                    send(60001, 0, danmaku);
                    send(60004, 0, null);
                } else {
                    send(60003, code, result == null ? null : result.getString("message"));
                }
                return null;
            }
        });
    }

    private void send(int what, int arg1, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, arg1, 0, obj));
        }
    }
}
