/*
 * Text view that shows a user's name, with or without a leading "@", and reports the user's id to
 * a listener when tapped. setUser stores the user and shows "@name". setShowMode then rewrites the
 * text for the chosen mode, so call it after setUser.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * 可以点击模拟@人的TextView
 */

public class UserClickTextView extends TintTextView {
    private UserClickTextListener listener;
    private OriginalUser user;

    public UserClickTextView(Context context) {
        this(context, null);
    }

    public UserClickTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The click listener is installed here, but taps do nothing until both a listener and a
        // user are set.
        setClickable(true);
        bindClick();
    }

    public void bindClick() {
        setClickable(true);
        setOnClickListener(view -> {
            if (listener != null && user != null) {
                listener.onUserClick(user.id);
            }
        });
    }

    public void setListener(UserClickTextListener listener) {
        this.listener = listener;
    }

    public OriginalUser getUser() {
        return user;
    }

    public UserClickTextView setUser(OriginalUser user) {
        this.user = user;
        // A null user or an empty name leaves the previous text in place.
        if (user != null && !TextUtils.isEmpty(user.name)) {
            setText("@" + user.name);
        }
        return this;
    }

    /**
     * Returns this for chaining. For example, setUser(u).setShowMode(ShowMode.DRAMA_CARTOON) shows
     * the name without "@".
     */
    public UserClickTextView setShowMode(ShowMode mode) {
        if (user != null && !TextUtils.isEmpty(user.name)) {
            switch (mode) {
                case PEOPLE:
                    setText("@" + user.name);
                    break;
                case DRAMA_CARTOON:
                    setText(user.name);
                    break;
                default:
                    break;
            }
        }
        return this;
    }

    public interface UserClickTextListener {
        void onUserClick(long userId);
    }

    public enum ShowMode {
        PEOPLE, // show '@'
        DRAMA_CARTOON // don't show '@'
    }
}
