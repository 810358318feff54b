package com.bilibili.bplus.painting.home.model;

/**
 * A painting's new like state and like total, posted on the EventBus after a like, with the page
 * type of the list that sent it.
 */
public class RefreshLikeEvent {
    private long docId;
    private int likeStatus;
    private int likeSumTotal;
    private int pageType;

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getLikeSumTotal() {
        return likeSumTotal;
    }

    public void setLikeSumTotal(int likeSumTotal) {
        this.likeSumTotal = likeSumTotal;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
