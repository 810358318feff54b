/*
 * Pairs a video id with a page id, serialized by fastjson under the names mVideoId and mPageId.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoPageKey {
    @JSONField(name = "mVideoId")
    public long videoId;
    @JSONField(name = "mPageId")
    public long pageId;

    /**
     * The empty constructor lets fastjson create an instance before filling the fields by name.
     */
    public VideoPageKey() {

    }

    public VideoPageKey(long videoId, long pageId) {
        this.videoId = videoId;
        this.pageId = pageId;
    }


    public long getVideoId() {
        return videoId;
    }

    public long getPageId() {
        return pageId;
    }

}
