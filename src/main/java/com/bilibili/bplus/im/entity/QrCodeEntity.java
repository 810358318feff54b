package com.bilibili.bplus.im.entity;

/** What an IM QR code's link token names: a user or a group (type) and its id. */
public class QrCodeEntity {
    public int type;
    public long id;
}
