package tv.danmaku.bili.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search bar: one query field whose text changes, submits (the keyboard's search or enter key)
 * and pre-IME keys (back, search) go to the listeners.
 */
public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        /** Called after each change, for the suggestions to be filtered. */
        default boolean onQueryTextFilter(String newText) {
            return false;
        }
    }

    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    private final QueryTextView queryTextView;
    private OnQueryTextListener queryTextListener;
    private OnKeyPreImeListener keyPreImeListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        queryTextView = new QueryTextView(context);
        queryTextView.setSingleLine(true);
        queryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryTextView.setThreshold(1);
        addView(queryTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        queryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    String text = s.toString();
                    queryTextListener.onQueryTextChange(text);
                    queryTextListener.onQueryTextFilter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (queryTextListener == null) {
                    return false;
                }
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return queryTextListener.onQueryTextSubmit(v.getText().toString());
            }
        });
    }

    public AutoCompleteTextView getQueryTextView() {
        return queryTextView;
    }

    public void setQuery(CharSequence query) {
        queryTextView.setText(query);
        if (query != null) {
            queryTextView.setSelection(queryTextView.length());
        }
    }

    /** Whether the field holds any text. */
    public boolean hasQuery() {
        return queryTextView.length() > 0;
    }

    public void setQueryHint(CharSequence hint) {
        queryTextView.setHint(hint);
    }

    public boolean enoughToFilter() {
        return queryTextView.enoughToFilter();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        keyPreImeListener = listener;
    }

    private final class QueryTextView extends AutoCompleteTextView {
        QueryTextView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyPreImeListener != null && keyPreImeListener.onKeyPreIme(keyCode, event)) {
                return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
