/*
 * Wraps one recommendation whose payload sits in whichever of three fields type selects, and takes
 * its identity from that payload's id. hashCode and equals read the same field for the same type.
 * For example, two type-2 items whose recommendCollectionInfo ids are both "a" hash alike and
 * compare equal, whatever the other two fields hold.
 */
package com.bilibili.biligame.api;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 推荐条目，按 type 区分内容
 */
public class BiligameRecommendItem {
    /**
     * 1：nice_collection_info，2：recommend_collection_info，3：recommend_video_info
     */
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "nice_collection_info")
    public BiligameNiceCollection niceCollectionInfo;
    @JSONField(name = "recommend_collection_info")
    public BiligameRecommendCollection recommendCollectionInfo;
    @JSONField(name = "recommend_video_info")
    public BiligameRecommendVideo recommendVideoInfo;

    @Override
    public int hashCode() {
        // Only the field named by type is consulted. For type 1 with a null niceCollectionInfo, or
        // for any type outside 1 to 3, the identity hash is returned.
        if (type == 1 && niceCollectionInfo != null && niceCollectionInfo.id != null) {
            return niceCollectionInfo.id.hashCode();
        } else if (type == 2 && recommendCollectionInfo != null && recommendCollectionInfo.id != null) {
            return recommendCollectionInfo.id.hashCode();
        } else if (type == 3 && recommendVideoInfo != null && recommendVideoInfo.id != null) {
            return recommendVideoInfo.id.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BiligameRecommendItem)) {
            return false;
        }
        BiligameRecommendItem item = (BiligameRecommendItem) obj;
        // Items of different types are never equal, even when their payload ids match.
        if (type != item.type) {
            return false;
        }
        if (type == 1 && niceCollectionInfo != null && niceCollectionInfo.id != null && item.niceCollectionInfo != null && niceCollectionInfo.id.equals(item.niceCollectionInfo.id)) {
            return true;
        } else if (type == 2 && recommendCollectionInfo != null && recommendCollectionInfo.id != null && item.recommendCollectionInfo != null && recommendCollectionInfo.id.equals(item.recommendCollectionInfo.id)) {
            return true;
        } else if (type == 3 && recommendVideoInfo != null && recommendVideoInfo.id != null && item.recommendVideoInfo != null && recommendVideoInfo.id.equals(item.recommendVideoInfo.id)) {
            return true;
        }
        // A missing payload or null id on this item, or an unknown type, leaves only the identity
        // check above able to make two items equal.
        return false;
    }
}
