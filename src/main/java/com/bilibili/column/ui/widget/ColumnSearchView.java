/*
 * A search box view. It inflates a plate holding a QueryText and a close button, passes text
 * changes, focus and editor actions to a QueryTextListener, optionally filters through a Filter,
 * and otherwise launches an ACTION_SEARCH intent from a SearchableInfo. QueryText calls back into
 * this view on focus changes and on Back, so setSearchView must run before the field can gain
 * focus. Showing the keyboard is posted and can be cancelled by a later hide. The plate's focused
 * look is also updated through a posted runnable, so it reads focus after the change settles.
 */
package com.bilibili.column.ui.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ColumnResources;
import app.player.ThemeUtils;

import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.lang.reflect.Method;

public class ColumnSearchView extends FrameLayout {

    private View searchPlate;
    private QueryText queryText;
    private ImageView closeButton;
    private CharSequence queryHint;
    private SearchableInfo searchableInfo;
    /**
     * String copy of the last text passed to onQueryChanged, used to skip change callbacks when
     * the content has not changed.
     */
    private CharSequence lastQuery;
    /**
     * Current text of the query field, refreshed on each text change; null until the first change.
     */
    private CharSequence userQuery;
    private Filter filter;
    /**
     * Minimum length checked by hasMinQueryLength; replaced by the SearchableInfo threshold when
     * one is set.
     */
    private int suggestThreshold = 1;
    private int maxWidth;
    private boolean privateImeEnabled;
    private boolean submitButtonEnabled;
    /**
     * True only while clearFocus runs, so requestFocus refuses during that time.
     */
    private boolean clearingFocus;
    private QueryTextListener queryListener;
    private KeyPreImeListener preImeListener;

    public ColumnSearchView(Context context) {
        this(context, null);
    }

    public ColumnSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the plate into this view; the lookups below rely on ids in that layout.
        // QueryText gets its back reference before any listener can reach it.
        LayoutInflater.from(context).inflate(ColumnResources.LayoutRes2.bili_column_view_search_plate, this);
        searchPlate = findViewById(ColumnResources.IdRes2.search_plate);
        queryText = (QueryText) findViewById(ColumnResources.IdRes2.search_src_text);
        queryText.setSearchView(this);
        closeButton = (ImageView) findViewById(ColumnResources.IdRes2.search_close_btn);
        closeButton.setOnClickListener(clickListener);
        queryText.setOnClickListener(clickListener);
        queryText.addTextChangedListener(textWatcher);
        queryText.setOnEditorActionListener(editorActionListener);

        updateTintColors(context);

        TypedArray arr = context.obtainStyledAttributes(
                attrs, ColumnResources.StyleableRes.ColumnSearchView, 0, 0);

        // -1 marks an attribute that was not set, so only supplied values override the defaults.
        // For example, with no android:maxWidth, maxWidth stays 0.
        int maxWidth = arr.getDimensionPixelSize(
                ColumnResources.StyleableRes.ColumnSearchView_android_maxWidth, -1);
        if (maxWidth != -1) {
            setMaxWidth(maxWidth);
        }
        CharSequence queryHint = arr.getText(
                ColumnResources.StyleableRes.ColumnSearchView_queryHint);
        if (!TextUtils.isEmpty(queryHint)) {
            setQueryHint(queryHint);
        }
        int imeOptions = arr.getInt(
                ColumnResources.StyleableRes.ColumnSearchView_android_imeOptions, -1);
        if (imeOptions != -1) {
            setImeOptions(imeOptions);
        }
        int inputType = arr.getInt(
                ColumnResources.StyleableRes.ColumnSearchView_android_inputType, -1);
        if (inputType != -1) {
            setInputType(inputType);
        }
        arr.recycle();
    }

    private void updateTintColors(Context context) {
        // Only the night theme changes colours; otherwise the layout's own hint colour and icon
        // tint stay.
        boolean isNightTheme = ColumnThemeHelper.isNightTheme(context);
        if (isNightTheme) {
            queryText.setHintTextColor(ColumnUtils.getColorCompat(ColumnResources.ColorRes2.gray_dark_alpha26));
            Drawable drawable = closeButton.getDrawable();
            ThemeUtils.tintDrawable(drawable, ColumnUtils.getColorCompat(ColumnResources.ColorRes2.gray));
        }
    }

    private int getPreferredWidth() {
        return getContext().getResources()
                .getDimensionPixelSize(ColumnResources.DimenRes.abc_search_view_preferred_width);
    }

    public void setImeOptions(int imeOptions) {
        queryText.setImeOptions(imeOptions);
    }

    public int getImeOptions() {
        return queryText.getImeOptions();
    }

    public void setInputType(int inputType) {
        queryText.setInputType(inputType);
    }

    public int getInputType() {
        return queryText.getInputType();
    }

    public void setMaxWidth(int maxpixels) {
        maxWidth = maxpixels;
        requestLayout();
    }

    public QueryText getQueryTextView() {
        return queryText;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setQueryHint(CharSequence hint) {
        queryHint = hint;
        updateHint();
    }

    /**
     * An explicit hint wins. Otherwise the SearchableInfo hint resource is used, where id 0 means
     * none, so the result may be null.
     */
    public CharSequence getQueryHint() {
        CharSequence hint = null;
        if (queryHint != null) {
            hint = queryHint;
        } else if (searchableInfo != null) {
            int hintId = searchableInfo.getHintId();
            if (hintId != 0) {
                hint = getContext().getString(hintId);
            }
        }
        return hint;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    private void updateHint() {
        if (queryHint != null) {
            queryText.setHint(queryHint);
            return;
        }
        // With a SearchableInfo but no hint id, the current hint is left unchanged rather than
        // cleared. It is set to empty only when neither source exists.
        if (searchableInfo != null) {
            CharSequence hint = null;
            int hintId = searchableInfo.getHintId();
            if (hintId != 0) {
                hint = getContext().getString(hintId);
            }
            if (hint != null) {
                queryText.setHint(hint);
            }
            return;
        }
        queryText.setHint("");
    }

    /**
     * Close-button action: with empty text it drops focus, which also hides the keyboard. With
     * text it clears the field, keeps focus and asks for the keyboard.
     */
    void clearQuery() {
        if (TextUtils.isEmpty(queryText.getText())) {
            clearFocus();
        } else {
            queryText.setText("");
            queryText.requestFocus();
            setImeVisibility(true);
        }
    }

    void onQueryChanged(CharSequence query) {
        userQuery = queryText.getText();
        updateCloseButton();
        // Because lastQuery is a String, the listener fires only when the text content differs;
        // replacing "ab" with "ab" does not call onQueryTextChange. The listener's return value is
        // ignored.
        if (queryListener != null && !TextUtils.equals(query, lastQuery)) {
            queryListener.onQueryTextChange(query.toString());
        }
        lastQuery = query.toString();
    }

    public boolean hasMinQueryLength() {
        return queryText.getText().length() >= suggestThreshold;
    }

    public void setQueryText(CharSequence query) {
        setQuery(query);
    }

    /**
     * QueryText calls this on every focus change. Gaining focus also runs submitQuery, so the
     * current text is offered as a suggestion query.
     */
    void onQueryFocusChanged() {
        scheduleFocusUpdate();
        if (queryText.hasFocus()) {
            submitQuery();
            setImeVisibility(true);
        } else {
            setImeVisibility(false);
        }
    }

    void submitQuery() {
        CharSequence query = queryText.getText();
        String queryStr = query.toString();
        // The local Filter runs only when a listener exists and returns false from
        // onSuggestionQuery; with no listener nothing happens.
        if (queryListener != null && !queryListener.onSuggestionQuery(queryStr)) {
            filterQuery(queryStr);
        }
    }

    private void filterQuery(CharSequence query) {
        if (filter != null) {
            filter.filter(query);
        }
    }

    public void setOnQueryTextListener(QueryTextListener listener) {
        queryListener = listener;
    }

    /**
     * Kept here and handed to QueryText, which calls it on a tracked Back key-up after clearing
     * focus.
     */
    public void setOnKeyPreImeListener(KeyPreImeListener l) {
        preImeListener = l;
        if (queryText != null) {
            queryText.setOnKeyPreImeListener(preImeListener);
        }
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButtonEnabled = enabled;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                clearQuery();
                // The click is reported to InfoEyesManager after the query is cleared.
                InfoEyesManager.reportDeprecatedStatic("search_tab_clear_click");
            } else if (v == queryText) {
                submitQuery();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onQueryChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed, whatever its action id, and submits, except a
                // hardware Enter's key up: its key down has submitted already.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                onSearchSubmitted();
                return true;
            }
    };

    /**
     * Shared by every instance, so the reflective lookup runs once, when the class initializes.
     */
    static final SoftInputHelper sharedImeHelper = new SoftInputHelper();

    // prefers the hidden showSoftInputUnchecked, falling back to showSoftInput
    private static class SoftInputHelper {
        private Method showUncheckedMethod;

        SoftInputHelper() {
            try {
                // getMethod finds only public methods. If the method is absent, the field stays
                // null and the public showSoftInput is used.
                showUncheckedMethod = InputMethodManager.class.getMethod(
                        "showSoftInputUnchecked", int.class, ResultReceiver.class);
                showUncheckedMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {}
        }

        void showSoftInput(InputMethodManager im, View view, int flags) {
            if (showUncheckedMethod != null) {
                try {
                    // Any exception from invoke is swallowed. The unchecked variant receives the
                    // flags but not the view.
                    showUncheckedMethod.invoke(im, flags, null);
                    return;
                } catch (Exception e) {}
            }
            im.showSoftInput(view, flags);
        }
    }

    private void onSearchSubmitted() {
        CharSequence query = queryText.getText();
        String queryStr = query.toString();
        // A listener returning true has handled the submit. Otherwise an intent is launched only
        // with a SearchableInfo and non-blank text; "  " has trimmed length 0, so nothing happens.
        if (queryListener == null || !queryListener.onQueryTextSubmit(queryStr)) {
            if (searchableInfo != null && query != null && TextUtils.getTrimmedLength(query) > 0) {
                // actionKey 0 is KeyEvent.KEYCODE_UNKNOWN, so createSearchIntent adds no
                // action-key extras.
                launchSearch(0, null, query.toString());
                setImeVisibility(false);
            }
        }
    }

    private Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imManager != null) {
                sharedImeHelper.showSoftInput(imManager, ColumnSearchView.this, 0);
            }
        }
    };

    /**
     * Showing is posted and so runs after the current event. Hiding first removes any pending
     * show, so a show followed at once by a hide leaves the keyboard hidden.
     */
    private void setImeVisibility(boolean showIme) {
        if (showIme) {
            post(showImeRunnable);
        } else {
            removeCallbacks(showImeRunnable);
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * A null SearchableInfo keeps the previous hint and suggestion threshold.
     */
    public void setSearchableInfo(SearchableInfo searchable) {
        searchableInfo = searchable;
        if (searchableInfo != null) {
            updateHint();
            suggestThreshold = searchableInfo.getSuggestThreshold();
        }
        privateImeEnabled = usesPrivateIme();
        if (privateImeEnabled) {
            queryText.setPrivateImeOptions("nm");
        }
    }

    private boolean usesPrivateIme() {
        return false;
    }

    /**
     * The close icon is removed from the layout while the field is empty. Its drawable's state is
     * switched too, so closeButton must have a drawable.
     */
    private void updateCloseButton() {
        boolean hasText = !TextUtils.isEmpty(queryText.getText());
        closeButton.setVisibility(hasText ? VISIBLE : GONE);
        Drawable closeButtonIcon = closeButton.getDrawable();
        closeButtonIcon.setState(hasText ? ENABLED_STATE_SET : EMPTY_STATE_SET);
    }

    private Runnable updatePlateRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlateFocus();
        }
    };

    /**
     * The plate background shows its focused state while the text field has focus; invalidate
     * redraws it.
     */
    private void updatePlateFocus() {
        boolean focused = queryText.hasFocus();
        final Drawable background = searchPlate.getBackground();
        if (background != null) {
            background.setState(focused ? FOCUSED_STATE_SET : EMPTY_STATE_SET);
            invalidate();
        }
    }

    /**
     * Posting lets updatePlateFocus read hasFocus after the focus change has completed.
     */
    private void scheduleFocusUpdate() {
        post(updatePlateRunnable);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests are passed to the text field. While clearingFocus is set, including
        // requests made from inside super.clearFocus, they are refused.
        return !clearingFocus && isFocusable() && queryText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void clearFocus() {
        // The flag is set before super.clearFocus and reset afterwards, which is what lets
        // requestFocus refuse re-entry.
        clearingFocus = true;
        setImeVisibility(false);
        super.clearFocus();
        queryText.clearFocus();
        clearingFocus = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        scheduleFocusUpdate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending plate update so it does not run after detachment.
        removeCallbacks(updatePlateRunnable);
        super.onDetachedFromWindow();
    }

    public void setQuery(CharSequence query) {
        // Text equal to userQuery is skipped, which avoids resetting the cursor and repeating
        // change callbacks. Null always passes this check and is applied.
        if (query == null || !TextUtils.equals(query, userQuery)) {
            queryText.setText(query);
            // only move cursor to end when setting a different query
            queryText.setSelection(TextUtils.isEmpty(query) ? 0 : query.length());
        }
    }

    /**
     * Returns the last text seen by onQueryChanged; null before any change.
     */
    public CharSequence getQuery() {
        return userQuery;
    }

    private void launchSearch(int actionKey, String actionMsg, String query) {
        Intent intent = createSearchIntent(Intent.ACTION_SEARCH, null, null, query, actionKey, actionMsg);
        getContext().startActivity(intent);
    }

    private Intent createSearchIntent(String action, Uri data, String extraData, String query,
                                      int actionKey, String actionMsg) {
        Intent intent = new Intent(action);
        // Starting an activity from a context that may not be an activity requires the new-task
        // flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            intent.setData(data);
        }
        // userQuery is always added, even when null, next to the submitted query.
        intent.putExtra(SearchManager.USER_QUERY, userQuery);
        if (query != null) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        if (extraData != null) {
            intent.putExtra(SearchManager.EXTRA_DATA_KEY, extraData);
        }

        if (actionKey != KeyEvent.KEYCODE_UNKNOWN) {
            intent.putExtra(SearchManager.ACTION_KEY, actionKey);
            intent.putExtra(SearchManager.ACTION_MSG, actionMsg);
        }
        // Needs searchableInfo to be set; onSearchSubmitted checks this before calling
        // launchSearch.
        intent.setComponent(searchableInfo.getSearchActivity());
        return intent;
    }

    /**
     * The text field used inside ColumnSearchView. setSearchView must be called before it gains
     * focus, since focus changes call back into the search view.
     */
    public static class QueryText extends android.support.v7.widget.l {

        private ColumnSearchView searchView;
        KeyPreImeListener keyPreImeListener;

        public QueryText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setSearchView(ColumnSearchView searchView) {
            this.searchView = searchView;
        }

        public void setOnKeyPreImeListener(KeyPreImeListener l) {
            keyPreImeListener = l;
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            searchView.onQueryFocusChanged();
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Back is intercepted before the IME. The first key-down is tracked and consumed, and
            // a tracked key-up clears focus and hides the keyboard. Repeats and untracked key-ups
            // fall through to super.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.handleUpEvent(event);
                    }
                    if (event.isTracking()) {
                        searchView.clearFocus();
                        searchView.setImeVisibility(false);
                        // Without a listener the Back press is consumed; with one, the listener's
                        // result decides whether it is consumed.
                        return keyPreImeListener == null ? true : keyPreImeListener.onKeyPreIme2(keyCode, event);
                    }
                }
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Returning true from onQueryTextSubmit stops the intent launch, and returning true from
     * onSuggestionQuery stops local filtering. The result of onQueryTextChange is not used.
     */
    public interface QueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
        boolean onSuggestionQuery(String query);
    }

    public interface KeyPreImeListener{
        boolean onKeyPreIme2(int keyCode, KeyEvent event);
    }
}
