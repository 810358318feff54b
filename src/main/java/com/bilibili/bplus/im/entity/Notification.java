package com.bilibili.bplus.im.entity;

import java.util.Date;

/**
 * A group or user notification that the IM server pushes (types 201-211, see
 * IMChatUtils.convertToNotification): the NOTIFICATION row with its JSON content.
 */
public class Notification {
    private Long id;
    private Integer type;
    private String content;
    private long seqNo;
    private Date timestamp;

    public Notification() {
    }

    public Notification(Long id, Integer type, String content, long seqNo, Date timestamp) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.seqNo = seqNo;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
