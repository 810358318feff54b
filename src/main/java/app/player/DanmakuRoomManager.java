/*
 * Connects one room's live message stream through a DanmakuClient and fans each decoded message
 * out to whichever optional listeners are set. The constructor registers every message handler and
 * creates two DanmakuPlayer views. setRoomConfig starts the first connection. Each connect failure
 * moves serverIndex to the next configured server, and after the list runs out it falls back once
 * to a fixed default host. Listener fields may be null and are checked on every dispatch, so they
 * can be set at any time. pause and resume share the hasStarted flag so that repeated calls are
 * not applied twice.
 */
package app.player;

import android.view.ViewGroup;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig;
import com.bilibili.bilibililive.ui.danmaku.DanmakuFactory;
import com.bilibili.bilibililive.ui.danmaku.DanmakuPlayer;
import com.bilibili.bilibililive.ui.danmaku.ScreenRecordDanmakuParser;
import com.bilibili.bilibililive.ui.danmaku.handler.AnchorLuckGiftHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.AnchorTaskHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.CommandMessage;
import com.bilibili.bilibililive.ui.danmaku.handler.CommandMessageHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.DanmakuMessageHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.GiftStatementHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.LiveNotificationHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.LivePkBattleCommand;
import com.bilibili.bilibililive.ui.danmaku.handler.PkBattleHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.PopularityHandler;
import com.bilibili.bilibililive.ui.danmaku.handler.WishBottleMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorLuckGiftMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorTaskMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GiftComboEndMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardAchievementMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardBuyMessage;
import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DanmakuRoomManager {
    /**
     * Set once the default server has been tried and never cleared, so the fallback runs at most
     * once per manager.
     */
    private boolean fallbackTried;
    private NorraRiaRoomDanmuConfig roomConfig;
    /**
     * Position in roomConfig.mServerList of the server last tried. It starts at 0, only ever
     * increases, and setRoomConfig does not reset it.
     */
    private int serverIndex = 0;
    private long roomId;
    /**
     * True while players and client are resumed. It starts false so that the first resume call
     * takes effect.
     */
    private boolean hasStarted;
    private DanmakuClient client;
    /**
     * Only this player is attached, started, fed gift data and shown or hidden. The secondary one
     * is only paused, resumed and released together with it.
     */
    private DanmakuPlayer mainDanmakuView;
    private DanmakuPlayer secondaryDanmakuView;

    private DanmuListener danmuListener;
    private DanmakuListener danmakuListener;
    private MessageListener messageListener;
    private GiftListener giftListener;
    private TaskListener taskListener;
    private LuckGiftListener luckGiftListener;
    private PkBattleListener pkListener;
    private NoticeListener noticeListener;

    public DanmakuRoomManager(long roomId) {
        this.roomId = roomId;
        // The client is created before any handler is registered, so every handler below is
        // attached before setRoomConfig can open a connection.
        this.client = new DanmakuClient("player");
        client.setListener(new DefaultDanmakuListener() {
            @Override
            public void onConnectFailed(int code, String msg) {
                // try the next configured server, then fall back to the default one once
                serverIndex = serverIndex + 1;
                // Example: a config list [A, B] gets the main host C appended, giving size 3. The
                // first attempt uses index 0 (A). On failure the index becomes 1 (B), then 2 (C),
                // then 3, which is not below 3, so the default server is tried once. Any later
                // failure does nothing.
                if (roomConfig != null && roomConfig.mServerList != null && !roomConfig.mServerList.isEmpty() && serverIndex < roomConfig.mServerList.size()) {
                    connectNextServer();
                } else if (!fallbackTried) {
                    fallbackTried = true;
                    connectDefaultServer();
                }
            }

            // danmuListener receives viewer counts both here and from the PopularityHandler below,
            // while danmakuListener receives them only here.
            @Override
            public void onPopularity(int popularity) {
                if (danmuListener != null) {
                    danmuListener.onViewerCount(popularity);
                }
                if (danmakuListener != null) {
                    danmakuListener.onViewerCount(popularity);
                }
            }
        });

        client.registerHandler(new GiftMessageHandler(new GiftMessageHandler.GiftListener() {
            @Override
            public void onSendGift(String data) {
                // A gift that fails to parse is still sent to the main player and to
                // messageListener. Only the parsed packet is skipped.
                GiftChatMessage chatMessage = ScreenRecordDanmakuParser.parseGift(data);
                if (chatMessage != null && danmakuListener != null) {
                    danmakuListener.onDanmakuPacket(chatMessage);
                }
                // mainDanmakuView is assigned at the end of the constructor, and connections start
                // only in setRoomConfig, so it is set before any gift can arrive.
                mainDanmakuView.sendDanmaku(data);
                if (messageListener != null) {
                    messageListener.onDanmaku(data);
                }
            }

            @Override
            public void onWelcome(String data) {
                if (messageListener != null) {
                    messageListener.onCommandText(data);
                }
            }

            @Override
            public void onWelcomeGuard(String data) {
                if (messageListener != null) {
                    messageListener.onSystemMessage(data);
                }
            }
        }));
        client.registerHandler(new DanmakuMessageHandler(new DanmakuMessageHandler.Callback() {
            @Override
            public void onDanmaku(String data, int[] size) {
                // The raw string always goes to messageListener when one is set, whether or not
                // parsing produced a label.
                LabelData lable = ScreenRecordDanmakuParser.parseDanmaku(data);
                if (lable != null && danmakuListener != null) {
                    danmakuListener.onDanmakuItem(lable, size);
                }
                if (messageListener != null) {
                    messageListener.onDanmakuWithFlags(data, size);
                }
            }

            @Override
            public void onRichText(String data) {
                if (messageListener != null) {
                    messageListener.onRichText(data);
                }
            }
        }));
        // Command messages reach both listeners that extend BaseListener.
        client.registerHandler(new CommandMessageHandler(commandMessage -> {
            if (danmuListener != null) {
                danmuListener.onCommand(commandMessage);
            }
            if (danmakuListener != null) {
                danmakuListener.onCommand(commandMessage);
            }
        }));
        // This viewer-count path feeds danmuListener only.
        client.registerHandler(new PopularityHandler(popularity -> {
            if (danmuListener != null) {
                danmuListener.onViewerCount(popularity);
            }
        }));
        // Combo-end and guard-purchase events go to giftListener. Flow text and guard achievements
        // go to messageListener.
        client.registerHandler(new GiftStatementHandler(new GiftStatementHandler.Callback() {
            @Override
            public void onGiftComboEnd(GiftComboEndMessage message) {
                if (giftListener != null) {
                    giftListener.onGiftComboEnd(message);
                }
            }

            @Override
            public void onGiftFlowText(String notice) {
                if (messageListener != null) {
                    messageListener.onGiftFlowText(notice);
                }
            }

            @Override
            public void onGuardBuy(GuardBuyMessage message) {
                if (giftListener != null) {
                    giftListener.onGuardBuy(message);
                }
            }

            @Override
            public void onGuardAchievement(@NotNull GuardAchievementMessage message) {
                if (messageListener != null) {
                    messageListener.onGuardAchievement(message);
                }
            }
        }));
        client.registerHandler(new AnchorTaskHandler(anchorTaskMessage -> {
            if (taskListener != null) {
                taskListener.onAnchorTask(anchorTaskMessage);
            }
        }));
        client.registerHandler(new AnchorLuckGiftHandler(anchorLuckGiftMessage -> {
            if (luckGiftListener != null) {
                luckGiftListener.onAnchorLuckGift(anchorLuckGiftMessage);
            }
        }));
        client.registerHandler(new PkBattleHandler(cmd -> {
            if (pkListener != null) {
                pkListener.onPkBattle(cmd);
            }
        }));

        client.registerHandler(new LiveNotificationHandler(new LiveNotificationHandler.NoticeListener() {
            @Override
            public void onNotice(StreamLiveNotice cmd) {
                if (noticeListener != null) {
                    noticeListener.onStreamNotice(cmd);
                }
            }
        }));

        // The two factory arguments select which player is which. Release and pause rely on both
        // fields being set here.
        secondaryDanmakuView = DanmakuFactory.create(0);
        mainDanmakuView = DanmakuFactory.create(1);
    }

    /**
     * With a config, the main host is appended to the server list and the connection starts at the
     * current serverIndex. With null, the default server is used directly. Each call appends
     * another entry.
     */
    public void setRoomConfig(NorraRiaRoomDanmuConfig roomConfig) {
        this.roomConfig = roomConfig;
        if (this.roomConfig != null) {
            addCurrentServer();
            connectNextServer();
        } else {
            connectDefaultServer();
        }
    }

    /**
     * Puts the config's own host and port at the end of the list, so the listed servers are tried
     * first and the main host last. The list inside the caller's config object is modified in
     * place.
     */
    private void addCurrentServer() {
        if (roomConfig != null) {
            NorraRiaRoomDanmuConfig.DanmuHostPort danmuHostPort = new NorraRiaRoomDanmuConfig.DanmuHostPort();
            danmuHostPort.mHost = roomConfig.mHost;
            danmuHostPort.mPort = roomConfig.mPort;
            if (roomConfig.mServerList == null) {
                roomConfig.mServerList = new ArrayList<>();
                roomConfig.mServerList.add(danmuHostPort);
            } else {
                int size = roomConfig.mServerList.size();
                // Adding at index size is the same as appending at the end.
                roomConfig.mServerList.add(size, danmuHostPort);
            }
        }
    }

    private void connectNextServer() {
        // Does nothing when the index is past the list or the list is empty or missing. No
        // connection is made when no account info is available either.
        if (roomConfig != null && roomConfig.mServerList != null && !roomConfig.mServerList.isEmpty() && serverIndex < roomConfig.mServerList.size()) {
            NorraRiaRoomDanmuConfig.DanmuHostPort danmuHostPort = roomConfig.mServerList.get(serverIndex);
            AccountInfo accountInfo = BiliAccount.getInstance(AppHolder.getApplication()).getAccountInfo2();
            if (accountInfo != null) {
                // The long mid is narrowed to int, which keeps only its low 32 bits.
                int mid = (int) accountInfo.getMid();
                client.connect(danmuHostPort.mHost, danmuHostPort.mPort, roomId, mid, roomConfig.token);
            }
        }
    }

    private void connectDefaultServer() {
        AccountInfo accountInfo = BiliAccount.getInstance(AppHolder.getApplication()).getAccountInfo2();
        if (accountInfo != null) {
            int mid = (int) accountInfo.getMid();
            // Fixed host and port with an empty token, used both when no config is given and as
            // the one-time fallback.
            client.connect("danmaku-relay.example", 2243, roomId, mid, "");
        }
    }

    public void attachDanmakuView(ViewGroup parentView, boolean isLive) {
        // Only the main player is attached and started. isLive is passed through unchanged.
        mainDanmakuView.attach(null, true, parentView, isLive);
        mainDanmakuView.start();
    }

    public void setDanmakuVisible(boolean visible) {
        if (mainDanmakuView != null) {
            mainDanmakuView.setDanmakuEnabled(visible);
        }
    }

    /**
     * Releases the client and then both players, with no null checks and no change to hasStarted.
     */
    public void release() {
        client.release();
        secondaryDanmakuView.release();
        mainDanmakuView.release();
    }

    public void pause() {
        // Each part is paused only if currently started. hasStarted is then cleared
        // unconditionally, so a second pause in a row does nothing.
        if (secondaryDanmakuView != null && hasStarted) {
            secondaryDanmakuView.pause();
        }
        if (mainDanmakuView != null && hasStarted) {
            mainDanmakuView.pause();
        }
        if (client != null && hasStarted) {
            client.pause();
        }
        hasStarted = false;

    }

    /**
     * hasStarted becomes true as soon as one player branch runs; every branch checks the state
     * from the start of the call.
     */
    public void resume() {
        // Trace: with hasStarted false, the secondary player, the main player and the client all
        // resume and hasStarted becomes true. A second call finds it true and does nothing. If
        // both players are null, the client still resumes but hasStarted stays false.
        boolean wasStarted = hasStarted;
        if (secondaryDanmakuView != null && !wasStarted) {
            secondaryDanmakuView.resume();
            hasStarted = true;
        }
        if (mainDanmakuView != null && !wasStarted) {
            mainDanmakuView.resume();
            hasStarted = true;
        }
        if (client != null && !wasStarted) {
            client.resume();
        }
    }

    /**
     * Returns only the main player. The secondary player is not exposed.
     */
    public DanmakuPlayer getDanmakuView() {
        return mainDanmakuView;
    }

    public void setDanmuListener(DanmuListener danmuListener) {
        this.danmuListener = danmuListener;
    }

    public void setDanmakuListener(DanmakuListener danmakuListener) {
        this.danmakuListener = danmakuListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setLuckGiftListener(LuckGiftListener luckGiftListener) {
        this.luckGiftListener = luckGiftListener;
    }

    public void setPkListener(PkBattleListener pkListener) {
        this.pkListener = pkListener;
    }


    /**
     * Shared by DanmuListener and DanmakuListener, so viewer counts and commands can reach both.
     */
    public interface BaseListener {
        void onViewerCount(int viewerCount);

        void onCommand(CommandMessage command);
    }

    public interface DanmuListener extends BaseListener {
        void onPlayerEvent(WishBottleMessage message);
    }

    /**
     * The int array is the size array from DanmakuMessageHandler, passed on unchanged.
     */
    public interface DanmakuListener extends BaseListener {
        void onDanmakuItem(LabelData labelData, int[] flag);

        void onDanmakuPacket(GiftChatMessage handData);
    }

    /**
     * Receives raw message strings as delivered by the handlers, except guard achievements, which
     * arrive as objects.
     */
    public interface MessageListener {
        void onDanmaku(String data);

        void onDanmakuWithFlags(String data, int[] mEmoticonFlags);

        void onCommandText(String data);

        void onSystemMessage(String data);

        void onRichText(String data);

        void onGiftFlowText(String data);

        void onGuardAchievement(@NotNull GuardAchievementMessage message);
    }

    public interface GiftListener {

        void onGiftComboEnd(GiftComboEndMessage message);

        void onGuardBuy(GuardBuyMessage message);
    }

    public interface TaskListener {
        void onAnchorTask(AnchorTaskMessage anchorTaskMessage);
    }

    public interface LuckGiftListener {
        void onAnchorLuckGift(AnchorLuckGiftMessage anchorLuckGiftMessage);
    }

    public interface PkBattleListener {
        void onPkBattle(LivePkBattleCommand cmd);
    }

    public interface NoticeListener {
        void onStreamNotice(StreamLiveNotice cmd);
    }

    public void setNoticeListener(NoticeListener noticeListener) {
        this.noticeListener = noticeListener;
    }

}
