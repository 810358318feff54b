/*
 * Receives batches of data-change notifications and dispatches each one by its numeric type, on
 * the IMCore executor and only while a user is logged in. Depending on the type, it refreshes a
 * stored group and its held conversation, requests a group card and posts it as a PushCardEvent,
 * resyncs followed uids, posts a NoopEvent, or asks UpAssistantManager for its last message. Types
 * not listed fall to default and are ignored. getInstance lazily builds a static instance bound to
 * IMCore.getInstance().
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.support.annotation.Nullable;

import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.business.event.NoopEvent;
import com.bilibili.bplus.im.business.event.PushCardEvent;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.DataChangeNotify;
import com.bilibili.bplus.im.entity.MireRenModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImNotifyHandler extends IMComponent {
    private static ImNotifyHandler instance;
    ImLogger logger = ImLogger.getLogger(this);

    public ImNotifyHandler(IMCore imCore) {
        super(imCore);
    }

    public static ImNotifyHandler getInstance() {
        if (instance == null) {
            instance = new ImNotifyHandler(IMCore.getInstance());
        }
        return instance;
    }

    public void onDataChanged(final ArrayList<DataChangeNotify> notifies) {
        // The whole batch runs as one IMCore task, so blocking calls such as refreshGroup happen
        // inside that task. If nobody is logged in when the task runs, the entire batch is
        // dropped.
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                if (getImCore().isLoggedIn()) {
                    for (DataChangeNotify notify : notifies) {
                        handleNotify(notify);
                    }
                }
            }
        });
    }

    private void handleNotify(DataChangeNotify notify) {
        GroupInfo groupInfo;
        switch (notify.type) {
            case 102:
                // The content is parsed as GroupTypeInfo and that group is refreshed synchronously
                // within the current task.
                GroupTypeInfo groupTypeInfo = notify.parseContentModel(GroupTypeInfo.class);
                logMessage("groupStatusChangeNotify:" + groupTypeInfo.type);
                refreshGroup(groupTypeInfo.groupId);
                return;
            case 103:
                groupInfo = notify.parseContentModel(GroupInfo.class);
                logMessage("groupDynamicChangeNotify:" + groupInfo.index + "   " + groupInfo.groupId);
                // The conversation is looked up or created with type 2 and the group id. The
                // branch stops unless that conversation has a group whose type is 0; only then is
                // the card requested with the group's owner id.
                Conversation web = ConversationManager2.getInstance().getOrCreateConversation(2, groupInfo.groupId);
                if (web == null || web.getGroup() == null || web.getGroup().getType() != 0) {
                    return;
                }
                // On success, a non-null model is posted together with the parsed groupInfo.
                // Errors and null results post nothing.
                ImApi.requestGroupMireren2(web.getGroup().getOwnerId(), groupInfo.groupId, new ApiCallback() {
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        postGroupDynamicEvent((MireRenModel) data);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    public void postGroupDynamicEvent(@Nullable MireRenModel cardModel) {
                        if (cardModel != null) {
                            logMessage("groupDynamicChangeNotify:");
                            EventBus.getDefault().post(new PushCardEvent(cardModel, groupInfo));
                        }
                    }
                });
                return;
            case 108:
                logMessage("关注列表发生变化");
                // The follow sync and conversation update are queued as a separate IMCore task
                // rather than run inline in the batch.
                IMCore.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FollowManager.getInstance().syncFollowUids();
                        ConversationManager2.postDefaultConversationUpdate();
                    }
                });
                return;
            case 109:
            case 110:
            case 111:
            case 113:
            case 114:
            case 115:
                logMessage("new_praise_received");
                EventBus.getDefault().post(new NoopEvent());
                return;
            case 112:
                logMessage("new up assistant");
                // After the fetch, control falls into default, which only returns.
                UpAssistantManager.getInstance().fetchLastMessage();
            default:
                return;
        }
    }

    private void logMessage(String msg) {
        logger.debug(msg);
    }

    private void refreshGroup(long groupId) {
        // The group is fetched and saved, and if a conversation with the matching built id is
        // already held, the fresh group is swapped in before a conversation update is posted. Any
        // exception is reported, and then no update is posted.
        try {
            ChatGroup chatGroup = ImApi.getGroupDetail2(groupId);
            GroupDbHelper.saveGroup(chatGroup);
            Conversation web = ConversationManager2.getInstance().findConversation(IMChatUtils.buildConversationId(2, groupId));
            if (web != null) {
                web.setGroup(chatGroup);
            }
            ConversationManager2.postDefaultConversationUpdate();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }
}
