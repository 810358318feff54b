/*
 * Shows a dialog with two action buttons and a close icon, and logs an event carrying the caller's
 * fromId when the dialog appears and on each action-button click. show builds the dialog, stores
 * fromId and then shows it. The show listener registered in the constructor reads fromId only when
 * the dialog appears, so setFromId has to run before show, as it does here. The left button opens
 * an answer page, the right button opens phone binding, and each of the three controls dismisses
 * the dialog.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.bili.widget.BaseDialog;

public class AttentionLimitDialogs {
  public static void show(Context context, int fromId) {
    // A null context produces no dialog and no event, and the call returns without signalling it.
    if (context == null) {
      return;
    }
    AttentionLimitDialog dialog = new AttentionLimitDialog(context);
    dialog.setFromId(fromId);
    dialog.show();
  }


  static class AttentionLimitDialog extends BaseDialog<AttentionLimitDialog> implements View.OnClickListener {

    private TextView leftButton, rightButton;
    private ImageView cancelButton;
    private int fromId;

    AttentionLimitDialog(Context context) {
      super(context);
      widthScale(0.85f);
      setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          EventTracker2.track("attention_full_alert_show", "from_id", String.valueOf(fromId));
        }
      });
    }

    @Override
    public View createView() {
      // The layout is inflated without a parent, and the three button fields are only assigned
      // here; the click listeners are attached in the same place, so onClick cannot run before
      // these fields exist.
      View view = LayoutInflater.from(getContext()).inflate(AppResources7.LayoutIds.bili_app_dialog_clip_attention_limit, null);
      leftButton = (TextView) view.findViewById(AppResources7.ViewIds.btn_left);
      rightButton = (TextView) view.findViewById(AppResources7.ViewIds.btn_right);
      cancelButton = (ImageView) view.findViewById(AppResources7.ViewIds.cancel);
      leftButton.setOnClickListener(this);
      rightButton.setOnClickListener(this);
      cancelButton.setOnClickListener(this);
      return view;
    }

    @Override
    public void setUiBeforeShow() {

    }

    public void setFromId(int fromId) {
      this.fromId = fromId;
    }

    @Override
    public void onClick(View v) {
      // If the context cannot be resolved, the click is ignored and the dialog stays open, and
      // this applies to the cancel icon too.
      Context ctx = ThemeUtils.resolveContext(getContext());
      if (ctx == null)
        return;
      if (v.getId() == AppResources7.ViewIds.btn_left) {
        ClipNavigation.openAnswerPage(getContext(), 12450);
        EventTracker2.track("attention_full_alert_bm_click", "from_id", String.valueOf(fromId));
        dismiss();
      } else if (v.getId() == AppResources7.ViewIds.btn_right) {
        ClipNavigation.openBindPhone(getContext(), 200);
        EventTracker2.track("attention_full_bp_click", "from_id", String.valueOf(fromId));
        dismiss();
      } else if (v.getId() == AppResources7.ViewIds.cancel) {
        dismiss();
      }
    }
  }
}
