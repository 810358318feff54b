/*
 * Suggestion panel for live search. A submitted query is saved to recent suggestions if its byte
 * length allows, the panel is dismissed, and then LiveSearchActivity is started with the query. A
 * query that parses to a positive number also opens that room directly. A picked suggestion URI is
 * opened in the app with an extra_jump_from parameter added. Both paths do nothing while a dismiss
 * is already in progress.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.BaseSearchSuggestionsFragment;
import app.player.LiveRoomRoutes;
import app.player.R;

import com.bilibili.bililive.videoliveplayer.provider.BiliLiveSearchSuggestionProvider;
import com.bilibili.norraria.videoliveplayer.utils.ByteCounter;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.StringParseUtils;

public class SearchFragment extends BaseSearchSuggestionsFragment {

    public static final String TAG = SearchFragment.class.getSimpleName();

    @Nullable
    public static SearchFragment findSearchFragment(FragmentActivity activity) {
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Circular reveal is turned off only when the host is LiveSearchActivity.
        if (activity instanceof LiveSearchActivity) {
            setCircularRevealEnabled(false);
        }
    }

    @Override
    protected CharSequence getQueryHint() {
        return getString(R.string.live_search_hint);
    }

    @Override
    public void onSuggestionUriSelected(String query, final Uri uri) {
        // Input is ignored while a dismiss is running, so a second tap cannot start the jump
        // twice.
        if (!isDismissInProgress()) {
            if (query != null) {
                saveRecentQuery2(query);
            }
            resetSearch();
            dismissAndRun(new Runnable() {
                @Override
                public void run() {
                    // The value 23003 is added as extra_jump_from before the URI is opened.
                    Uri jumpUri = uri.buildUpon().appendQueryParameter("extra_jump_from", String.valueOf(23003)).build();
                    LiveRoomRoutes.openUriInApp(getActivity(), jumpUri.toString());
                }
            });
        }
    }

    @Override
    public void onQuerySubmitted(final String query) {
        if (!isDismissInProgress()) {
            if (query != null) {
                saveRecentQuery2(query);
            }
            resetSearch();
            dismissAndRun(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Intent intent = LiveSearchActivity.createIntent(query, activity);
                        startActivity(intent);
                        int result;
                        // "123" starts both the result screen and room 123. A parse of 0 or less
                        // opens only the result screen.
                        if ((result = StringParseUtils.parseInt(query)) > 0) {
                            // getActivity is called again inside the call, and startRoomActivity
                            // skips a null activity.
                            startRoomActivity(getActivity(), result);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onItemSelected() {
    }

    @Override
    protected void onClearHistory() {
    }

    private void startRoomActivity(FragmentActivity s, int roomId) {
        if (s != null) {
            s.startActivity(LiveRoomRoutes.createLiveRoomIntent((Context) s, (long) roomId, 23003));
        }
    }

    public void saveRecentQuery2(String query) {
        int queryStrLength = ByteCounter.byteLength(query);
        // Uses the same byte limits as LiveSearchActivity: "a" (1 byte) is not saved, "ab" is.
        // Nothing is saved while the fragment is detached.
        if (getActivity() == null || queryStrLength == 1 || queryStrLength > 50) { //长度限制
            return;
        }
        // An empty authority is only logged and nothing is saved, because SearchRecentSuggestions
        // needs a real authority.
        if (TextUtils.isEmpty(BiliLiveSearchSuggestionProvider.AUTHORITY)) {
            BLog.e(TAG, "saveRecentQuery " + query + ", authority = " + BiliLiveSearchSuggestionProvider.AUTHORITY);
        } else {
            // DATABASE_MODE_QUERIES stores only the query line, which is why null is passed as the
            // second line.
            SearchRecentSuggestions sug = new SearchRecentSuggestions(getActivity(), BiliLiveSearchSuggestionProvider.AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            sug.saveRecentQuery(query, null);
        }
    }

    @Override
    protected boolean isScanEnabled() {
        // The scan entry is turned off for this panel.
        return false;
    }

}
