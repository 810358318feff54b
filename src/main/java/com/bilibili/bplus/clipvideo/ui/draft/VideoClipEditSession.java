/*
 * Keeps the state of one video clip edit draft and stores it in Android SharedPreferences. The
 * state covers mission, topics, sticker, bgm, file paths, tags, timestamps and the editor's
 * EditVideoInfo. Each draft has its own preference file, named from its session key, that holds a
 * fastjson string of the session. A per-account "draft box" file keeps the set of draft file names
 * plus an unread set. read understands three stored layouts and rewrites older ones as JSON.
 * readFromDraft first merges the legacy shared box, then loads every listed draft, newest first.
 * The mission setters keep mMission, mTopics and mEditVideoInfo consistent with one another.
 */
package com.bilibili.bplus.clipvideo.ui.draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import videodraft.SelectVideoCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.followingcard.api.entity.PublishMission;
import com.bilibili.bplus.clipvideo.ui.draft.event.EventUpdateDraft;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

@Keep
public class VideoClipEditSession implements Serializable {

    /**
     * Values for mFrom; supportOldDraft falls back to 0 (FROM_SELF_RECORD) when the old layout has
     * no stored value.
     */
    public static final  int FROM_SELF_RECORD = 0;
    public static final  int FROM_TRANSFORM = 1;
    public static final  int FROM_ORIGINALITY = 2;
    ///////////////////////////////////draft///////////////////////////////////
    private static final long serialVersionUID = -3503600114407658791L;
    /**
     * getPrefName adds this prefix to a session key to form the draft's preference name; read
     * removes it again before calling DraftStorage.parseSession.
     */
    private static final String PREF_DRAFT_PREFIX = "draft_item_";
    private static final String DRAFT_DIR_NAME = "draft";
    private static final String PREF_DRAFT_BOX = "draft_box";
    private static final String PREF_DRAFT_BOX_OLD = "draft_box";
    private static final String PREF_DRAFT_BOX_PREF = "draft_box_";
    // pref
    private static final String KEY_DRAFT_PREF_SET = "list";
    /**
     * The same names go into the main list and the unread list, because addAEntry and deleteAEntry
     * always update both together.
     */
    private static final String KEY_DRAFT_PREF_UNREAD_SET = "unread_list";
    // draft info
    private static final String KEY_SERIALIZE = "serialize";
    /**
     * The current format. KEY_SERIALIZE holds the older format and is set to "" once a draft has
     * been rewritten as JSON.
     */
    private static final String KEY_JSON_SERIALIZE = "json_serialize";
    /**
     * The keys from here to KEY_FROM belong to the oldest per-draft layout and are read only by
     * supportOldDraft.
     */
    private static final String KEY_VIDEO_PATH = "video_path";
    private static final String KEY_THUMB_PATH = "thumb_path";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_COVER_TIME = "cover_time";
    private static final String KEY_EDIT_TIME = "edit_time";
    private static final String KEY_FROM = "from";
    private static final String CLIP_VIDEO_TAG = "小视频";
    private ArrayList<String> mTopics = new ArrayList<>();
    private PublishMission mMission;
    private PublishMission.Sticker mSticker;
    private PublishMission.Bgm mBgm;
    /**
     * Besides naming the preference file, the session key names this draft's SelectVideoCache
     * entry and its cache folder under external cache/draft.
     */
    private String mSessionKey;
    private String mPrefName;
    private int mFrom;
    private List<String> mTags;
    private int mCoverTime;
    private boolean isUploading;
    private String mThumbPath;
    private String mVideoPath;
    private long mLastEditTimestamp;
    private long mVideoDuration;
    private EditVideoInfo mEditVideoInfo;

    {
        // The instance initializer runs before every constructor body, so each new session starts
        // with a timestamp key. The String constructor replaces it, and fastjson later replaces it
        // through setSessionKey.
        mSessionKey = String.valueOf(System.currentTimeMillis());
        mPrefName = getPrefName(mSessionKey);
        // mTags is still null at this point, so every new session starts with the single tag
        // CLIP_VIDEO_TAG.
        if (mTags == null) {
            mTags = new ArrayList<>();
            mTags.add(CLIP_VIDEO_TAG);
        }
    }

    /**
     * draftKey may already start with the prefix; getPrefName does not add it a second time.
     */
    public VideoClipEditSession(String draftKey) {
        mSessionKey = draftKey;
        mPrefName = getPrefName(mSessionKey);
        if (mTags == null) {
            mTags = new ArrayList<>();
            mTags.add(CLIP_VIDEO_TAG);
        }
    }

    /**
     * fastjson and supportOldDraft use this constructor, so the object keeps the timestamp key
     * from the initializer until a setter replaces it.
     */
    public VideoClipEditSession() {

    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    public void setPrefName(String prefName) {
        mPrefName = prefName;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public String getPrefName() {
        return mPrefName;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public int getFrom() {
        return mFrom;
    }

    @Deprecated
    public List<String> getTags() {
        return mTags;
    }

    /**
     * A null list is ignored. An empty list receives CLIP_VIDEO_TAG, and that change is made to
     * the caller's own list object.
     */
    @Deprecated
    public void setTags(List<String> tags) {
        if (tags != null) {
            mTags = tags;
            if (mTags.isEmpty()) {
                mTags.add(CLIP_VIDEO_TAG);
            }
        }
    }

    public EditVideoInfo getEditVideoInfo() {
        return mEditVideoInfo;
    }

    /**
     * editVideoInfo must be non-null. Its mission is copied into mMission and mTopics, and the
     * false flag in the private setMissionInfo stops the mission being written back into the same
     * editor info.
     */
    public void setEditVideoInfo(EditVideoInfo editVideoInfo) {
        mEditVideoInfo = editVideoInfo;
        setMissionInfo(editVideoInfo.getMissionInfo());
    }

    /**
     * mMission is created even when the editor has no mission, so sticker and bgm always have a
     * place in the published mission JSON.
     */
    public void setEditVideoInfo(EditVideoInfo editVideoInfo, PublishMission.Sticker sticker, PublishMission.Bgm bgm) {
        mEditVideoInfo = editVideoInfo;
        setMissionInfo(editVideoInfo.getMissionInfo());
        if (mMission == null) {
            mMission = new PublishMission();
        }
        mSticker = sticker;
        mMission.sticker = mSticker;
        mBgm = bgm;
        mMission.bgm = mBgm;
    }

    /**
     * The mission's tid is read from its jump URL through paramToTid. A null info leaves mMission
     * and mTopics as they were.
     */
    private void setMissionInfo(CaptureSchema.MissionInfo info) {
        if (info != null) {
            setMissionInfo(String.valueOf(info.getMissionId()),
                    info.getMissionName(),
                    paramToTid(info.getJumpParam()),
                    String.valueOf(info.getBgmId()),
                    info.getBgmName(), false);
        }
    }

    public ArrayList<String> getTopics() {
        return mTopics;
    }

    public void setTopics(ArrayList<String> topics) {
        mTopics = topics;
    }

    public boolean isUploading() {
        return isUploading;
    }

    /**
     * Unlike the editor path, this one writes the mission back into mEditVideoInfo, with an empty
     * bgm id and name.
     */
    public void setMissionInfo(String missionId, String missionName, String tid) {
        setMissionInfo(missionId, missionName, tid, "", "", true);
    }

    /**
     * Only an activity counts as a mission; a PublishMission holding just a sticker or bgm returns
     * false.
     */
    public boolean isMissionInfoExist() {
        return mMission != null && mMission.activity != null;
    }

    /**
     * After this call mTopics is null, so getTopics can return null until the next setMissionInfo
     * creates a new list.
     */
    public void clearMissionInfo() {
        mMission = null;
        if (mEditVideoInfo != null) {
            mEditVideoInfo.setMissionInfo(null);
        }
        mTopics = null;
    }

    /**
     * Each call replaces the activity. Topics are reset to one "#name#" entry, for example
     * missionName "Summer" gives ["#Summer#"]; an empty name leaves the topic list empty.
     */
    private void setMissionInfo(String missionId, String missionName, String tid, String bgmId, String bgmName, boolean updateEditorMission) {
        if (mMission == null) {
            mMission = new PublishMission();
        }
        mMission.activity = new PublishMission.Activity();
        mMission.activity.missionId = ClipEditorManager.parseIntOrDefault(missionId, 0);
        mMission.activity.missionName = missionName;
        mMission.activity.tid = ClipEditorManager.parseIntOrDefault(tid, 0);

        if (updateEditorMission) {
            updateEditorMissionInfo(missionId, missionName, bgmId, bgmName);
        }
        if (mTopics == null) {
            mTopics = new ArrayList<>();
        }
        mTopics.clear();
        if (!TextUtils.isEmpty(missionName)) {
            mTopics.add(String.format("#%s#", missionName));
        }

    }

    private void updateEditorMissionInfo(String missionId, String missionName, String bgmId, String bgmName) {
        if (mEditVideoInfo != null) {
            mEditVideoInfo.setMissionInfo(new CaptureSchema.MissionInfo(0, missionName,
                    ClipEditorManager.parseIntOrDefault(missionId, 0),
                    ClipEditorManager.parseIntOrDefault(bgmId, 0), bgmName));
        }
    }

    /**
     * Returns "" when there is no mission; otherwise the JSON holds whichever of activity, sticker
     * and bgm are set.
     */
    public String getPublishMissionStr() {
        return mMission != null ? JSONObject.toJSONString(mMission) : "";
    }

    public PublishMission.Sticker getSticker() {
        return mSticker;
    }

    public void setSticker(PublishMission.Sticker sticker) {
        mSticker = sticker;
        if (mMission == null) {
            mMission = new PublishMission();
        }
        mMission.sticker = sticker;
    }

    public PublishMission.Bgm getBgm() {
        return mBgm;
    }

    public void setBgm(PublishMission.Bgm bgm) {
        mBgm = bgm;
        if (mMission == null) {
            mMission = new PublishMission();
        }
        mMission.bgm = mBgm;
    }

    /**
     * Returns the first value of the "tid" query parameter, for example a query "?from=1&tid=27"
     * gives "27". When the parameter is missing or jumpParam is empty it returns "0".
     */
    private String paramToTid(String jumpParam) {
        if (!TextUtils.isEmpty(jumpParam)) {
            Uri uri = Uri.parse(jumpParam);
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                if (value != null) {
                    if ("tid".equals(key)) {
                        return value;
                    }
                }
            }
        }
        return "0";
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setCoverTime(int coverTime) {
        mCoverTime = coverTime;
    }

    /**
     * A negative stored cover time is returned as 0.
     */
    public int getCoverTime() {
        return mCoverTime < 0 ? 0 : mCoverTime;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setLastEditTimestamp(long lastEditTimestamp) {
        mLastEditTimestamp = lastEditTimestamp;
    }

    public long getLastEditTimestamp() {
        return mLastEditTimestamp;
    }

    public void setVideoDuration(long videoDuration) {
        mVideoDuration = videoDuration;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    /**
     * Returns null when the stored video path is not an existing file. The new session keeps its
     * own timestamp key instead of sessionKey, so read stores the upgraded draft under a new
     * preference name.
     */
    @Nullable
    private static VideoClipEditSession supportOldDraft(Context context, SharedPreferences sp, String sessionKey) {
        VideoClipEditSession ret;
        String videoPath = sp.getString(KEY_VIDEO_PATH, "");
        File videoFile = new File(videoPath);
        if (!videoFile.exists() || !videoFile.isFile()) {
            return null;
        }
        ret = new VideoClipEditSession();
        ret.setVideoDuration(ClipEditorManager.loadLong(context, videoFile.getPath()));
        ret.setVideoPath(videoFile.getAbsolutePath());
        ret.setCoverTime(sp.getInt(KEY_COVER_TIME, 0));
        ret.setThumbPath(sp.getString(KEY_THUMB_PATH, ""));
        ret.setLastEditTimestamp(sp.getLong(KEY_EDIT_TIME, 0));
        // The stored tag set loses its order here; an empty set ends up as [CLIP_VIDEO_TAG]
        // through setTags.
        ret.setTags(new ArrayList<>(sp.getStringSet(KEY_TAGS, new HashSet<String>())));
        ret.setFrom(sp.getInt(KEY_FROM, 0));
        return ret;
    }

    /**
     * Returns null for an unknown key or a draft that cannot be parsed. Checking for the XML file
     * first means an unknown key is never opened as preferences.
     */
    public static VideoClipEditSession read(Context context, String sessionKey) {
        VideoClipEditSession ret = null;
        boolean exists = getSharedPreferencesFile(context, getPrefName(sessionKey)).exists();
        if (exists) {
            SharedPreferences sp = context.getSharedPreferences(getPrefName(sessionKey), Context.MODE_PRIVATE);
            String serialize = sp.getString(KEY_SERIALIZE, "");
            String jsonSerialize = sp.getString(KEY_JSON_SERIALIZE, "");
            // Neither serialized string is present, so the draft is in the oldest key-per-field
            // layout.
            if (TextUtils.isEmpty(jsonSerialize) && TextUtils.isEmpty(serialize)) {
                ret = supportOldDraft(context, sp, sessionKey);
                // The upgraded copy is saved and added to the box under its new name, then the old
                // entry is removed from the box and its file deleted.
                if (ret != null) { //upgrade old sp data to serialize data
                    ret.saveToDraft(context);
                    deleteAEntry(context, sessionKey);
                    getSharedPreferencesFile(context, sessionKey).delete();
                }
            } else if (!TextUtils.isEmpty(jsonSerialize)) {
                ret = JSON.parseObject(jsonSerialize, VideoClipEditSession.class);
                if (!TextUtils.isEmpty(serialize)) {
                    sp.edit().putString(KEY_SERIALIZE, "").apply();
                }
            } else if (!TextUtils.isEmpty(serialize)) {
                ret = DraftStorage.parseSession(context, sessionKey.startsWith(PREF_DRAFT_PREFIX) ? sessionKey.substring(PREF_DRAFT_PREFIX.length()) : sessionKey, serialize);
                if (ret == null) {
                    deleteAEntry(context, sessionKey);
                    getSharedPreferencesFile(context, sessionKey).delete();
                } else {
                    sp.edit().putString(KEY_SERIALIZE, "").apply();
                    ret.saveToDraft(context);
                }
            }
        }
        return ret;
    }

    // Only opens this draft's preferences; nothing is restored from them.
    public void reload(Context context) {
        context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
    }

    /**
     * commit() saves the JSON and the cleared older string in one synchronous write. The selected
     * clips are cached under the session key only when the list is non-empty.
     */
    public void saveRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_JSON_SERIALIZE, JSON.toJSONString(this));
        edit.putString(KEY_SERIALIZE, "").commit();
        if (mEditVideoInfo != null) {
            List<SelectVideo> selectVideoList = mEditVideoInfo.getSelectVideoList();
            if (selectVideoList != null && selectVideoList.size() != 0) {
                SelectVideoCache.save(context, selectVideoList, mSessionKey);
            }
        }
    }

    /**
     * Changes the upload flag and saves the record, but does not touch the draft box.
     */
    public void updateUpload(Context context, boolean upload) {
        isUploading = upload;
        saveRecord(context);
    }

    /**
     * Nothing in this class posts this event when saving; callers post it to make listeners reload
     * the draft list.
     */
    public void notifyReloadDraft() {
        EventBus.getDefault().post(new EventUpdateDraft());
    }

    /**
     * The record must be written before the draft is added to the box, so that readFromDraft never
     * lists a name that has no stored data. Adding a name that is already listed writes nothing.
     */
    public void saveToDraft(Context context) {
        saveRecord(context);
        addAEntry(context, mPrefName);
    }

    /**
     * Errors while deleting files are ignored, so the box entry and the preference file are
     * removed even when the video files remain.
     */
    public void deleteFromDraft(Context context) {
        deleteAEntry(context, mPrefName);
        getSharedPreferencesFile(context, mPrefName).delete();
        try {
            clearVideoFiles(context);
        } catch (IOException ignored) {
        }
        if (mEditVideoInfo != null) {
            List<SelectVideo> selectVideoList = mEditVideoInfo.getSelectVideoList();
            if (selectVideoList != null && selectVideoList.size() != 0) {
                SelectVideoCache.remove(context, selectVideoList, mSessionKey);
                DraftStorage.evictSession(mSessionKey);
            }
        }
    }

    /**
     * Runs only when a video path is set. It deletes that file and the cache/draft/<sessionKey>
     * folder.
     */
    private void clearVideoFiles(Context context) throws IOException {
        if (!TextUtils.isEmpty(mVideoPath)) {
            File videoFile = new File(mVideoPath);
            if (videoFile.exists()) {
                videoFile.delete();
            }
            FileIo.deleteDirectory(new File(context.getExternalCacheDir() + File.separator + DRAFT_DIR_NAME, mSessionKey));
        }
    }

    /**
     * For example "123" becomes "draft_item_123", while "draft_item_123" is returned unchanged.
     */
    private static String getPrefName(String sessionKey) {
        return !sessionKey.startsWith(PREF_DRAFT_PREFIX) ? PREF_DRAFT_PREFIX + sessionKey : sessionKey;
    }

    /**
     * Points at the XML file under the app's shared_prefs folder. It is used for existence checks
     * and for deleting a draft, since the SharedPreferences API offers neither.
     */
    private static File getSharedPreferencesFile(Context context, String prefName) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs/" + prefName + ".xml");
    }

    private static SharedPreferences getMyDraftBoxSp(Context context) {
        return context.getSharedPreferences(getDraftPrefName(context), Context.MODE_PRIVATE);
    }

    /**
     * Each account has its own box, named "draft_box_" followed by the account mid.
     */
    private static String getDraftPrefName(Context context) {
        return PREF_DRAFT_BOX_PREF + BiliAccount.getInstance(context).getMid();
    }

    /**
     * The legacy shared box is merged into the current account's box and then deleted, so its
     * drafts move to whichever account is signed in when this first runs.
     */
    private static void tryToTransferOldDraft(Context context) {
        File oldFile = getSharedPreferencesFile(context, PREF_DRAFT_BOX_OLD);
        if (oldFile.exists()) {
            SharedPreferences spOld = context.getSharedPreferences(PREF_DRAFT_BOX_OLD, Context.MODE_PRIVATE);
            SharedPreferences spNew = getMyDraftBoxSp(context);
            mergeSpStringSet(spOld, spNew, KEY_DRAFT_PREF_SET);
            mergeSpStringSet(spOld, spNew, KEY_DRAFT_PREF_UNREAD_SET);
            oldFile.delete();
        }
    }

    /**
     * Writes the union of both sets into the new box, so entries already in the new box are kept.
     */
    private static void mergeSpStringSet(SharedPreferences spOld, SharedPreferences spNew, String key) {
        Set<String> defaultValue = new HashSet<>();
        Set<String> oldSet = spOld.getStringSet(key, defaultValue);
        Set<String> newSet = spNew.getStringSet(key, defaultValue);
        Set<String> result = new HashSet<>();
        result.addAll(oldSet);
        result.addAll(newSet); // if element exists in both, duplicate elements will be removed by Set
        spNew.edit().putStringSet(key, result).apply();
    }

    /**
     * A session with neither editor info nor an existing video file is removed from the box and
     * its file is deleted, but it is still returned by this call.
     */
    public static List<VideoClipEditSession> readFromDraft(Context context) {
        tryToTransferOldDraft(context);
        SharedPreferences sp = getMyDraftBoxSp(context);
        Set<String> draftSet = sp.getStringSet(KEY_DRAFT_PREF_SET, new HashSet<String>());
        List<VideoClipEditSession> list = new ArrayList<>();
        for (String draftKey : draftSet) {
            VideoClipEditSession session = VideoClipEditSession.read(context, draftKey);
            if (session != null) {
                String videoPath = session.getVideoPath();
                if (session.getEditVideoInfo() != null || (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists())) {
                } else {
                    deleteAEntry(context, draftKey);
                    getSharedPreferencesFile(context, draftKey).delete();
                }
                list.add(session);
            }
        }
        // Sorts by last edit time, newest first.
        Collections.sort(list, (que, rhs) -> Long.compare(rhs.mLastEditTimestamp, que.mLastEditTimestamp));
        return list;
    }

    private static void addAEntry(Context context, String entry) {
        SharedPreferences sp = getMyDraftBoxSp(context);
        addAString(sp, KEY_DRAFT_PREF_SET, entry);
        addAString(sp, KEY_DRAFT_PREF_UNREAD_SET, entry);
    }

    /**
     * The set from getStringSet is copied before an entry is added, and nothing is written when
     * the entry is already present.
     */
    private static void addAString(SharedPreferences sp, String key, String entry) {
        Set<String> defaultSet = new HashSet<>();
        Set<String> set = sp.getStringSet(key, defaultSet);
        if (!set.contains(entry)) {
            Set<String> insertSet = new HashSet<>(set);
            insertSet.add(entry);
            sp.edit().putStringSet(key, insertSet).apply();
        }
    }

    private static void deleteAEntry(Context context, String entry) {
        SharedPreferences sp = getMyDraftBoxSp(context);
        deleteAString(sp, KEY_DRAFT_PREF_SET, entry);
        deleteAString(sp, KEY_DRAFT_PREF_UNREAD_SET, entry);
    }

    /**
     * Writes a copy of the set even when the entry was not in it.
     */
    private static void deleteAString(SharedPreferences sp, String key, String entry) {
        Set<String> defaultValue = new HashSet<>();
        Set<String> set = sp.getStringSet(key, defaultValue);
        Set<String> insertSet = new HashSet<>(set);
        insertSet.remove(entry);
        sp.edit().putStringSet(key, insertSet).apply();
    }
}
