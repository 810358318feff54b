/*
 * Decides from JSON-mapped control data whether danmaku ads load for an id, using a has_danmu flag
 * plus optional cid and episode lists.
 */
package com.bilibili.ad.adview.videodetail.danmaku.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AdsControl {

    @JSONField(name = "has_danmu")
    public int hasDanmu;

    @Nullable
    @JSONField(name = "cids")
    public List<Long> cids;

    @Nullable
    @JSONField(name = "eps")
    public List<Episode> eps;

    /**
     * True only when hasDanmu is exactly 1 and cid is in cids or equals some episode's epid. For
     * example, hasDanmu 1, cids null and eps holding epid 7 gives true for 7.
     */
    public boolean shouldLoadDm(long cid) {
        if (hasDanmu == 1) {
            if (cids != null && cids.contains(cid)) {
                return true;
            }

            if (eps != null) {
                for (Episode ep : eps) {
                    if (ep.epid == cid) {
                        return true;
                    }

                }
            }
            return false;
        }
        return false;
    }

}
