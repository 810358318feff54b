/*
 * Router action that opens a topic from a card passed as JSON in the request extras, together with
 * the request code the caller supplied.
 */
package app.player;

import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import org.json.JSONException;
import org.json.JSONObject;

public class RepostPublishV2Action implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return handleCard(request);
    }

    public String handleCard(RouteRequest2 request) {
        Bundle bundle = request.extras;
        if (bundle != null) {
            String cardJson = bundle.getString("card");
            int code = bundle.getInt("requestCode");
            if (!TextUtils.isEmpty(cardJson)) {
                String cover = "";
                String userName = "";
                // cover and userName are read from the JSON when it parses. On a parse error they
                // stay empty strings, and the topic still opens with the raw JSON.
                try {
                    final JSONObject json = new JSONObject(cardJson);
                    cover = json.optString("cover");
                    userName = json.optString("userName");
                } catch (JSONException e) {
                    ErrorLogger2.log(e);
                }
                CardRouter.openTopic(request.context, cardJson, code, cover, userName);
            }
        }
        return null;
    }

}
