package app.player;

import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupMemberRoleChangeItem;

import java.util.List;

/**
 * The account's role in its groups changed (made admin, no longer admin...): each group keeps its
 * new role, in the database and in the conversation list.
 */
public final class GroupMemberRoleHelper {
    private GroupMemberRoleHelper() {
    }

    public static void updateMemberRoles(List<GroupMemberRoleChangeItem> items) {
        for (GroupMemberRoleChangeItem item : items) {
            ChatGroup group = GroupDbHelper.getChatGroup(item.groupId);
            if (group != null) {
                group.setMemberRole(item.memberRole);
                GroupDbHelper.saveGroup(group);
            }
            Conversation conversation = ConversationManager2.getInstance()
                    .findConversation(IMChatUtils.buildConversationId(Conversation.TYPE_GROUP, item.groupId));
            if (conversation != null && conversation.getGroup() != null) {
                conversation.getGroup().setMemberRole(item.memberRole);
            }
        }
        ConversationManager2.postDefaultConversationUpdate();
    }
}
