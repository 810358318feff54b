/*
 * Receives a chosen suggestion's link or a submitted search query.
 */
package app.player;

import android.net.Uri;

public interface SearchQueryListener {

    void onSuggestionUriSelected(String query, Uri uri);

    void onQuerySubmitted(String query);
}
