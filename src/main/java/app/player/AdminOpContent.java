/*
 * JSON body of an admin-operation notification, mapped by fastjson through the snake_case key
 * names.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class AdminOpContent extends MessageBody {
    @JSONField(name = "admin_name")
    public String adminName;

    @JSONField(name = "op_code")
    public int opCode;

    @JSONField(name = "apply_id")
    public long applyId;
}
