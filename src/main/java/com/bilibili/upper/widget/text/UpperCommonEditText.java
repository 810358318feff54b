/*
 * Builds a search-style input bar: a horizontal LinearLayout that inflates a left icon, an
 * EditText and a clear icon. The clear icon is shown only while the field has text, and tapping it
 * empties the field. Every edit is passed to the SearchTextListener as the full text. The setters
 * return this so they can be chained, and setTouchEnabled(false) blocks touches from reaching the
 * children.
 */
package com.bilibili.upper.widget.text;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.ResourceIds;
import com.bilibili.commons.StringUtils;

public class UpperCommonEditText extends LinearLayout implements View.OnClickListener {

    private static final String TAG = UpperCommonEditText.class.getSimpleName();

    private SearchTextListener textChangedListener;

    private EditText editText;
    private ImageView leftIcon;
    private ImageView clearIcon;
    /**
     * When false, onInterceptTouchEvent returns true, so no child receives touch events.
     */
    private boolean touchEnabled = true;

    /**
     * Called after every edit with the whole current text, including "" after the field is
     * cleared.
     */
    public interface SearchTextListener {
        void onSearchTextChanged(String text);
    }

    public UpperCommonEditText(Context context) {
        this(context, null);
    }

    public UpperCommonEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so initView runs exactly once per instance.
     */
    public UpperCommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public UpperCommonEditText setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public UpperCommonEditText setEditTextOnClickListener(OnClickListener onClickListener) {
        editText.setOnClickListener(onClickListener);
        return this;
    }

    public UpperCommonEditText setEditTextOnKeyListener(OnKeyListener onKeyListener) {
        editText.setOnKeyListener(onKeyListener);
        return this;
    }

    public UpperCommonEditText setTextChangeListener(SearchTextListener onTextChangedListener) {
        textChangedListener = onTextChangedListener;
        return this;
    }

    /**
     * Whitespace-only text falls back to the hint. For example, "   " with hint "keyword" returns
     * "keyword". With no hint the result is "".
     */
    public String getContent() {
        String content = editText.getText().toString();
        if (StringUtils.isBlank(content)) {
            CharSequence hint = editText.getHint();
            if (hint == null) {
                content = "";
            } else {
                content = hint.toString();
            }
        }
        return content;
    }

    /**
     * content must be non-null because its length is read. The cursor is moved to the end, and the
     * text watcher fires, so the listener is notified.
     */
    public void setContent(String content) {
        editText.setText(content);
        editText.setSelection(content.length());
    }

    /**
     * Sets focusability on this container, not on the EditText. Passing true makes the container
     * non-focusable both normally and in touch mode.
     */
    public void setAutoShowSoftKeyboard(boolean disableAutoShow) {
        if (disableAutoShow) {
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
        } else {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    private void initView(Context context) {
        setBackground(ContextCompat.getDrawable(getContext(), ResourceIds.Drawables.upper_shape_search_edit_text));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        // Inflated with attachToRoot true, so the ids looked up below are searched in this view's
        // children and must exist in that layout.
        LayoutInflater.from(context).inflate(ResourceIds.Layouts.bili_app_layout_upper_search_edit_text, this, true);
        leftIcon = (ImageView) findViewById(ResourceIds.Id.upper_search_left_iv);
        clearIcon = (ImageView) findViewById(ResourceIds.Id.upper_search_right_iv);
        // Starts hidden because the field is empty at construction.
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(this);
        editText = (EditText) findViewById(ResourceIds.Id.upper_search_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only for non-empty text, then forwards the full text to the
                // listener if one is set.
                if (editText.getText() != null && editText.getText().length() > 0) {
                    clearIcon.setVisibility(VISIBLE);
                } else {
                    clearIcon.setVisibility(GONE);
                }
                if (textChangedListener != null) {
                    textChangedListener.onSearchTextChanged(editText.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the clear icon is registered with this listener. Setting "" triggers
        // afterTextChanged, which hides the icon and reports "".
        if (view.getId() == ResourceIds.Id.upper_search_right_iv) {
            editText.setText("");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

}
