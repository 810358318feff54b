package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A live API answer (see LiveApiClient): a league match shown in the room (status 1 on): its teams
 * with their players, the vote (status 1 on, the counts offered, the price of one vote) and the
 * guesses (each open from its begin to its end time), with the server's time, all in seconds.
 */
@Keep
public class NorraRiaActivityLOLMatchInfo {
    @JSONField(name = "match_id")
    public int matchId;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "team_info")
    public List<TeamInfo> teamInfo;
    @JSONField(name = "vote_config")
    public VoteConfig voteConfig;
    @JSONField(name = "guess_info")
    public List<GuessInfo> guessInfo;
    @JSONField(name = "timestamp")
    public long timestamp;

    @Keep
    public static class TeamInfo {
        @JSONField(name = "team_id")
        public int teamId;
        @JSONField(name = "team_name")
        public String teamName;
        @JSONField(name = "team_logo")
        public String teamLogo;
        @JSONField(name = "players_info")
        public List<PlayersInfo> playersInfo;

        @Keep
        public static class PlayersInfo {
            @JSONField(name = "player_id")
            public int playerID;
            @JSONField(name = "player_des")
            public String playerDes;
            @JSONField(name = "player_avatar")
            public String playerAvatar;
        }
    }

    @Keep
    public static class VoteConfig {
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "vote_nums")
        public ArrayList<Integer> voteNums;
        @JSONField(name = "price")
        public long price;
    }

    @Keep
    public static class GuessInfo {
        @JSONField(name = "guess_id")
        public int guessId;
        @JSONField(name = "guess_name")
        public String guessName;
        @JSONField(name = "guess_img")
        public String guessImg;
        @JSONField(name = "price")
        public int price;
        @JSONField(name = "begin_time")
        public long beginTime;
        @JSONField(name = "end_time")
        public long endTime;
    }
}
