/*
 * Group id and its numeric type, mapped from the JSON keys "group_id" and "type".
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupTypeInfo {

    @JSONField(name = "group_id")
    public long groupId;

    @JSONField(name = "type")
    public int type;
}
