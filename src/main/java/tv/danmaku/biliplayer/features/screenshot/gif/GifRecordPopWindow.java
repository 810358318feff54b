package tv.danmaku.biliplayer.features.screenshot.gif;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.OnMenuItemClickListener;
import app.player.PlayerContext2;
import app.player.PlayerRouting;
import app.player.R;
import app.player.ShareMenuBuilder;
import app.player.SystemUiHelper;

import com.bilibili.app.comm.supermenu.core.MenuView;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.media.resource.MediaResource;

import java.io.File;
import java.io.IOException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.screenshot.ShareActionCallback;
import tv.danmaku.biliplayer.features.screenshot.ShareMenuHelper;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

/**
 * The GIF window of the player's share button. startRecording captures the video from the current
 * position (GifCaptureManager) while the button is held, with a bar that fills with the time held.
 * On release (onActionUp) a recording shorter than the bar's mark is dropped; a longer one keeps
 * its frames, gets its danmaku frames and is made into a GIF, with the progress shown, and then the
 * window shows it with the share menu (GifShareHandler; "save_img" copies it to the pictures
 * folder).
 */
public final class GifRecordPopWindow implements Handler.Callback {
    private static final String TAG = "GifRecordPopWindow";
    /** The shortest recording, in ms: the mark that GifProgressBar draws. */
    private static final int MIN_RECORDING_MS = 1020;
    private static final int MSG_TICK = 1;

    private final FragmentActivity activity;
    private final PlayerAdapter adapter;
    private final PlayerParams params;
    private final PlayerContext2 playerController;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private final GifFrameTimer timer = new GifFrameTimer();
    private final GifProgressTracker progressTracker = new GifProgressTracker();
    private GifConfig config;
    private GifCaptureManager captureManager;
    private GifShareHandler shareHandler;
    private ShareActionCallback shareCallback;
    private PopupWindow popupWindow;
    private View contentView;
    private GifProgressBar progressBar;
    private View sharePanel;
    private TextView makingText;
    private ImageView preview;
    private ShareMenuBuilder shareMenu;
    private MenuView menuView;
    private TextView tipsView;
    private View rootView;
    private String coverPath;
    private int startPosition;
    private boolean recording;
    private boolean released;
    private boolean videoDone;
    private boolean danmakuStarted;
    private boolean danmakuDone;

    public GifRecordPopWindow(FragmentActivity activity, PlayerAdapter adapter, PlayerParams params, PlayerContext2 playerController) {
        this.activity = activity;
        this.adapter = adapter;
        this.params = params;
        this.playerController = playerController;
    }

    public void setScreenshotCallback(ShareActionCallback callback) {
        this.shareCallback = callback;
    }

    /**
     * Starts capturing from the position; false when there is no media or a recording runs.
     */
    public boolean startRecording(TextView tips, View rootView, View danmakuView, int statusCode, int position) {
        MediaResource resource = params.videoParams.getMediaResource();
        if (recording || resource == null || resource.getPlayIndex() == null) {
            return false;
        }
        BLog.i(TAG, "start recording at " + position + ", player status " + Integer.toHexString(statusCode));
        if (captureManager != null) {
            captureManager.releaseRetriever();
            captureManager.clearCache();
        }
        this.rootView = rootView;
        this.tipsView = tips;
        startPosition = position;
        coverPath = null;
        videoDone = false;
        danmakuStarted = false;
        danmakuDone = false;
        released = false;
        progressTracker.reset();
        config = new GifConfig();
        config.setOutputDir(new File(activity.getCacheDir(), "gif").getAbsolutePath());
        config.setUserAgent(resource.getPlayIndex().userAgent);
        config.setShowDanmaku(playerController.isDanmakuShowing());
        // with the danmaku on screen, the GIF is made with its danmaku frames on the video's
        config.setUseLocalFile(config.isShowDanmaku());
        config.setPlaybackSpeed(playerController.getOrDefault("GetPlaybackSpeed", Float.valueOf(1.0F)).floatValue());
        shareHandler = new GifShareHandler(activity, adapter, params, config);
        shareHandler.setResultCallback(shareCallback);
        captureManager = new GifCaptureManager(playerController, adapter, handler, params, config, timer, progressTracker);
        captureManager.initRetriever();
        captureManager.startGif(resource, position);
        timer.markStart();
        recording = true;
        showTips(tips, activity.getString(R.string.gif_tips_recording));
        showRecordingBar();
        handler.sendEmptyMessage(MSG_TICK);
        return true;
    }

    /**
     * Ends the recording at release. True when nothing is to be made (no recording, or one
     * shorter than the mark): the caller closes the window. False when the GIF is being made.
     */
    public boolean onActionUp(int statusCode) {
        if (!recording) {
            return true;
        }
        recording = false;
        handler.removeMessages(MSG_TICK);
        timer.markStop();
        int elapsed = timer.getElapsedMillis();
        hideTips();
        if (elapsed < MIN_RECORDING_MS) {
            BLog.i(TAG, "recording too short: " + elapsed);
            stopCapture();
            return true;
        }
        // the frames that the time held covers, at most the whole recording's
        int frames = Math.min(120, Math.max(1, elapsed / timer.getFrameInterval()));
        timer.setFramesRequested(frames);
        config.setFrameCount(frames);
        config.setStopAtLimit(true);
        released = true;
        showMaking();
        if (videoDone || captureManager.getFrameCount() >= frames) {
            renderDanmaku();
        }
        return false;
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void showTips(TextView tips, String text) {
        if (tips == null) {
            return;
        }
        tipsView = tips;
        tips.setText(text);
        tips.setVisibility(View.VISIBLE);
    }

    /** The window takes the player's system bar flags again (the bars hidden in full screen). */
    public void reapplyFullscreen() {
        if (isPopupShowing()) {
            popupWindow.getContentView().setSystemUiVisibility(SystemUiHelper.getSystemUiFlags(activity));
        }
    }

    /** Stops a capture or a making under way and closes the window. */
    public void dismissPopup() {
        recording = false;
        released = false;
        handler.removeCallbacksAndMessages(null);
        stopCapture();
        hideTips();
        if (shareMenu != null) {
            shareMenu.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** The activity goes: the work stops and the captured files are deleted. */
    public void pauseRecording() {
        dismissPopup();
        if (captureManager != null) {
            captureManager.clearCache();
            captureManager = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (captureManager == null) {
            return true;
        }
        switch (msg.what) {
            case MSG_TICK:
                if (recording && progressBar != null) {
                    progressBar.setProgress(Math.min(timer.getElapsedMillis(), progressBar.getMax()));
                    handler.sendEmptyMessageDelayed(MSG_TICK, 100);
                }
                break;
            case 999:
                coverPath = (String) msg.obj;
                break;
            case 1000:
                videoDone = true;
                if (released) {
                    renderDanmaku();
                }
                break;
            case 2000:
                if (released && !danmakuDone) {
                    danmakuDone = true;
                    captureManager.cancelEncoding();
                    captureManager.submitGifEncode(timer.getElapsedSeconds());
                }
                break;
            case 5000:
                if (released && makingText != null) {
                    makingText.setText(activity.getString(R.string.gif_making_fmt, progressTracker.getProgress()));
                }
                break;
            case 3000:
                if (released) {
                    String gifPath = msg.getData().getString("bundle.key.video.gif.path");
                    String danmakuPath = msg.getData().getString("bundle.key.video.danmaku.path");
                    if (gifPath != null) {
                        config.setLocalPath(gifPath);
                    }
                    if (danmakuPath != null) {
                        config.setDownloadPath(danmakuPath);
                    }
                    released = false;
                    showShare();
                }
                break;
            case 4000:
                if (released || recording) {
                    BLog.w(TAG, "gif failed: " + msg.getData().getString("bundle.key.failed.message"));
                    PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(R.string.gif_make_failed));
                    dismissPopup();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void renderDanmaku() {
        if (danmakuStarted) {
            return;
        }
        danmakuStarted = true;
        captureManager.releaseRetriever();
        int width = rootView != null && rootView.getWidth() > 0 ? rootView.getWidth() : 480;
        int height = rootView != null && rootView.getHeight() > 0 ? rootView.getHeight() : 270;
        try {
            captureManager.renderDanmaku(width, height, startPosition);
        } catch (IllegalArgumentException e) {
            BLog.w(TAG, "no danmaku player to draw the danmaku frames");
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(R.string.gif_make_failed));
            dismissPopup();
        }
    }

    private void stopCapture() {
        if (captureManager != null) {
            captureManager.releaseRetriever();
            captureManager.cancelEncoding();
            captureManager.clearPaths();
        }
    }

    private void hideTips() {
        if (tipsView != null) {
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    private void ensureWindow() {
        if (popupWindow != null) {
            return;
        }
        contentView = LayoutInflater.from(activity).inflate(R.layout.bili_player_layout_gif_record, null);
        progressBar = (GifProgressBar) contentView.findViewById(R.id.gif_record_progress);
        sharePanel = contentView.findViewById(R.id.gif_share_panel);
        makingText = (TextView) contentView.findViewById(R.id.gif_making_text);
        preview = (ImageView) contentView.findViewById(R.id.screen_shot);
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismissPopup());
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(() -> {
            if (shareCallback != null) {
                shareCallback.onShareDismiss();
            }
        });
    }

    /** While held: the bar over the player, letting the touches through to the held button. */
    private void showRecordingBar() {
        ensureWindow();
        progressBar.setMax(PlayerRouting.PlayerConfig.getRecordingTimeMs());
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        sharePanel.setVisibility(View.GONE);
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        if (!popupWindow.isShowing() && rootView != null) {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            popupWindow.update();
        }
    }

    private void showMaking() {
        ensureWindow();
        progressBar.setVisibility(View.GONE);
        sharePanel.setVisibility(View.VISIBLE);
        preview.setImageDrawable(null);
        makingText.setVisibility(View.VISIBLE);
        makingText.setText(activity.getString(R.string.gif_making_fmt, 0));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        if (popupWindow.isShowing()) {
            popupWindow.update();
        } else if (rootView != null) {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void showShare() {
        ensureWindow();
        makingText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(coverPath)) {
            preview.setImageBitmap(BitmapFactory.decodeFile(coverPath));
        }
        if (shareMenu == null || menuView == null) {
            Pair<ShareMenuBuilder, MenuView> menu = ShareMenuHelper.inflateShareMenuWithCallback(activity, params.isEpisode(),
                    contentView, shareHandler, menuItemClickListener);
            shareMenu = menu.first;
            menuView = menu.second;
        }
        if (shareMenu != null) {
            // the menu keeps the handler it was made with: a new recording has a new one
            shareMenu.setShareCallback(shareHandler);
            shareMenu.show();
        }
    }

    private final OnMenuItemClickListener menuItemClickListener = item -> {
        String id = item.getId();
        if (shareCallback != null && !shareCallback.canShare(id)) {
            return true;
        }
        if ("save_img".equals(id)) {
            saveToPictures();
            return true;
        }
        return false;
    };

    private void saveToPictures() {
        File gif = new File(config.isUseLocalFile() ? config.getDownloadPath() : config.getLocalPath());
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "bili");
        File target = new File(dir, gif.getName());
        try {
            dir.mkdirs();
            FileIo.copyFile(gif, target);
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(R.string.snapshot_saved_text));
        } catch (IOException e) {
            BLog.w(TAG, "save gif: " + e);
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(R.string.snapshot_failed_text));
        }
    }
}
