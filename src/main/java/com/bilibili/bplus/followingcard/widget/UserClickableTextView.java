/*
 * Ellipsizing text view whose tag text becomes a clickable user name. setContent with an
 * OriginalUser stores the user and delegates to the parent's setContent. The buildTagText override
 * replaces the parent's tag with a span from buildUserSpan whenever a named user is set. Tapping
 * the tag calls onUserClick with the user id, or onPureNameClick for a pure-name user.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.EmojiInfo;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;

import java.util.List;

/**
 * 用户名可点击的TextView
 */

public class UserClickableTextView extends EllipsizingTextView {
    private UserClickableTextListener listener;
    private OriginalUser user;

    public UserClickableTextView(Context context) {
        this(context, null);
    }

    public UserClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(UserClickableTextListener listener) {
        this.listener = listener;
    }

    /**
     * The span covers the whole text. The listener field is read at click time, so a setListener
     * call made after setContent still takes effect.
     */
    protected CharSequence buildUserSpan(OriginalUser user, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        TouchableSpan span = new TouchableSpan(getContext(), view -> {
            if (listener != null) {
                if (!user.isPureName) {
                    listener.onUserClick(user.id);
                } else {
                    listener.onPureNameClick();
                }
            }
        });
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setContent(OriginalUser originalUser,
                           String source,
                           boolean isFull,
                           boolean needAbbreviate,
                           List<ControlIndex> controlIndex,
                           EmojiInfo emojiInfo,
                           TouchableSpan.SpanClickListener topicClickListener) {
        this.user = originalUser;
        // Casting null to String selects the parent's overload. A bare null would be ambiguous
        // between the two setContent overloads.
        setContent((String) null, source, isFull, needAbbreviate, controlIndex, emojiInfo, topicClickListener);
    }

    @Override
    protected CharSequence buildTagText(String text) {
        // With a named user, the parent's result is discarded and replaced by the user tag.
        // Without one, the parent's tag stands.
        CharSequence result = super.buildTagText(text);
        if (user != null && !TextUtils.isEmpty(user.name)) {
            CharSequence nickTag;
            StringBuilder builder = new StringBuilder();
            String separator;
            if (!user.isPureName) {
                // For user "Ann", a normal user gets the clickable tag "@Ann：" with a full-width
                // colon, and a pure-name user gets "Ann " with a space.
                separator = "：";
                builder.append("@").append(user.name).append(separator);
            } else {
                separator = " ";
                builder.append(user.name).append(separator);
            }
            nickTag = buildUserSpan(user, builder);
            result = nickTag;
        }
        return result;
    }

    public interface UserClickableTextListener {
        void onUserClick(long userId);

        void onPureNameClick();
    }
}
