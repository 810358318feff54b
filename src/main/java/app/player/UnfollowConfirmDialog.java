/*
 * Shows a confirm/cancel dialog anchored to the bottom of the screen, sized by a screen mode
 * passed through fragment arguments so it survives recreation. Sizes are computed in onViewCreated
 * and applied to the window in onStart, which the lifecycle runs afterward. Confirm notifies the
 * optional listener and then dismisses; cancel, touching outside, or a change to any orientation
 * other than landscape dismiss without notifying. The listener lives in a plain field, so it is
 * not restored when the fragment is recreated.
 */
package app.player;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class UnfollowConfirmDialog extends DialogFragment {
    public static final String TAG = UnfollowConfirmDialog.class.getSimpleName();
    private int screenMode;
    private int dialogWidth, dialogHeight;
    private View view;
    /**
     * Arguments are used instead of constructor parameters because the framework recreates
     * fragments through the no-argument constructor and restores only the arguments bundle.
     */
    public static UnfollowConfirmDialog newInstance(int screenMode) {
        Bundle args = new Bundle();
        args.putInt("bundle_key_screen_mode", screenMode);
        UnfollowConfirmDialog fragment = new UnfollowConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments screenMode stays 0, which selects the full-width layout.
            screenMode = bundle.getInt("bundle_key_screen_mode");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(Res.Layouts.bili_live_layout_live_room_unfollow_confirm, container,false);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Full-screen flag hides the status bar while the dialog shows; the transparent
            // background leaves only the inflated layout visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dialogWidth, dialogHeight);
            window.setGravity(Gravity.BOTTOM);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            dismissAllowingStateLoss();
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        if (isHalfScreenMode()) {
            // Half-screen mode: a 1920px-wide screen gives a 960px-wide dialog; height wraps
            // content in both modes.
            dialogWidth = (int) (1 * DensityUtils2.getScreenWidth(getContext()) / 2f);
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.findViewById(Res.Ids.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismisses whether or not a listener is set.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(Res.Ids.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
    // Screen mode 1 shows the dialog at half the screen width
    private boolean isHalfScreenMode() {
        return screenMode == 1;
    }
    /**
     * Optional; null means confirming only closes the dialog.
     */
    ConfirmListener listener;
    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
    public interface ConfirmListener {
        void onConfirm();
    }
}
