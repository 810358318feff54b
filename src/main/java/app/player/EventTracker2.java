/*
 * Forwards tracked events to InfoEyesManager through one fixed EventReporter, which appends a
 * "platform" key and the app channel to every parameter list.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventTracker2 {

    private static EventReporter reporter = new EventReporter() {
        @Override
        public void track(String eventName, String... params) {
            InfoEyesManager.reportDeprecatedStatic(eventName, appendPlatform(params));
        }

        private String[] appendPlatform(String[] params) {
            // The copy into an ArrayList is needed because Arrays.asList is fixed-size. For
            // example, {"k","v"} becomes {"k","v","platform",channel}. A null params array throws
            // here.
            List<String> paramList = new ArrayList<>(Arrays.asList(params));
            paramList.add("platform");
            paramList.add(AppEnvironment.getChannel());

            return paramList.toArray(new String[paramList.size()]);
        }
    };

    public static void track(String eventName, String... params) {
        if (reporter != null) {
            reporter.track(eventName, params);
        }
    }
}
