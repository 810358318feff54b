/*
 * Member body plus an admin name, read from the admin_name key.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberDetailBody extends MemberBody{
    @JSONField(name = "admin_name")
    public String adminName;
}
