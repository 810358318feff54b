/*
 * Manages a single process-wide floating overlay that plays a live room in a small player the user
 * can drag, resize and tap, and keeps a danmu socket connected for that room. show and
 * showLiveWindow attach the view to the WindowManager, set isLive and request the room's danmu
 * config. connectDanmuServer then walks mServerList by reconnectCount on each error and falls back
 * to a fixed default server once the list is exhausted. close posts resetLiveState, which releases
 * the player view, detaches it, drops the socket and clears state; each socket callback here
 * checks isLive, so late events are ignored. Drag, snap and resize all mutate one shared
 * LayoutParams.
 */
package app.player;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.bililive.videoliveplayer.danmu.LiveSocketParams;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomInit;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.ActionReportTask;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeTabFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class LiveFloatWindow
{
    private static final String TAG = LiveFloatWindow.class.getSimpleName();

    // float window scale
    private static final float[] SIZE_RATIOS = new float[] { 0.476f, 0.588f, 0.769f };

    // static instance
    private static LiveFloatWindow INSTANCE = new LiveFloatWindow();

    /**
     * True from show or showLiveWindow until resetLiveState; socket callbacks and the posted
     * reconnect return early while it is false.
     */
    private boolean isLive = false;

    /**
     * Whether floatView is currently added to the WindowManager; only addToWindow and
     * removeFromWindow write it, and layout updates are skipped while it is false.
     */
    private boolean isAttached = false;

    /**
     * Set by showLiveWindow and cleared by resetReadyToShow whenever the view is removed from the
     * window.
     */
    private boolean readyToShow = false;

    /**
     * Params of the room being shown; while null, getRoomId and the int getters return 0 and the
     * list getters return null.
     */
    @Nullable
    private PlayerParams player;

    private LinearLayout floatView;
    private DisplayMetrics displayMetrics;
    private int windowWidth;
    private int windowHeight;
    private int bottomMargin;
    /**
     * Shared overlay params; x and y are the window's top-left corner in pixels and are changed in
     * place by dragging, snapping and resizing.
     */
    private LayoutParams layoutParams;
    private int statusBarHeight;
    private int navigationBarHeight;
    /**
     * 12dp converted to pixels, used only for the initial bottom-right placement.
     */
    private int edgeMargin;

    @Nullable
    private NorraRiaRoomDanmuConfig danmuConfig;

    @Nullable
    private AttentionDanmuClient danmuClient;

    private LinearLayout hintLayout;
    private LinearLayout errorView;
    private LivePlayerView videoView;
    /**
     * Index into danmuConfig.mServerList of the server to try next; requestRoomConfig and
     * clearConnection reset it to 0.
     */
    private int reconnectCount = 0;
    /**
     * Flipped by the activity count callback; playInWindow and showLiveWindow call resumePlayback
     * when it is already false.
     */
    private boolean isForeground = true;
    // 是否已尝试连接所有弹幕服务器并且均失败了
    private boolean serverFailed;

    /**
     * Shared by every AttentionDanmuClient created here, so the retry and fallback logic lives in
     * this listener rather than in the client.
     */
    private LiveSocketListener danmuListener = new EmptyLiveSocketListener()
    {
        @Override
        public void onError(int code, String msg)
        {
            if (!isLive) return;
            reconnectCount++;
            // Each error advances to the next listed server. Example with three entries: errors 1
            // and 2 post connects to indices 1 and 2, and error 3 reaches the fallback branch.
            if (danmuConfig != null && danmuConfig.mServerList != null && !danmuConfig.mServerList.isEmpty() && reconnectCount < danmuConfig.mServerList.size()) {
                BLog.d(getTag(), "try reconnect dm server , try count :" + reconnectCount);
                // Posted rather than called inline, and isLive is checked again because close may
                // run before the post executes.
                HandlerFactory.getHandler(0).post(() -> {
                    if (!isLive) return;
                    connectDanmuServer();
                });
            } else if (!serverFailed) {
                // serverFailed makes the report and default connection happen once; later errors,
                // including from the default server, do nothing until clearConnection resets it.
                BLog.e(getTag(), "all dm server list connect failed!");
                reportConnectFailure(code, msg);
                serverFailed = true;
                connectDefaultServer();
            }
        }

        @Override
        public void onReceiveCloseEvent(long playerState)
        {
            if (!isLive) return;
            // A close event from the socket tears down the whole floating window.
            close();
        }

        @Override
        public void onReceiveSysLimitEvent(@NotNull LiveSysLimitSktEvent event)
        {
            if (!isLive) return;
            // After the event's delay, room init info is queried again; only an API error with
            // code 60005 acts, showing the server message with escaped \n sequences turned into
            // newlines and closing the window.
            HandlerFactory.getHandler(2).postDelayed(() -> {
                LiveApiClient.getInstance().getRoomInitInfo(getRoomId(), new ApiCallback<NorraRiaRoomInit>()
                {
                    @Override
                    public void onDataSuccess(@Nullable NorraRiaRoomInit bean)
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        if (e instanceof BiliApiException) {
                            BiliApiException exception = (BiliApiException) e;
                            if (exception.mCode == 60005) {
                                String msg = e.getMessage();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastHelper.showLong(context, msg.replace("\\n", "\n"));
                                }
                                LiveFloatWindow.this.close();
                            }
                        }
                    }

                    @Override
                    public boolean isCancel()
                    {
                        // The request counts as cancelled once the window has stopped playing.
                        return !isLive;
                    }
                });
            }, event.getDelayTime());
        }
    };

    private TeenagerModeManager.ForegroundListener teenagerListener = new TeenagerModeManager.ForegroundListener()
    {
        @Override
        public void onStateChanged(boolean isBackground, boolean isTeenagerMode)
        {
            // Only entering teenager mode closes the window; the background flag is not consulted.
            if (isTeenagerMode) {
                BLog.d(getTag(), "Try to close live float window because teenager's mode enabled");
                close();
            }
        }

        @Override
        public void onBackgroundChanged(boolean isBackground)
        {

        }
    };

    @Nullable
    private Context context;
    @Nullable
    private WindowManager windowManager;

    // 私有构造函数，实现单例
    private LiveFloatWindow()
    {
        // INSTANCE is created eagerly when the class initializes, so all of this is captured once
        // from the application context; without an application, windowManager stays null and
        // addToWindow does nothing.
        context = BiliContext.getApplication();

        windowManager = context == null ? null : (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));

        statusBarHeight = context == null ? 0 : StatusBarUtils.getStatusBarHeight(context);

        navigationBarHeight = context == null ? 0 : StatusBarUtils.getNavigationBarHeight(context);

        // Views and listeners are built once and reused by every later show; the teenager listener
        // is not removed anywhere in this class.
        initViews();
        registerActivityCallbacks();
        TeenagerModeManager.getInstance().addListener(teenagerListener, "live");
    }

    static String getTag()
    {
        return TAG;
    }

    public static LiveFloatWindow getInstance()
    {
        return INSTANCE;
    }

    public boolean isAttached()
    {
        return isAttached;
    }

    public boolean isReadyToShow()
    {
        return readyToShow;
    }

    public void resetReadyToShow()
    {
        this.readyToShow = false;

        LiveLog.logInfo(TAG, () -> "resetReadyToShowWindow ");
    }

    public long getRoomId()
    {
        // The resolve params' mCid serves as the room id; 0 when no player is set.
        return player == null ? 0 : player.videoParams.getResolveParams().mCid;
    }

    public int getCurrentQuality()
    {
        return player == null ? 0 : (int) ParamsAccessor.create(player).getParam("bundle_key_player_params_live_player_current_quality", 0);
    }

    public ArrayList<String> getQualityList()
    {
        if (player != null) {
            return ParamsAccessor.create(player).getParam("bundle_key_player_params_live_player_quality_list", null);
        } else {
            return null;
        }
    }

    public ArrayList<LivePlayerInfo.QualityDescription> getQualityDescriptions()
    {
        if (player != null) {
            return ParamsAccessor.create(player).getParam("bundle_key_player_params_live_player_quality_description", null);
        } else {
            return null;
        }
    }

    public int getJumpFrom()
    {
        return player == null ? 0 : (int) ParamsAccessor.create(player).getParam("bundle_key_player_params_live_jump_from", 0);
    }

    private int getVerticalFullState()
    {
        // -1 without a player, otherwise 1 or 0 from the vertical-full flag; passed on to the room
        // intent.
        return player == null ? -1 : (boolean) (ParamsAccessor.create(player).getParam("bundle_key_player_params_live_is_vertical_full", false)) ? 1 : 0;
    }

    public boolean isLive()
    {
        return isLive;
    }

    /**
     * Order matters: playInWindow sets player before requestRoomConfig reads the room id from it.
     */
    public void show(PlayerParams playerParams)
    {
        prepareWindow(playerParams);
        requestRoomConfig();
    }

    private void prepareWindow(PlayerParams playerParams)
    {
        if (!isAttached())
            addToWindow();

        playInWindow(playerParams);
    }

    private void requestRoomConfig()
    {
        reconnectCount = 0;
        // A null config and a BiliApiException both fall back to the default server; any other
        // error leaves the socket unconnected.
        LiveApiClient.getInstance().getRoomDanmuConfig(getRoomId(), new ApiCallback<NorraRiaRoomDanmuConfig>()
        {
            @Override
            public void onDataSuccess(@Nullable NorraRiaRoomDanmuConfig config)
            {
                if (config != null) {
                    LiveFloatWindow.this.danmuConfig = config;
                    // The config's own host and port are appended after the listed servers, so
                    // they are tried last before the default fallback.
                    appendHostPort();
                    connectDanmuServer();
                } else {
                    connectDefaultServer();
                }
            }

            @Override
            public void onError(Throwable t)
            {
                if (t instanceof BiliApiException) {
                    connectDefaultServer();
                }
            }
        });
    }

    private void appendHostPort()
    {
        if (danmuConfig != null) {
            NorraRiaRoomDanmuConfig.DanmuHostPort hostPort = new NorraRiaRoomDanmuConfig.DanmuHostPort();
            hostPort.mHost = danmuConfig.mHost;
            hostPort.mPort = danmuConfig.mPort;
            // Without a list, the primary host becomes the only entry. Example: a list of two
            // servers grows to three, with mHost at index 2.
            if (danmuConfig.mServerList == null) {
                danmuConfig.mServerList = new ArrayList<>();
                danmuConfig.mServerList.add(hostPort);
            } else {
                int addIndex = danmuConfig.mServerList.size();
                danmuConfig.mServerList.add(addIndex, hostPort);
            }
        }
    }

    private void playInWindow(PlayerParams player)
    {
        EventReporter.report(new LiveClickEventTask.Builder()
                .setEventId("live_all_miniplay_start")
                .build());
        this.player = player;

        if (videoView != null) {
            // Code 525 shows an offline toast and closes the window after 200 ms; code 551 passes
            // the first value to setTapEnable.
            videoView.setup(player, (code, values) -> {
                if (525 == code) {
                    HandlerFactory.getHandler(0).postDelayed(() -> {
                        ToastHelper.showShort(context, R.string.live_up_is_offline);
                        close();
                    }, 200);
                } else if (551 == code) {
                    videoView.setTapEnable((int) values[0]);
                }
            });
        }

        isLive = true;

        // If isForeground is already false, resumePlayback runs now; it only acts on API level M
        // while attached.
        if (!isForeground) resumePlayback();
    }

    private void registerActivityCallbacks()
    {
        ActivityCountTracker.registerCallback(new ActivityCountTracker.ActivityCountListener()
        {
            @Override
            public void onStartedCountChanged(Activity activity, int created, int started)
            {
                // A count change to 0 created and 1 started pauses and sets isForeground; 1
                // created and 0 started clears it and resumes. Both calls act only on API level M.
                if ((created == 0 && started == 1)) {
                    pausePlayback();
                    isForeground = true;
                }

                if ((created == 1 && started == 0)) {
                    isForeground = false;
                    resumePlayback();
                }
            }

            @Override
            public void onCreatedCountChanged(Activity activity, int created, int started)
            {
            }
        });
    }

    // 尺寸比例共3档,默认index是1
    private final static String KEY_WINDOW_SIZE = "float_window_size";
    /**
     * Preference flag that limits the double-tap hint to the first successful attach.
     */
    private final static String KEY_DOUBLE_TAP_HINT_SHOWED = "live_double_tap_hint_showed";
    private final static int DEFAULT_SIZE_INDEX = 1;

    private void initViews()
    {
        // Inflated once; the same floatView is added and removed on every show and close.
        floatView = (LinearLayout) View.inflate(context, R.layout.bili_live_layout_xplayer_live_player_small_window_view, null);
        hintLayout = floatView.findViewById(R.id.double_tap_hint_layout);
        videoView = floatView.findViewById(R.id.video_view);
        videoView.setOnTouchHandler(new TouchListener()
        {
            @Override
            public void onMove(float finalTx, float finalTy)
            {
                if (windowManager != null) {
                    // Drag deltas accumulate into layoutParams even while detached, so a later
                    // attach uses the moved position.
                    layoutParams.x += (int) finalTx;
                    layoutParams.y += (int) finalTy;
                    if (isAttached) {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    }
                }
            }

            @Override
            public void onTouchEnd()
            {
                // Releasing a drag animates the window back inside the screen bounds.
                snapToEdge();
            }
        });

        ImageView close = floatView.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            if (context != null) {
                // The first-close tip shows only while this preference still holds its default
                // true, and it is then set to false.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_small_window_is_first_show), true)) {
                    ToastHelper.show(context, R.string.live_small_window_first_show_tip, Toast.LENGTH_SHORT);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_small_window_is_first_show), false).apply();
                }
                EventReporter.report(new LiveClickEventTask.Builder().setEventId("live_all_miniplay_close").build());
                pausePlayback();
                close();
            }
        });

        View.OnClickListener openRoomListener = view -> {
            if (context != null) {
                // The player view is handed to PlayerManager, and player is refreshed from the
                // controller's params so the intent built below reads the current quality and
                // flags.
                PlayerManager.getInstance().attach(videoView);

                if (videoView.getPlayerController() != null && videoView.getPlayerController().getPlayerContext() != null) {
                    player = videoView.getPlayerController().getPlayerContext().mParams;
                }

                Intent intent = LiveRoomRoutes.createLiveRoomIntentFull(
                    context,
                    getRoomId(),
                    null,
                    getJumpFrom(),
                    getVerticalFullState(),
                    0,
                    null,
                    null,
                    getCurrentQuality(),
                    getQualityList(),
                    getCurrentQuality(),
                    getQualityDescriptions(),
                    null,
                    null,
                    -1,
                    true,
                    null
                );
                // Required because the activity is started from the application context rather
                // than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // The overlay is removed and the socket dropped here, while isLive and player are
                // left as they are.
                removeFromWindow();
                clearConnection();
            }
        };

        videoView.setOnTapListener(new TapListener()
        {
            @Override
            public void onSingleTap()
            {
                openRoomListener.onClick(videoView);

                hintLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDoubleTap()
            {
                // Cycles the stored size index 0, 1, 2, 0. Example: from the default 1, a double
                // tap stores 2, giving ratio 0.769.
                int index = BiliPreferences.getInstance(context).getInt(KEY_WINDOW_SIZE, DEFAULT_SIZE_INDEX);
                index = (index + 1) % SIZE_RATIOS.length;
                BiliPreferences.getInstance(context).edit().putInt(KEY_WINDOW_SIZE, index).apply();
                updateWindowSize();
                // The new size is applied first, then snapToEdge pulls the window back if the
                // larger size now crosses an edge.
                windowManager.updateViewLayout(floatView, layoutParams);
                snapToEdge();
                hintLayout.setVisibility(View.GONE);

                EventReporter.report(new LiveClickEventTask.Builder().setEventId("double_click_miniplay").build());
            }
        });

        errorView = (LinearLayout) floatView.findViewById(R.id.error);
        errorView.setVisibility(View.GONE);

        // 底部预留控件高度
        bottomMargin = 0;

        // System display metrics give the full screen's pixel size, independent of any activity.
        displayMetrics = Resources.getSystem().getDisplayMetrics();
        ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
        int sizeIndex = BiliPreferences.getInstance(context).getInt(KEY_WINDOW_SIZE, DEFAULT_SIZE_INDEX);
        // Width is a ratio of screen width, and height is 16:9 of it plus one pixel. Example: a
        // 1080 px wide screen at index 1 gives width 635 and height 358.
        windowWidth = (int) (displayMetrics.widthPixels * SIZE_RATIOS[sizeIndex]);
        windowHeight = (int) (windowWidth / 16d * 9d) + 1;
        videoViewLayoutParams.width = windowWidth;
        videoViewLayoutParams.height = windowHeight;
        videoView.setLayoutParams(videoViewLayoutParams);

        ViewGroup.LayoutParams errorViewLayout = errorView.getLayoutParams();
        errorViewLayout.width = windowWidth;
        errorViewLayout.height = windowHeight;
        errorView.setLayoutParams(errorViewLayout);

        edgeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);

        layoutParams = new LayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // The window starts at the bottom-right corner, inset by edgeMargin and by the status and
        // navigation bar heights.
        layoutParams.x = Resources.getSystem().getDisplayMetrics().widthPixels - windowWidth - edgeMargin;
        layoutParams.y = Resources.getSystem().getDisplayMetrics().heightPixels - windowHeight - bottomMargin - edgeMargin - statusBarHeight - navigationBarHeight;

        // The overlay window type depends on API level: APPLICATION_OVERLAY from O, TOAST from
        // KitKat up to but not including M, SYSTEM_ALERT otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutParams.type = LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable and not touch modal, so key input and touches outside the small window go
        // to whatever lies behind it.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;
    }

    private void connectDanmuServer()
    {
        // reconnectCount picks the server; once it passes the end of the list this does nothing.
        if (danmuConfig != null && danmuConfig.mServerList != null && !danmuConfig.mServerList.isEmpty() && reconnectCount < danmuConfig.mServerList.size()) {
            NorraRiaRoomDanmuConfig.DanmuHostPort hostPort = danmuConfig.mServerList.get(reconnectCount);
            BLog.d(TAG, "connect dm server list , host: " + hostPort.mHost + "; port:" + hostPort.mPort);
            // One client is reused across reconnects and is only recreated after clearConnection
            // drops it.
            if (danmuClient == null) {
                danmuClient = new AttentionDanmuClient(danmuListener);
            }
            danmuClient.connect(new LiveSocketParams(hostPort.mHost, hostPort.mPort, getRoomId(), BiliAccount.getInstance(context).getMid(), danmuConfig.token));
        }
    }

    private void connectDefaultServer()
    {
        BLog.d(TAG, "start default socket client, host is danmaku-host.example, port is 2243");
        if (danmuClient == null) {
            danmuClient = new AttentionDanmuClient(danmuListener);
        }
        // Uses the config token when a config was loaded, otherwise an empty token.
        danmuClient.connect(new LiveSocketParams("danmaku-host.example", 2243, getRoomId(), BiliAccount.getInstance(context).getMid(), getToken()));
    }

    private String getToken()
    {
        return danmuConfig != null ? danmuConfig.token : "";
    }

    private void reportConnectFailure(int code, String msg)
    {
        BLog.d(TAG, "report connect socket fail: error code is " + code + ", msg is " + msg);
        // Sends the room id in the user-id field and the error code in the count field; the
        // message is attached only when it is non-empty.
        ActionReportTask.Builder builder = new ActionReportTask.Builder()
                .setPageId("live_danmaku_load_fail")
                .setRefPage("303")
                .setUserId(getRoomId())
                .setClientType(2)
                .setItemId(BiliConfig.getChannel())
                .setPosition(0)
                .setCount(code);
        if (!TextUtils.isEmpty(msg)) {
            builder.setExtra2(msg);
        }
        EventReporter.report(builder.build());
    }

    private void resumePlayback()
    {
        // Acts only on API level 23 exactly; on every other version both resume and pause do
        // nothing.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && isAttached && isLive && videoView != null) {
            videoView.resume();
        }
    }

    private void pausePlayback()
    {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && isLive && videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Measures how far the window lies outside the horizontal range 0 to screenWidth − windowWidth
     * and the vertical range 0 to screenHeight − windowHeight − navigationBarHeight −
     * bottomMargin. It then animates layoutParams back by that offset over 300 ms. Example: x =
     * −40 gives toEndX = 40, which moves the window to x = 0.
     */
    private void snapToEdge()
    {
        int originX = layoutParams.x, originY = layoutParams.y;
        int toEndX, toEndY;
        if (layoutParams.x > (displayMetrics.widthPixels - windowWidth)) {
            toEndX = displayMetrics.widthPixels - windowWidth - layoutParams.x;
        } else if (layoutParams.x < 0) {
            toEndX = -layoutParams.x;
        } else {
            toEndX = 0;
        }

        if (layoutParams.y > (displayMetrics.heightPixels - windowHeight - navigationBarHeight - bottomMargin)) {
            toEndY = displayMetrics.heightPixels - windowHeight - navigationBarHeight - bottomMargin - layoutParams.y;
        } else if (layoutParams.y < 0) {
            toEndY = -layoutParams.y;
        } else {
            toEndY = 0;
        }

        // Already inside both ranges, so no animation starts.
        if (toEndX == 0 && toEndY == 0) return;
        ValueAnimator xAnimator = ValueAnimator.ofInt(0, toEndX).setDuration(300);
        // Only the y listener pushes the layout; the two animators run together, so each y frame
        // also applies the latest x.
        xAnimator.addUpdateListener(animation -> layoutParams.x = (int) animation.getAnimatedValue() + originX);
        ValueAnimator yAnimator = ValueAnimator.ofInt(0, toEndY).setDuration(300);
        yAnimator.addUpdateListener(animation -> {
            layoutParams.y = (int) animation.getAnimatedValue() + originY;
            if (isAttached && windowManager != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(xAnimator).with(yAnimator);
        set.start();
    }

    public void close()
    {
        // The shared player is reset at once, but view teardown is posted to the handler, and only
        // when something is live or attached.
        PlayerManager.getInstance().reset();
        if (isLive || isAttached) {
            HandlerFactory.getHandler(0).post(() -> resetLiveState());
        }
    }

    public void showLiveWindow()
    {
        this.readyToShow = true;
        LiveLog.logInfo(TAG, () -> "read to show live window view");
        EventBusHelper.INSTANCE.post(new LiveHomeTabFragment());
        EventReporter.report(new LiveClickEventTask.Builder().setEventId("live_all_miniplay_start").build());
        addToWindow();
        snapToEdge();

        // Reuses a loaded config, or requests one, when the stored player matches by the check
        // below. Otherwise it adopts PlayerManager's params and requests config, returning before
        // bind when there are none.
        HandlerFactory.runOnThread(0, () -> {
            PlayerState state = PlayerManager.getInstance().getPlayerState();

            if (player != null && player.getCid() == PlayerManager.getInstance().getDuration()) {
                if (danmuConfig == null) {
                    requestRoomConfig();
                } else {
                    connectDanmuServer();
                }
            } else {
                player = PlayerManager.getInstance().getPlayerParams();
                if (player == null) return;
                requestRoomConfig();
            }
            // Same handling as in playInWindow, plus code 553, which switches audio-only mode
            // using the first value.
            videoView.bind(state, (code, values) -> {
                if (525 == code) {
                    HandlerFactory.getHandler(0).postDelayed(() -> {
                        ToastHelper.showShort(context, R.string.live_up_is_offline);
                        close();
                    }, 200);
                } else if (551 == code) {
                    videoView.setTapEnable((int) values[0]);
                } else if (553 == code) {
                    setAudioOnly((boolean) values[0]);
                }
            });
            // Restores the audio-only background from the stored flag; a missing flag counts as
            // false.
            Boolean isAudioOnly = ParamsAccessor.create(player).getParam("bundle_key_player_params_live_is_audio_only", false);
            if (isAudioOnly != null && isAudioOnly) {
                videoView.sendEvent("LiveRoomPlayerEventShowPlayAudioOnlyBg", true);
            } else {
                videoView.sendEvent("LiveRoomPlayerEventShowPlayAudioOnlyBg", false);
            }
        });

        isLive = true;

        if (!isForeground) resumePlayback();
    }

    private void setAudioOnly(boolean only)
    {
        // Writes the flag back into PlayerManager's params so a later showLiveWindow restores the
        // same background.
        ParamsAccessor.create(PlayerManager.getInstance().getPlayerParams()).setSerializable("bundle_key_player_params_live_is_audio_only", only);
        videoView.sendEvent("LiveRoomPlayerEventShowPlayAudioOnlyBg", only);
    }

    private void resetLiveState()
    {
        // Releases the player view first, then detaches and clears isLive so socket callbacks
        // stop, and finally drops the socket and the player params.
        videoView.release();
        LiveFloatWindow.getInstance().removeFromWindow();
        isLive = false;
        clearConnection();
        player = null;
    }

    private void clearConnection()
    {
        if (danmuClient != null) {
            danmuClient.release();
            danmuClient = null;
        }
        reconnectCount = 0;
        serverFailed = false;
        // Clearing the config makes the next showLiveWindow request it again instead of
        // reconnecting.
        danmuConfig = null;
    }

    private void addToWindow()
    {
        // Does nothing when already attached or when no WindowManager was obtained.
        if (isAttached || windowManager == null) return;

        try {
            windowManager.addView(floatView, layoutParams);
            // The hint shows on the first successful attach only and hides itself after 3 s.
            if (BiliPreferences.getInstance(context).getBoolean(KEY_DOUBLE_TAP_HINT_SHOWED, false)) {
                hintLayout.setVisibility(View.GONE);
            } else {
                hintLayout.setVisibility(View.VISIBLE);
                BiliPreferences.getInstance(context).edit().putBoolean(KEY_DOUBLE_TAP_HINT_SHOWED, true).apply();
                HandlerFactory.getHandler(0).postDelayed(() -> hintLayout.setVisibility(View.GONE), 3000);
            }
        }
        catch (IllegalStateException e) {
            // If addView reports the view as already added, its layout is updated and isAttached
            // becomes true.
            BLog.w("FloatWindow", "already attached to window!");
            windowManager.updateViewLayout(floatView, layoutParams);
        }
        catch (Exception e) {
            // Any other failure returns early with isAttached still false, so a later call tries
            // the attach again.
            BLog.w("FloatWindow", "add to window failed: " + e);
            return;
        }
        isAttached = true;
    }

    public void removeFromWindow()
    {
        if (isAttached && windowManager != null) {
            // Removing the view also clears readyToShow through resetReadyToShow.
            windowManager.removeView(floatView);
            isAttached = false;

            // 从窗口移除之后，重置状态
            resetReadyToShow();
        }
    }

    public void updateWindowSize()
    {
        ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
        // Falls back to the default index without a context; the caller applies the window layout
        // afterwards, as onDoubleTap does.
        int index = context == null ? DEFAULT_SIZE_INDEX : BiliPreferences.getInstance(context).getInt(KEY_WINDOW_SIZE, DEFAULT_SIZE_INDEX);
        // Same width and height rule as in initViews.
        windowWidth = (int) (displayMetrics.widthPixels * SIZE_RATIOS[index]);
        windowHeight = (int) (windowWidth / 16d * 9d) + 1;
        videoViewLayoutParams.width = windowWidth;
        videoViewLayoutParams.height = windowHeight;

        ViewGroup.LayoutParams errorViewLayout = errorView.getLayoutParams();
        errorViewLayout.width = windowWidth;
        errorViewLayout.height = windowHeight;
        errorView.setLayoutParams(errorViewLayout);
    }
}
