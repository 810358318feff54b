package tv.danmaku.bili.ui.video.api;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The answer to a triple like: which of like, coin and favourite went through, how many coins
 * were given, and whether to prompt the viewer to follow the owner.
 */
public class VideoTripleLike {
    @JSONField(name = "like")
    public boolean like;
    @JSONField(name = "coin")
    public boolean coin;
    @JSONField(name = "fav")
    public boolean fav;
    @JSONField(name = "multiply")
    public int multiply;
    @JSONField(name = "prompt")
    public boolean prompt;
}
