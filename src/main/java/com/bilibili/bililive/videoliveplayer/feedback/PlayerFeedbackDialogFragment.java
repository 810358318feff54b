/*
 * Shows a live room's player feedback dialog: it loads feedback tags, lets the user pick one (with
 * free text for some), and submits the choice for the room and stream given to newInstance. It has
 * two presentations. The landscape player gets a dim-free panel at the top right. Otherwise a
 * centered dialog appears that back and outside taps do not close. The arguments are read in
 * onCreateView and onViewCreated, tags arrive through an asynchronous callback, and the submit
 * button leads through onDialogButton. Tag 459 instead zips and uploads logs. Other tags run a
 * server clock check and then a PlayerFeedbackTask, whose callbacks close the dialog.
 * mReportRequest and mLogUploading are the shared flags that keep submissions from overlapping.
 */
package com.bilibili.bililive.videoliveplayer.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.player.ErrorReporter2;
import app.player.HttpClientHolder;
import app.player.KeyboardUtils;
import app.player.LiveLog;
import app.player.NetworkUtils5;
import common.ResourceIds;
import app.player.ToastHelper;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliConfig;
import com.bilibili.api.ThreadPoolHelper;
import com.bilibili.base.AppHolder;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter;
import com.bilibili.norraria.videoliveplayer.ui.monitor.MonitorManager;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;
import com.bilibili.userfeedback.model.UserFeedbackTag;
import com.bilibili.commons.time.FastDateFormat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.android.log.BLog;

/**
 * Serves as the report layout's listener, which gates the submit button, and as the feedback
 * task's callback, which closes the dialog on either outcome.
 */
public class PlayerFeedbackDialogFragment
        extends LiveRoomDialogFragment
        implements PlayerReportLayout.ActiveListener, PlayerFeedbackTask.FeedbackCallback {

    private static final String TAG = "PlayerFeedbackDialogFragment";

    /**
     * Argument keys written by newInstance and read back later; the landscape flag is read already
     * in onCreateView because that method needs it for outside-touch cancelation.
     */
    private static final String KEY_ROOMID = "key_roomid";
    private static final String KEY_PLAY_URL = "key_play_url";
    private static final String KEY_PLAY_URL_PTYPE = "key_play_url_ptype";
    private static final String KEY_FROM_LANDSCAPE_PLAYER = "key_from_landscape_player";
    private static final String KEY_PLAYER_TAG = "key_player_tag";
    private static final String KEY_ROOM_STATUS = "key_room_status";
    private PlayerReportLayout mReportLayout;
    /**
     * Non-null once a submission has started and used as the in-flight marker; the shown code only
     * ever assigns it, so after the first send further submit and cancel clicks are ignored.
     */
    private PlayerFeedbackTask mReportRequest;

    private TextView mMsgHintView;
    private TextView mHintView;
    private View mLoadingView;
    protected Button mNegativeButton;
    protected Button mPositiveButton;

    /**
     * True for the landscape variant: anchored top-right, no dimming, cancelable by outside touch,
     * and no negative button.
     */
    private boolean mFromLandscapePlayer;
    private long mRoomId;
    private String mPlayerTag;
    private String mPlayUrl;
    private int mPlayUrlType;
    private int mRoomStatus;
    /**
     * Raw text returned by the log upload, later parsed as JSON to reach data.url; it starts
     * empty, which the upload path reads as no result.
     */
    private String mLogUrl = "";
    /**
     * Set while a log zip and upload runs so that another tag-459 submit starts nothing; cleared
     * on the UI thread when the background task ends.
     */
    private boolean mLogUploading;


    /**
     * Packs every argument into the Bundle so they survive fragment recreation; fromPlayer becomes
     * the landscape flag, while url and playUrlType are only passed on to the feedback task at
     * submit time.
     */
    public static PlayerFeedbackDialogFragment newInstance(
            long roomId,
            boolean fromPlayer, String playerTag, int roomStatus,
            String url, int playUrlType) {
        final Bundle args = new Bundle();
        args.putString(KEY_PLAY_URL, url);
        args.putLong(KEY_ROOMID, roomId);
        args.putBoolean(KEY_FROM_LANDSCAPE_PLAYER, fromPlayer);
        args.putString(KEY_PLAYER_TAG, playerTag);
        args.putInt(KEY_ROOM_STATUS, roomStatus);
        args.putInt(KEY_PLAY_URL_PTYPE, playUrlType);
        final PlayerFeedbackDialogFragment fragment = new PlayerFeedbackDialogFragment();
        fragment.setArguments(args);
        LiveLog.logInfo(TAG, () -> "newInstance, roomId:" + roomId + ",fromPlayer:" + fromPlayer + ",roomStatus:" + roomStatus +",playUrl:" + url);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * state comes back through the arguments set by newInstance.
     */
    public PlayerFeedbackDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment restores style and theme from saved state inside super.onCreate, so the
        // style is set only on first creation.
        if (savedInstanceState == null) {
            setStyle(DialogFragment.STYLE_NO_TITLE, ResourceIds.Style.AppTheme_AppCompat_Dialog_Alert);
        }
        LiveLog.logDebug(TAG, () -> "onCreate(), bundle is null:" + (savedInstanceState == null));
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a generic alert frame and puts the report layout into its customPanel. A custom
        // view that is the panel itself is used as is, and one with no parent is added. One
        // attached elsewhere throws IllegalStateException, and a null view throws
        // NullPointerException.
        final View resolvedRootView =
                inflater.inflate(ResourceIds.Layout.bili_live_fragment_player_alert_dialog, container, false);
        final ViewGroup customPanel = (ViewGroup) resolvedRootView.findViewById(ResourceIds.Id.customPanel);
        final View customView = createCustomView(inflater, customPanel, savedInstanceState);
        if (customView != null) {
            if (customPanel != customView) {
                if (customView.getParent() == null) {
                    customPanel.addView(customView);
                } else if (customView.getParent() != customPanel) {
                    throw new IllegalStateException("The specified custom view already has a parent.");
                }
            }
        } else {
            throw new NullPointerException("The custom view cannot be null!");
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            mFromLandscapePlayer = bundle.getBoolean(KEY_FROM_LANDSCAPE_PLAYER, false);
        }
        // Only the landscape variant closes on an outside tap; the portrait variant is made fully
        // non-cancelable later in onViewCreated.
        if(mFromLandscapePlayer) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        LiveLog.logDebug(TAG, () -> "onCreateView(), bundle is null:" + (savedInstanceState == null));
        return resolvedRootView;
    }

    public View createCustomView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout.bili_live_fragment_player_report, parent, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments there is no room to report on, so the dialog closes at once.
        if (arguments == null) {
            dismissAllowingStateLoss();
            return;
        } else {
            mRoomId = arguments.getLong(KEY_ROOMID, 0);
            mPlayerTag = arguments.getString(KEY_PLAYER_TAG);
            mPlayUrl = arguments.getString(KEY_PLAY_URL);
            mPlayUrlType = arguments.getInt(KEY_PLAY_URL_PTYPE);
            mRoomStatus = arguments.getInt(KEY_ROOM_STATUS);

            // 0 is getLong's default here; the user is asked to wait for the room to load and the
            // dialog closes, with the toast shown through the application context.
            if (mRoomId == 0) {
                ToastHelper.showShort(AppHolder.getApplication().getApplicationContext(), getString(ResourceIds.LiveStringIds.live_player_feedback_report_wait_room_init));
                dismissAllowingStateLoss();
                return;
            }
        }
        if(mFromLandscapePlayer) {
            final Dialog dialog = getDialog();
            if (dialog == null)
                return;
            Window window = dialog.getWindow();
            if (window == null)
                return;

            // Landscape presentation: pinned to the top-right corner with a plain drawable
            // background and no dimming of what lies behind it.
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.setBackgroundDrawable(new ColorDrawable());
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        final View buttonPanel = view.findViewById(ResourceIds.Id.buttonPanel);
        mNegativeButton = (Button) buttonPanel.findViewById(android.R.id.button2);
        mPositiveButton = (Button) buttonPanel.findViewById(android.R.id.button1);

        // Maps the clicked button to DialogInterface constants; button3 maps to neutral, which
        // onDialogButton ignores, and any unknown id falls through to negative.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int which;
                switch (v.getId()) {
                    case android.R.id.button1:
                        which = DialogInterface.BUTTON_POSITIVE;
                        break;
                    case android.R.id.button3:
                        which = DialogInterface.BUTTON_NEUTRAL;
                        break;
                    case android.R.id.button2:
                    default:
                        which = DialogInterface.BUTTON_NEGATIVE;
                        break;
                }
                onDialogButton(which);
            }
        };

        mNegativeButton.setOnClickListener(onClickListener);
        mPositiveButton.setOnClickListener(onClickListener);

        // A tap anywhere on the dialog body hides the soft keyboard, for example after typing in
        // the report layout's text field.
        view.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(getActivity(), view, 0);
        });


        // In portrait the dialog cannot be cancelled by back or outside touch; it closes only
        // through its buttons, the tag-load failure path, the submit timer or the task callbacks.
        if (!mFromLandscapePlayer) {
            //手机竖屏模式
            setCancelable(false);
        }

        mReportLayout = (PlayerReportLayout) view.findViewById(ResourceIds.Id.player_report_layout);
        mLoadingView = view.findViewById(ResourceIds.Id.loading);
        mHintView = (TextView) view.findViewById(ResourceIds.Id.hint);
        mMsgHintView = (TextView) view.findViewById(ResourceIds.Id.msg_hint);
        mReportLayout.setActiveListener(this);

        // Dip values are converted with the system display metrics; at density 3.0, 16dp gives
        // 48px and 10dp gives 30px.
        int margin0 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, Resources.getSystem().getDisplayMetrics()));
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, Resources.getSystem().getDisplayMetrics()));
        int margin1 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, Resources.getSystem().getDisplayMetrics()));

        int margin2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, Resources.getSystem().getDisplayMetrics()));

        // Landscape drops the negative button, leaving outside touch and back to close it;
        // portrait keeps both buttons and uses a 14sp hint.
        if (mFromLandscapePlayer) {
            view.setBackgroundResource(ResourceIds.Color.live_player_landscape_feedback_background);
            buttonPanel.setBackgroundResource(android.R.color.transparent);
            mHintView.setTextColor(getResources().getColor(ResourceIds.Color.live_player_feedback_cancel));
            mHintView.setPadding(0, margin2, 0, 0);
            mNegativeButton.setVisibility(View.GONE);
            mPositiveButton.setBackgroundResource(ResourceIds.Drawable.live_shape_round_rect_feedback_landscape_positive_pink_corner_4);
        } else {
            mHintView.setPadding(0, padding, 0, 0);
            mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mPositiveButton.setBackgroundResource(ResourceIds.Drawable.live_shape_round_rect_feedback_positive_pink_corner_4);
        }

        // Forces both buttons to full opacity before drawing. If either is partly transparent, it
        // is reset and this pass is cancelled by returning false, so the next pass draws them
        // opaque. A hidden negative button is not checked.
        mPositiveButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (mPositiveButton.getAlpha() == 1.0f &&
                        (mNegativeButton.getVisibility() != View.VISIBLE || mNegativeButton.getAlpha() == 1.0f)) {
                    return true;
                } else {
                    if (mPositiveButton.getAlpha() != 1.0f) {
                        mPositiveButton.setAlpha(1.0f);
                    }
                    if (mNegativeButton.getVisibility() == View.VISIBLE && mNegativeButton.getAlpha() != 1.0f) {
                        mNegativeButton.setAlpha(1.0f);
                    }
                    return false;
                }
            }
        });
        // Initial state while tags load: report layout hidden, spinner visible and a loading
        // message, all swapped for the tag list by the callback below.
        mHintView.setText(getResources().getString(ResourceIds.LiveStringIds.live_player_feedback_report_hint, mRoomId));
        mReportLayout.hide();
        mLoadingView.setVisibility(View.VISIBLE);
        mMsgHintView.setText(ResourceIds.LiveStringIds.live_player_feedback_report_get);
        // A null list, or a fragment no longer added, gives a failure toast and closes the dialog.
        // An empty list changes nothing, so the loading state stays on screen.
        UserFeedbackHelper.loadTags("live", new UserFeedbackHelper.TagsCallback() {
            @Override
            public void onTagsLoaded(List<UserFeedbackTag> list) {
                //如果宿主已经不在了, nonng返回
                if(list == null || false == isAdded()) {
                    ToastHelper.showShort(AppHolder.getApplication().getApplicationContext(), AppHolder.getApplication().getString(ResourceIds.LiveStringIds.live_player_feedback_report_get_user_feed_list_tag_failed));
                    dismissAllowingStateLoss();
                } else {
                    if (list.size() > 0 && mReportLayout != null) {
                        mReportLayout.populateTags(list, mFromLandscapePlayer);
                        mReportLayout.show();
                        mLoadingView.setVisibility(View.INVISIBLE);
                        mMsgHintView.setText(ResourceIds.LiveStringIds.live_player_feedback_report_wait);
                    }
                }
            }
        });
        LiveLog.logDebug(TAG, () -> "onViewCreated(), bundle is null:" + (savedInstanceState == null));
    }


    @Override
    public void onActiveChanged(boolean active) {
        // Submit is enabled exactly while the report layout reports itself active.
        mPositiveButton.setEnabled(active);
    }

    protected void onDialogButton(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Takes a submit only when nothing is in flight and the tag list is visible; the
            // layout is hidden during loading and after sending, so those clicks are dropped.
            if (mReportRequest == null && mReportLayout != null && mReportLayout.isShown()) {
                final String reportId = mReportLayout.getReportId();
                String reportContent = mReportLayout.getReportContent();
                if (TextUtils.isEmpty(reportId)) {
                    ToastHelper.showShort(getContext(), getResources().getString(ResourceIds.LiveStringIds.live_player_feedback_report_other_report_hint_1));
                    return;
                //danmaku feedback: id 459
                } else if(TextUtils.equals(reportId, "459")) {
                    // Tag 459 bypasses the clock check and PlayerFeedbackTask and uploads logs
                    // instead; clicks during a running upload do nothing.
                    if (!mLogUploading) {
                        zipAndUploadLog(17);
                    }
                    return;
                } else if(TextUtils.equals(reportId, "463")) {
                    reportContent = mReportLayout.getOtherStr();
                    if(reportContent.length() == 0) {
                        return;
                    }
                }
                final String content = reportContent;

                // The clock check does blocking network I/O, so it runs on the io scheduler and
                // its result is handled on the main thread; an IOException or parse failure
                // reaches the error handler and is only logged.
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        try {
                            subscriber.onNext(isClockSynced());
                        } catch (Exception ex) {
                            subscriber.onError(ex);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(isSync -> {
                    // mReportRequest is checked again because quick repeated clicks can start
                    // several clock checks, and only the first true result may create a task. A
                    // false result leaves the form as it was, after the check's own toast.
                    if (Boolean.TRUE.equals(isSync) && mReportRequest == null && getContext() != null) {
                        mReportLayout.hide();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mHintView.setVisibility(View.GONE);
                        mReportRequest = new PlayerFeedbackTask(this,
                                reportId,content,
                                mRoomId, mPlayerTag, mRoomStatus,
                                mPlayUrl, mPlayUrlType);
                        // The task reports back through onReportSuccess or onReportFailed.
                        ThreadPoolHelper.executeOnPool(mReportRequest);
                        // Whatever the task does, the dialog closes 3000 ms after sending if the
                        // host activity is still present and not finishing.
                        mReportLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getContext() != null && getActivity() != null && false == getActivity().isFinishing()) {
                                    dismissAllowingStateLoss();
                                }
                            }
                        }, 3000);
                    }
                }, throwable -> {
                    BLog.e("PlayerReportDialogFragment", throwable);
                });

                // Sent for every submit that passes the guards above, even when the clock check
                // later fails. The empty-id, 459 and 463-empty paths return before reaching it.
                LiveEventReporter.reportCommonEvent("room_feedback_submit", new ReporterMap().addParams("screen_status", LiveClickEventTask.getScreenStatus((PlayerScreenMode) getRootViewModel().getRoomData().getScreenMode().getValue())), false);

            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            //only dismiss when no request
            if (mReportRequest == null) {
                // Clears the free-text field before closing.
                if (mReportLayout != null) {
                    if(mReportLayout.otherEdit != null) {
                        mReportLayout.otherEdit.setText("");
                    }
                }
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Log files are collected on the calling thread, then zipped and uploaded in the background,
     * and a feedback entry with tag 459 is filed pointing at the uploaded URL. A missing file,
     * empty response or JSONException yields false. The continuation runs on the UI thread and
     * clears mLogUploading. It toasts success and dismisses only for a TRUE result; a task that
     * threw has a null result and counts as failure.
     */
    private void zipAndUploadLog(int logLevel) {
        mLogUploading = true;
        List<File> logs = MonitorManager.Companion.getInstance().collectLogFiles();
        Task.callInBackground(()->{
            File file = BLog.zippingLogFiles(logLevel,logs);
            if(file != null && file.exists() && file.isFile()) {
                mLogUrl = UserFeedbackHelper.uploadFile(file.getAbsolutePath());
                LiveLog.logDebug(TAG,()->"danmaku upload log file result is empty:" + TextUtils.isEmpty(mLogUrl));
            }
            if (TextUtils.isEmpty(mLogUrl)) {
                return false;
            } else {
                try {
                    // The upload response is expected to be a JSON object whose data object holds
                    // the file's url.
                    JSONObject error = new JSONObject(mLogUrl);
                    JSONObject data = (JSONObject)error.get("data");
                    String bfs = (String)data.get("url");
                    LiveLog.logDebug(TAG,()->"danmaku error log url :" + bfs);

                    // The date pattern's kk field counts hours 1 to 24, so half past nine in the
                    // evening prints as 21:30.
                    final String content = "roomId: " + mRoomId +" 弹幕无法显示，时间："+ DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis());
                    return UserFeedbackHelper.addFeedback(bfs, null, content, "459","android-live-pink");
                } catch (JSONException e) {
                    ErrorReporter2.report(e);
                    return false;
                }
              }
        }).continueWith(task->{
                    mLogUploading = false;
                    if(task.isCompleted() && Boolean.TRUE.equals(task.getResult())) {
                        ToastHelper.showShort(getContext(), getString(ResourceIds.LiveStringIds.live_player_feedback_report_success));
                        dismissAllowingStateLoss();
                    } else {
                        ToastHelper.showShort(getContext(), ResourceIds.LiveStringIds.live_player_feedback_report_failed);
                    }
                    return null;
                },
                Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onStart() {
        // Sizes the window before super.onStart shows it. Portrait width is 7/8 of the screen via
        // ×7 then >>3, capped at 1080 px, with wrap-content height; 720 px gives 630. Landscape is
        // full height and 320/639 of the width, or 1080 above 1080 px; 720 px gives 230400/639 =
        // 360.
        Dialog dialog = getDialog();
        if (dialog != null && getView() != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();

                DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
                layoutParams.width = metrics.widthPixels > 1080 ? 1080 : (metrics.widthPixels * 7) >> 3;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                if (mFromLandscapePlayer) {
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.width  = metrics.widthPixels <= 1080 ? metrics.widthPixels * 320 / 639 : 1080;
                }
                // Measures the content at the chosen exact width with unspecified height before
                // the new window attributes are applied.
                getView().measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                window.setAttributes(layoutParams);

            }
        }
        super.onStart();
        LiveLog.logDebug(TAG, () -> "onStart()");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
        Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
        mStateSaved.setAccessible(true);
        boolean isStateSaved = mStateSaved.getBoolean(manager);
        if (!isStateSaved) {
            super.show(manager, tag);
        }
        } catch (Exception e) {
            super.show(manager, tag);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog created, showsDialog is turned off before super.onActivityCreated so the
        // base class does not try to put the view into a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        LiveLog.logDebug(TAG, () -> "onActivityCreated(), bundle is null:" + (savedInstanceState == null));
    }

    /**
     * Called off the main thread. Returns true only when the device is online, the server answers
     * 200 with a body, and the device clock is within one day of the server's time. Toasts are
     * posted through the report layout to reach the main thread.
     */
    private boolean isClockSynced() throws IOException {
        LiveLog.logDebug(TAG, () -> "startCheck()");
        final Context context = getContext();
        if (!NetworkUtils5.isNetworkConnected(context)) {
            mReportLayout.post(() -> ToastHelper.showShort(context, getString(ResourceIds.LiveStringIds.live_player_feedback_report_network_hint)));
        } else {
            OkHttpClient client = HttpClientHolder.newBuilder()
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .readTimeout(6, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url("http://api.example/x/report/click/now").addHeader("User-Agent", BiliConfig.getChannel()).build();
            // elapsedRealtime measures the round trip unaffected by wall-clock changes.
            long start = SystemClock.elapsedRealtime();
            Response response = client.newCall(request).execute();
            if (response.code() == 200 && response.body() != null) {

                long end = SystemClock.elapsedRealtime();
                // Assumes a symmetric trip: half the round trip plus the time since the response
                // is added to the server's seconds times 1000. Example: a 400 ms round trip and
                // now = 1000 give 1,000,200 ms; a wall clock 86,400,000 ms (one day) or more away
                // fails.
                long networkCost = (end - start) / 2;
                long serverTime = JSON.parseObject(response.body().string()).getJSONObject("data").getLongValue("now") * 1000;
                long localTime = serverTime + networkCost + (SystemClock.elapsedRealtime() - end);
                if (localTime > 0 && Math.abs(System.currentTimeMillis() - localTime) >= 1000 * 60 * 60 * 24) {
                    FastDateFormat dateFormat = FastDateFormat.getDateTimeInstance(FastDateFormat.MEDIUM, FastDateFormat.MEDIUM);
                    dateFormat.format(localTime);
                    mReportLayout.post(() -> ToastHelper.showShort(context, getString(ResourceIds.LiveStringIds.live_player_feedback_report_time_hint)));
                    return false;
                }
                return true;
            }
            // A non-200 response closes its body here and ends in false; on the success path
            // string() has already read the body.
            if (response.body() != null) {
                response.body().close();
            }
        }
        return false;
    }

    @Override
    public void onReportSuccess() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onReportFailed() {
        dismissAllowingStateLoss();
    }
}
