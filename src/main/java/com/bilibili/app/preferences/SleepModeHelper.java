/*
 * Router action that opens the preferences activity on the sleep mode fragment, titled with the
 * sleep mode screen title. act delegates to openSleepMode, which throws IllegalArgumentException
 * when the request has no context. Otherwise it returns null, since the action yields no result.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.content.Intent;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class SleepModeHelper {

    public static class SleepModeHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return openSleepMode(request);
        }

        public Void openSleepMode(RouteRequest2 request) {
            Context context = request.context;
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null");
            }
            final String title = context.getString(R.string.pref_title_screen_sleepMode);
            Intent intent = BiliPreferencesActivity.createIntentWithFragment(context, PreferenceTools.SleepModePrefFragment.class.getName(), title);
            context.startActivity(intent);
            return null;
        }
    }
}
