package app.player;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.bilibili.opd.app.sentinel.SentinelClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Times a page's load, from its start to its first drawn frame, and reports it to the module's
 * sentinel; a page left before that is reported as cancelled.
 */
public class FragmentLoader {

    private final String pageName;
    private final SentinelClient sentinel;
    private final View contentView;
    private final Intent intent;
    private long startTime;
    private boolean reported;
    private Map<String, String> params = new HashMap<>();

    private FragmentLoader(String pageName, SentinelClient sentinel, View contentView, Intent intent, long startTime) {
        this.pageName = pageName;
        this.sentinel = sentinel;
        this.contentView = contentView;
        this.intent = intent;
        this.startTime = startTime;
    }

    /** A start time of 0 means now. */
    public static FragmentLoader create(String pageName, SentinelClient sentinel, View contentView, Intent intent, Application application, long startTime) {
        return new FragmentLoader(pageName, sentinel, contentView, intent, startTime > 0 ? startTime : SystemClock.elapsedRealtime());
    }

    /** Starts the timing where the page was asked for: the intent's "_page_start", when it has one. */
    public void init() {
        if (intent != null && intent.hasExtra("_page_start")) {
            startTime = intent.getLongExtra("_page_start", startTime);
        }
    }

    public void setDefault(boolean isDefault) {
        params.put("default", isDefault ? "1" : "0");
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    /** Reports the load once the content's next frame is drawn. */
    public void load() {
        if (contentView == null) {
            report("load");
        } else {
            contentView.post(() -> report("load"));
        }
    }

    public void onBack() {
        report("cancel");
    }

    public void onStop() {
        report("cancel");
    }

    private void report(String result) {
        if (reported || sentinel == null) {
            return;
        }
        reported = true;
        sentinel.newEvent("page_load", pageName).putExtras(params).putExtraString("result", result)
                .putExtraString("duration", String.valueOf(SystemClock.elapsedRealtime() - startTime)).report();
    }
}
