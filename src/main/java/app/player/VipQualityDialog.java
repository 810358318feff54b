/*
 * Shows a centered dialog at 85% of the screen width, built from a shared two-button layout with
 * its second text hidden. createView inflates the layout and caches the views, which
 * setUiBeforeShow then fills with text and styling and wires to click handlers, so createView must
 * run first. Cancel and confirm both dismiss and then notify the optional listener; confirm also
 * passes along the list given to setPlaySets. The close icon only dismisses.
 */
package app.player;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.ViewUtils;
import tv.danmaku.bili.widget.BaseDialog;

public class VipQualityDialog extends BaseDialog {

    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    private ImageView imageView;
    private ImageView closeView;

    /**
     * May stay null; both button handlers check for it and then only dismiss.
     */
    private OnVipActionListener listener;
    private List<SeasonEpisodeItem> playSets;

    public VipQualityDialog(Context context) {
        super(context);
        widthScale(0.85f);
    }

    void setListener(OnVipActionListener listener) {
        this.listener = listener;
    }

    /**
     * The reference is kept as given and later handed to onConfirm unchanged; it may still be null
     * at that point.
     */
    void setPlaySets(List<SeasonEpisodeItem> playSets) {
        this.playSets = playSets;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(mContext).
                inflate(AppResources.LayoutRes2.bili_app_dialog_vip_with_text_double_button, null);
        titleView = view.findViewById(AppResources.AppId.text1);
        view.findViewById(AppResources.AppId.text2).setVisibility(View.GONE);
        cancelView = view.findViewById(AppResources.AppId.text3);
        confirmView = view.findViewById(AppResources.AppId.text4);
        imageView = view.findViewById(AppResources.AppId.image);
        closeView = view.findViewById(AppResources.AppId.close);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        titleView.setText(mContext.getString(AppResources.StringRes2.video_download_vip_quality_dialog_title));
        titleView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams titleLayoutParams = titleView.getLayoutParams();
        // The 80dp top margin is applied only when the title's parent is a ConstraintLayout; other
        // layouts keep their own spacing.
        if (titleLayoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) titleLayoutParams).topMargin = ViewUtils.dpToPx(80);
            titleView.setLayoutParams(titleLayoutParams);
        }
        cancelView.setBackgroundResource(AppResources.AppDrawable.shape_roundrect_white_stroke_gray_dark);
        cancelView.setTextColor(mContext.getResources().getColor(AppResources.ColorRes2.text_color_secondary));
        cancelView.setText(mContext.getString(AppResources.StringRes2.video_download_open_vip_cancel));
        confirmView.setText(mContext.getString(AppResources.StringRes2.video_download_open_vip));
        imageView.setImageResource(AppResources.AppDrawable.ic_vip_tip);
        closeView.setOnClickListener((view) -> dismiss());
        cancelView.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onCancel(cancelView);
            }
        });
        confirmView.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm(confirmView, playSets);
            }
        });
    }

    /**
     * Both callbacks run after the dialog has already been dismissed.
     */
    interface OnVipActionListener {

        void onCancel(View view);

        void onConfirm(View view, List<SeasonEpisodeItem> playSets);
    }
}
