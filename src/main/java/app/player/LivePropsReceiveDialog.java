/*
 * Shows a dialog with an icon, a description and a timer text, all supplied by a
 * ReceiveInfoProvider, plus a confirm button that dismisses it. onCreate inflates the layout and
 * fills the views. updateTime refreshes them later while the dialog is showing, and onStart sizes
 * the window to match the screen orientation.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class LivePropsReceiveDialog extends Dialog {
    private View contentView;
    private TextView confirmView;
    private TextView timerView;
    private ImageView iconView;
    private TextView descView;

    /**
     * May be null; in that case the views keep whatever the inflated layout gives them.
     */
    private ReceiveInfoProvider provider;
    /**
     * The latest time handed to the provider's getTimerText. updateTime stores it even before
     * onCreate runs, so the first render uses the newest value.
     */
    private long timeMillis;

    public LivePropsReceiveDialog(Context context, ReceiveInfoProvider provider, long timeMillis) {
        super(context, ResourceIds6.Style.AppTheme_AppCompat_Dialog_Alert);

        this.provider = provider;
        this.timeMillis = timeMillis;

        applyWindowAnimation();
    }

    private void applyWindowAnimation() {
        // Set from the constructor, so the animation is in place before the dialog is first shown.
        getWindow().setWindowAnimations(ResourceIds6.Style.Live_Dialog_App_Animation_Drop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LiveLog.logDebug("LivePropsReceiveTimingVerticalDialog", () -> "onCreate(), bundle is null:" + (savedInstanceState == null));

        contentView = getLayoutInflater().inflate(ResourceIds6.Layout2.bili_app_player_live_receive_silver_vertical, null);
        confirmView = contentView.findViewById(ResourceIds6.Id.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        timerView = contentView.findViewById(ResourceIds6.Id.timer);
        descView = contentView.findViewById(ResourceIds6.Id.desc);
        iconView = contentView.findViewById(ResourceIds6.Id.icon);

        if (provider != null) {
            iconView.setImageResource(provider.getIconRes());
            descView.setText(provider.getDescription());
            timerView.setText(provider.getTimerText(timeMillis));
        }

        setContentView(contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LiveLog.logDebug("LivePropsReceiveTimingVerticalDialog", () -> "onStart()");

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Example: on a 1920x1080 landscape screen the width is 1920*3/7 = 822 px; in portrait
        // with a 1080 px width it is 1080*5/7 = 771 px. The height wraps the content.
        if (dm.widthPixels > dm.heightPixels) {
            getWindow().setLayout(dm.widthPixels * 3 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(dm.widthPixels * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void updateTime(long timeMillis) {
        this.timeMillis = timeMillis;

        // The views are touched only after onCreate has set contentView and while the dialog is
        // showing. Otherwise only the stored time changes, and it is used if onCreate runs later.
        if (contentView != null && isShowing() && provider != null) {
            iconView.setImageResource(provider.getIconRes());
            descView.setText(provider.getDescription());
            timerView.setText(provider.getTimerText(timeMillis));
        }
    }

    public interface ReceiveInfoProvider {
        int getIconRes();

        CharSequence getDescription();

        CharSequence getTimerText(long timeMillis);
    }
}
