package common;

import android.content.Context;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * Event reports as the bangumi settings screens name them: a pair event hands its name and value to
 * InfoEyes' static report, as app.player.BangumiReporter.PairEvents does.
 */
public final class EventReporter {

    public static final PairEvents pairEvents = new PairEvents();

    private EventReporter() {
    }

    public static final class PairEvents {

        public void reportPairEvent(Context context, String event, String name, String value) {
            InfoEyesManager.reportDeprecatedStatic(event, name, value);
        }
    }
}
