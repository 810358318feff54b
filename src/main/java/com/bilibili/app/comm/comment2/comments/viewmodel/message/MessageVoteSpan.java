/*
 * Base class for clickable vote spans that carries a Parcelable Vote holding text and a count.
 * Both apply methods do the same work on different target types. When getText() is non-empty, they
 * load a drawable, size it to its intrinsic bounds, wrap it in a TintedImageSpan with the
 * highlight color and cover the single character at start with it.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.player.AppResources2;

public abstract class MessageVoteSpan extends TagClickableSpan {
    @Nullable
    protected TintedImageSpan tintedSpan;
    @NonNull
    private Vote vote;

    public MessageVoteSpan(@NonNull Vote vote) {
        this.vote = vote;
    }

    public Vote getVote() {
        return vote;
    }

    public SpannableString applyToSpannable(Context context, SpannableString ss, int start, int drawableResId) {
        // Empty or null text leaves the string unchanged and tintedSpan untouched.
        if (!TextUtils.isEmpty(getText())) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
            // A missing drawable is still passed to TintedImageSpan, just without bounds.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            tintedSpan = new TintedImageSpan(drawable, 0, ContextCompat.getColor(context, AppResources2.color.comment2_high_light_1));
            // start must leave room for one character, start + 1 <= length, or setSpan throws
            // IndexOutOfBoundsException.
            ss.setSpan(tintedSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public SpannableStringBuilder applyToBuilder(Context context, SpannableStringBuilder ssb, int start, int drawableResId) {
        // Empty or null text leaves the builder unchanged and tintedSpan untouched.
        if (!TextUtils.isEmpty(getText())) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            tintedSpan = new TintedImageSpan(drawable, 0, ContextCompat.getColor(context, AppResources2.color.comment2_high_light_1));
            // start must leave room for one character, start + 1 <= length, or setSpan throws
            // IndexOutOfBoundsException.
            ssb.setSpan(tintedSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }


    /**
     * Parcelable holder of a vote's text and count, written and read as one string followed by one
     * long.
     */
    public static class Vote implements Parcelable {
        public String text;
        public long count;

        public Vote() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them; changing either method
         * alone corrupts unparcelling.
         */
        protected Vote(Parcel in) {
            text = in.readString();
            count = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeLong(count);
        }

        /**
         * Parcelable requires this public static CREATOR field to rebuild Vote instances and
         * arrays.
         */
        public static final Creator<Vote> CREATOR = new Creator<Vote>() {

            @Override
            public Vote createFromParcel(Parcel in) {
                return new Vote(in);
            }

            @Override
            public Vote[] newArray(int size) {
                return new Vote[size];
            }
        };
    }
}
