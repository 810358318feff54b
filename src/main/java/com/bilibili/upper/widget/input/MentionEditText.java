package com.bilibili.upper.widget.input;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The manuscript's dynamic text: hashtags, the lottery tip and the vote title, each found by a
 * pattern under its key, show in their colour as the text changes. A pattern registered as not
 * editable (a bound lottery, an edited manuscript's vote) keeps the caret out of its matches.
 */
public class MentionEditText extends AppCompatEditText {

    private static final class Rule {
        final Pattern pattern;
        final int color;
        final boolean editable;

        Rule(String regex, int color, boolean editable) {
            this.pattern = Pattern.compile(regex);
            this.color = color;
            this.editable = editable;
        }
    }

    private final Map<String, Rule> rules = new LinkedHashMap<>();
    private String votePatternText;

    public MentionEditText(Context context) {
        this(context, null);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colourMatches(s);
            }
        });
    }

    /** The hashtag pattern (key is its mark, "#"). */
    public void setHashPattern(String key, String regex, int color, boolean editable) {
        addPattern(key, regex, color, editable);
    }

    public void addPattern(String key, String regex, int color, boolean editable) {
        rules.put(key, new Rule(regex, color, editable));
        colourMatches(getText());
    }

    /** The vote title as it stands in the text (with its invisible mark). */
    public void setVotePatternText(String text) {
        votePatternText = text;
    }

    public String getVotePatternText() {
        return votePatternText;
    }

    private void colourMatches(Editable text) {
        if (text == null || rules == null) {
            return;
        }
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        for (Rule rule : rules.values()) {
            Matcher matcher = rule.pattern.matcher(text);
            while (matcher.find()) {
                text.setSpan(new ForegroundColorSpan(rule.color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        if (text == null || rules == null || selStart != selEnd) {
            return;
        }
        for (Rule rule : rules.values()) {
            if (rule.editable) {
                continue;
            }
            Matcher matcher = rule.pattern.matcher(text);
            while (matcher.find()) {
                if (selStart > matcher.start() && selStart < matcher.end()) {
                    setSelection(matcher.end());
                    return;
                }
            }
        }
    }
}
