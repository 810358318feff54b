/*
 * Base for publish tasks: it holds the post content, the check result and the type, builds the
 * request strings and the extension attached to local cards, and tracks two flags, running and
 * failed, that UploadManager reads. Subclasses implement upload, preview, release and progress.
 * ImageUploader sets running to true after a successful publish and calls showFailure on errors,
 * while reset clears both flags before a retry.
 */
package com.bilibili.bplus.following.publish.upload;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.player.AppResources8;
import app.player.TraceParam;
import app.player.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.bilibili.bplus.following.publish.draft.PublishSaveHelper;
import com.bilibili.bplus.following.publish.event.UploadResultEvent;
import com.bilibili.bplus.followingcard.api.entity.EmojiInfo;
import com.bilibili.bplus.followingcard.api.entity.ExtendFrom;
import com.bilibili.bplus.followingcard.api.entity.ExtensionJson;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.FollowingDisplay;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallCard;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.trace.FollowDynamicReporter;

import org.greenrobot.eventbus.EventBus;

public abstract class UploadTask {
    /**
     * Starts true; UploadManager.setCurrent sets it false, and isUploading treats false as
     * publishing.
     */
    private boolean running = true;
    private boolean failed;
    protected Context context;
    protected String sourceId;
    protected FollowingContent content;
    protected CheckResult checkResult;
    private int type;
    protected boolean silent;
    //分享发动态专用
    private int shareType;

    //为 true 时发布成功后清除草稿
    private boolean saveDraft;

    public UploadTask(Context context, FollowingContent content, int type, String sourceId, int shareType, CheckResult checkResult) {
        // An Activity is swapped for its application context, so the long-lived task does not keep
        // the screen alive.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.content = content;
        this.type = type;
        this.sourceId = sourceId;
        // Defaults to silent; subclasses may override it after construction.
        this.silent = true;
        this.shareType = shareType;
        this.checkResult = checkResult;
    }

    public UploadTask(Context context, FollowingContent content, int type, int shareType, CheckResult checkResult) {
        // sourceId defaults to "0".
        this(context, content, type, "0", shareType, checkResult);
    }

    public void reset() {
        this.running = false;
        this.failed = false;
    }

    public abstract void upload();

    public abstract Uri getPreviewUri();

    public abstract void release();

    public abstract float getProgress();

    public String getText() {
        return content != null ? content.text : "";
    }

    public String getAtIndex() {
        return content != null ? content.getAtIndexString() : null;
    }

    /**
     * Serializes content.extension with fastjson, dropping any property named info in any letter
     * case; returns an empty string when there is no content.
     */
    public String getExtensionString() {
        String fromWhere = "";
        if (content != null) {
            final PropertyFilter filter = new PropertyFilter() {
                @Override
                public boolean apply(Object object, String name, Object value) {
                    // 不上传 info 字段
                    return !name.equalsIgnoreCase("Info");
                }
            };
            fromWhere = JSONObject.toJSONString(content.extension, filter);

        }
        return fromWhere;
    }

    public String getCtrlId() {
        return content != null ? content.getCtrlId() : "";
    }

    protected void clearDraft() {
        //删除图片草稿
        if (context != null && saveDraft) {
            PublishSaveHelper.getInstance(context).clearBackup();
        }
    }

    public void setSaveDraft(boolean saveDraft) {
        this.saveDraft = saveDraft;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Marks the task failed. When not silent, it also posts a CANCELED result, reports a share
     * failure for shareType 8, and shows a toast, first preparing a Looper on a thread that lacks
     * one, since callers include RxJava and network callback threads.
     */
    public void showFailure() {
        failed = true;
        if (!silent) {
            if (shareType == 8) {
                FollowDynamicReporter.reportEvent("dt_videoshare_fail", new TraceParam(9) {
                    @Override
                    public String getValue() {
                        return "videoplayer";
                    }
                });
            }
            EventBus.getDefault().post(new UploadResultEvent(UploadResultEvent.UploadResult.CANCELED, ""));
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            ToastUtils.showShort(context, AppResources8.string.share_publish_failed);
            Looper.loop();
        }
    }

    public boolean isFailed() {
        return failed;
    }

    public int getType() {
        return type;
    }

    /**
     * Requires non-null content and always returns an ExtensionJson. Vote data reuses a previously
     * chosen voteExtend or builds one from voteCfg with zero joins and end time -1. Location,
     * goods and emoji type are copied from content. Emoji details go onto the card's display,
     * creating display and emojiInfo when absent.
     */
    protected ExtensionJson buildExtension(@NonNull FollowingCard newDynamicItem, FollowingContent content) {
        ExtensionJson extensionJson = null;
        if (content.extension != null && content.extension.voteCfg != null) {
            extensionJson = new ExtensionJson();
            if (content.extension.voteCfg.voteExtend != null) {
                //用户之前选择过投票
                extensionJson.vote = content.extension.voteCfg.voteExtend;
            } else {
                //新建投票
                extensionJson.vote = new VoteExtend();
                extensionJson.vote.setVoteId(content.extension.voteCfg.voteId);
                extensionJson.vote.setDesc(content.extension.voteCfg.title);
                extensionJson.vote.setJoinNum(0L);
                extensionJson.vote.setEndtime(-1L);
            }
        }
        if (extensionJson == null) {
            extensionJson = new ExtensionJson();
        }
        // 位置信息
        extensionJson.poiInfo = content.extension != null ? content.extension.lbsCfg : null;
        // openGoods is set even when mallInfos is null.
        MallCard openGoods = new MallCard();
        openGoods.mallInfos = content.mallInfos;
        extensionJson.openGoods = openGoods;
        if (content.extension != null) {
            ExtendFrom extendFrom = new ExtendFrom();
            extendFrom.emojiType = content.extension.emojiType;
            extensionJson.from = extendFrom;
        }
        if (content.emojiDetails != null) {
            if (newDynamicItem.display == null) {
                newDynamicItem.display = new FollowingDisplay();
            }
            if (newDynamicItem.display.emojiInfo == null) {
                newDynamicItem.display.emojiInfo = new EmojiInfo();
            }
            newDynamicItem.display.emojiInfo.emojiDetails = content.emojiDetails;
        }
        return extensionJson;
    }
}
