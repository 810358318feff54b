/*
 * Playlist entry stored in the music_playlist_media table and keyed by id, plus runtime-only state
 * marked @Ignore and transient: the resolved URL response, a local cover URI, attribute flags and
 * stage timestamps. Equality and hashing use id alone, so entries with equal ids match even when
 * other fields differ. A source counts as invalid when its name is empty, its id is not positive,
 * or it is off or limited, which makes the shared NULL instance (id 0) invalid.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.support.annotation.Keep;

import com.bilibili.commons.StringUtils;
import com.bilibili.opd.app.core.database.annotation.Ignore;
import com.bilibili.opd.app.core.database.annotation.PrimaryKey;
import com.bilibili.opd.app.core.database.annotation.Table;

import java.io.File;
import java.util.Arrays;

@Table(name = "music_playlist_media")
@Keep public class MediaSource implements Cloneable {

    /**
     * Bit flags combined into attr; each constant is a distinct power of two, so several can be
     * set at once.
     */
    public static final int ATTR_CAN_NOT_PLAY = 1;
    public static final int ATTR_JUST_UI_NOTIFY = 1 << 1;
    public static final int ATTR_EXTEND_PROGRESS = 1 << 2;
    public static final int ATTR_IS_CURRENT = 1 << 3;

    public static final MediaSource NULL = new MediaSource();

    private static final String PLACE_HOLDER = "";

    @PrimaryKey private long id;
    private String name;
    private String upper = PLACE_HOLDER;
    private String url = PLACE_HOLDER;
    private String cover;
    private String author = PLACE_HOLDER;
    private int position;
    private boolean off;
    private boolean limited;
    private long upId = 0;
    @Ignore public transient UrlResponseV2 urlResponse;

    @Ignore private transient String localCoverUri;
    @Ignore public transient int attr = 0;
    @Ignore public transient long[] timeSplits = new long[5];

    private int qualityType = AudioQuality.TYPE_STANDARD;

    @Deprecated public MediaSource() {

    }
    public MediaSource(long id, String name, String upper, String url, String cover, String author,
            int position, boolean off, boolean limited, long upId, int qualityType) {
        this.id = id;
        this.name = name;
        this.upper = upper;
        this.url = url;
        this.cover = cover;
        this.author = author;
        this.position = position;
        this.off = off;
        this.limited = limited;
        this.upId = upId;
        this.qualityType = qualityType;
    }

    public String validCover() {
        if (!StringUtils.isEmpty(localCoverUri) && localCoverUri.startsWith("file://")) {
            File f = new File(localCoverUri.substring("file://".length()));
            if (f.exists()) {
                return localCoverUri;
            }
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MediaSource{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", author='").append(author).append('\'');
        sb.append(", qualityType=").append(qualityType);
        sb.append('}');
        return sb.toString();
    }

    public boolean isInvalid() {
        return StringUtils.isEmpty(name) || id <= 0 || off || limited;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaSource that = (MediaSource) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, consistent with equals
        // on id.
        return (int) (id ^ (id >>> 32));
    }

    public void offline() {
        this.off = true;
    }

    /**
     * Copies display fields from another source; id, url, position, limited, qualityType and the
     * transient fields stay as they were.
     */
    public <T extends MediaSource> void copyExtraInfo(T m) {
        this.name = m.getName();
        this.cover = m.getCover();
        this.off = m.isOff();
        this.upId = m.getUpId();
        this.upper = m.getUpper();
        this.author = m.getAuthor();
    }

    public boolean getOff() {
        return off;
    }

    public long getUpId() {
        return upId;
    }

    public void setUpId(long upId) {
        this.upId = upId;
    }

    public int getQualityType() {
        return qualityType;
    }

    public void setQualityType(int qualityType) {
        this.qualityType = qualityType;
    }

    public String getLocalCoverUri() {
        return localCoverUri;
    }

    public void setLocalCoverUri(String localCoverUri) {
        this.localCoverUri = localCoverUri;
    }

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

    /**
     * Zeroes the given slot and every later one before stamping the current time, so re-recording
     * an earlier stage discards the timings of later stages; index must be 0 to 4.
     */
    public void recordTimeSplit(int index) {
        Arrays.fill(timeSplits, index, timeSplits.length, 0);
        timeSplits[index] = System.currentTimeMillis();
    }

    /**
     * Returns the gaps between consecutive slots, or null as soon as a slot before the one being
     * read is unset (0 or less): slots 1000, 1200, 1500, 1600, 2000 give "200,300,100,400". The
     * final delete drops the trailing comma.
     */
    public String getTimeSplitString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < timeSplits.length; i++) {
            if (timeSplits[i - 1] <= 0) return null;
            sb.append(timeSplits[i] - timeSplits[i - 1]);
            sb.append(',');
        }
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }
}
