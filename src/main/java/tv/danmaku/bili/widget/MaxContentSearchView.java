package tv.danmaku.bili.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * A search bar whose query holds at most a given number of characters.
 */
public class MaxContentSearchView extends SearchView {

    public MaxContentSearchView(Context context) {
        super(context);
    }

    public MaxContentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMMaxCharacters(int maxCharacters) {
        getQueryTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCharacters)});
    }
}
