/*
 * A fastjson bean for an item that has a cover and a download URL. Rank, creation and change times
 * and the new flag are kept as strings here, not numbers.
 */
package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CaptureIntroBean {
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "tags")
    public String mTags;
    @JSONField(name = "cover")
    public String mCover;
    @JSONField(name = "download_url")
    public String mDownloadUrl;
    @JSONField(name = "rank")
    public String mRank;
    @JSONField(name = "ctime")
    public String mCtime;
    @JSONField(name = "mtime")
    public String mMtime;
    @JSONField(name = "new")
    public String mNew;
}
