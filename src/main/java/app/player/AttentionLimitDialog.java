/*
 * Shows a dialog at 85% of the screen width with two action buttons and a close icon, all routed
 * to this class's onClick. The left button calls CardRouter.openAnswer with a fixed argument and
 * the right button opens phone binding. Each of the three closes the dialog, but only after the
 * check that an activity can be found for the dialog's context.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.FollowingResources.FollowingId;
import com.bilibili.bplus.followingcard.FollowingResources.FollowingLayout;

import tv.danmaku.bili.widget.BaseDialog;

public class AttentionLimitDialog extends BaseDialog<AttentionLimitDialog> implements View.OnClickListener {

    private TextView leftButton;
    private TextView btnRight;
    private ImageView cancelView;

    public AttentionLimitDialog(Context context) {
        super(context);
        widthScale(0.85f);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(FollowingLayout.following_dialog_attention_limit, null);
        leftButton = (TextView) view.findViewById(FollowingId.btn_left);
        btnRight = (TextView) view.findViewById(FollowingId.btn_right);
        cancelView = (ImageView) view.findViewById(FollowingId.cancel);
        leftButton.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUiBeforeShow() {

    }

    @Override
    public void onClick(View v) {
        // Without a host activity the click is ignored entirely, so nothing opens and the dialog
        // stays up.
        if (ThemeUtils.findActivity(getContext()) == null) return;

        int id = v.getId();
        if (id == FollowingId.btn_left) {
            // Navigation starts before dismiss, so the new screen is launched while the dialog's
            // context is still showing.
            CardRouter.openAnswer(getContext(), 12450);
            dismiss();
        } else if (id == FollowingId.btn_right) {
            CardRouter.openBindPhone(getContext());
            dismiss();
        } else if (id == FollowingId.cancel) {
            dismiss();
        }
    }
}
