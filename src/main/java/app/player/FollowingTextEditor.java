/*
 * Wraps a SelectIndexEditText so that mention and other control spans act as single units while
 * the user edits, and turns the result into a FollowingContent for publishing. The constructor
 * installs a text watcher that strips spans whose text was altered, and a selection hook that
 * moves the caret out of span interiors. buildContent copies the text, trims it, swaps labelled
 * links back to their URLs and collapses long runs of newlines. Only then does it read span
 * positions and user ids off that final copy, so the recorded indexes match the submitted text.
 */
package app.player;

import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;

import app.player.FollowingRes.StringRes2;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.following.widget.SelectIndexEditText;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.helper.ControlSpans;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.widget.span.BaseImageControlSpan;
import com.bilibili.bplus.followingcard.widget.span.ControlTextSpan;
import com.bilibili.bplus.followingcard.widget.span.PlainControlSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FollowingTextEditor extends ControlSpans {

    private SelectIndexEditText editText;
    /**
     * Matches three or more line breaks in a row, each newline with or without a carriage return
     * before it.
     */
    private static Pattern newlinePattern = Pattern.compile("(\r?\n){3,}");
    /**
     * Static, so every editor shares the label loaded by the most recent constructor;
     * replaceWebLinks compares link text against it.
     */
    private static String webLinkText;

    public FollowingTextEditor(SelectIndexEditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(createTextWatcher());
        // A selection is reapplied only when both adjusted ends are non-negative, which keeps the
        // caret from sitting inside a span.
        this.editText.setEditTextSelectChange((selStart, selEnd) -> {
            int indexStart = adjustSelectionIndex(selStart);
            int indexEnd = adjustSelectionIndex(selEnd);
            if (indexStart >= 0 && indexEnd >= 0) {
                this.editText.setSelection(indexStart, indexEnd);
            }
        });
        webLinkText = editText.getContext().getString(StringRes2.following_web_link);
    }

    public void insertMention(String mention, long uid) {
        int index = editText.getSelectionStart();
        // The '@' is part of the inserted text, so it lies inside the span's range and counts
        // toward the length.
        SpannableString span = buildIdSpan(editText.getContext(), "@" + mention, uid);
        editText.getText().insert(index, span);
    }

    public TextWatcher createTextWatcher() {
        return new TextWatcher() {
            boolean hasInsertion;
            int changeStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.changeStart = start;
                // before is the number of characters replaced, so the flag is set only when
                // existing text was removed or overwritten, not for pure typing.
                this.hasInsertion = before != 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a removal or overwrite can make a span's text stop matching its tag, so
                // plain insertions skip the scan.
                if (hasInsertion) {
                    removeBrokenSpans(s);
                }
                if (lengthListener != null) {
                    lengthListener.onLengthChanged(s.toString().length());
                }
            }
        };
    }

    /**
     * Moves an index that lies strictly inside a touchable span to the nearer edge, with ties
     * going to the start. For a span from 10 to 16, index 13 becomes 10 and index 14 becomes 16.
     * Indexes on an edge or outside every span come back unchanged, and only the first span that
     * contains the index is used.
     */
    private int adjustSelectionIndex(int index) {
        TouchableSpan[] spans = getTouchableSpans();
        for (TouchableSpan span : spans) {
            int spanStart = editText.getEditableText().getSpanStart(span);
            int spanEnd = editText.getEditableText().getSpanEnd(span);
            if (index > spanStart && index < spanEnd) {
                if ((index - spanStart) <= (spanEnd - spanStart) / 2) {
                    index = spanStart;
                } else {
                    index = spanEnd;
                }
                break;
            }
        }
        return index;
    }

    public interface TextLengthListener {
        void onLengthChanged(int length);
    }


    private TextLengthListener lengthListener;

    public void setTextLengthListener(TextLengthListener listener) {
        this.lengthListener = listener;
    }

    /**
     * A span is dropped together with its text when it has shrunk to zero length or its text no
     * longer equals its tag, so deleting one character of a mention deletes the whole mention.
     */
    private void removeBrokenSpans(Editable editable) {
        TouchableSpan[] spans = getTouchableSpans();
        for (TouchableSpan span : spans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (start == end || !editable.subSequence(start, end).toString().equals(span.getTag().toString())) {
                editable.removeSpan(span);
                // A span no longer attached reports -1 for both ends; it is detached without
                // deleting any text.
                if (start >= 0 && end >= 0 && end >= start) {
                    editable.delete(start, end);
                }
            }
        }
    }


    public FollowingContent buildContent() {
        // Works on a copy, so trimming and rewriting never change what the user sees in the field.
        SpannableStringBuilder editable = new SpannableStringBuilder(editText.getText());

        int start = 0;
        int end = editable.length();
        // Trims from both ends every character at or below the space code point, which covers
        // spaces, tabs and newlines.
        while (start < end) {
            if (editable.charAt(start) > ' ')
                break;
            start++;
        }

        while (start < end) {
            if (editable.charAt(end - 1) > ' ')
                break;
            end--;
        }

        CharSequence trimmed = editable.subSequence(start, end);

        SpannableStringBuilder subText = new SpannableStringBuilder(trimmed);
        subText = replaceWebLinks(subText);

        Matcher matcher = newlinePattern.matcher(subText);
        // Each replacement shifts the text, so the matcher is reset on the builder and the scan
        // starts over; four newlines in a row become exactly two.
        while (matcher.find()) {
            subText = subText.replace(matcher.start(), matcher.end(), "\n\n");
            matcher.reset(subText);
        }

        FollowingContent content = new FollowingContent();
        // Indexes are taken after link replacement and newline collapsing, so they point into the
        // exact string stored in text.
        content.controlIndexs = extractControlIndexes(subText);
        content.text = subText.toString();
        content.uIds = extractUids(subText);
        return content;
    }

    public SpannableStringBuilder replaceWebLinks(CharSequence s) {
        SpannableStringBuilder text = new SpannableStringBuilder(s);
        // Spans are collected once, but each one's position is read fresh after earlier
        // replacements have changed the length. Only links whose visible text contains the
        // web-link label are swapped back to their URL.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            if (!TextUtils.isEmpty(span.getURL())) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                start -= 0;
                end -= 0;
                boolean valid = text.subSequence(start, end).toString().lastIndexOf(webLinkText) != -1;
                if (valid) {
                    text = text.replace(start, end, span.getURL());
                }
            }
        }
        return text;
    }

    /**
     * Records each control span's start. Image spans store their length as a decimal string in
     * mData, and other spans store it in mLength. The ControlIndex objects come from the spans
     * themselves and are updated in place.
     */
    public List<ControlIndex> extractControlIndexes(SpannableStringBuilder str) {
        ControlTextSpan[] spans = str.getSpans(0, str.length(), ControlTextSpan.class);
        List<ControlIndex> list = new ArrayList<>();
        for (ControlTextSpan span : spans) {
            ControlIndex index = span.getControlIndex();
            index.mLocation = str.getSpanStart(span);
            if (span instanceof BaseImageControlSpan) {
                index.mData = String.valueOf(str.getSpanEnd(span) - index.mLocation);
            } else {
                index.mLength = str.getSpanEnd(span) - index.mLocation;
            }
            list.add(index);
        }
        return list;
    }

    /**
     * Parses each plain control span's mData as a user id; Long.valueOf throws
     * NumberFormatException if one is not numeric. With no such spans the array is empty.
     */
    public Long[] extractUids(SpannableStringBuilder str) {
        PlainControlSpan[] spans = str.getSpans(0, str.length(), PlainControlSpan.class);
        Long[] ids = null;
        if (spans != null) {
            ids = new Long[spans.length];
            for (int i = 0; i < spans.length; ++i) {
                ids[i] = Long.valueOf(spans[i].getControlIndex().mData);
            }
        }
        return ids;
    }


    public ControlTextSpan[] getControlSpans() {
        return editText.getText().getSpans(0, editText.getText().length(), ControlTextSpan.class);
    }

    /**
     * Reads the spans from a copy of the current text; the copy holds the same span objects, which
     * is why callers can look them up in the live Editable.
     */
    public TouchableSpan[] getTouchableSpans() {
        SpannableStringBuilder content = new SpannableStringBuilder(editText.getText());
        return FollowingSpanHelper.getSpansOf(content, TouchableSpan.class);
    }
}
