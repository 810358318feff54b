/*
 * Wraps a group application of type 212. The content is parsed into a GroupApplyBody, and the
 * getters read it through casts. Status and admin can be changed on the parsed body, and
 * syncContent serialises the body back into the notification as JSON.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 212)
public class GroupApplyMessage extends ChatMessage2{
    @Override
    protected MessageBody parseBody(String content) {
        return parseApplyBody(content);
    }

    public GroupApplyMessage(Notification notification) {
        super(notification);
    }

    protected GroupApplyBody parseApplyBody(String content){
        return JSON.parseObject(content, GroupApplyBody.class);
    }

    @Override
    public String getName() {
        return ((GroupApplyBody) this.body).userName;
    }

    @Override
    public String getAvatar() {
        return ((GroupApplyBody) this.body).avatar;
    }

    @Override
    public long getId() {
        return ((GroupApplyBody) this.body).userId;
    }

    public long getApplyId() {
        return ((GroupApplyBody) this.body).applyId;
    }

    public String getGroupName() {
        return ((GroupApplyBody) this.body).groupName;
    }

    /**
     * Changes only the parsed body; the notification content keeps the old value until syncContent
     * runs.
     */
    public void setStatus(int status){
        ((GroupApplyBody) this.body).status = status;
    }

    public void setAdmin(String name){
        ((GroupApplyBody) this.body).admin = name;
    }

    /**
     * Returns the same applicant uid as getId.
     */
    public long getUid(){
        return ((GroupApplyBody) this.body).userId;
    }

    public long getGroupId(){
        return ((GroupApplyBody) this.body).groupId;
    }

    public int getStatus(){
        return ((GroupApplyBody) this.body).status;
    }

    public String getAdmin(){
        return ((GroupApplyBody) this.body).admin;
    }


    // Writes the (possibly modified) body back into the notification content.
    public void syncContent(){
        // fastjson writes keys using the same JSONField names that parsing reads, so the content
        // can be parsed again into an equal body.
        this.notification.setContent(JSON.toJSONString(this.body));
    }
}
