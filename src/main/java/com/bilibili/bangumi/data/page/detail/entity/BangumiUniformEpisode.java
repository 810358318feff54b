package com.bilibili.bangumi.data.page.detail.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * One episode of a season as the season detail API gives it. sectionIndex and alreadyShowPlayed
 * are the app's own: the section the episode stands in (-1 when not yet known) and whether it was
 * played here.
 */
@Keep
public class BangumiUniformEpisode implements Parcelable {

    @JSONField(name = "id")
    public long epid;

    public long aid;

    public long cid;

    public String cover;

    /** The episode's index text ("1", "SP"). */
    public String title;

    @JSONField(name = "long_title")
    public String longTitle;

    public int page;

    public String from;

    public String vid;

    public int status;

    public String badge;

    @JSONField(name = "badge_type")
    public int badgeType;

    @JSONField(name = "release_date")
    public String releaseDate;

    @JSONField(name = "share_url")
    public String shareUrl;

    @JSONField(name = "short_link")
    public String shortLink;

    public BangumiDimension dimension;

    public BangumiUniformEpisodeStat stat;

    public BangumiEpisodeRight rights;

    public Interaction interaction;

    @JSONField(serialize = false, deserialize = false)
    public int sectionIndex = -1;

    @JSONField(serialize = false, deserialize = false)
    public boolean alreadyShowPlayed;

    /** How far this page has played the episode: a BangumiUniformPlayedState's ordinal. */
    @JSONField(serialize = false, deserialize = false)
    public int currentPlayerState;

    public BangumiUniformEpisode() {
    }

    /**
     * An interactive episode's story graph: the node the user last reached and the graph's version.
     */
    @Keep
    public static class Interaction {
        @JSONField(name = "history_node")
        public HistoryNode historyNode;

        @JSONField(name = "graph_version")
        public long version;
    }

    @Keep
    public static class HistoryNode {
        @JSONField(name = "node_id")
        public long nodeId;

        public String title;

        public long cid;

        public long getNodeId() {
            return nodeId;
        }

        public long getCid() {
            return cid;
        }
    }

    protected BangumiUniformEpisode(Parcel in) {
        epid = in.readLong();
        aid = in.readLong();
        cid = in.readLong();
        cover = in.readString();
        title = in.readString();
        longTitle = in.readString();
        page = in.readInt();
        from = in.readString();
        vid = in.readString();
        status = in.readInt();
        badge = in.readString();
        badgeType = in.readInt();
        releaseDate = in.readString();
        shareUrl = in.readString();
        shortLink = in.readString();
        dimension = in.readParcelable(BangumiDimension.class.getClassLoader());
        stat = in.readParcelable(BangumiUniformEpisodeStat.class.getClassLoader());
        rights = in.readParcelable(BangumiEpisodeRight.class.getClassLoader());
        interaction = JSON.parseObject(in.readString(), Interaction.class);
        sectionIndex = in.readInt();
        alreadyShowPlayed = in.readByte() != 0;
        currentPlayerState = in.readInt();
    }

    public static final Creator<BangumiUniformEpisode> CREATOR = new Creator<BangumiUniformEpisode>() {
        @Override
        public BangumiUniformEpisode createFromParcel(Parcel in) {
            return new BangumiUniformEpisode(in);
        }

        @Override
        public BangumiUniformEpisode[] newArray(int size) {
            return new BangumiUniformEpisode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(epid);
        dest.writeLong(aid);
        dest.writeLong(cid);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(longTitle);
        dest.writeInt(page);
        dest.writeString(from);
        dest.writeString(vid);
        dest.writeInt(status);
        dest.writeString(badge);
        dest.writeInt(badgeType);
        dest.writeString(releaseDate);
        dest.writeString(shareUrl);
        dest.writeString(shortLink);
        dest.writeParcelable(dimension, flags);
        dest.writeParcelable(stat, flags);
        dest.writeParcelable(rights, flags);
        dest.writeString(interaction == null ? null : JSON.toJSONString(interaction));
        dest.writeInt(sectionIndex);
        dest.writeByte((byte) (alreadyShowPlayed ? 1 : 0));
        dest.writeInt(currentPlayerState);
    }
}
