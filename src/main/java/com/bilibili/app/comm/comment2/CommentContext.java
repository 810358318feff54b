/*
 * Mutable, parcelable bundle of settings and state for one comment thread, keyed by threadId, type
 * and sourceType. Constructors set defaults, and plain setters and getters read and write the
 * fields. buildKey joins the three key values into a string, and attachTo can publish an
 * attachment under that key through the ShareNotifier singleton. Only part of the state crosses a
 * Parcel, and writeToParcel and the Parcel constructor must list the same fields in the same
 * order.
 */
package com.bilibili.app.comm.comment2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import app.player.DeferredLogger;

import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.attachment.ShareNotifier;

public final class CommentContext implements Parcelable {

    /**
     * Each instance makes its own DeferredLogger; it is not parceled, so an unparceled copy gets a
     * fresh one.
     */
    private DeferredLogger config = new DeferredLogger();
    /**
     * 评论ID对象实例类型
     */
    private int type;
    /**
     * 评论数据源类型
     */
    private int sourceType = -1;
    /**
     * 评论的附加数据元素
     */
    private int attachType;
    /**
     * 查询评论的模式
     */
    private int mode = -1;
    /**
     * 评论的唯一ID
     */
    private long threadId;

    /**
     * 评论内容
     */
    private String content;

    /**
     * 置顶评论
     */
    private boolean top;

    /**
     * Defaults to true through its initializer, while likeable and replyable get true from the
     * no-argument constructor.
     */
    private boolean enabled = true;

    /**
     * 是否是评论的回复
     */
    private boolean reply;

    /**
     * 是否来自于特定的VIP
     */
    private boolean vip;

    /**
     * 是否置顶状态
     */
    private boolean pinned;

    /**
     * 是否只显示楼主发表的评论
     */
    private boolean self;

    /**
     * 评论发布时间
     */
    private long timestamp;

    /**
     * 评论排序
     */
    private int sortType;
    /**
     * 禁言状态
     */
    private boolean muted;

    /**
     * 点赞状态
     */
    private boolean likeable;
    /**
     * 热评标识
     */
    private boolean hot;
    /**
     * 热议话题
     */
    private String extra;

    /**
     * 下一页的偏移地址
     */
    private String offset = "0";

    /**
     * 当前评论携带的附加内容
     */
    private @Nullable ShareContent attachment = null;
    /**
     * 标识当前的评论是否是草稿
     */
    private boolean draft;

    /**
     * 是否展示标题
     */
    private boolean showTitle;

    /**
     * 回复的对象
     */
    private String replyTo;

    /**
     * 回复对象的评论
     */
    private String sourceName;

    /**
     * 是否关注
     */
    private boolean following;

    /**
     * 标识 是否可以回复
     */
    private boolean replyable;

    /**
     * 标识 是否可以分享
     */
    private boolean shareable;

    /**
     * 标识 是否可以删除
     */
    private boolean deletable;


    /**
     * 评论分页大小
     */
    private int pageSize;

    /**
     * 评论展示的最大页数
     */
    private int maxPages;

    /**
     * Base defaults: likeable and replyable are true, there are three comments per page and at
     * most five pages; sourceType and mode keep their -1 initializers and offset starts at "0".
     */
    public CommentContext() {
        likeable = true;
        replyable = true;
        pageSize = 3;
        maxPages = 5;
    }

    /**
     * Initialize the comment context.
     *
     * @param threadId Current thread's identification
     */
    public CommentContext(long threadId, int type, int sourceType) {
        // Calls the no-argument constructor first so its defaults are in place before the key
        // fields are set.
        this();
        this.type = type;
        this.threadId = threadId;
        this.sourceType = sourceType;
    }

    /**
     * Uses -1 for sourceType, the same value the field starts with.
     */
    public CommentContext(long threadId, int type) {
        this(threadId, type, -1);
    }

    public DeferredLogger getConfig() {
        return config;
    }

    /**
     * {@link #type}
     */
    public int getType() {
        return type;
    }

    /**
     * {@link #sourceType}
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * attachType is independent of the attachment object; setting one does not change the other.
     */
    public void setAttachType(int attach) {
        this.attachType = attach;
    }

    /**
     * {@link #attachType}
     */
    public int getAttachType() {
        return attachType;
    }

    /**
     * {@link #mode}
     */
    public int getMode() {
        return mode;
    }

    /**
     * Set the {@link #mode}.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * {@link #threadId}
     */
    public long getThreadId() {
        return threadId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * {@link #content}
     */
    public String getContent() {
        return content;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * {@link #top}
     */
    public boolean isTop() {
        return top;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {@link #enabled}
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    /**
     * {@link #reply}
     */
    public boolean isReply() {
        return reply;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * {@link #vip}
     */
    public boolean isVip() {
        return vip;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * {@link #pinned}
     */
    public boolean isPinned() {
        return pinned;
    }

    public void setShowTitle(boolean show) {
        this.showTitle = show;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    /**
     * {@link #draft}
     */
    public boolean isDraft() {
        return draft;
    }

    /**
     * {@link #timestamp}
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * {@link #sortType}
     */
    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }


    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * {@link #muted}
     */
    public boolean isMuted() {
        return muted;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * {@link #self}
     */
    public boolean isSelf() {
        return self;
    }

    /**
     * @return true if {@link #sortType} is 1 or 2
     */
    public boolean isSortedByTime() {
        return sortType == 1 || sortType == 2;
    }

    /**
     * No setter exists, so pageSize and maxPages change only through the constructor defaults or a
     * Parcel.
     */
    public int getPageSize() {
        return pageSize;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * {@link #replyTo}
     */
    public String getReplyTo() {
        return replyTo;
    }

    public void setSourceName(String src) {
        this.sourceName = src;
    }

    /**
     * {@link #sourceName}
     */
    public String getSourceName() {
        return sourceName;
    }

    public void setFollowing(boolean followed) {
        this.following = followed;
    }

    /**
     * {@link #following}
     */
    public boolean isFollowing() {
        return following;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    /**
     * {@link #hot}
     */
    public boolean isHot() {
        return hot;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * {@link #extra}
     */
    public String getExtra() {
        return extra;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * {@link #offset}
     */
    public String getOffset() {
        return offset;
    }

    public void setAttachment(ShareContent attachment) {

        // Stores the attachment without publishing any event.
        attachTo(attachment, false);
    }

    /**
     * Always replaces the stored attachment, even with null. An event is published only when
     * toBuildKey is true and the attachment is non-null, so clearing the attachment never
     * notifies.
     */
    public void attachTo(ShareContent attachment, boolean toBuildKey) {
        this.attachment = attachment;
        if (toBuildKey && attachment != null) {
            // The event is keyed by this context's threadId, type and sourceType and carries the
            // attachment just stored.
            ShareNotifier.ShareEvent event = new ShareNotifier.ShareEvent(buildKey(this), this.attachment);
            ShareNotifier.getInstance().publish(event);
        }
    }

    @Nullable
    public static String buildKey(CommentContext context) {
        // Returns null for a null context; otherwise it joins the three values with hyphens, so
        // threadId 123, type 1 and sourceType -1 give "123-1--1".
        return context == null ? null
                : String.format("%s-%s-%s", context.getThreadId(), context.getType(), context.getSourceType());
    }

    @Nullable
    public ShareContent getAttachment() {
        return attachment;
    }

    public void setReplyable(boolean replyable) {
        this.replyable = replyable;
    }

    /**
     * {@link #replyable}
     */
    public boolean isReplyable() {
        return replyable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    /**
     * {@link #shareable}
     */
    public boolean isShareable() {
        return shareable;
    }


    public void setLikeable(boolean likeable) {
        this.likeable = likeable;
    }

    /**
     * {@link #likeable}
     */
    public boolean isLikeable() {
        return likeable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * {@link #deletable}
     */
    public boolean isDeletable() {
        return deletable;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<CommentContext> CREATOR = new Creator<CommentContext>() {
        @Override
        public CommentContext createFromParcel(Parcel in) {
            return new CommentContext(in);
        }

        @Override
        public CommentContext[] newArray(int size) {
            return new CommentContext[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, because Parcel values are positional. It
     * does not call this(), so fields absent from the parcel (config, muted, attachment, draft,
     * showTitle, replyTo, sourceName, following, shareable, deletable) keep only their field
     * initializers: null, false, or a new DeferredLogger.
     */
    protected CommentContext(Parcel in) {
        threadId = in.readLong();
        type = in.readInt();
        sourceType = in.readInt();
        attachType = in.readInt();
        mode = in.readInt();
        sortType = in.readInt();
        // readString can return null, matching a null content or extra written by writeString.
        content = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        top = in.readByte() != 0;
        enabled = in.readByte() != 0;
        hot = in.readByte() != 0;
        extra = in.readString();
        vip = in.readByte() != 0;
        reply = in.readByte() != 0;
        pinned = in.readByte() != 0;
        self = in.readByte() != 0;
        timestamp = in.readLong();
        // offset is written as is, so a null set through setOffset comes back null rather than
        // "0".
        offset = in.readString();
        replyable = in.readByte() != 0;
        likeable = in.readByte() != 0;
        pageSize = in.readInt();
        maxPages = in.readInt();
    }

    @Override
    public int describeContents() {
        // Reports 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: inserting, removing or reordering a line here needs
        // the same change in the Parcel constructor, or every later field reads the wrong bytes.
        dest.writeLong(threadId);
        dest.writeInt(type);
        dest.writeInt(sourceType);
        dest.writeInt(attachType);
        dest.writeInt(mode);
        dest.writeInt(sortType);
        dest.writeString(content);
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeString(extra);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (reply ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte ((byte)(self ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(offset);
        dest.writeByte((byte) (replyable ? 1 : 0));
        dest.writeByte((byte) (likeable ? 1 : 0));
        dest.writeInt(pageSize);
        dest.writeInt(maxPages);
    }
}
