/*
 * Group body extended with a member's uid, name and avatar for notifications about members.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberBody extends GroupBody {
    @JSONField(name = "member_uid")
    public long memberId;
    @JSONField(name = "member_name")
    public String memberName;
    @JSONField(name = "member_face")
    public String memberAvatar;
}
