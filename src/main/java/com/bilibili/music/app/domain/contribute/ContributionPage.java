package com.bilibili.music.app.domain.contribute;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** One page of the account's own song contributions (the contributions page and its player). */
@Keep
public class ContributionPage {
    @JSONField(name = "pageNum") public int pageNum;
    @JSONField(name = "pages") public int pages;
    @JSONField(name = "list") public List<Contribution> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    public List<Contribution> getList() {
        return list;
    }

    @Keep
    public static class Contribution {
        private long id;
        private long mid;
        private String title;
        private String intro;
        private String coverUrl;
        private int status;
        private String reason;
        private boolean off;
        private boolean contributor;
        private long playNum;
        private long commentNum;
        private long collectNum;
        private String category;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public long getMid() { return mid; }
        public void setMid(long mid) { this.mid = mid; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getIntro() { return intro; }
        public void setIntro(String intro) { this.intro = intro; }
        @JSONField(name = "cover_url") public String getCoverUrl() { return coverUrl; }
        @JSONField(name = "cover_url") public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public String getReason() { return reason; }
        public void setReason(String reason) { this.reason = reason; }
        @JSONField(name = "is_off") public boolean isOff() { return off; }
        @JSONField(name = "is_off") public void setOff(boolean off) { this.off = off; }
        @JSONField(name = "is_contributor") public boolean isContributor() { return contributor; }
        @JSONField(name = "is_contributor") public void setContributor(boolean contributor) { this.contributor = contributor; }
        @JSONField(name = "play_num") public long getPlayNum() { return playNum; }
        @JSONField(name = "play_num") public void setPlayNum(long playNum) { this.playNum = playNum; }
        @JSONField(name = "comment_num") public long getCommentNum() { return commentNum; }
        @JSONField(name = "comment_num") public void setCommentNum(long commentNum) { this.commentNum = commentNum; }
        @JSONField(name = "collect_num") public long getCollectNum() { return collectNum; }
        @JSONField(name = "collect_num") public void setCollectNum(long collectNum) { this.collectNum = collectNum; }
        public String getCategory() { return category; }
        public void setCategory(String category) { this.category = category; }
    }
}
