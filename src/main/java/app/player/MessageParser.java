/*
 * Turns live room messages into message objects for the chat list. parseRoomHistory maps the typed
 * history entries, and the other parse methods each read one JSON string, check its first
 * character and, for most, a minimum size, and copy fields by index or key into a new message; a
 * string of the wrong shape gives null, and a caught parse error is logged and gives null. Missing
 * values fall back to the JSON opt defaults, and zero fan or level colors are replaced by
 * defaults. createAction only wraps its three strings.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.bilibililive.api.entity.LiveRoomHistoryMsg;
import com.bilibili.bilibililive.ui.livestreaming.util.StringUtilsKt;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig;
import com.bilibili.norraria.live.interaction.GuardUtilsKt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

public class MessageParser {


    public static List<BaseLiveText> parseRoomHistory(LiveRoomHistoryMsg data, long anchorId) {
        // Always returns a list, empty when data or its rooms are null or empty; entries that are
        // null or whose text is blank after trimming are skipped.
        List<BaseLiveText> messages = new ArrayList<>();
        if (data != null && data.mRooms != null && !data.mRooms.isEmpty()) {
            for (LiveRoomHistoryMsg.Msg next : data.mRooms) {
                if (next != null) {
                    String danmuContent = next.mText;
                    // Text is checked both raw and trimmed, so whitespace-only messages are
                    // dropped; the stored content and nickname are trimmed.
                    if (!StringUtilsKt.isNullOrEmpty((CharSequence) danmuContent) && !StringUtilsKt.isNullOrEmpty((CharSequence) danmuContent.trim())) {
                        DanmakuMessage danmu = new DanmakuMessage();
                        danmu.setUserId(next.mUid);
                        danmu.setUserName(next.mNickName.trim());
                        danmu.setColorHex(next.mUnameColor);
                        danmu.setContent(danmuContent.trim());
                        danmu.setVip(next.mMonthVip);
                        danmu.setSuperVip(next.mYearVip);
                        // The anchor flag is 1 only when the sender's uid equals anchorId.
                        danmu.setAnchor(anchorId == next.mUid ? 1 : 0);
                        danmu.setManager(next.mIsadmin);
                        danmu.setRank(next.mGuardLevel);
                        // The medal array must hold at least five entries: index 0 is the fan
                        // level, 1 the name, 4 the color.
                        if (next.mMedal != null && next.mMedal.length >= 5) {
                            danmu.setFanLevel(toInt(next.mMedal[0]));
                            danmu.setFanColor(toInt(next.mMedal[4]));
                            danmu.setFanName(toText(next.mMedal[1]));
                            // no color sent: use the default one for the fan level
                            if (danmu.getFanColor() == 0) {
                                danmu.setFanColor(RankColorTable.getInstance().getColor(danmu.getFanLevel()));
                            }
                        }
                        // The level array needs three entries: index 0 is the user level and 2 its
                        // color, with 0xFFD4CD used when the color is 0.
                        if (next.mLevel != null && next.mLevel.length >= 3) {
                            danmu.setUserLevel(toInt(next.mLevel[0]));
                            danmu.setUserLevelColor(toInt(next.mLevel[2]));
                            if (danmu.getUserLevelColor() == 0) {
                                danmu.setUserLevelColor(0xFFD4CD);
                            }
                        }
                        if (next.mTitle != null && next.mTitle.length >= 1) {
                            danmu.setMedalName(toText(next.mTitle[0]));
                        }
                        messages.add(danmu);
                    }
                }
            }
        }
        return messages;
    }

    /**
     * The cast unboxes only an Integer; null or any other type, such as a Long or a String, gives
     * 0.
     */
    private static int toInt(Object object) {
        int value = 0;
        try {
            if (object != null) {
                value = (int) (object);
            }
        } catch (ClassCastException e) {
            //ignore
        }
        return value;
    }

    private static String toText(Object object) {
        // null becomes an empty string; anything else uses its toString.
        String value = "";
        try {
            value = object == null ? "" : object.toString();
        } catch (ClassCastException e) {
            //ignore
        }
        return value;
    }


    public static DanmakuMessage parseChatMessage(String json, long anchorId) {
        DanmakuMessage result = null;
        // Only a JSON array string starting with "[[" is parsed. Index 1 is the text, 2 the user
        // array, 3 the fan medal, 4 the user level, 5 the title and 7 the guard rank; a missing or
        // blank text or a user array shorter than five gives null.
        if (!TextUtils.isEmpty(json) && json.startsWith("[[")) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() >= 5) {
                    String danmuContent = array.optString(1);
                    if (!TextUtils.isEmpty(danmuContent) && !TextUtils.isEmpty(danmuContent.trim())) {
                        JSONArray user = array.optJSONArray(2);
                        if (user != null && user.length() >= 5) {
                            DanmakuMessage danmu = new DanmakuMessage();
                            // User array: index 0 uid, 1 name, 2 manager flag, 3 and 4 the two vip
                            // flags, 7 an optional color string that defaults to empty.
                            danmu.setUserId(user.optLong(0));
                            danmu.setUserName(user.optString(1));
                            danmu.setContent(danmuContent.trim());
                            danmu.setVip(user.optInt(3));
                            danmu.setSuperVip(user.optInt(4));
                            danmu.setManager(user.optInt(2));
                            danmu.setAnchor(user.optLong(0) == anchorId ? 1 : 0);
                            danmu.setColorHex(user.optString(7, ""));
                            JSONArray fans = array.optJSONArray(3);
                            // Fan medal array: index 0 level, 1 name, 4 color, with the level's
                            // table color when index 4 is 0, as in parseRoomHistory.
                            if (fans != null && fans.length() >= 5) {
                                danmu.setFanLevel(fans.optInt(0));
                                danmu.setFanName(fans.optString(1));
                                danmu.setFanColor(fans.optInt(4));
                                if (danmu.getFanColor() == 0) {
                                    danmu.setFanColor(RankColorTable.getInstance().getColor(danmu.getFanLevel()));
                                }
                            }
                            JSONArray userLevel = array.optJSONArray(4);
                            // Level array: index 0 level, 2 color, with the same 0xFFD4CD fallback
                            // as parseRoomHistory.
                            if (userLevel != null && userLevel.length() >= 3) {
                                danmu.setUserLevel(userLevel.optInt(0));
                                danmu.setUserLevelColor(userLevel.optInt(2));
                                if (danmu.getUserLevelColor() == 0) {
                                    danmu.setUserLevelColor(0xFFD4CD);
                                }
                            }
                            JSONArray title = array.optJSONArray(5);
                            if (title != null && title.length() >= 1) {
                                danmu.setMedalName(title.optString(0));
                            }
                            // Index 7 is read with optInt, so an array of five to seven entries
                            // gives rank 0.
                            danmu.setRank(array.optInt(7));
                            result = danmu;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a malformed array, is logged and the result stays null.
                ErrorLogger2.log(e);
            }
        }
        return result;
    }

    public static GiftChatMessage parseGiftMessage(String json) {
        GiftChatMessage result = null;
        // Needs a JSON object with at least six keys; absent keys keep opt defaults such as 0 and
        // the empty string.
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.length() >= 6) {
                    GiftChatMessage gift = new GiftChatMessage();
                    gift.setUserName(object.optString("uname"));
                    gift.setMessage(object.optString("action"));
                    gift.setIconId(object.optLong("giftId"));
                    gift.setGiftName(object.optString("giftName"));
                    gift.setCount(object.optInt("num"));
                    gift.setExtraText(object.optString("rnd"));
                    gift.setColorType(object.optInt("super"));
                    gift.setUserId(object.optLong("uid"));
                    gift.setRank(object.optInt("effect_block"));
                    gift.setTitleText(object.optString("face"));
                    gift.setLimit(object.optInt("super_gift_num"));
                    gift.setPosition(object.optInt("guard_level"));
                    gift.setSortOrder(object.optInt("price"));
                    gift.setFooter(object.optString("tag_image"));
                    // The start time is the parse moment, not a time sent in the message.
                    gift.setStartTime(System.currentTimeMillis());
                    // The gift config is looked up by the gift id just stored as the icon id.
                    NorraRiaGiftConfig config = GuardUtilsKt.getGuardStyle().getGiftConfig(gift.getIconId());


                    // mStayTime is in seconds: 5 gives 5000 ms, while no config or a zero stay
                    // time gives 3000 ms. Type 2 gifts get 60000 ms for the timestamp and the rest
                    // 10000 ms.
                    gift.setDuration(config != null && config.mStayTime != 0 ? config.mStayTime * 1000L : 3000L);
                    gift.setTimestamp(config != null && config.mType == 2 ? 60 * 1000L : 10000L);

                    // A nested combo_send object is read with the same keys as parseComboMessage
                    // and attached as the badge.
                    JSONObject comboObj = object.optJSONObject("combo_send");
                    if (comboObj != null) {
                        GiftMessage badge = new GiftMessage();
                        badge.setUserId(comboObj.optLong("uid"));
                        badge.setUserName(comboObj.optString("uname"));
                        badge.setComboCount(comboObj.optInt("combo_num"));
                        badge.setGiftName(comboObj.optString("gift_name"));
                        badge.setGiftId(comboObj.optLong("gift_id"));
                        badge.setText(comboObj.optString("action"));
                        gift.setBadge(badge);
                    }
                    result = gift;
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
        return result;
    }

    public static BaseLiveText parseUserInfo(String json, long anchorId) {
        BaseLiveText text = null;
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(json);
                // Needs at least four keys; the entry is highlighted when its uid equals anchorId.
                if (object.length() >= 4) {
                    LiveEnterText enterText = new LiveEnterText();
                    enterText.setGuardState(object.optInt("isadmin"));
                    enterText.setVipState(object.optInt("svip"));
                    enterText.setManagerState(object.optInt("vip"));
                    enterText.setUserId(object.optLong("uid"));
                    enterText.setNickname(object.optString("uname"));
                    enterText.setHighlighted(enterText.getUserId() == anchorId);
                    text = enterText;
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
        return text;
    }

    public static BaseLiveText parseGuardUser(String json, long anchorId) {
        BaseLiveText text = null;
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(json);

                // Needs at least three keys; only JSONException is caught here.
                if (object.length() >= 3) {
                    EnterRoomMessage message = new EnterRoomMessage();
                    message.setUserId(object.optLong("uid"));
                    message.setIconId(object.optInt("guard_level"));
                    message.setNickname(object.optString("username"));
                    // Highlighted when the uid matches anchorId; guard_level is stored as the icon
                    // id.
                    message.setHighlighted(message.getUserId() == anchorId);
                    text = message;
                }
            } catch (JSONException e) {
                ErrorLogger2.log(e);
            }
        }
        return text;
    }

    public static GiftMessage parseComboMessage(String json) {
        GiftMessage comboSend = null;
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            try {
                // No key count is checked, so any object gives a message with opt defaults; on an
                // exception null is returned.
                JSONObject object = new JSONObject(json);
                comboSend = new GiftMessage();
                comboSend.setUserId(object.optLong("uid"));
                comboSend.setUserName(object.optString("uname"));
                comboSend.setComboCount(object.optInt("combo_num"));
                comboSend.setGiftName(object.optString("gift_name"));
                comboSend.setGiftId(object.optLong("gift_id"));
                comboSend.setText(object.optString("action"));
            } catch (Exception e) {
                BLog.e(e.getMessage());
                comboSend = null;
            }
        }
        return comboSend;
    }

    @Nullable
    public static StyledTextMessage parseGuardMessage(String json) {
        StyledTextMessage guardMsg = null;
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(json);
                // The uid is stored through setExpireTime and the username as the text.
                StyledTextMessage message = new StyledTextMessage();
                message.setStyle(object.optInt("op_type"));
                message.setExpireTime(object.optLong("uid"));
                message.setText(object.optString("username"));
                message.setLevel(object.optInt("guard_level"));
                // only op types 1 and 2 are accepted
                if (message.getStyle() == 1) {
                    guardMsg = message;
                } else if (message.getStyle() == 2) {
                    guardMsg = message;
                }
            } catch (JSONException e) {
                BLog.e(e.getMessage());
            }
        }
        // Any other op type, or a parse error, leaves this null.
        return guardMsg;


    }

    /**
     * Builds an action message from the room id, action and user id in that order.
     */
    public static ActionMessage createAction(String roomId, String action, String userId) {
        ActionMessage message = new ActionMessage();
        message.setValues(roomId, action, userId);
        return message;
    }


}
