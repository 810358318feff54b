package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the comment pages' analytics events (clicks on cards, emotes, menus, the input and the
 * send button; shows) through {@link EventReporter2}, each under "reply_" and its action.
 */
public final class ReplyInfoEyesReporter {
    private ReplyInfoEyesReporter() {
    }

    private static void report(String action, String... keyValues) {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            extras.put(keyValues[i], keyValues[i + 1]);
        }
        EventReporter2.reportClick(false, "reply_" + action, extras);
    }

    public static void reportCardAllClick(int type, long oid, int from) {
        report("card_all_click", "type", String.valueOf(type), "oid", String.valueOf(oid), "from", String.valueOf(from));
    }

    public static void reportCardClick(String position) {
        report("card_click", "position", position);
    }

    public static void reportCardClick(long oid) {
        report("card_click", "oid", String.valueOf(oid));
    }

    public static void reportDeleteLogClick() {
        report("delete_log_click");
    }

    public static void reportDeleteState(String state) {
        report("delete_state", "state", state);
    }

    public static void reportDialogueClick() {
        report("dialogue_click");
    }

    public static void reportEmojiClick(long oid) {
        report("emoji_click", "oid", String.valueOf(oid));
    }

    public static void reportEmojiClick(String type) {
        report("emoji_click", "type", type);
    }

    public static void reportEmojiClick(String packageId, String emoteId) {
        report("emoji_click", "package_id", packageId, "emote_id", emoteId);
    }

    public static void reportVipEmojiClick(String packageId, String emoteId) {
        report("vip_emoji_click", "package_id", packageId, "emote_id", emoteId);
    }

    public static void reportEnterPageClick() {
        report("enter_page_click");
    }

    public static void reportFoldingReplyClick(int from) {
        report("folding_reply_click", "from", String.valueOf(from));
    }

    public static void reportHotReplyClick() {
        report("hot_reply_click");
    }

    public static void reportInputBoxClick(int from) {
        report("input_box_click", "from", String.valueOf(from));
    }

    public static void reportItemClick() {
        report("item_click");
    }

    public static void reportLoginGuideTimes() {
        report("login_guide");
    }

    public static void reportMoreClick(int item) {
        report("more_click", "item", String.valueOf(item));
    }

    public static void reportNameClick() {
        report("name_click");
    }

    public static void reportPressClick() {
        report("press_click");
    }

    public static void reportSendClick(String from, String emotes, String forward) {
        report("send_click", "from", from, "emotes", emotes, "forward", forward);
    }

    public static void reportShow(int count) {
        EventReporter2.reportShow(false, "reply_show", singleton("count", String.valueOf(count)));
    }

    public static void reportSpecialReplyClick(String text) {
        report("special_reply_click", "text", text);
    }

    public static void reportSpecialReplyShow(String data) {
        EventReporter2.reportShow(false, "reply_special_reply_show", singleton("data", data));
    }

    public static void reportSwitchClick(int type, long oid, int mode) {
        report("switch_click", "type", String.valueOf(type), "oid", String.valueOf(oid), "mode", String.valueOf(mode));
    }

    public static void reportUrlClick() {
        report("url_click");
    }

    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> extras = new HashMap<>();
        extras.put(key, value);
        return extras;
    }
}
