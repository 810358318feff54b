/*
 * Process-wide IM entry point: a lazily created singleton that owns a one-thread executor, the
 * socket client with its sender, and lazily built managers. init subscribes to account sign-in and
 * sign-out, preloads emoji, queues a DB init, and forwards app foreground and background changes
 * to the socket client. DB and setup work goes through execute, so tasks run one at a time in
 * submission order. initDb opens the per-user database, loads local data and settings, signals
 * readiness through dbReady and an EventBus event, and then starts the sender. currentUid is the
 * shared state: -1 means no user or a failed init, and it gates both repeat inits and isLoggedIn.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.AppHolder;
import com.bilibili.bilibililive.socket.encrypt.IMEncrypt;
import com.bilibili.bplus.emoji.EmojiLoader;
import com.bilibili.bplus.im.business.event.ImSignalEvent;
import com.bilibili.bplus.im.dao.exception.IMDBException;
import com.bilibili.bplus.im.dao.exception.IMDBRetryException;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.ConversationMssModel;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteException;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.android.log.BLog;

public class IMCore {
    public static final String TAG = "IM: "+IMCore.class.getSimpleName();

    private static IMCore instance;
    private ExecutorService executor;
    /**
     * Set true only at the end of a successful initDb, just before the ready event is posted; this
     * class never sets it back to false.
     */
    public boolean dbReady=false;
    public boolean connected=false;
    public boolean initialized=false;
    /**
     * Registered with ActivityTracker in init. Going to the background sets connected to false and
     * calls socketClient.onAppBackground. Coming to the foreground sets it to true and, through
     * disconnect, calls socketClient.onAppForeground.
     */
    private final ActivityListener connectionListener = new ActivityListener() {
        @Override
        public void onBackground() {
            connected=false;
            IMCore.this.onDisconnected();
        }

        @Override
        public void onForeground() {
            connected = true;
            IMCore.this.disconnect();
        }
    };
/**
 * Holds -1 when no user is signed in or DB init failed; otherwise it is the account mid whose
 * database was last opened.
 */
private long currentUid =-1;
    private Context context;
    private ChatManager conversationManager;
    private NotificationManager2 chatListManager;
    private FollowManager messageManager;
    private ImSocketManager2 messageSender;
    private ImMessageManager socketClient;
    private GroupManager sessionManager;
    private UserRepository dialogManager;
    private UserDataManager noticeManager;
    private ImSettingManager memberManager;

    private IMCore() {
        if (executor == null) {
            // Core size 0, max 1 and an unbounded queue: at most one worker thread, which exits
            // after 60 idle seconds, so submitted tasks run serially in FIFO order.
            executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
        // messageSender is the socket manager owned by socketClient. Sign-out logout,
        // ServerIpCache and start all act on this same object.
        socketClient=new ImMessageManager();
        messageSender=socketClient.getSocketManager();

    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static IMCore getInstance() {
        // Created on first call; every later call returns the same object.
        if (instance == null) {
            instance = new IMCore();
        }
        return instance;
    }

    /**
     * A null context makes init do nothing at all: no subscription, no DB init and no activity
     * tracking.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        BLog.v(TAG, "start init");
        ImLogger.init(context);


        this.context = context;

        BiliAccount.getInstance(this.context).subscribe(new AccountListener() {
                                                      @Override
                                                      public void onChange(Topic topic) {
                                                          if (topic == Topic.SIGN_IN) {
                                                              // A sign-in event queues a non-forced init, which
                                                              // the task skips if this mid's database is already
                                                              // open.
                                                              initDb(context,false);
                                                          } else if (topic == Topic.SIGN_OUT) {
                                                              // The uid is cleared at once so isLoggedIn turns
                                                              // false immediately. Logout, DB close and a second
                                                              // reset are then queued in that order on the serial
                                                              // executor, so the DB closes after the socket logs
                                                              // out and the final reset runs after both.
                                                              currentUid =-1;
                                                              execute(DbTaskRunnable.of(messageSender));
                                                              execute(DbManager::closeDb);
                                                              execute(() -> currentUid = -1);
                                                          }
                                                      }
                                                  }
                , Topic.SIGN_IN,Topic.SIGN_OUT
        );
        //预加载emoji数据
        EmojiLoader.preload(context);

        // Initial attempt for an account that is already signed in; the task itself resets state
        // and returns when no one is signed in.
        initDb(context,false);

        ActivityTracker.getInstance().register(context);
        ActivityTracker.getInstance().addListener(connectionListener);
        registerSignatureListener();
    }

    private void registerSignatureListener() {
        TeenagerModeManager.getInstance().addListener(new TeenagerModeManager.ForegroundListener() {
            @Override
            public void onForegroundChanged(boolean isForeground, boolean isCanceled) {
                if (isForeground) {
                    // Queued on the serial executor, so the ignored-uid sync runs after any DB
                    // init already waiting there.
                    execute(() -> getMessageManager().syncIgnoredUids());
                }
            }

            @Override
            public void onStartChanged(boolean isStart) {

            }
        });
    }

    public boolean isSignedIn() {

        // Returns ImPreferences' kicked flag as is, and isGuest returns its negation. Both use
        // whatever context init or checkDbSession stored.
        return ImPreferences.getInstance(context).isKicked();

    }

    public boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance().isOnlineNetwork();
    }

    public void checkDbSession() {
        // Recovery path for when no DB session exists. It falls back to the application context if
        // none was stored, and only for a signed-in account queues a forced initDb, which reopens
        // the database even when currentUid already matches, then asks the socket client to sync
        // relations.
        if (DbManager.getSession() == null) {
            if (context==null) {
                context = AppHolder.getApplication();
            }
            if (BiliAccount.getInstance(context).isLoggedIn()) {
                BLog.w("IMClient", "db session is null! need checkInit");
                initDb(context, true);
                socketClient.syncRelation();
            }
        }
    }

    public void reconnect() {
      socketClient.syncRelation();
    }

    /**
     * 在后台线程中初始化db连接，成功后加载各项数据并连接服务器
     */
    public void initDb(Context context,boolean force) {


        execute(new Runnable() {
            @Override
            public void run() {

                // Checked when the task runs rather than when it is queued, so a sign-out in
                // between makes the task reset state and stop.
                if (context == null || !BiliAccount.getInstance(context).isLoggedIn()) {
                    currentUid = -1;
                    UpAssistantManager.getInstance().lastMessage = null;
                    return;
                }

                // 强制初始化，或者用户id改变时初始化数据库
                if (!force && currentUid == BiliAccount.getInstance(context).getMid()) {
                    return;
                }
                // Set before the attempt. Every failing branch below resets it to -1, and the
                // check after the try uses that value to detect failure.
                currentUid = BiliAccount.getInstance(context).getMid();
                try {
                    DbManager.initDb(context);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    // A forced attempt gets no second try: it records the failure with trace code
                    // 2 and falls through to the -1 check.
                    if (force ) {
                        currentUid = -1;
                        LogFacade.logError(new IMDBRetryException(e));
                        DbInitTracker.traceDbInitError(e, 2);
                    }else {
                        if (e instanceof SQLiteException || e instanceof android.database.sqlite.SQLiteException) {
                            // 当异常是sqlite异常的时候，尝试一次重新初始化
                            try {
                                // If the reopen succeeds, the first error is still traced with
                                // code 1 and setup continues. If the reopen also fails, code 2 is
                                // traced and the task stops.
                                DbManager.reInitDb(context);
                                DbInitTracker.traceDbInitError(e, 1);
                            } catch (Exception ee) {
                                LogFacade.logError(new IMDBException(ee));
                                DbInitTracker.traceDbInitError(ee, 2);
                                currentUid = -1;
                                return;
                            }
                        } else {
                            // Failures that are not SQLite errors are traced with code 0 and abort
                            // without a retry.
                            LogFacade.logError(new IMDBException(e));
                            DbInitTracker.traceDbInitError(e, 0);
                            currentUid = -1;
                            return;
                        }
                    }
                }

                // Only the forced-failure branch reaches this point with -1; the other failure
                // branches have already returned.
                if (currentUid == -1) {
                    // db初始化失败，直接返回
                    return;
                }
                BLog.v(TAG, "DB init success");

                FollowManager.getInstance().loadLocalLists();

                // 拉取max_num
                MaxConversationLimiter.getInstance().fetchMaxCount();

                // 加载IM配置
                ImSettingManager.getInstance().fetchSettings();

                ConversationManager2.getInstance().reload();

                // 发出内部的初始化成功的信号
                dbReady = true;
                // dbReady is set before the event is posted, so subscribers that check it when
                // handling the event see true.
                EventBus.getDefault().post(new ImSignalEvent());
                ConversationManager2.postDefaultConversationUpdate();
                getConversationManager().startReceiver();
                getConversationManager().clearAllMessages();
                FollowManager.getInstance().refreshFromServer();
                UpAssistantManager.getInstance().load();
                getConversationManager().notifyListener();



                // A result other than 1 is only logged, and setup still goes on to start the
                // sender.
                int ret = IMEncrypt.initSignture(IMCore.this.context);
                if (ret != 1) {
                    BLog.w(TAG, "isSignature failed!");
                }

                // ServerIpCache receives the sender before start is called on it; starting the
                // sender is the last step of a successful init.
                ServerIpCache.getInstance().init(messageSender);
                messageSender.start();

            }
        });
    }

    public ChatManager getConversationManager() {
        if (conversationManager == null) {
            // Passes the static instance, which is this object whenever the method is called on
            // the singleton.
            conversationManager = new ChatManager(instance);
        }
        return conversationManager;
    }

    public NotificationManager2 getChatListManager() {
        if (chatListManager == null) {
            chatListManager = new NotificationManager2(this);
        }
        return chatListManager;
    }

    public FollowManager getMessageManager(){
        if(messageManager==null){
            messageManager=new FollowManager(this);
        }
        return  messageManager;
    }
    public ImSettingManager getSessionManager(){
        if(memberManager==null){
            memberManager=new ImSettingManager(this);
        }
        return memberManager;
    }
    public void execute(Runnable runnable) {
        try {
            // Tasks are dropped without notice once the executor is shut down or terminated. On
            // rejection, the executor is replaced by a new single-thread executor and the task is
            // resubmitted to it.
            if (!executor.isShutdown() && !executor.isTerminated()) {
                executor.submit(runnable);
            }
        }catch (RejectedExecutionException e) {
            executor = Executors.newSingleThreadExecutor();
            execute(runnable);

        }
    }

    public void sendMessage(ChatMessage message) {
        // Drawback-type messages go to sendDrawBackMessage; every other message goes to
        // sendUserMessage.
        if (message.isDrawBackType()) {
            socketClient.sendDrawBackMessage(message);
        } else  {
            socketClient.sendUserMessage(message);
        }
    }

    public long getCurrentUid() {
        return currentUid;
    }

    public void disconnect() {
        socketClient.onAppForeground();
    }

    private void onDisconnected() {
            socketClient.onAppBackground();
    }


    public void setCurrentUid(long currentUid) {
        // Passes the value to socketClient.saveMssTs; currentUid itself is not changed here.
        socketClient.saveMssTs(currentUid);
    }

    public boolean isLoggedIn() {
        // Only a positive uid counts, so both the -1 sentinel and 0 read as signed out.
        return currentUid > 0;
    }


    public Context getContext() {
        return context;
    }

    public long getUid() {
        return currentUid;
    }

    public ConversationManager2 getGroupManager() {
        if (groupManager == null) {
            groupManager = new ConversationManager2(this);
        }
        return groupManager;
    }

    public void clearCache() {
        if (messageSender != null) {
            messageSender.resetRetryCount();
        }
    }

    private ConversationManager2 groupManager;


    public GroupManager getDialogManager() {
        if (sessionManager == null) {
            sessionManager = new GroupManager(this);
        }
        return sessionManager;
    }

    public UserRepository getNoticeManager() {
        if (dialogManager == null) {
            dialogManager = new UserRepository(this);
        }
        return dialogManager;
    }

    public UserDataManager getMemberManager() {
        if (noticeManager == null) {
            noticeManager = new UserDataManager(this);
        }
        return noticeManager;
    }


    public void pause(){
        socketClient.onOpenIMModule();
    }

    public void resume() {
        socketClient.syncRelation();
    }

    public boolean isGuest() {
        // False when no context has been stored yet; otherwise the inverse of the kicked flag.
        return context != null && !ImPreferences.getInstance(context).isKicked();
    }

    public void sendMssModel(ConversationMssModel model) {
        socketClient.updateMss(model);
    }
}
