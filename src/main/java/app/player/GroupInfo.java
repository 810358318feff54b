/*
 * Pairs an index with a group id read from the "group_id" key.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupInfo {
    public int index;
    @JSONField(name = "group_id")
    public long groupId;
}
