/*
 * Turns a submitted query or a chosen suggestion into in-app navigation and analytics events. A
 * suggestion with a link resets the search and opens the link once the close animation ends. A
 * submitted query is reported first. Text of "av" followed by digits that yields a positive number
 * is reported and leaves the dialog open; anything else closes it and, for long all-digit text,
 * reports one more event.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bilibili.norraria.videoliveplayer.utils.RegexExtractor;
import com.bilibili.umeng.UmengEventReporter;

public class SearchSuggestionsFragment extends BaseSearchSuggestionsFragment {

    /**
     * Looks up the fragment by the same tag that showWithQuery adds it under; it returns null when
     * none is attached.
     */
    public static SearchSuggestionsFragment findInActivity(FragmentActivity activity) {
        return (SearchSuggestionsFragment) activity.getSupportFragmentManager().findFragmentByTag(tagFor(activity));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void onItemTracked(Context context, boolean isSuggestion, int position) {
        if (!isSuggestion) {
            UmengEventReporter.reportEventWithLabel(context,"search_suggest_click_position",
                    String.valueOf(position));
        }
    }

    @Override
    protected CharSequence getQueryHint() {
        return getString(ResourceIds6.LiveStringIds.search_hint);
    }

    @Override
    public void onSuggestionUriSelected(String query, final Uri uri) {
        if (isDismissInProgress())
            return;
        if (query != null) {
            saveQuery(query);
        }
        resetSearch();
        dismissAndRun(new Runnable() {
            @Override
            public void run() {
                LiveRoomRoutes.openUriInApp(getActivity(), uri.toString());
            }
        });
    }

    @Override
    public void onQuerySubmitted(final String query) {
        saveQuery(query);

        // A failure while reporting is swallowed so the submit still goes on.
        try {
            UmengEventReporter.reportEvent(getActivity(),"search");
        } catch (Exception e) {
        }

        resetSearch();
        // The pattern accepts only "av" followed by digits. A positive extracted value takes the
        // tracking branch, which does not close the dialog.
        RegexExtractor avidFormat = new RegexExtractor("^(?:av)(\\d+)$", 2);
        long avid = avidFormat.extractInt(query, 0);
        if (avid > 0) {
            trackAvidSearch(getActivity(), avid);
        } else {
            dismissAndRun(
                    new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                Context applicationContext = activity.getApplicationContext();
                                // Needs more than five digits: "1234567" is parsed, while "12345"
                                // is skipped. A digit string too large for a long throws, and the
                                // exception is ignored.
                                if (TextUtils.isDigitsOnly(query) && query.length() > 5) {
                                    try {
                                        long queryId = Long.parseLong(query);
                                        if (queryId > 0) {
                                            UmengEventReporter.reportEvent(applicationContext, "search_with_avid");
                                        }
                                    } catch (NumberFormatException e) {

                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    public void saveQuery(final String query) {
        if (getActivity() == null) {
            return;
        }

    }

    private void trackAvidSearch(Context context, long avid) {
        UmengEventReporter.reportEvent(context,"search_with_avid");
    }
}
