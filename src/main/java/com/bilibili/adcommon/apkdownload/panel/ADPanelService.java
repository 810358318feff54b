/*
 * Queues finished downloads and shows each as a snackbar install panel inside a visible ad view.
 * startAdd sends an add intent, and onStartCommand queues the info on the main thread before
 * IntentService hands the intent to its worker. onHandleIntent then beats every 800 ms over the
 * head of the queue until the queue is empty. On each beat it counts the head's time down, shows a
 * panel in an ad item that is shown on screen, and drops heads that have expired or were already
 * shown. panelInfos, currentInfo and snackbar are shared between the main thread, the worker and
 * the snackbar callbacks.
 */
package com.bilibili.adcommon.apkdownload.panel;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AdViewItem;
import app.player.IntentResolver;
import app.R;
import app.player.ThemeUtils;

import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.EnterType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * a service for showing download panel
 */
public final class ADPanelService extends IntentService {
    /**
     * Period of one loop iteration; the countdown also drops by this amount per beat.
     */
    private static final int BEAT_MS = 800;
    /**
     * 10 minutes (600000 ms); used both as the initial countdown and as the age limit in
     * isWithinTime.
     */
    private static final long DEFAULT_MAX_LEFT_TIME = 10 * 60 * 1000L;

    private CopyOnWriteArrayList<ADPanelInfo> panelInfos;
    private ADPanelInfo currentInfo;
    private Snackbar snackbar;

    public ADPanelService() {
        super("ADPanelService");
        this.panelInfos = new CopyOnWriteArrayList<>();
    }

    /**
     * Does nothing if either argument is null. It first tries a plain start; if the platform
     * refuses a background start and throws, it retries through startForegroundService with the
     * flag set so onHandleIntent promotes itself.
     */
    public static void startAdd(@Nullable Context context, @Nullable ADDownloadInfo info) {
        if (context != null && info != null) {
            Intent intent = new Intent(context, ADPanelService.class);
            intent.setAction("ad_panel_action_add");
            intent.setPackage(context.getPackageName());
            intent.putExtra("bili_ad_download_info", info);
            try {
                intent.putExtra("bili_ad_foregound", false);
                context.startService(intent);
            } catch (Exception e) {
                intent.putExtra("bili_ad_foregound", true);
                ContextCompat.startForegroundService(context, intent);
            }
        }
    }

    private void handleAddIntent(@Nullable Intent intent) {
        if (intent != null) {
            ADDownloadInfo info = intent.getParcelableExtra("bili_ad_download_info");
            // Only the add action is queued; any other action or a missing info is ignored.
            if (info != null && TextUtils.equals("ad_panel_action_add", intent.getAction())) {
                ADPanelInfo panelInfo = new ADPanelInfo(info);

                // queue the info unless it is already pending or current
                if (!panelInfos.contains(panelInfo) && !panelInfo.equals(currentInfo)) {
                    // The countdown is reset only for newly queued infos, so a duplicate add does
                    // not extend an existing one.
                    panelInfo.setLeftTime(DEFAULT_MAX_LEFT_TIME);
                    panelInfos.add(panelInfo);
                    log("append  >>> add data: " + panelInfo.toString());
                }
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Queuing before super matters: super hands the intent to the worker, so the info is
        // already in the list when onHandleIntent or an already-running loop looks at it.
        handleAddIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        boolean foreground = intent != null && intent.getBooleanExtra("bili_ad_foregound", false);
        if (foreground) {
            // A service started through startForegroundService has to call startForeground, so
            // this runs only for the fallback path in startAdd.
            startForeground(1, new Notification());
        }

        log("data >>> " + panelInfos.toString());

        int time = 0;
        // Each iteration takes the current head; new adds during the loop land in the
        // CopyOnWriteArrayList and are picked up without restarting.
        while (!panelInfos.isEmpty() && (currentInfo = panelInfos.get(0)) != null) {
            // An expired or already shown head is removed after a beat, so removal is also paced
            // at 800 ms.
            if (!isValid(currentInfo)) {
                sleepBeat();
                boolean success = panelInfos.remove(currentInfo);
                log("remove  >>> has shown, remove " + currentInfo.toString() + (success ? " successfully" : "failed"));
                continue;
            }

            // count down the remaining time by one beat
            long leftTime = currentInfo.getLeftTime();
            // The countdown stops once it reaches zero: starting from 600000 it hits exactly 0
            // after 750 beats and stays there.
            if (leftTime > 0) {
                leftTime -= BEAT_MS;
            }
            currentInfo.setLeftTime(leftTime);

            log("beating >>> time " + (++time) + ": " + currentInfo.toString());
            // Each registered ad view item gets a check on this beat; a panel is shown only in an
            // item currently shown on screen.
            List<AdViewItem> items = ApkDownloadManager.getInstance().getStateListeners();
            if (!items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    AdViewItem item = items.get(i);
                    boolean active = item.isShown();
                    // After showSnackbarFor sets a non-empty key, isValid turns false, so the
                    // remaining items in this beat are skipped and the next beat removes the head.
                    if (isValid(currentInfo)) {
                        if (currentInfo.isShowing()) {
                            if (!active) {
                                dismissSnackbar();
                                log("dismiss >>> dismiss the snackbar: " + currentInfo.toString());
                            }
                        } else {
                            if (active) {
                                showSnackbarFor(item);
                                log("show >>> show the snackbar【again】: " + currentInfo.toString());
                            }
                        }
                    }
                }
            }
            sleepBeat();
        }
    }

    private void showSnackbarFor(@NonNull AdViewItem item) {
        // The item's key becomes the entry source: it marks the info as shown for isHasShown and
        // selects the report type through EnterType.
        currentInfo.downloadDetailFrom = item.getKey();
        showPanel(item.getContainer(), currentInfo, item.getPaddingRes());
        // Set after showing; the snackbar's dismiss callback clears it again.
        currentInfo.setShowing(true);
    }

    private static void sleepBeat() {
        SystemClock.sleep(BEAT_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("destroy >>> service has destroyed. ");
    }

    private void showPanel(@Nullable ViewGroup container, @NonNull final ADPanelInfo info, int paddingRes) {
        if (container != null) {
            // With a null container the previous snackbar, if any, is kept and shown again, and
            // the event is still reported for this info.
            this.snackbar = createSnackbar(container, info, paddingRes);
        }
        if (snackbar != null) {
            snackbar.show();
            reportShowEvent(info);
        }
    }

    @SuppressWarnings("ResourceAsColor")
    private Snackbar createSnackbar(@NonNull ViewGroup container, @NonNull final ADPanelInfo info, int paddingRes) {
        // The message text is empty and the duration is 3 seconds; the real content is the
        // inflated panel added below.
        Snackbar snackbar = Snackbar.make(container, "", 3 * 1000);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Padding, default children and background are cleared (fully transparent color) so only
        // the custom panel is visible.
        layout.setPadding(0, 0, 0, 0);
        layout.removeAllViews();
        layout.setBackgroundColor(0x00000000);


        LayoutInflater inflater = LayoutInflater.from(this);
        final View panel = inflater.inflate(R.layout.bili_ad_layout_download_panel, null);
        TextView title = panel.findViewById(R.id.txt_name);
        TextView button = panel.findViewById(R.id.btn_install);
        ImageView arrow = panel.findViewById(R.id.img_arrow);
        title.setText(buildTitle(info.name));

        // The arrow is tinted only when the image has a drawable.
        Drawable drawable = arrow.getDrawable();
        int tintColor = ThemeUtils.getColorById(this, R.color.ad_pink_download_button_color);
        if (drawable != null) {
            ThemeUtils.tintDrawable(drawable, tintColor);
        }

        // Install, report and dismiss run in this order; reporting relies on the entry source set
        // by showSnackbarFor.
        button.setOnClickListener(v -> {
            IntentResolver.installQuietly(ADPanelService.this, info);
            reportClickEvent(info);
            dismissSnackbar();
        });
        // paddingRes is treated as a dimension resource id only when positive, and it becomes the
        // bottom margin of the snackbar layout.
        if (paddingRes > 0) {
            ((ViewGroup.MarginLayoutParams) layout.getLayoutParams())
                    .bottomMargin = getResources().getDimensionPixelSize(paddingRes);
        }
        layout.addView(panel);

        Snackbar.Callback callback = new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                // Runs on any dismissal (timeout, swipe or the install button), so the showing
                // flag always returns to false.
                info.setShowing(false);
            }
        };
        snackbar.addCallback(callback);
        return snackbar;
    }

    private void dismissSnackbar() {
        // Only the most recent snackbar is dismissed, and only while it is on screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * @return true if the panel info is valid
     */
    private static boolean isValid(@NonNull ADPanelInfo info) {
        // Valid means still within time and not yet shown; invalid heads are removed by the loop.
        return isWithinTime(info) && !info.isHasShown();
    }

    /**
     * @return true if the panel info is within the valid time
     */
    private static boolean isWithinTime(@NonNull ADPanelInfo info) {
        long createTime = info.getCreateTime();
        // Either condition keeps it alive: for example, at 601000 ms of age with 800 ms left it is
        // still within time, but it expires once the age passes 600000 ms and the countdown is 0.
        return SystemClock.elapsedRealtime() - createTime <= DEFAULT_MAX_LEFT_TIME || info.getLeftTime() > 0;
    }

    private static void log(String msg) {
    }

    private static String buildTitle(@Nullable String title) {
        // Falls back to a fixed label when no name is available.
        if (title == null || TextUtils.isEmpty(title)) {
            return "应用包";
        }
        // Adds title brackets unless both are already present: "Foo" becomes "《Foo》 下载完成", and
        // "《Foo》" only gets the suffix.
        if (!title.startsWith("《") || !title.endsWith("》")) {
            title = "《" + title + "》";
        }
        return title + " 下载完成";
    }

    private void reportShowEvent(@Nullable ADDownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.downloadDetailFrom)) {
            return;
        }
        // The entry source must exactly match an EnterType constant name, because valueOf throws
        // IllegalArgumentException otherwise; only FEED and VIDEO_DETAIL produce a report.
        EnterType type = EnterType.valueOf(info.downloadDetailFrom);
        switch (type) {
            case FEED:
                ADDownloadReporter.reportPanelShowFromFeed(info);
                break;
            case VIDEO_DETAIL:
                ADDownloadReporter.reportPanelShowFromVideo(info);
                break;
            default:
                // do-nothing
        }
    }

    private void reportClickEvent(@Nullable ADDownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.downloadDetailFrom)) {
            return;
        }
        // Same mapping as reportShowEvent, and valueOf throws just as it does there; clicks are
        // reported only for FEED and VIDEO_DETAIL.
        EnterType type = EnterType.valueOf(info.downloadDetailFrom);
        switch (type) {
            case FEED:
                ADDownloadReporter.reportPanelClickFromFeed(info);
                break;
            case VIDEO_DETAIL:
                ADDownloadReporter.reportPanelClickFromVideo(info);
                break;
            default:
                // do-nothing
        }
    }
}
