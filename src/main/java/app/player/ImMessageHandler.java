/*
 * Receives IM socket events and sync results and hands each to the component that owns that data:
 * relation and group detail changes go to GroupManager, messages and recalls to ChatManager, read
 * positions to ConversationManager2, and notifications to NotificationManager2 and
 * ImNotifyHandler. Connection state is copied into IMCore's initialized flag and broadcast on the
 * default EventBus as a FlagEvent. Each handler logs under the same tag before it delegates. Apart
 * from the connection handlers, only onKickedError and onServerKickedOut do more than delegate.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.ConversationMssModel;
import com.bilibili.bplus.im.entity.DataChangeNotify;
import com.bilibili.bplus.im.entity.GroupMemberRoleChangeItem;
import com.bilibili.bplus.im.entity.Notification;
import com.bilibili.bplus.im.business.event.FlagEvent;
import com.bilibili.bplus.im.protobuf.MssItem;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.android.log.BLog;

public class ImMessageHandler {
    private static final String logTag = "IM: " + ImMessageHandler.class.getSimpleName();

    private Context context;

    /**
     * The application context from BiliContext is kept for string lookups and preference access.
     */
    public ImMessageHandler() {
        this.context = BiliContext.getApplication();
    }

    /**
     * The shared flag is set before the event is posted, so FlagEvent subscribers already see the
     * new value; onSocketDisconnected keeps the same order.
     */
    public void onSocketConnected() {
        IMCore.getInstance().initialized = true;
        EventBus.getDefault().post(FlagEvent.of(true));
    }

    public void onSocketDisconnected() {
        IMCore.getInstance().initialized = false;
        EventBus.getDefault().post(FlagEvent.of(false));
    }

    public void onSyncRelationDone(boolean more, ArrayList<ChatGroup> newGroups, List<Long> dropGroups, long syncid) {
        BLog.d(logTag, "handleSyncRelationDone");
        GroupManager.getInstance().removeGroups(more, newGroups, dropGroups, syncid);
    }

    public void onSendMsgResult(ChatMessage msg) {
        BLog.d(logTag, "handleSendMsgResult " + msg.getErrCode());
        ChatManager.getInstance().receiveMessage(msg);
    }

    public void onDrawBackMsgResult(ChatMessage msg) {
        BLog.d(logTag, "handleDrawBackMsgResult " + msg.getErrCode());
        ChatManager.getInstance().updateMessageStatus(msg);
    }

    /**
     * Turns a message rejected because the user was kicked into a failed send result. It sets the
     * error code, a localized hint and status 3, then reuses onSendMsgResult so that ChatManager
     * receives it like any other send result.
     */
    public void onKickedError(ChatMessage msg) {
        BLog.d(logTag, "handleKickedError : " + msg.toString());
        msg.setErrCode(-1006);
        msg.setErrMsg(context.getString(AppResources9.StringRes.im_sleep_hint_toast));
        msg.setStatus(3);
        onSendMsgResult(msg);

        // The tracking report holds the socket's last error code, the stored kicked flag and the
        // same -1006 code. The close reason is added only when it is non-zero.
        final Map<String, String> extra = new HashMap<>();
        extra.put("socket_status", String.valueOf(ImSocketManager.getInstance().getLastErrorCode()));
        extra.put("is_kicked", String.valueOf(ImPreferences.getInstance(BiliContext.getApplication()).isKicked()));
        extra.put("err_code", String.valueOf(-1006));
        if (ImSocketManager.getInstance().getCloseReason() != 0) {
            extra.put("socket_close_reason", String.valueOf(ImSocketManager.getInstance().getCloseReason()));
        }
        InfoEyesLogger.reportMap("im.send.failed.track", extra);
    }

    public void onReceiveMssData(List<MssItem> retList) {
        BLog.d(logTag, "handleReceiveMssData");
        ArrayList<ConversationMssModel> localList = ConversationMssModel.toLocalList(retList);
        ConversationManager2.getInstance().applyReadPositions(localList);
    }

    public void onUpdateMss(long nextRequestTimeStamp) {
        BLog.d(logTag, "handleUpdateMss");
        ConversationManager2.getInstance().saveMssTimestamp(nextRequestTimeStamp);
    }

    /**
     * The kicked state is saved first, then the socket is closed with reason -3. An EmptyHolder
     * event is posted only while an account is still logged in.
     */
    public void onServerKickedOut() {
        BLog.d(logTag, "handleServerNotifyKickedOut");
        ImPreferences.getInstance(context).setKicked(true);
        ImSocketManager.getInstance().close(-3);
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            EventBus.getDefault().post(new EmptyHolder());
        }
    }

    public void onReceiveDrawbackList(ArrayList<ChatMessage> recallMessages) {
        BLog.d(logTag, "handleReceiveDrawbackList");
        ChatManager.getInstance().recallMessages(recallMessages);
    }

    public void onReceiveChatList(ArrayList<ChatMessage> chatMessageList) {
        BLog.d(logTag, "handleReceiveChatListMsg");
        ChatManager.getInstance().receiveMessages(chatMessageList);
    }

    public void onGroupChange(ArrayList<Notification> notificationList) {
        BLog.d(logTag, "handleNotifyGroupChange");
        NotificationManager2.getInstance().handleNotifications(notificationList);
    }

    public void onDataChange(final ArrayList<DataChangeNotify> notifyList) {
        BLog.d(logTag, "handleNotifyDataChange");
        ImNotifyHandler.getInstance().onDataChanged(notifyList);
    }

    public void onGroupDetailChange(long[] gids) {
        BLog.d(logTag, "handleGroupDetailChange");
        GroupManager.getInstance().refreshGroupInfo(gids);
    }

    /**
     * Role updates are passed to IMCore.execute instead of being applied inline; the payload list
     * is captured as it is.
     */
    public void onGroupMemberRoleChange(final ArrayList<GroupMemberRoleChangeItem> pckpayload) {
        BLog.d(logTag, "handleGroupMemberRoleChange");
        IMCore.getInstance().execute(() -> GroupMemberRoleHelper.updateMemberRoles(pckpayload));
    }
}
