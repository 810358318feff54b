/*
 * JSON body of a group application, filled by fastjson from snake_case keys. Its status and admin
 * fields can also be changed and written back by the message that owns it.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupApplyBody extends MessageBody {
    @JSONField(name = "uid")
    public long userId;
    @JSONField(name = "uname")
    public String userName;
    @JSONField(name = "face")
    public String avatar;
    @JSONField(name = "apply_id")
    public long applyId;
    @JSONField(name = "group_name")
    public String groupName;
    @JSONField(name = "group_id")
    public long groupId;
    @JSONField(name = "admin")
    public String admin;
    @JSONField(name = "status")
    public int status;
}
