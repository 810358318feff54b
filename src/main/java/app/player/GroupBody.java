/*
 * Base JSON body for group notifications, holding the group's id, name and avatar from snake_case
 * keys.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupBody extends MessageBody {
    @JSONField(name = "group_id")
    public long groupId;
    @JSONField(name = "group_name")
    public String groupName;
    @JSONField(name = "group_face")
    public String groupAvatar;
}
