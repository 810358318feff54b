package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.api.bean.UperBean;
import com.bilibili.upper.contribute.up.entity.RequestAdd;

import java.util.List;

/**
 * What the upload preview API tells before a video is submitted: whether the account may upload
 * (uploadinfo) and the tip that the video picker shows; for the upload form, the partitions
 * (typelist), the account's watermark and publish-time window (myinfo), the form's own tip, the
 * modules it shows and the friend it suggests following.
 */
@Keep
public class PreviewData {
    public UploadInfo uploadinfo;
    public Tip tip;
    public List<Type> typelist;
    @JSONField(name = "watermark")
    public RequestAdd.WaterMark waterMark;
    public UperBean.PreviewData.MyInfo myinfo;
    public CusTip cus_tip;
    @JSONField(name = "module_show")
    public ModuleShow moduleShow;
    public List<FollowFriendInfo> rec_friends;
}
