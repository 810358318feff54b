/*
 * Builds a dialog at 85% width whose two buttons get their text and optional click listeners from
 * chained setters, plus a radio button the caller can query. The setters only store values, and
 * createView applies them, so they must be called before the view is created. A supplied listener
 * replaces this class's handler for that button, so the dialog then closes only if that listener
 * does it. isChecked reads the radio button assigned in createView and is only usable after that.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.FollowingResources.FollowingId;
import com.bilibili.bplus.followingcard.FollowingResources.FollowingLayout;

import tv.danmaku.bili.widget.BaseDialog;

public class ElectRefusedDialog extends BaseDialog<ElectRefusedDialog> implements View.OnClickListener {

    private RadioButton radioButton;
    /**
     * Tracks the radio state by hand: 0 means unchecked, 1 means checked.
     */
    private int selectState = 0;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private String leftText;
    private String rightText;

    public ElectRefusedDialog(Context context) {
        super(context);
        widthScale(0.85f);
    }

    public ElectRefusedDialog setLeftButton(String text, View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
        return this;
    }

    public ElectRefusedDialog setRightButton(String text, View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
        return this;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(FollowingLayout.following_dialog_elect_refused, null);
        TextView btnLeft = (TextView) view.findViewById(FollowingId.btn_left);
        TextView btnRight = (TextView) view.findViewById(FollowingId.btn_right);
        radioButton = (RadioButton) view.findViewById(FollowingId.btn_radio);
        // If the matching setter was never called, the stored text is null.
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        if (leftListener != null) {
            btnLeft.setOnClickListener(leftListener);
        } else {
            btnLeft.setOnClickListener(this);
        }

        if (rightListener != null) {
            btnRight.setOnClickListener(rightListener);
        } else {
            btnRight.setOnClickListener(this);
        }

        // The radio button always uses this class's handler, whatever listeners were set.
        radioButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUiBeforeShow() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no activity can be found for the dialog's context.
        if (ThemeUtils.findActivity(getContext()) == null) {
            return;
        }

        int id = v.getId();
        if (id == FollowingId.btn_left) {
            dismiss();
        } else if (id == FollowingId.btn_right) {
            dismiss();
        } else if (id == FollowingId.btn_radio) {
            // The new check state is computed from the old tracked state, which is then flipped.
            // Starting from 0, the first click checks the button and sets state 1, and the second
            // click unchecks it and sets state 0.
            radioButton.setChecked(selectState == 0);
            selectState = selectState != 0 ? 0 : 1;
        }
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }
}
