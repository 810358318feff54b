/*
 * Fills a SearchView's dropdown with rows from the suggestion content provider described by a
 * SearchableInfo. runQueryOnBackgroundThread calls querySuggestions to build the provider URI and
 * query it; changeCursor swaps the cursor and caches the column indexes that bindView reads
 * through each row's ViewHolder. Icons come from loadIcon, which accepts a numeric resource id or
 * a URI and keeps ConstantState objects in a weak cache. getQueryText picks the text used when a
 * row is converted to a string, and close() makes the adapter close and drop every later cursor.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ResourceIds6;
import app.player.ThemeManager;
import app.player.ThemeUtils;
import com.bilibili.column.helper.ContentProviderHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.SearchView;

public class SearchSuggestionsAdapter extends ResourceCursorAdapter implements
        View.OnClickListener {
    private boolean closed = false;
    /**
     * Column indexes cached by changeCursor; -1 means the column is absent, and getStringAt and
     * getIconDrawable then yield null.
     */
    private int text1Column = -1;
    private int text2Column = -1;
    private int text2UrlColumn = -1;
    private int iconColumn = -1;
    private SearchManager searchManager;
    /**
     * Keyed by resource URI or raw icon string; on a miss the icon is simply loaded again.
     */
    private WeakHashMap<String, Drawable.ConstantState> drawableCache;
    private Context context;
    private SearchableInfo searchableInfo;
    private SearchView searchView;

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return getQueryText(cursor);
    }

    public SearchSuggestionsAdapter(Context context, SearchView searchView, SearchableInfo searchable) {
        // Starts with no cursor; the true flag asks the base CursorAdapter to requery on content
        // changes, and mContext used below is set by this call.
        super(context, ResourceIds6.Layout2.bili_app_search_dropdown_item, null, true);
        this.searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        this.searchView = searchView;
        this.searchableInfo = searchable;
        this.context = context;
        this.drawableCache = new WeakHashMap();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        BLog.d("SuggestionsAdapter", "runQueryOnBackgroundThread(" + constraint + ")");
        String query = constraint == null ? "" : constraint.toString();
        Cursor cursor = null;
        // A hidden search view gets no query and a null result.
        if (searchView.getVisibility() != View.VISIBLE) {
            BLog.w("SuggestionsAdapter", "mSearchView invsible");
            return null;
        }
        try {
            // At most 20 rows are requested; a RuntimeException from the provider is logged and
            // also ends in a null cursor.
            cursor = querySuggestions(searchableInfo, query, 20);
            if (cursor != null) {
                int count = cursor.getCount();
                BLog.i("SuggestionsAdapter", "Cursor count:" + count);
                return cursor;
            }
        } catch (RuntimeException e) {
            BLog.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
        }
        return null;
    }

    public void close() {
        BLog.d("SuggestionsAdapter", "close()");
        // changeCursor(null) must run before closed is set: while closed is false the base class
        // can release the current cursor, afterwards any cursor handed in is closed immediately
        // and never shown.
        changeCursor((Cursor) null);
        this.closed = true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateLoadingState(getCursor());
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        updateLoadingState(getCursor());
    }

    private void updateLoadingState(Cursor cursor) {
        Bundle extras = cursor != null ? cursor.getExtras() : null;
        if (extras != null && extras
                .getBoolean("in_progress")) {
            // no loading indicator is shown
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        if (this.closed) {
            BLog.w("SuggestionsAdapter", "Tried to change cursor after adapter was closed.");
            // The adapter owns any cursor passed in, so one it refuses is closed here.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            super.changeCursor(cursor);
            // A null cursor leaves the cached indexes unchanged; getColumnIndex gives -1 for a
            // missing column.
            if (cursor != null) {
                this.text1Column = cursor.getColumnIndex("suggest_text_1");
                this.text2Column = cursor.getColumnIndex("suggest_text_2");
                this.text2UrlColumn = cursor.getColumnIndex("suggest_text_2_url");
                this.iconColumn = cursor.getColumnIndex("suggest_icon_1");
            }
        } catch (Exception e) {
            BLog.e("SuggestionsAdapter", "error changing cursor and caching columns", e);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        // bindView and getView read this ViewHolder back from the tag, so row views must come from
        // newView.
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder views = (ViewHolder) view.getTag();
        String text1 = null;
        if (views.text1 != null) {
            text1 = getStringAt(cursor, text1Column);
            setTextOrHide(views.text1, text1);
        }
        String text2 = null;
        CharSequence formattedText2 = text2;
        if (views.text2 != null) {
            text2 = getStringAt(cursor, text2Column);
            // suggest_text_2 is parsed as HTML, so its markup renders as styled text; null stays
            // null and hides the view.
            formattedText2 = text2 == null ? null : Html.fromHtml(text2);
            setTextOrHide(views.text2, formattedText2);
        }
        if (views.icon != null) {
            Drawable drawable = null;
            // In night mode the icon is tinted with the gray color; otherwise it is shown as
            // loaded.
            if (ThemeManager.isNightMode()) {
                drawable = getIconDrawable(cursor);
                drawable = ThemeUtils.tint(drawable, context.getResources().getColor(ResourceIds6.Color2.gray));
            } else {
                drawable = getIconDrawable(cursor);
            }

            // A missing icon becomes INVISIBLE rather than GONE, so rows keep the icon's space,
            // while empty text views are removed with GONE.
            setIconOrHide(views.icon, drawable, View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only a CharSequence tag replaces the query; any other tag is ignored.
        if ((tag instanceof CharSequence)) {
            this.searchView.setQuery(((CharSequence) tag));
        }
    }

    private void setTextOrHide(TextView text, CharSequence value) {
        text.setText(value);
        if (TextUtils.isEmpty(value)) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
        }
    }

    private Drawable getIconDrawable(Cursor cursor) {
        return this.iconColumn == -1 ? null : loadIcon(cursor.getString(this.iconColumn));
    }

    private void setIconOrHide(ImageView icon, Drawable drawable, int emptyVisibility) {
        icon.setImageDrawable(drawable);
        if (drawable == null) {
            icon.setVisibility(emptyVisibility);
        } else {
            icon.setVisibility(View.VISIBLE);
            // Switching visibility off and then on gives the drawable a fresh change to visible,
            // which animated drawables react to.
            drawable.setVisible(false, false);
            drawable.setVisible(true, false);
        }
    }

    public Uri getDataUri(Cursor cursor) {
        String dataUri = null;
        Uri dataUriuri = null;
        if (cursor != null) {
            dataUri = getColumnString(cursor, "suggest_text_2_url");
            if (dataUri != null) {
                dataUriuri = Uri.parse(dataUri);
            }
        }
        return dataUriuri;
    }

    public String getQueryText(Cursor cursor) {
        String query = null;
        if (cursor == null) {
            return null;
        }
        // Order: suggest_intent_query, then suggest_intent_data if the searchable rewrites from
        // data, then suggest_text_1 if it rewrites from text. A row holding only suggest_text_1
        // "cat" converts to "cat" only when shouldRewriteQueryFromText is true.
        query = getColumnString(cursor, "suggest_intent_query");
        if (query != null) {
            return query;
        }
        if (searchableInfo.shouldRewriteQueryFromData()) {
            String data = getColumnString(cursor, "suggest_intent_data");
            if (data != null) {
                return data;
            }
        }
        if (this.searchableInfo.shouldRewriteQueryFromText()) {
            String text1 = getColumnString(cursor, "suggest_text_1");
            if (text1 != null) {
                return text1;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        try {
            v = super.getView(position, convertView, parent);
        } catch (RuntimeException e) {
            BLog.w("SuggestionsAdapter", "Search suggestions cursor threw exception.", e);
            // When the base class throws, a fresh row is built and its first text shows the
            // exception instead of the suggestion, so the list still gets a view.
            v = newView(mContext, mCursor, parent);
            if (v != null) {
                ViewHolder dummy = (ViewHolder) v.getTag();
                dummy.text1.setText(e.toString());
            }
        }
        return v;
    }

    private Drawable loadIcon(String drawableId) {
        Drawable drawable = null;
        // Null, empty and "0" all mean no icon.
        if ((drawableId == null) || (drawableId.length() == 0) || ("0".equals(drawableId))) {
            return null;
        }
        try {
            int resourceId = Integer.parseInt(drawableId);
            String drawableUri = "android.resource://" + context.getPackageName() + "/" + resourceId;

            drawable = getCachedDrawable(drawableUri);
            if (drawable != null) {
                return drawable;
            }

            drawable = context.getResources().getDrawable(resourceId);
            cacheDrawable(drawableUri, drawable);
            return drawable;
        } catch (NumberFormatException nfe) {
            drawable = getCachedDrawable(drawableId);
            if (drawable != null) {
                return drawable;
            }

            drawable = openIconUri(Uri.parse(drawableId));
            // cacheDrawable skips null, so a failed load is tried again on the next bind.
            cacheDrawable(drawableId, drawable);

            return drawable;
        } catch (Resources.NotFoundException nfe) {
            BLog.w("SuggestionsAdapter", "Icon resource not found: " + drawableId);
        }
        return null;
    }

    private Drawable openIconUri(Uri uri) {
        Drawable stream = null;
        try {
            // android.resource URIs go through loadResourceDrawable; anything else is opened as a
            // stream by the content resolver, decoded, and closed in finally whether decoding
            // succeeds or not. Each FileNotFoundException, including the rethrown resource miss,
            // ends in a logged null.
            String scheme = uri.getScheme();

            if ("android.resource".equals(scheme)) {
                try {
                    stream = loadResourceDrawable(uri);
                    return stream;
                } catch (Resources.NotFoundException nfe2) {
                    throw new FileNotFoundException("Resource does not exist: " + uri);
                }
            } else {
                InputStream fis = context.getContentResolver().openInputStream(uri);
                if (fis == null) {
                    throw new FileNotFoundException("Failed to open " + uri);
                }
                try {
                    stream = Drawable.createFromStream(fis, null);
                    return stream;
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                        BLog.e("SuggestionsAdapter", "Error closing icon stream for " + uri, ioe);
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            BLog.w("SuggestionsAdapter", "Icon not found: " + uri + ", " + fnfe.getMessage());
        }
        return null;
    }

    private Drawable getCachedDrawable(String drawableUri) {
        Drawable.ConstantState cs = this.drawableCache.get(drawableUri);
        // Each hit builds a new Drawable from the stored state, so every row gets its own Drawable
        // object.
        return cs != null ? cs.newDrawable() : null;
    }

    private void cacheDrawable(String drawableUri, Drawable drawable) {
        if (drawable != null) {
            this.drawableCache.put(drawableUri, drawable.getConstantState());
        }
    }

    public static String getColumnString(Cursor cursor, String columnName) {
        // Looks the index up by name on each call, apart from the indexes cached by changeCursor.
        return getStringAt(cursor, cursor.getColumnIndex(columnName));
    }

    private static String getStringAt(Cursor cursor, int col) {
        if (col == -1) return null;

        try {
            // Any exception while reading is logged and read as null.
            return cursor.getString(col);
        } catch (Exception e) {
            BLog.e("SuggestionsAdapter", "unexpected error retrieving valid column from cursor, did the remote process die?", e);
        }

        return null;
    }

    Drawable loadResourceDrawable(Uri uri) throws FileNotFoundException {
        // The authority names the package whose resources are loaded.
        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            throw new FileNotFoundException("No authority: " + uri);
        }

        Resources res = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            res = pm.getResourcesForApplication(authority);
        } catch (PackageManager.NameNotFoundException ex) {
            throw new FileNotFoundException("No package found for authority: " + uri);
        }

        List path = uri.getPathSegments();
        if (path == null) {
            throw new FileNotFoundException("No path: " + uri);
        }

        // One segment must be a numeric id (pkg/123 gives 123); two are type and name
        // (pkg/drawable/icon looks up icon of type drawable); any other count, including zero,
        // throws, as does id 0, which getIdentifier returns when nothing matches.
        int len = path.size();
        int id;
        if (len == 1) {
            try {
                id = Integer.parseInt((String) path.get(0));
            } catch (NumberFormatException nfe) {
                throw new FileNotFoundException("Single path segment is not a resource ID: " + uri);
            }
        } else if (len == 2) {
            id = res.getIdentifier((String) path.get(1), (String) path.get(0), authority);
        } else {
            throw new FileNotFoundException("More than two path segments: " + uri);
        }

        if (id == 0) {
            throw new FileNotFoundException("No resource found for: " + uri);
        }

        return res.getDrawable(id);
    }

    Cursor querySuggestions(SearchableInfo searchable, String query, int limit) {
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }

        Uri.Builder uriBuilder = new Uri.Builder().scheme("content")
                .authority(authority).query("").fragment("");

        String path = searchable.getSuggestPath();
        if (path != null) {
            uriBuilder.appendEncodedPath(path);
        }
        uriBuilder.appendPath("search_suggest_query");

        String selection = searchable.getSuggestSelection();

        String[] selArgs;
        // With a selection the query is its only argument; without one it becomes the last path
        // segment, so "cat" with no selection and limit 20 gives a path ending
        // search_suggest_query/cat plus a limit=20 parameter.
        if (selection != null) {
            selArgs = new String[]{query};
        } else {
            uriBuilder.appendPath(query);
            selArgs = null;
        }

        // A limit of 0 or less adds no limit parameter.
        if (limit > 0) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
        }

        Uri uri = uriBuilder.build();

        Cursor c = ContentProviderHelper.queryContent(mContext, uri, null, selection, selArgs, null);
        return c;
    }

    public void clearSuggestions() {
        // Deletes every row under the authority's suggestions path with no selection, releases the
        // provider client right after, then empties the list via changeCursor(null).
        StringBuilder s = new StringBuilder("content://");
        s.append(searchableInfo.getSuggestAuthority());
        s.append("/suggestions");
        Uri uri = Uri.parse(s.toString());

        ContentProviderHelper.acquireProviderClient(mContext, uri.getAuthority())
                .delete(uri, null, null).release();

        changeCursor((Cursor) null);
    }

    private static final class ViewHolder {
        public final TextView text1;
        public final TextView text2;
        public final ImageView icon;

        /**
         * A lookup gives null when the layout lacks that id; bindView checks each view before use.
         */
        public ViewHolder(View v) {
            this.text1 = ((TextView) v.findViewById(ResourceIds6.Id.text1));
            this.text2 = ((TextView) v.findViewById(ResourceIds6.Id.text2));
            this.icon = ((ImageView) v.findViewById(ResourceIds6.Id.icon));
        }
    }
}
