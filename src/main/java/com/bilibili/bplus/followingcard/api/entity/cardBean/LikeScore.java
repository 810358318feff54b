/*
 * Holds a like state and its score as parsed from JSON, and keeps the shown score in step when the
 * like state changes locally.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import com.alibaba.fastjson.annotation.JSONField;

public class LikeScore {

    @JSONField(name = "has_liked")
    public int hasLiked;
    @JSONField(name = "score")
    public int score;
    @JSONField(name = "lid")
    public long listId;
    @JSONField(name = "sid")
    public long sessionId;
    @JSONField(name = "display_score")
    public boolean displayScore;

    public boolean isLiked(){
        return this.hasLiked > 0;
    }

    /**
     * Moves score by the change in hasLiked. For example, score 10 with hasLiked 0 becomes 11
     * after setHasLiked(1), and 10 again after setHasLiked(0).
     */
    public void setHasLiked(int hasLiked){
        score = score + hasLiked - this.hasLiked;
        this.hasLiked = hasLiked;
    }

    /**
     * The server's answer to a vote: voted, with the score it now shows.
     */
    public void updateStatus(int score) {
        this.hasLiked = 1;
        this.score = score;
    }


}
