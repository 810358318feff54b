/*
 * Holds one video draft's editable state and persists it as its own SharedPreferences file, named
 * with the draft_item_ prefix, while a per-account draft box file keeps two string sets of draft
 * pref names: all drafts and unread ones. saveToDraft copies the video into the draft folder,
 * records its size and MD5, and registers the name in both sets; later saves only rewrite the text
 * fields. readFromDraft first merges any legacy shared draft box into the current account's box,
 * then rebuilds each listed draft through read, which drops drafts whose video is missing or
 * altered, and sorts them newest first. The object also travels between components as a Parcelable
 * or as JSON.
 */
package com.bilibili.bplus.painting.edit.media.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.AccountLoginHelper;
import app.player.EventTracker2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.painting.edit.media.FileUtils;
import com.bilibili.bplus.painting.edit.media.VideoUtils;
import com.bilibili.lib.account.BiliAccount;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 保存视频裁剪编辑信息
 */
@Keep
public class VideoClipEditSession implements Parcelable {

    /**
     * Source codes stored under KEY_FROM; read falls back to FROM_SELF_RECORD when a draft has
     * none.
     */
    public static final int FROM_SELF_RECORD = 0;
    public static final int FROM_TRANSFORM = 1;
    public static final int FROM_ORIGINALITY = 2;

    /**
     * Subdirectory of the external cache directory into which saveToDraft copies draft videos.
     */
    private static final String DRAFT_DIR_NAME = "draft";

    /**
     * Keys inside each draft's own preference file; KEY_VIDEO_PATH, KEY_VIDEO_SIZE and
     * KEY_VIDEO_MD5 are written only by the full save, and they are what read checks the video
     * against.
     */
    private static final String KEY_DESC = "desc";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_VIDEO_PATH = "video_path";
    private static final String KEY_VIDEO_SIZE = "video_size";
    private static final String KEY_VIDEO_MD5 = "video_md5";
    private static final String KEY_THUMB_PATH = "thumb_path";
    private static final String KEY_EDIT_TIME = "edit_time";
    private static final String KEY_FROM = "from";
    private static final String KEY_COVER_TIME = "cover_time";

    /**
     * Prefix that fixPrefName puts on draft pref names, so each draft's file name starts with it.
     */
    private static final String PREF_DRAFT_PREFIX = "draft_item_";

    /**
     * Keys inside the draft box file: the set of every draft pref name, and the subset not yet
     * seen, which getUnreadNum counts.
     */
    private static final String KEY_DRAFT_PREF_SET = "list";
    private static final String KEY_DRAFT_PREF_UNREAD_SET = "unread_list";

    /**
     * Legacy shared draft box; tryToTransferOldDraft looks for its XML file under one of these
     * constants and opens it under the other, and both hold the same value.
     */
    private static final String PREF_DRAFT_BOX = "draft_box";
    /**
     * Prefix of the per-account draft box name, completed with the account's getMid() value.
     */
    private static final String PREF_DRAFT_BOX_PREF = "draft_box_";
    private static final String PREF_DRAFT_BOX_OLD = "draft_box";

    /**
     * Fields with JSONField names are mapped by toJsonString and fromJsonString; mEditTimeMillis
     * is filled only from preferences by read and reload, is not parceled, and has no setter.
     */
    @JSONField(name = "prefName")
    public String mPrefName;
    /**
     * 标签
     */
    @JSONField(name = "tags")
    public List<String> mTags;
    /**
     * 描述
     */
    @JSONField(name = "desc")
    public String mDesc;
    /**
     * 视频缩略图路径
     */
    @JSONField(name = "thumbPath")
    public String mThumbPath;
    /**
     * 视频路径
     */
    @JSONField(name = "videoPath")
    public String mVideoPath;
    /**
     * 视频时长
     */
    @JSONField(name = "videoDurationSeconds")
    private int mVideoDurationSeconds;
    /**
     * 封面时间点
     */
    @JSONField(name = "coverTime")
    public int mCoverTime;
    /**
     * 编辑最后一次保存草稿的时间
     */
    private long mEditTimeMillis;
    /**
     * 来源：原创{@link #FROM_ORIGINALITY},二创{@link #FROM_TRANSFORM}
     */
    @JSONField(name = "from")
    private int mFrom;

    /**
     * Leaves every field at its default; no prefix is applied here or in setPrefName, unlike the
     * two-argument constructor and read.
     */
    public VideoClipEditSession() {

    }

    /**
     * The name is normalized through fixPrefName, so prefName must be non-null; for example "abc"
     * becomes "draft_item_abc".
     */
    public VideoClipEditSession(String prefName, String videoPath) {
        mPrefName = fixPrefName(prefName);
        mVideoPath = videoPath;
    }

    public void setVideoDurationSeconds(int videoDurationSeconds) {
        mVideoDurationSeconds = videoDurationSeconds;
    }

    public int getVideoDurationSeconds() {
        return mVideoDurationSeconds;
    }

    public void setPrefName(String prefName) {
        mPrefName = prefName;
    }

    public String getPrefName() {
        return mPrefName;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    /**
     * Copies the varargs into a fresh ArrayList so the list can grow, unlike the fixed-size view
     * Arrays.asList returns.
     */
    public void setTags(String... tags) {
        mTags = new ArrayList<>(Arrays.asList(tags));
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setCoverTime(int coverTime) {
        mCoverTime = coverTime;
    }

    public int getCoverTime() {
        return mCoverTime;
    }

    public long getEditTimeMillis() {
        return mEditTimeMillis;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    /**
     * Parses the duration string from VideoUtils as an integer; on IOException the previous value
     * is kept.
     */
    public void readVideoDuration() {
        try {
            mVideoDurationSeconds = Integer.parseInt(VideoUtils.getVideoDuration(mVideoPath));
        } catch (IOException ignored) {
        }
    }

    /**
     * Refreshes desc, tags, thumb path, edit time and cover time from this draft's preferences,
     * using empty or zero for missing keys; video path, source and duration are left as they are.
     */
    public void reload(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        mTags = new ArrayList<>(sp.getStringSet(KEY_TAGS, new HashSet<String>()));
        mDesc = sp.getString(KEY_DESC, "");
        mThumbPath = sp.getString(KEY_THUMB_PATH, "");
        mEditTimeMillis = sp.getLong(KEY_EDIT_TIME, 0);
        mCoverTime = sp.getInt(KEY_COVER_TIME, 0);
    }

    /**
     * 保存到草稿
     *
     * @param context context
     */
    public void saveToDraft(Context context) throws IOException, NoSuchAlgorithmException {
        final SharedPreferences sp = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        final String path = sp.getString(KEY_VIDEO_PATH, null);
        // A stored video path means an earlier full save already copied and registered the video,
        // so only the editable fields are rewritten: no copy, no rehash and no new tracking event.
        if (!TextUtils.isEmpty(path)) {
            //已经真正保存到草稿文件夹了
            lightSave(context);
            return;
        }
        // The tracking event is counted only on this first, full save.
        File destDir = new File(context.getExternalCacheDir(), DRAFT_DIR_NAME);
        EventTracker2.track("sum_of_new_draft");
        //保存视频文件到草稿文件夹
        File src = new File(mVideoPath);
        File dest = new File(destDir, src.getName());
        //不在草稿文件夹中就copy过去,覆盖目标路径的文件
        if (!src.equals(dest)) {
            FileUtils.copyFile(src, dest);
            //最终保存的文件路径
            mVideoPath = dest.getAbsolutePath();
        }
        // Length and MD5 are taken from the destination copy, matching what read later compares
        // against; copy or hash failures throw before any preference is written.
        String md5 = FileUtils.computeMd5(dest);
        // A null tag list puts null, which the Editor treats as removing the key, so read and
        // reload then get an empty set.
        sp.edit()
                .putString(KEY_DESC, mDesc)
                .putStringSet(KEY_TAGS, mTags == null ? null : new HashSet<>(mTags))
                .putString(KEY_VIDEO_PATH, mVideoPath)
                .putLong(KEY_VIDEO_SIZE, dest.length())
                .putString(KEY_VIDEO_MD5, md5)
                .putString(KEY_THUMB_PATH, mThumbPath)
                .putLong(KEY_EDIT_TIME, System.currentTimeMillis())
                .putInt(KEY_FROM, mFrom)
                .putInt(KEY_COVER_TIME, mCoverTime)
                .apply();
        // Registers the draft in both the full and unread sets of the current account's box;
        // apply() writes asynchronously.
        addAEntry(context, mPrefName);
    }

    /**
     * Rewrites only the editable fields and the edit time; the stored path, size and MD5 stay as
     * the full save left them, so read's checks are unaffected, and the box sets are not touched.
     */
    public void lightSave(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        sp.edit()
                .putString(KEY_DESC, mDesc)
                .putStringSet(KEY_TAGS, mTags == null ? null : new HashSet<>(mTags))
                .putString(KEY_THUMB_PATH, mThumbPath)
                .putLong(KEY_EDIT_TIME, System.currentTimeMillis())
                .putInt(KEY_FROM, mFrom)
                .putInt(KEY_COVER_TIME, mCoverTime)
                .apply();
    }


    /**
     * Entries leave the draft lists at once. The pref contents are cleared, and the pref file and
     * video are deleted at once.
     */
    public void deleteFromDraft(Context context) {
        // The entry leaves the box sets first so listings stop showing it; commit() writes the
        // cleared preferences synchronously before the XML file is removed.
        deleteAEntry(context, mPrefName);
        context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferencesFile(context, mPrefName).delete();
        clearVideoFiles();
    }

    private void clearVideoFiles() {
        // Deletes whatever mVideoPath names, which after a full save is the copy in the draft
        // folder; the result of delete is ignored.
        new File(mVideoPath).delete();
    }

    /**
     * Names passed with or without the prefix map to the same file; null input throws.
     */
    private static String fixPrefName(String prefName) {
        if (!prefName.startsWith(PREF_DRAFT_PREFIX)) {
            return PREF_DRAFT_PREFIX + prefName;
        }
        return prefName;
    }

    /**
     * Returns null unless the stored video still exists as a regular file with the saved length
     * and MD5; for example, a file truncated after saving fails the size check, and any exception
     * while hashing also yields null.
     */
    public static VideoClipEditSession read(Context context, String prefName) {
        prefName = fixPrefName(prefName);
        VideoClipEditSession editSession = null;
        final SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String videoPath = sp.getString(KEY_VIDEO_PATH, "");
        File file = new File(videoPath);
        //check file exist

        if (!file.exists() || !file.isFile()) {
            return editSession;
        }

        // The size check comes first, so mismatched files skip the costlier MD5 pass over the
        // whole file.
        long videoSize = sp.getLong(KEY_VIDEO_SIZE, 0);
        //check size
        if (file.length() != videoSize) {
            return editSession;
        }

        try {
            String savedMd5 = sp.getString(KEY_VIDEO_MD5, "");
            //check md5
            String fileMd5 = FileUtils.computeMd5(file);
            if (!savedMd5.equals(fileMd5)) {
                return editSession;
            }
        } catch (Exception ignored) {
            return editSession;
        }


        // Duration is not stored in preferences, so sessions from read keep mVideoDurationSeconds
        // at 0 until readVideoDuration or the setter fills it.
        editSession = new VideoClipEditSession(prefName, videoPath);

        Set<String> tags = sp.getStringSet(KEY_TAGS, new HashSet<String>());
        editSession.mTags = new ArrayList<>(tags);
        editSession.mDesc = sp.getString(KEY_DESC, "");
        editSession.mThumbPath = sp.getString(KEY_THUMB_PATH, "");
        editSession.mEditTimeMillis = sp.getLong(KEY_EDIT_TIME, 0);
        editSession.mFrom = sp.getInt(KEY_FROM, FROM_SELF_RECORD);
        editSession.mCoverTime = sp.getInt(KEY_COVER_TIME, 0);
        return editSession;
    }

    /**
     * 从sp目录获取到{@link SharedPreferences}对应的file
     *
     * @param context  使用的{@link Context}
     * @param prefName 使用的Pref名称
     * @return SharedPreferences 的file
     */
    private static File getSharedPreferencesFile(Context context, String prefName) {
        // The path is built from the package name under /data/data rather than asked of the
        // Context; deleteFromDraft and tryToTransferOldDraft use it to find or delete the
        // preference XML.
        final File parentPath = new File("/data/data/" + context.getPackageName() + "/shared_prefs/");
        return new File(parentPath, prefName + ".xml");
    }

    private static SharedPreferences getMyDraftBoxSp(Context context) {
        return context.getSharedPreferences(getDraftPrefName(context), Context.MODE_PRIVATE);
    }

    /**
     * One box per account, so each account sees its own drafts; getUnreadNum and clearUnreadNum
     * reach it only when logged in.
     */
    private static String getDraftPrefName(Context context) {
        return PREF_DRAFT_BOX_PREF + BiliAccount.getInstance(context).getMid();
    }

    /**
     * Runs at the start of every readFromDraft; once the legacy file is deleted, later calls skip
     * the merge. Legacy names go into whichever account is current at that moment.
     */
    private static void tryToTransferOldDraft(Context context) {
        final File oldSpFile = getSharedPreferencesFile(context, PREF_DRAFT_BOX);
        if (oldSpFile.exists()) {
            final SharedPreferences oldSp = context.getSharedPreferences(PREF_DRAFT_BOX_OLD, Context.MODE_PRIVATE);
            final SharedPreferences newSp = getMyDraftBoxSp(context);
            mergeSpStringSet(oldSp, newSp, KEY_DRAFT_PREF_SET);
            mergeSpStringSet(oldSp, newSp, KEY_DRAFT_PREF_UNREAD_SET);
            //删除旧的Sp
            oldSpFile.delete();
        }
    }


    /**
     * Takes the union of both sets, so names already in the account box are kept and duplicates
     * collapse; a fresh set is put because the instance getStringSet returns must not be modified
     * in place.
     */
    private static void mergeSpStringSet(SharedPreferences oldSp, SharedPreferences newSp, String key) {
        Set<String> oldSet = oldSp.getStringSet(key, new HashSet<String>());
        Set<String> newSet = newSp.getStringSet(key, new HashSet<String>());
        //必须创建新的,不然直接覆盖无效
        Set<String> mergedSet = new HashSet<>();
        mergedSet.addAll(oldSet);
        mergedSet.addAll(newSet);
        newSp.edit().putStringSet(key, mergedSet).apply();
    }

    /**
     * 从草稿库中读出草稿列表
     *
     * @param context context
     * @return 草稿列表
     */
    public static List<VideoClipEditSession> readFromDraft(Context context) {
        // Legacy drafts are merged first so they appear in this same listing.
        tryToTransferOldDraft(context);
        final SharedPreferences sp = getMyDraftBoxSp(context);
        Set<String> prefSet = sp.getStringSet(KEY_DRAFT_PREF_SET, new HashSet<String>());
        List<VideoClipEditSession> editSessions = new ArrayList<>();
        // Names whose video fails read's checks are skipped but stay in the box sets.
        for (String pref : prefSet) {
            VideoClipEditSession editSession = read(context, pref);
            if (editSession != null) {
                editSessions.add(editSession);
            }
        }
        //按照编辑时间逆序排列
        Collections.sort(editSessions, new Comparator<VideoClipEditSession>() {
            @Override
            public int compare(VideoClipEditSession lhs, VideoClipEditSession rhs) {
                return compareByEditTime(lhs, rhs);
            }

            // Arguments are swapped so larger edit times sort first: with times 100 and 200, the
            // 200 draft comes first.
            public int compareByEditTime(VideoClipEditSession lhs, VideoClipEditSession rhs) {
                return Long.compare(rhs.mEditTimeMillis, lhs.mEditTimeMillis);
            }
        });
        return editSessions;
    }

    /**
     * 草稿库新加个entry
     *
     * @param prefName pref name
     */
    private static void addAEntry(Context context, String prefName) {
        final SharedPreferences sp = getMyDraftBoxSp(context);
        addAString(sp, KEY_DRAFT_PREF_SET, prefName);
        addAString(sp, KEY_DRAFT_PREF_UNREAD_SET, prefName);
    }

    /**
     * 添加一个匹配条目
     *
     * @param sp    sp
     * @param key   key
     * @param value value
     */
    private static void addAString(SharedPreferences sp, String key, String value) {
        // Works on a copy because the stored instance must not be edited in place; adding a name
        // already present leaves the set unchanged.
        Set<String> prefSet = sp.getStringSet(key, new HashSet<String>());
        //必须重新生成一个新的Set
        prefSet = new HashSet<>(prefSet);
        prefSet.add(value);
        sp.edit().putStringSet(key, prefSet).apply();
    }

    /**
     * 草稿库删除某个entry
     *
     * @param prefName pref name
     */
    private static void deleteAEntry(Context context, String prefName) {
        final SharedPreferences sp = getMyDraftBoxSp(context);
        deleteAString(sp, KEY_DRAFT_PREF_SET, prefName);
        deleteAString(sp, KEY_DRAFT_PREF_UNREAD_SET, prefName);
    }


    /**
     * 删除一个字符串条目
     *
     * @param sp    sp
     * @param key   key
     * @param value 被删除的字符串
     */
    private static void deleteAString(SharedPreferences sp, String key, String value) {
        // Removing a name that is absent leaves the set unchanged but still rewrites the key.
        Set<String> prefSet = sp.getStringSet(key, new HashSet<String>());
        //必须重新生成一个新的Set
        prefSet = new HashSet<>(prefSet);
        prefSet.remove(value);
        sp.edit().putStringSet(key, prefSet).apply();
    }

    /**
     * 获取草稿箱里面未读草稿数量
     *
     * @param context context
     * @return 未读草稿数目
     */
    public static int getUnreadNum(Context context) {
        // Zero when logged out or when reading the box throws; otherwise the size of the unread
        // set, so each draft counts once.
        int count = 0;
        if (AccountLoginHelper.isLoggedIn(context)) {
            try {
                SharedPreferences sp = getMyDraftBoxSp(context);
                count = sp.getStringSet(KEY_DRAFT_PREF_UNREAD_SET, new HashSet<String>()).size();
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    /**
     * 清空草稿箱里面未读草稿数
     *
     * @param context context
     */
    public static void clearUnreadNum(Context context) {
        // Empties only the unread set and leaves the full draft list untouched; nothing happens
        // when logged out.
        if (AccountLoginHelper.isLoggedIn(context)) {
            SharedPreferences sp = getMyDraftBoxSp(context);
            sp.edit().putStringSet(KEY_DRAFT_PREF_UNREAD_SET, new HashSet<String>()).apply();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; mEditTimeMillis is not carried,
     * so it is 0 on the copy.
     */
    protected VideoClipEditSession(Parcel in) {
        mPrefName = in.readString();
        mTags = in.createStringArrayList();
        mDesc = in.readString();
        mThumbPath = in.readString();
        mVideoPath = in.readString();
        mFrom = in.readInt();
        mCoverTime = in.readInt();
        mVideoDurationSeconds = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; a new field has to be added at the same
        // position in both.
        dest.writeString(mPrefName);
        dest.writeStringList(mTags);
        dest.writeString(mDesc);
        dest.writeString(mThumbPath);
        dest.writeString(mVideoPath);
        dest.writeInt(mFrom);
        dest.writeInt(mCoverTime);
        dest.writeInt(mVideoDurationSeconds);
    }

    public static final Creator<VideoClipEditSession> CREATOR = new Creator<VideoClipEditSession>() {

        @Override
        public VideoClipEditSession createFromParcel(Parcel source) {
            return new VideoClipEditSession(source);
        }

        @Override
        public VideoClipEditSession[] newArray(int size) {
            return new VideoClipEditSession[size];
        }
    };

    /**
     * Serialized through fastjson, which uses the JSONField names for annotated fields.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    public static VideoClipEditSession fromJsonString(String jsonString) {
        return JSON.parseObject(jsonString, VideoClipEditSession.class);
    }

    /**
     * Formats as minutes:seconds and folds whole hours into the minutes: 3725000 ms gives 3725 s,
     * then 5 s, 2 min and 1 h, printed "62:05"; 59000 ms gives "00:59"; zero or negative gives
     * "00:00". Sub-second parts are dropped.
     */
    public static String formatTimeWithMin(long timeInMillis) {
        String formatTimeLessThanOnHour;
        if (timeInMillis <= 0) {
            formatTimeLessThanOnHour = String.format(Locale.US, "%02d:%02d", 0, 0);
        } else {
            long seconds_o = timeInMillis / 1000;
            long seconds = seconds_o % 60;
            //不足一小时的分钟数
            long minutes = (seconds_o / 60) % 60;
            //整小时数
            long hours = seconds_o / 3600;
            if (hours > 0) {
                formatTimeLessThanOnHour = String.format(Locale.US, "%02d:%02d", hours * 60 + minutes, seconds);
            } else {
                formatTimeLessThanOnHour = String.format(Locale.US, "%02d:%02d", minutes, seconds);
            }
        }
        return formatTimeLessThanOnHour;
    }
}
