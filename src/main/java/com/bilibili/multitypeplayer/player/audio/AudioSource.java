/*
 * Holds one audio track's metadata together with per-session playback state. Fields that are not
 * transient describe the track itself; transient ones (attribute, local cover, right and like
 * flags, URL response, timing marks) are skipped by Java serialization. Callers check isInvalid
 * before playing, call validCover to pick a cover, copyExtraInfo to refresh display data from
 * another instance, and recordTimeSplit then getTimeSplitString to measure the gaps between timing
 * marks. Two sources are equal when they share an id, whatever their other fields hold.
 */
package com.bilibili.multitypeplayer.player.audio;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.commons.StringUtils;
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2;

import java.io.File;
import java.util.Arrays;

@Keep
public class AudioSource implements Cloneable {

    public transient int attr = 0;//媒体状态

    private long id;//歌曲id
    private String name;//歌曲名
    private String upper = "";//UP主
    private String url = "";//歌曲地址
    private String cover;//封面地址
    private String author = "";//作者
    private boolean off;//是否下架
    private long upId = 0;//UP id
    private transient String localCoverUri;//本地封面地址
    private boolean limited;//是否受限
    private transient boolean hasRight;//是否有权限

    private transient boolean likeState;//喜欢状态
    @Nullable
    public transient UrlResponseV2 urlResponse;
    /**
     * Five marks, read in order by getTimeSplitString; a zero means the mark was not recorded.
     */
    public transient long[] timeSplits = new long[5];//记录打点时间数组
    public transient boolean extendProgress = false;
    private int qualityType = 1;

    /**
     * @param attr    状态
     * @param id      歌曲id
     * @param name    歌曲名
     * @param upper   up主
     * @param url     歌曲地址
     * @param cover   封面
     * @param author  作者
     * @param off     是否下架
     * @param limited 是否受限
     * @param upId    up id
     */
    public AudioSource(int attr, long id, String name, String upper, String url, String cover, String author,
                       boolean off, boolean limited, long upId, int qualityType, boolean likeState) {
        this.attr = attr;
        this.id = id;
        this.name = name;
        this.upper = upper;
        this.url = url;
        this.cover = cover;
        this.author = author;
        this.off = off;
        this.limited = limited;
        this.upId = upId;
        this.qualityType = qualityType;
        this.likeState = likeState;
    }

    public String validCover() {
        if (!StringUtils.isEmpty((CharSequence) localCoverUri)
                && localCoverUri.startsWith("file://")
                && new File(localCoverUri.substring(7)).exists()) {
            return localCoverUri;
        }

        return cover;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpper() {
        return upper;
    }

    public void setUpper(String upper) {
        this.upper = upper;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public long getUpId() {
        return upId;
    }

    public void setUpId(long upId) {
        this.upId = upId;
    }

    public String getLocalCoverUri() {
        return localCoverUri;
    }

    public void setLocalCoverUri(String uri) {
        localCoverUri = uri;
    }

    @Override
    public String toString() {
        return "MediaSource{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", author='" + author + '\'' +
                ", qualityType=" + qualityType +
                '}';
    }

    /**
     * A track cannot play if any of these holds: an empty name, an id of zero or less, a takedown
     * (off), or a restriction (limited).
     */
    public boolean isInvalid() {
        if (StringUtils.isEmpty((CharSequence) name)
                || id <= 0
                || off
                || limited)
            return true;
        return false;
    }

    /**
     * Only id is compared, so two instances with different names or URLs still count as equal;
     * hashCode also depends only on id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioSource source = (AudioSource) o;

        return id == source.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 30));
    }

    public void offline() {
        this.off = true;
    }

    /**
     * Copies display metadata only; id, url, qualityType, limited and all transient state are left
     * as they are.
     */
    public <T extends AudioSource> void copyExtraInfo(T other) {
        name = other.getName();
        cover = other.getCover();
        off = other.isOff();
        upId = other.getUpId();
        upper = other.getUpper();
        author = other.getAuthor();

    }

    public boolean getOff() {
        return off;
    }

    public int getQualityType() {
        return qualityType;
    }

    public void setQualityType(int qualityType) {
        this.qualityType = qualityType;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same timeSplits array and
     * urlResponse object as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean getLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public boolean isLiked() {
        return likeState;
    }

    public void setLiked(boolean likeState) {
        this.likeState = likeState;
    }

    /**
     * 记录第index个打点时间，并清空其后的打点
     */
    public void recordTimeSplit(int index) {
        // Clears from index onward first, so marks left over from an earlier run cannot be read as
        // later than this one.
        Arrays.fill(timeSplits, index, timeSplits.length, 0);
        timeSplits[index] = System.currentTimeMillis();
    }

    /**
     * Returns the four gaps between adjacent marks, comma-separated; for marks
     * 1000,1200,1500,1600,2000 it returns "200,300,100,400". Returns null as soon as any of the
     * first four marks is unset.
     */
    public String getTimeSplitString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < timeSplits.length; i++) {
            if (timeSplits[i - 1] <= 0) {
                return null;
            }
            sb.append(timeSplits[i] - timeSplits[i - 1]).append(',');
        }
        // Removes the trailing comma after the last gap.
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }
}
