/*
 * Shows the timeline settings screen from an XML preference resource and reports a click event
 * each time its view is created. A router action opens it indirectly. The action asks the global
 * router for the main preference activity and passes this fragment's class name and a localized
 * title as extras, with request code 8010.
 */
package com.bilibili.bangumi.ui.page.preference;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import common.EventReporter;
import common.R;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

public class TimelinePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.bangumi_preference);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a view that is recreated reports the event again.
        EventReporter.pairEvents.reportPairEvent(view.getContext(), "setting_pgc_timeline_click",
                "click_id", "0");
    }


    public static class TimelinePreferenceRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return openPreference(request);
        }

        public Void openPreference(RouteRequest2 request) {
            Router.getGlobal().withContext(request.context)
                    .withExtra("extra:key:fragment", TimelinePreferenceFragment.class.getName())
                    .withExtra("extra:key:title",
                            request.context.getString(R.string.bangumi_timeline_preference_title))
                    .withRequestCode(8010)
                    .open("activity://main/preference");
            // The route result is always null; the activity opens as a side effect of the call.
            return null;
        }


    }
}
