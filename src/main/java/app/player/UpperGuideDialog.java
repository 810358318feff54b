/*
 * Frameless translucent dialog showing two guide bubbles, each with its own text, background and
 * close button, placed at screen coordinates taken from its arguments. Chained setters hold the
 * first guide's text, background, gravity and the text size until onViewCreated copies them into
 * the views. Taps on a guide area or its close button go to a GuideClickListener. show and dismiss
 * are wrapped so they do not throw after the host's state is saved.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpperGuideDialog extends DialogFragment implements View.OnClickListener {

    private FrameLayout firstGuideRoot;
    private LinearLayout firstGuideParent;
    private ImageView firstCloseButton;
    private FrameLayout secondGuideRoot;
    private LinearLayout secondGuideParent;
    private ImageView secondCloseButton;
    private CharSequence firstText;
    private TextView firstTextView;
    private CharSequence secondText;
    private TextView secondTextView;
    @DrawableRes
    private int firstBackground;
    @DrawableRes
    private int secondBackground;
    private int firstGravity = Gravity.LEFT;
    private int secondGravity = Gravity.LEFT;
    private View rootLayout;
    private GuideClickListener listener;
    private int textSize = 12;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.bili_app_dialog_upper_guide, container, false);
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        applyContent();
        bindClicks();
    }

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.fl_root);
        //first guide views
        firstGuideRoot = (FrameLayout) view.findViewById(R.id.fl_first_guide_root);
        firstGuideParent = (LinearLayout) view.findViewById(R.id.ll_first_guide_parent);
        firstCloseButton = (ImageView) view.findViewById(R.id.imv_first_guide_close);
        //second guide views
        secondGuideRoot = (FrameLayout) view.findViewById(R.id.fl_second_guide_root);
        secondGuideParent = (LinearLayout) view.findViewById(R.id.ll_second_guide_parent);
        secondCloseButton = (ImageView) view.findViewById(R.id.imv_second_guide_close);
        //first & second guide content views
        firstTextView = (TextView) view.findViewById(R.id.tv_first_guide_text);
        secondTextView = (TextView) view.findViewById(R.id.tv_second_guide_text);
    }

    /**
     * The setter values take effect only if the setters are called before the view is created. The
     * text size is in sp, TextView's default unit, and applies to the first guide's text only.
     * Positioning runs only when arguments exist, using the keys "first_guide_location" and
     * "second_guide_location".
     */
    private void applyContent() {
        firstTextView.setText(firstText);
        secondTextView.setText(secondText);
        firstGuideParent.setBackgroundResource(firstBackground);
        secondGuideParent.setBackgroundResource(secondBackground);
        firstTextView.setTextSize(textSize);
        Bundle arguments = getArguments();
        if (arguments != null) {
            int[] firstGuideLocation = arguments.getIntArray("first_guide_location");
            int[] secondGuideLocation = arguments.getIntArray("second_guide_location");
            positionGuide(firstGuideParent, firstGuideLocation, firstGravity);
            positionGuide(secondGuideParent, secondGuideLocation, secondGravity);
        }
    }

    /**
     * Expects a two-element screen coordinate array; null or any other length keeps the layout's
     * own position. The work is posted to rootLayout so it runs after layout, once the root's
     * screen position and width are known.
     */
    private void positionGuide(LinearLayout guideParent, int[] guideLocation, int guideGravity) {
        if (guideParent != null && guideLocation != null && guideLocation.length == 2) {
            rootLayout.post(() -> {
                int[] locationOnScreen = new int[2];
                rootLayout.getLocationOnScreen(locationOnScreen);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideParent.getLayoutParams();
                layoutParams.gravity = guideGravity;
                // LEFT converts screen coordinates into the root's frame. For example, a guide at
                // (300, 500) with the root at (0, 72) gets a left margin of 300 and a top margin
                // of 428.
                if (layoutParams.gravity == Gravity.LEFT) {
                    layoutParams.setMargins(guideLocation[0] - locationOnScreen[0],
                            guideLocation[1] - locationOnScreen[1], 0, 0);
                }
                // RIGHT reads x as a distance from the screen's right edge, minus the gap between
                // the root and that edge. Screen width 1080 and a root at x 0 with width 1000
                // leave a gap of 80, so x 200 gives a right margin of 120. Any other gravity
                // value, including combinations such as LEFT|TOP, sets no margins.
                if (layoutParams.gravity == Gravity.RIGHT) {
                    int rightMargin = guideLocation[0] -
                            (getResources().getDisplayMetrics().widthPixels - locationOnScreen[0] - rootLayout.getWidth());
                    layoutParams.setMargins(0, guideLocation[1] - locationOnScreen[1], rightMargin, 0);
                }
                guideParent.setLayoutParams(layoutParams);
            });
        }
    }

    /**
     * The guide parents also get this listener, but their ids match neither branch in onClick, so
     * taps on a bubble are consumed without action.
     */
    private void bindClicks() {
        firstGuideRoot.setOnClickListener(this);
        firstGuideParent.setOnClickListener(this);
        secondGuideRoot.setOnClickListener(this);
        secondGuideParent.setOnClickListener(this);
        secondCloseButton.setOnClickListener(this);
        firstCloseButton.setOnClickListener(this);
    }

    public UpperGuideDialog setFirstText(CharSequence text) {
        firstText = text;
        return this;
    }

    public UpperGuideDialog setFirstBackground(@DrawableRes int backgroundId) {
        firstBackground = backgroundId;
        return this;
    }

    public UpperGuideDialog setFirstGravity(int guideGravity) {
        firstGravity = guideGravity;
        return this;
    }

    public UpperGuideDialog setTextSize(int size) {
        textSize = size;
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fl_first_guide_root || viewId == R.id.imv_first_guide_close) {
            // The first-guide callback also requires an attached context; the second-guide
            // callback only requires a listener.
            if (getContext() != null && listener != null) {
                listener.onFirstGuideClick(this, firstGuideRoot, secondGuideRoot);
            }
        } else if (viewId == R.id.fl_second_guide_root || viewId == R.id.imv_second_guide_close) {
            if (listener != null) {
                listener.onSecondGuideClick(this);
            }
        }
    }

    public void setListener(GuideClickListener listener) {
        this.listener = listener;
    }

    /**
     * Exceptions from showing, such as after the host has saved its state, are logged through
     * ErrorLogger2 rather than thrown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (Exception ex) {
            ErrorLogger2.log(ex);
        }
    }

    /**
     * Does nothing when there is no fragment manager. After state is saved it dismisses allowing
     * state loss, which avoids the exception a plain dismiss would throw.
     */
    @Override
    public void dismiss() {
        if(getFragmentManager() != null ){
            if(getFragmentManager().isStateSaved()){
                dismissAllowingStateLoss();
            }else{
                super.dismiss();
            }
        }
    }

    public interface GuideClickListener {
        void onFirstGuideClick(UpperGuideDialog dialog, FrameLayout firstRoot, FrameLayout secondRoot);

        void onSecondGuideClick(UpperGuideDialog dialog);
    }
}
