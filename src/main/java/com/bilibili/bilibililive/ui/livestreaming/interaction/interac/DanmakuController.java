/*
 * Takes room messages from the DanmakuRoomManager.MessageListener callbacks, parses them with
 * MessageParser and queues them for InteractionFragment. The callbacks parse their strings, and
 * each non-null result goes through enqueue, which stamps the arrival time and starts a flush
 * cycle if none is running. flushQueue moves a batch capped by a fraction of the list's visible
 * rows, posts it to the fragment on the main thread, and re-arms itself through the handler until
 * the queue is empty. The refreshing flag keeps one cycle active at a time. Parsed gift messages
 * also go to the sink before their badge is queued.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.player.BaseLiveText;
import app.player.GiftMessage;
import app.player.DanmakuRoomManager;
import app.player.GiftAnimationPlayer;
import app.player.GiftChatMessage;
import app.player.LiveEnterText;
import app.player.MessageParser;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.api.entity.LiveRoomDanmuConfig;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardAchievementMessage;
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;

/**
 * 接受弹幕和礼物等消息
 */

public class DanmakuController implements DanmakuRoomManager.MessageListener {

    private static final int WHAT_PENDING_FLUSH = 0x123;//延迟完成弹幕队列到列表的加入
    /**
     * Bound to the main looper, so delayed flush rounds and the posted append tasks both run on
     * the UI thread. Returning false leaves each message to the Handler's own handleMessage as
     * well.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == WHAT_PENDING_FLUSH) {
            // Delayed rounds pass force=false, so they keep any scroll request already stored in
            // pendingRefresh but add none of their own.
            flushQueue(false);
        }
        return false;
    });
    /**
     * FIFO of messages waiting for the list, each with the time it was queued; enqueue fills it
     * and only flushQueue drains it.
     */
    private Queue<PendingMessage> pending = new LinkedList<>();
    /**
     * Batch for one appendMessages call; the posted append task clears it after the fragment has
     * taken the entries.
     */
    private ArrayList<BaseLiveText> snapshot = new ArrayList<>();
    private boolean refreshing = false;//是否忙着刷新消息队列到列表
    /**
     * Sticky: each flushQueue call ORs its force argument in, and only the posted append task
     * resets it.
     */
    private boolean pendingRefresh;//是否应该滚动列表到底部
    private InteractionFragment fragment; //弹幕最终显示的地方
    private LiveRoomDanmuConfig danmuConfig1;//弹幕配置
    private LiveInteractionViewModel viewModel;
    private GiftAnimationPlayer sink;
    /**
     * Lets through at most one login-notice enter message per 40 * 1000 ms.
     */
    private ThrottleTimer loginNoticeTimer = new ThrottleTimer(40 * 1000);



    public DanmakuController(LiveInteractionViewModel viewModel, InteractionFragment fragment) {
        this.fragment = fragment;
        // Fixed settings; flushQueue reads the row factor, the refresh interval and the max delay
        // from this object.
        danmuConfig1 = new LiveRoomDanmuConfig(0.25, 100, 5 * 1000);
        this.viewModel = viewModel;
    }


    /**
     * Optional; while it is null, onDanmaku skips the gift callback and only queues the badge.
     */
    public void setSink(GiftAnimationPlayer sink) {
        this.sink = sink;
    }


    private void addLocalMessage(String text) {
        // Parsed against the room's uid; a null result is dropped by enqueue.
        BaseLiveText localUserMsg = MessageParser.parseChatMessage(text, viewModel.uid);
        enqueue(localUserMsg);
    }

    private void addLocalNotice(String text) {
        BaseLiveText localNotice = MessageParser.parseGuardUser(text, viewModel.uid);
        enqueue(localNotice);
    }

    /**
     * 非空消息加入队列
     */
    private void enqueue(BaseLiveText message) {
        // A message the parser could not produce is dropped silently instead of becoming a null
        // list row.
        if (message != null) {
            enqueue(message, false);
        }
    }

    /**
     * 添加普通礼物消息
     */
    public void addPlainMessage(String message) {
        // A string that does not parse as a combo message gives null and is ignored.
        GiftMessage anchorItem = MessageParser.parseComboMessage(message);
        if (anchorItem != null) {
            enqueue(anchorItem, false);
        }
    }

    /**
     * 将礼物消息的展示内容放入队列中
     */
    private void enqueueEvent(GiftChatMessage legacyMessage) {
        // Only the gift's badge reaches the list. The whole gift is skipped when isBlocked is true
        // or when it has no badge.
        if (legacyMessage != null && !isBlocked(legacyMessage) && legacyMessage.getBadge() != null) {
            this.enqueue(legacyMessage.getBadge(), false);
        }
    }

    /**
     *  添加礼物通知
     */
    public void addSpecialMessage(String message) {
        BaseLiveText guardGift = MessageParser.parseGuardMessage(message);
        enqueue(guardGift);
    }

   /**
    * Called from the image-load callback, so the entry is queued only after the anchor basemap has
    * loaded.
    */
   public void addGuardAchievement(GuardAchievementMessage message){
       BaseLiveText guardAchievement = MessageParser.createAction(message.data.face, message.data.headmapUrl, message.data.anchorBasemapUrl);
       enqueue(guardAchievement,false);
   }


    private boolean isBlocked(GiftChatMessage legacyMessage) {
        // Blocking needs room info: with viewModel.roomInfo null nothing is blocked. With room
        // info present, a null message or one of rank 1 is blocked, while rank 2 passes.
        return viewModel != null && viewModel.roomInfo != null && (legacyMessage == null || legacyMessage.getRank() == 1);
    }

    /**
     * 入场消息
     */
    private void addThrottledDanmaku(String message) {
        if (viewModel == null) {
            return;
        }
        //直播弹幕协议 对应的json 解析
        BaseLiveText mobileEnter = MessageParser.parseUserInfo(message, viewModel.uid);
        if (mobileEnter == null) {
            return;
        }
        // The cast requires parseUserInfo to return a LiveEnterText; any other subtype throws
        // ClassCastException here.
        boolean loginNotice = ((LiveEnterText) mobileEnter).getShowCloseTip();
        // Only enter messages flagged with the close tip are throttled. Example: accepted at 0 s,
        // dropped at 30 s, accepted at 41 s. markNow runs only for accepted ones, so a dropped
        // message does not extend the wait.
        if (loginNotice) {
            if (!loginNoticeTimer.isReady()) {
                return;
            }
            loginNoticeTimer.markNow();
        }
        enqueue(mobileEnter, false);
    }


    /**
     * The timestamp taken here is what the max-delay test in flushQueue measures against.
     * flush=true asks for the list to jump to the bottom on the next append.
     */
    void enqueue(BaseLiveText message, boolean flush) {
        if (message != null) {
            PendingMessage pm = new PendingMessage(message,
                    System.currentTimeMillis());
            pending.add(pm);
            scheduleRefresh(flush);
        }

    }

    /**
     * While a cycle is running, the call does nothing, so its immediate flag is not stored in
     * pendingRefresh. The new message simply waits in the queue for the next delayed round.
     */
    public void scheduleRefresh(boolean immediate) {
        if (!refreshing) {
            refreshing = true;
            flushQueue(immediate);
        }
    }

    /**
     * 把队列中的消息按配置刷新到列表
     */
    private void flushQueue(boolean force) {
        pendingRefresh = pendingRefresh || force;
        // A delayed handler round that arrives after the cycle has ended finds refreshing false
        // and does nothing.
        if (refreshing) {
            Boolean visible = viewModel.getVisible().getValue();
            // Only an explicit false pauses the cycle; null counts as visible. Queued messages
            // stay put, and the fragment's visibility observer calls scheduleRefresh(true) to
            // resume when the page becomes visible again.
            if (visible != null && !visible) {
                refreshing = false;
                return;
            }
            // Cap for fresh messages per round, truncated toward zero. Example: 20 visible rows
            // with a factor of 0.25 gives 5.
            int max = (int) (fragment.getVisibleCount() * danmuConfig1.mRefreshRowFactor);
            PendingMessage item;
            while (!pending.isEmpty()) {
                long delay = System.currentTimeMillis();

                if ((item = pending.peek()) == null) {
                    continue;
                }
                // An entry that has waited at least the max delay is moved even past the cap. A
                // long backlog of stale entries can therefore produce a batch larger than max.
                if (delay - item.timestamp >= danmuConfig1.mMaxDelay) {//所有比mMaxDelay 大的数据都会被加入列表中
                    snapshot.add(item.message);
                    pending.poll();
                } else if (snapshot.size() >= max) {//其他仅仅到达mRefreshRowFactor才add
                    break;
                } else {
                    snapshot.add(item.message);
                    pending.poll();
                }
            }

            // Posted, not called directly, so the list work runs on the main thread. snapshot and
            // pendingRefresh are reset only after the fragment has used them.
            postToMain(() -> {
                fragment.appendMessages(snapshot, pendingRefresh);
                snapshot.clear();
                pendingRefresh = false;
            });

            // refreshing stays true while the timer is armed, so scheduleRefresh calls in the
            // meantime only add to the queue.
            if (!pending.isEmpty()) {//仍有数据 延迟mRefreshRate后插入列表
                handler.sendEmptyMessageDelayed(WHAT_PENDING_FLUSH, danmuConfig1.mRefreshRate);
            } else {
                // The cycle ends here, and the next enqueue starts a new one.
                refreshing = false;
            }
        }
    }

    private void postToMain(Runnable task) {
        handler.post(task);
    }


    @Override
    public void onDanmaku(String msg) {
        // A parsed gift goes to the animation sink first, then its badge goes to the list.
        GiftChatMessage giftChatMessage = MessageParser.parseGiftMessage(msg);
        if (giftChatMessage != null) {
            if (sink != null) {
                sink.onReceiveGift(giftChatMessage);
            }
            enqueueEvent(giftChatMessage);
        }

    }

    @Override
    public void onCommandText(String msg) {
        addThrottledDanmaku(msg);
    }

    @Override
    public void onDanmakuWithFlags(String msg, int[] flags) {
        // Chat text is shown only when the layout-style check passes for this live type and these
        // flags.
        if (LayoutStyleUtil.isSideFree(viewModel.liveType, flags)) {
            addLocalMessage(msg);
        }
    }

    @Override
    public void onRichText(String msg) {
        addSpecialMessage(msg);
    }

    @Override
    public void onSystemMessage(String msg) {
        addLocalNotice(msg);
    }

    @Override
    public void onGiftFlowText(String msg) {
      addPlainMessage(msg);
    }

    @Override
    public void onGuardAchievement(@NotNull GuardAchievementMessage msg) {
        // Accepted only for this room, event type 1 and a non-empty anchor basemap URL. The entry
        // is queued from onLoadCompleted, so a failed image load drops it.
        if(msg.data.roomId == viewModel.roomId && (msg.data.eventType==1) &&

             msg.data.anchorBasemapUrl!=null && !msg.data.anchorBasemapUrl.isEmpty()){

            ImageLoader.getInstance().loadImageLegacy(BiliContext.getApplication(), msg.data.anchorBasemapUrl, new ImageLoadingListener() {
                @Override
                public void onLoadStarted(String s, View view) {

                }

                @Override
                public void onLoadFailed(String s, View view, String s1) {

                }

                @Override
                public void onLoadCompleted(String s, View view, Bitmap bitmap) {
                    addGuardAchievement(msg);
                }
            });
        }
    }

    /**
     * Pairs a message with its enqueue time in milliseconds, for the max-delay test.
     */
    private static class PendingMessage {
        BaseLiveText message;
        long timestamp;

        PendingMessage(BaseLiveText message, long timestamp) {
            this.message = message;
            this.timestamp = timestamp;
        }
    }





}
