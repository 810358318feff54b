/*
 * A dialog of material choices with a slide-out dismissal. newInstance stores the bottom area's
 * height and two visibility flags as arguments, and onCreateView applies them. The views l_mater,
 * l_black, l_white and l_transition report 1, 2, 3 and 4 to the listener's onClick. Cancel runs
 * dismissWithAnimation, which calls onDismiss, slides the root view down over 500 ms and dismisses
 * it when the animation ends.
 */
package app.player;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.bilibili.studio.videoeditor.EditorResources;

public class MaterialChooserDialog extends DialogFragment {
    private View rootView;
    /**
     * Blocks a second slide-out while one is running, and is cleared when the animation ends.
     */
    private boolean dismissing;
    private MaterialChooserCallback listener;

    /**
     * showCover sets the visibility of l_mater, and showTransition sets that of l_transition.
     */
    public static MaterialChooserDialog newInstance(int height, boolean showTransition, boolean showCover) {
        Bundle bundle = new Bundle();
        bundle.putInt("bottom_height", height);
        bundle.putBoolean("show_transition", showTransition);
        bundle.putBoolean("show_video_img", showCover);
        MaterialChooserDialog meterialDialog = new MaterialChooserDialog();
        meterialDialog.setArguments(bundle);
        return meterialDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be applied before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, EditorResources.StyleRes2.Uper_Editor_Dialog_Full_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(inflater.getContext());
        rootView = localInflater.inflate(EditorResources.LayoutRes2.bili_app_dialog_video_editor_mater_choose, container, false);

        View bottomLayout = rootView.findViewById(EditorResources.IdRes2.bottom);
        View liveTransFer = rootView.findViewById(EditorResources.IdRes2.l_transition);
        View liveMater = rootView.findViewById(EditorResources.IdRes2.l_mater);

        // Without arguments, the layout's own height and visibility stay as they are.
        if (getArguments() != null) {
            int height = getArguments().getInt("bottom_height");
            ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
            params.height = height;
            bottomLayout.setLayoutParams(params);

            boolean showTransition = getArguments().getBoolean("show_transition");
            boolean showCover = getArguments().getBoolean("show_video_img");

            liveTransFer.setVisibility(showTransition ? View.VISIBLE : View.GONE);
            liveMater.setVisibility(showCover ? View.VISIBLE : View.GONE);
        }

        liveMater.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(1);
            }
        });

        rootView.findViewById(EditorResources.IdRes2.l_black).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(2);
            }
        });

        rootView.findViewById(EditorResources.IdRes2.l_white).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(3);
            }
        });

        liveTransFer.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(4);
            }
        });

        // Cancel goes through the animated dismissal rather than closing at once.
        rootView.findViewById(EditorResources.IdRes2.tv_cancel).setOnClickListener(v -> dismissWithAnimation());

        return rootView;
    }

    public void dismissWithAnimation() {
        // onDismiss fires when the slide starts, before the dialog is actually removed.
        if ( !dismissing) {
            dismissing = true;
            if (listener != null) {
                listener.onDismiss();
            }
            // Animates the root's y to its own height. A view 800 px tall at y 0 ends with its top
            // at 800, sliding down by its full height.
            rootView.animate()
                    .y(rootView.getHeight())
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cleared before dismissing, so a throwing dismissal does not leave
                            // the flag set.
                            dismissing = false;
                            try {
                                dismissAllowingStateLoss();
                            } catch (Exception e) {
                                // Exceptions are reported rather than thrown from the animation
                                // callback.
                                ErrorReporter2.report(e);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }

    public void setListener2(MaterialChooserCallback listener) {
        this.listener = listener;
    }

    /**
     * onClick gets the codes 1 to 4 listed above, and onDismiss fires when the cancel slide
     * starts.
     */
    public interface MaterialChooserCallback {

        void onClick(int type);

        void onDismiss();
    }
}
