package tv.danmaku.biliplayer.event;

import java.util.ArrayList;
import java.util.List;

public class DemandPlayerEvent extends PlayerEventBase {
    /**
     * Priorities run from 1000 to 10000 and are not unique. E.g. Settings and Share are both 3000,
     * so priority alone cannot order them.
     */
    public static enum DemandPopupWindows {
        QualitySwitch(1000),
        PageFinish(1000),
        Settings(3000),
        DanmakuSettings(3000),
        DanmakuListPanel(3000),
        DanmakuReportPanel(3000),
        Share(3000),
        Charge(3000),
        SleepModeTimePicker(3000),
        PreLoading(5000),
        BreakPoints(5000),
        AudioModeCover(5000),
        MeteredAlert(6000),
        EndPage(6000),
        SleepMode(8000),
        ErrorTip(9000),
        Pay_Episode(10000),
        Q1080(10000),
        Pay_Ugc(10000);

        public final int priority;

        private DemandPopupWindows(int priority) {
            this.priority = priority;
        }
    }

    public static class PopupQueryResult<T> {
        /**
         * Starts empty, never null.
         */
        public List<T> items = new ArrayList<>();

        public PopupQueryResult() {
        }
    }
}
