/*
 * Turns a relation-sync reply into a list of joined groups and a list of left group ids, and hands
 * them to the message handler. doWork fills both lists. When full is 1, every entry of group_list
 * is added. Otherwise each relation log adds a group on join or records its id on exit, and other
 * log types are ignored. onWorkFinished then passes both lists, the full flag and the server's
 * oplog sequence number to onSyncRelationDone.
 */
package app.player;

import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.protobuf.GroupRelation;
import com.bilibili.bplus.im.protobuf.RelationLog;
import com.bilibili.bplus.im.protobuf.RelationLogType;
import com.bilibili.bplus.im.protobuf.RspRelationSync;

import java.util.ArrayList;
import java.util.List;

public class RelationSyncHandler extends SerialWorkTask {

    /**
     * Filled only from relation logs, so it stays empty on a full sync.
     */
    List<Long> removedGroupIds = new ArrayList<>();
    private ArrayList<ChatGroup> addedGroups = new ArrayList<>();
    RspRelationSync sync;
    private ImMessageHandler messageStore;


    RelationSyncHandler(RspRelationSync sync, ImMessageHandler messageStore) {
        this.sync = sync;
        this.messageStore = messageStore;
    }

    @Override
    protected void doWork() {

        if (sync.full == 1) {
            mLogger.info("group sync full:size=" + sync.group_list.size());
            for (GroupRelation relation : sync.group_list) {
                addedGroups.add(toChatGroup(relation));
            }
        } else {
            mLogger.info("============group sync log=================");
            for (RelationLog relation : sync.relation_logs) {
                if (relation.log_type == RelationLogType.EN_JOIN_GROUP.getValue()) {
                    addedGroups.add(toChatGroup(relation.group_relation));
                    mLogger.info("add group" + relation.group_relation.group_id + "  " + relation.group_relation.group_name);
                } else if (relation.log_type == RelationLogType.EN_EXIT_GROUP.getValue()) {
                    removedGroupIds.add(relation.group_relation.group_id);
                    mLogger.info("remove group " + relation.group_relation.group_id);
                }
            }
        }
    }

    @Override
    protected void onWorkFinished() {
        logDebug("convertDone:"
                + (sync.full == 1 ? "" : "非")
                + "全量更新，新增群" + addedGroups.size()

                + " 移除群" + removedGroupIds.size());

        // Both lists are passed even when empty. The full flag tells the handler whether they came
        // from group_list or from relation logs.
        messageStore.onSyncRelationDone(sync.full == 1, addedGroups,
                removedGroupIds, sync.server_relation_oplog_seqno);
    }

    /**
     * Copies the group fields one to one into a new ChatGroup, with nothing looked up or merged.
     */
    private ChatGroup toChatGroup(GroupRelation relation) {
        ChatGroup chatGroup = new ChatGroup();
        chatGroup.setType(relation.group_type);
        chatGroup.setStatus(relation.status);
        chatGroup.setCover(relation.group_cover);
        chatGroup.setFansMedalName(relation.fans_medal_name);
        chatGroup.setId(relation.group_id);
        chatGroup.setOwnerId(relation.owner_uid);
        chatGroup.setNotice(relation.group_notice);
        chatGroup.setMemberRole(relation.member_role);
        chatGroup.setRoomId(relation.room_id);
        chatGroup.setName(relation.group_name);
        return chatGroup;
    }

}
