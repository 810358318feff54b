/*
 * Handles the SEND_GIFT, WELCOME and WELCOME_GUARD commands listed in @Command. It takes the
 * nested "data" object and forwards it as JSON text to the matching GiftListener callback.
 */
package app.player;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

@Command({"SEND_GIFT", "WELCOME", "WELCOME_GUARD"})
public class GiftMessageHandler extends DanmuListener {

    private GiftListener listener;

    public GiftMessageHandler(GiftListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        // optJSONObject gives null when "data" is absent or not an object, and then the message is
        // reported as not consumed.
        JSONObject giftData = data.optJSONObject("data");
        if (giftData != null) {
            if ("SEND_GIFT".equals(cmd)) {
                listener.onSendGift(giftData.toString());
            } else if ("WELCOME".equals(cmd)) {
                listener.onWelcome(giftData.toString());
            } else if ("WELCOME_GUARD".equals(cmd)) {
                listener.onWelcomeGuard(giftData.toString());
            } else {
                // A command outside the three is logged, yet still counted as handled because data
                // was present.
                BLog.e("GiftMessageHandler", "cmd handled by illegal handler:" + cmd);
            }
            return true;
        }
        return false;
    }

    public interface GiftListener {
        void onSendGift(String gift);

        void onWelcome(String welcome);

        void onWelcomeGuard(String welcomeGuard);
    }
}
