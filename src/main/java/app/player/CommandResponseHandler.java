/*
 * Parses each received message body into a CommandResponse and passes it to the registered
 * listener, returning whether the message was consumed.
 */
package app.player;

import com.bilibili.norraria.danmaku.beans.CommandResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandResponseHandler extends DanmuListener {

    private ResponseListener listener;

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        boolean isHandled = false;
        try {
            CommandResponse response = JsonUtils.parseObject(data.toString(), CommandResponse.class);
            // setListener must have been called before messages arrive; only JSONException is
            // caught, so false comes back only when parsing fails.
            listener.onResponse(response);
            isHandled = true;
        } catch (JSONException e) {
        }
        return isHandled;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public interface ResponseListener {
        void onResponse(CommandResponse response);
    }
}
