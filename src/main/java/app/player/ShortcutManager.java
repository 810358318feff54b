package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import java.util.Calendar;

import tv.danmaku.android.log.BLog;

/**
 * Teenagers mode's time guard. With the mode on, the time the app is in front is counted; past the
 * day's limit (anti-addiction) or inside the curfew hours the time is up, and the time-up page asks
 * for the password. A right password lifts that limit (verified) and timing starts again. The
 * launcher's shortcuts go while the mode is on, since they open screens past its rules.
 */
public final class ShortcutManager {
    private static final String TAG = "TeenagersModeTimer";
    static final int CURFEW_START_HOUR = 22;
    static final int CURFEW_END_HOUR = 6;
    static final long DAILY_LIMIT_MS = 40 * 60 * 1000L;
    /** The password page's steps that the time-up page shows. */
    static final int STATE_CURFEW = 6;
    static final int STATE_ANTI_ADDICTION = 7;
    private static final String TIME_UP_ACTIVITY = "com.bilibili.teenagersmode.ui.TeenagersModeTimeUpActivity";

    private static final ShortcutManager INSTANCE = new ShortcutManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = this::check;
    @Nullable
    private Context context;
    private boolean shown;
    private boolean timeUp;
    private boolean antiAddictionVerified;
    /** Time in front before the current showing, and when the current one began (0: hidden). */
    private long usedMs;
    private long shownAt;
    private int usedDay = -1;

    public static ShortcutManager getInstance() {
        return INSTANCE;
    }

    public void setTeenagersModeEnabled(Context context, boolean enabled) {
        TeenagerModeManager.getInstance().setEnabled(context, enabled);
        if (enabled) {
            restartTimer();
        } else {
            handler.removeCallbacks(check);
            timeUp = false;
        }
        if (context instanceof Activity) {
            updateShortcuts((Activity) context);
        }
    }

    public void updatePassword(Context context, String password) {
        TeenagersModePrefs.savePassword(context, password);
    }

    public void onShown(Context context) {
        this.context = context.getApplicationContext();
        if (!shown) {
            shown = true;
            shownAt = SystemClock.elapsedRealtime();
        }
        check();
    }

    public void onHidden(Context context) {
        if (shown) {
            usedMs += SystemClock.elapsedRealtime() - shownAt;
            shown = false;
        }
        handler.removeCallbacks(check);
    }

    /** The app came back to the front: a time that ran out while it was away shows now. */
    public void onRestored(Context context) {
        onShown(context);
    }

    /** Drops the pending check; restartTimer schedules the next one. */
    public void resetCurfewTimer(@Nullable Context context) {
        handler.removeCallbacks(check);
    }

    public void resetAntiAddictionTimer(@Nullable Context context) {
        usedMs = 0;
        shownAt = SystemClock.elapsedRealtime();
    }

    public void setAntiAddictionVerified(boolean verified) {
        antiAddictionVerified = verified;
    }

    public void setTimeUp(boolean timeUp) {
        this.timeUp = timeUp;
    }

    public void restartTimer() {
        handler.removeCallbacks(check);
        if (shown) {
            check();
        }
    }

    /** Removes the launcher's shortcuts while the mode is on. */
    public void updateShortcuts(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && TeenagerModeManager.getInstance().isEnabled()) {
            android.content.pm.ShortcutManager shortcuts = activity.getSystemService(android.content.pm.ShortcutManager.class);
            if (shortcuts != null) {
                shortcuts.removeAllDynamicShortcuts();
            }
        }
    }

    private void check() {
        handler.removeCallbacks(check);
        if (context == null || !shown || timeUp || !TeenagerModeManager.getInstance().isEnabled()) {
            return;
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_YEAR);
        if (day != usedDay) {
            if (usedDay != -1) {
                // A new day: the day's time and the day's lifted limits start again.
                usedMs = 0;
                shownAt = SystemClock.elapsedRealtime();
                antiAddictionVerified = false;
                TeenagersModePrefs.setCurfewVerified(context, false);
                TeenagersModePrefs.setAntiAddictionVerified(context, false);
            }
            usedDay = day;
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        boolean curfew = hour >= CURFEW_START_HOUR || hour < CURFEW_END_HOUR;
        long used = usedMs + SystemClock.elapsedRealtime() - shownAt;
        if (curfew && !TeenagersModePrefs.isCurfewVerified(context)) {
            timeIsUp(STATE_CURFEW);
        } else if (used >= DAILY_LIMIT_MS && !antiAddictionVerified) {
            timeIsUp(STATE_ANTI_ADDICTION);
        } else {
            long untilLimit = antiAddictionVerified ? Long.MAX_VALUE : DAILY_LIMIT_MS - used;
            Calendar curfewStart = (Calendar) now.clone();
            curfewStart.set(Calendar.HOUR_OF_DAY, CURFEW_START_HOUR);
            curfewStart.set(Calendar.MINUTE, 0);
            curfewStart.set(Calendar.SECOND, 0);
            long untilCurfew = curfew ? Long.MAX_VALUE : curfewStart.getTimeInMillis() - now.getTimeInMillis();
            handler.postDelayed(check, Math.min(Math.min(untilLimit, untilCurfew), 60 * 1000L));
        }
    }

    private void timeIsUp(int state) {
        timeUp = true;
        BLog.i(TAG, "time is up, state " + state);
        Bundle args = new Bundle();
        args.putInt("state", state);
        Intent intent = new Intent().setClassName(context, TIME_UP_ACTIVITY)
                .putExtras(args)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
