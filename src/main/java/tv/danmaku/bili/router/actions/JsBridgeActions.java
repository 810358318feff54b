package tv.danmaku.bili.router.actions;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import app.player.ImageSaver2;

/** The web pages' bridge calls that the main module answers. */
public final class JsBridgeActions {

    private JsBridgeActions() {
    }

    /**
     * action://main/js-bridge/save-image: saves the page's image ("image_url", a local file, or
     * "base64_data") to the pictures folder; "canceled" when storage was refused.
     */
    public static class SaveImageAction implements Action<JSONObject> {
        @Override
        public JSONObject act(RouteRequest2 request) {
            Bundle extras = request.extras != null ? request.extras : Bundle.EMPTY;
            return ImageSaver2.saveImage(extras.getString("image_url"), extras.getString("base64_data"),
                    extras.getBoolean("canceled"));
        }
    }
}
