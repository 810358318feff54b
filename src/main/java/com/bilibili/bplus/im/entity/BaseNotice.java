/*
 * Wraps a Notification about group membership so it can be drawn in the interface. The
 * Notification-based constructor parses the notification's content string into a typed content
 * object through the subclass's parseContentString. fromNotice picks the concrete subclass from
 * the notification type. getName, getCover and getNoticeContent test the runtime subclass to cast
 * mNotice to the matching Content type.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.JSON;

/**
 * 通知消息父类，主要为两种状态的封装，提供对应的方法给界面绘制
 **/

public abstract class  BaseNotice<T> {

    public Notification mNotification;

    protected T mNotice;

    /**
     * 序列化后的content
     */
    public BaseNotice(T notice) {
        mNotice = notice;
    }

    /**
     * 当前未转化的Notification
     */
    public BaseNotice(Notification notice) {
        mNotification = notice;
        // parseContentString runs inside the superclass constructor, before any subclass field
        // initializers, so implementations must work only from the content argument.
        mNotice = parseContentString(mNotification.getContent());
    }

    protected abstract T parseContentString(String content);

    public String getContentString(){
        return JSON.toJSONString(mNotice);
    }

    public int getType(){
        return mNotification.getType();
    }

    public T getContent(){
        return mNotice;
    }

    public Notification getNotice(){
        return mNotification;
    }

    public String getName(){
        if(this instanceof GroupMumberNotice){
            return ((GroupMumberNotice.Content)mNotice).mMemberName;
        } else if(this instanceof GroupNotice){
            return ((GroupNotice.Content)mNotice).mGroupName;
        }
        // An instance that is neither subclass gets an empty name, and getCover below gives an
        // empty cover in the same case.
        return "";
    }

    public String getCover(){
        if(this instanceof GroupMumberNotice){
            return ((GroupMumberNotice.Content)mNotice).mGroupFace;
        } else if(this instanceof GroupNotice){
            return ((GroupNotice.Content)mNotice).mGroupFace;
        }
        return "";
    }

    public String getNoticeContent(){
        String groupName = "";
        if(this instanceof GroupMumberNotice){
            groupName = ((GroupMumberNotice.Content)mNotice).mGroupName;
        } else if(this instanceof GroupNotice){
            groupName = ((GroupNotice.Content)mNotice).mGroupName;
        } else {
            return "";
        }
        String content = "";
        // Only types 203 and 206 append the group name; for example, type 203 with group name "A"
        // yields "已退出A". A type not listed here leaves content as the empty string.
        switch (mNotification.getType()){
            case 202:
                content = "你已加入该团";
                break;
            case 204:
                content = "你的call leader身份已被罢免，并自动退团，看来交♂易不够啊。重新入团需手动申请";
                break;
            case 207:
                content = "已将你提拔为call leader";
                break;
            case 203:
                content = "已退出"+groupName;
                break;
            case 201:
                content = "已解散";
                break;
            case 206:
                content = "已被移出"+groupName;
                break;
            case 205:
                content = "已将你移出团";
                break;
        }
        return content;
    }

    public static BaseNotice fromNotice(Notification notice){
        BaseNotice baseNotice = null;
        // Types 201, 202, 204, 205 and 207 build a GroupNotice, and 203 and 206 build a
        // GroupMumberNotice; any other type returns null, so callers must check the result.
        switch (notice.getType()){
            case 201:
            case 202:
            case 204:
            case 205:
            case 207:
                baseNotice = new GroupNotice(notice);
                break;
            case 203:
            case 206:
                baseNotice = new GroupMumberNotice(notice);
                break;
        }
        return baseNotice;
    }
}
