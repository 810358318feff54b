/*
 * Shows a two-button dialog with a width scale of 0.85 and forwards the user's choice to an
 * optional listener. The left button calls onCancel(), the right button calls onConfirm(), and
 * both close the dialog.
 */
package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceIds2;

import tv.danmaku.bili.widget.BaseDialog;

public class ReviewRatingDialog extends BaseDialog<ReviewRatingDialog> implements View.OnClickListener {

    /**
     * May be null, and the dialog still closes on either button.
     */
    private OnRatingClickListener listener;

    public ReviewRatingDialog(Context context, @Nullable OnRatingClickListener listener) {
        super(context);
        widthScale(0.85f);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.id.btn_left) {
            if (listener != null) {
                listener.onCancel();
            }
            // Dismisses after the listener, so the callback runs while the dialog is still
            // showing.
            dismiss();
        } else if (id == ResourceIds2.id.btn_right) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }

    }

    @Override
    public void onShown() {

    }

    @Override
    public View createView() {
        // Inflated without a parent, and the returned view becomes the dialog's content.
        View view = LayoutInflater.from(getContext())
                .inflate(ResourceIds2.layout.bangumi_dialog_review_rating, null);
        TextView btnLeft = (TextView) view.findViewById(ResourceIds2.id.btn_left);
        TextView btnRight = (TextView) view.findViewById(ResourceIds2.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        return view;
    }

    /**
     * Callbacks for the two buttons; exactly one is called per button press.
     */
    public interface OnRatingClickListener {
        void onConfirm();

        void onCancel();
    }
}
