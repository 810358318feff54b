/*
 * Carries the extension JSON for a shared comment. fastjson writes it as vote_cfg, holding
 * vote_id, plus the emotes map under emotes.
 */
package com.bilibili.app.comm.comment2.attachment;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.app.comm.emoticon.model.Emote;

import java.util.Map;

@Keep
public class ShareExtension {
    public static class VoteConfig {
        public VoteConfig(long voteId) {
            this.voteId = voteId;
        }

        @JSONField(name = "vote_id")
        public long voteId;
    }

    @JSONField(name = "vote_cfg")
    public VoteConfig voteCfg;
    @JSONField(name = "emotes")
    public Map<String, Emote> emotes;
}
