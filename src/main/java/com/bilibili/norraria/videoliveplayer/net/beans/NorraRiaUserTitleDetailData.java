package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): one owned title in the title factory, its score, the
 * scores of its levels (the last one is the full level) and the badge of each level.
 */
@Keep
public class NorraRiaUserTitleDetailData {
    @JSONField(name = "tid")
    public String mTid;
    @JSONField(name = "title")
    public NorraRiaTitle mTitle;
    @JSONField(name = "score")
    public long mScore;
    @JSONField(name = "level")
    public long[] mLevel;
    @JSONField(name = "level_titles")
    public List<NorraRiaTitle> mLevelTitles;
    /** The score that one spare copy of the title adds. */
    @JSONField(name = "upgrade_score")
    public long mUpgradeScore;
    /** How many copies of the title the user owns. */
    @JSONField(name = "num")
    public int mNum;
}
