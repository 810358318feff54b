/*
 * Stand-in for the Oppo push SDK's callback (not served), under the name the app imports: the
 * answers of the register, alias, tag, account and status calls.
 */
package app.player;

import java.util.List;

public interface OppoPushListener {
    void onRegister(int code, String registerId);

    void onUnregister(int code);

    void onGetAliases(int code, List<OppoSubscribeResult> list);

    void onSetAliases(int code, List<OppoSubscribeResult> list);

    void onUnsetAliases(int code, List<OppoSubscribeResult> list);

    void onGetTags(int code, List<OppoSubscribeResult> list);

    void onSetTags(int code, List<OppoSubscribeResult> list);

    void onUnsetTags(int code, List<OppoSubscribeResult> list);

    void onGetUserAccounts(int code, List<OppoSubscribeResult> list);

    void onSetUserAccounts(int code, List<OppoSubscribeResult> list);

    void onUnsetUserAccounts(int code, List<OppoSubscribeResult> list);

    void onGetPushStatus(int code, int status);

    void onSetPushTime(int code, String time);

    void onGetNotificationStatus(int code, int status);
}
