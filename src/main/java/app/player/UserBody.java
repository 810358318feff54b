/*
 * JSON body naming a single user by uid, name and avatar.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class UserBody extends MessageBody {
    @JSONField(name = "uid")
    public long userId;
    @JSONField(name = "uname")
    public String userName;
    @JSONField(name = "face")
    public String avatar;
}
