package com.bilibili.bplus.clipvideo.core.api.entity;

/**
 * Video Status
 * 0：课程发布 1：课程保存 -1：课程拒绝 -2：课程屏蔽
 */
public class ClipVideoStatus {
    /**
     * ClipVideo.isCheckIlLegal treats any mStatus below normal as a failed check.
     */
    public static int normal = 0;
    public static int pending = 1;
    public static int rejected = -1;
    public static int banned = -2;
}
