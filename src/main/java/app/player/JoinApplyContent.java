/*
 * JSON body of a join-application notification; status has no explicit JSON name and is also
 * written in place by JoinApplyNotification.setStatus.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class JoinApplyContent extends MessageBody {
    @JSONField(name = "uid")
    public long uid;

    @JSONField(name = "uname")
    public String uname;

    @JSONField(name = "face")
    public String face;

    @JSONField(name = "apply_id")
    public long applyId;

    @JSONField(name = "apply_msg")
    public String applyMessage;

    public int status;
}
