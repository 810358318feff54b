/*
 * Shows a full-screen, non-cancelable dialog with a remote background image and close, login and
 * register buttons. Views are found in onCreate, and listeners, image loading and the optional
 * auto-dismiss are set up in onAttachedToWindow. The auto-dismiss is a runnable posted to
 * HandlerFactory handler 0 after autoDismissDelay milliseconds, and it is removed when a button
 * dismisses the dialog or when it detaches. Each button reports its own LoginGuideReporter event
 * before dismissing.
 */
package tv.danmaku.bili.ui.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.HandlerFactory;
import app.player.UrlBuilder;
import app.player.ImageUrlProcessor;
import core.RegisterRouter;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;

import tv.danmaku.bili.R;

/**
 * 登录引导弹窗
 */
class LoginGuideDialog extends AppCompatDialog implements View.OnClickListener {

    private ScalableImageView backgroundImage;
    private ImageView closeButton;
    private TextView registerTextButton;
    private TextView loginTextButton;
    private String imageUrl;
    private int autoDismissDelay;

    /**
     * autoDismissDelay is in milliseconds, and a value of zero or less disables auto-dismiss. The
     * owner activity is kept so the register route can start from it.
     */
    LoginGuideDialog(Activity activity, String imageUrl, int autoDismissDelay) {
        super(activity);
        this.imageUrl = imageUrl;
        this.autoDismissDelay = autoDismissDelay;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Keeps the keyboard hidden and stops it from resizing the dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            setCanceledOnTouchOutside(false);
            // Back and outside touches cannot close it; only the buttons or the timer dismiss it.
            setCancelable(false);
            setContentView(R.layout.bili_app_layout_login_guide_dialog);
        }

        closeButton = (ImageView) findViewById(R.id.close);
        loginTextButton = (TextView) findViewById(R.id.login);
        registerTextButton = (TextView) findViewById(R.id.register);
        backgroundImage = (ScalableImageView) findViewById(R.id.background);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // Stretches the window to full screen once it is attached.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        closeButton.setOnClickListener(this);
        loginTextButton.setOnClickListener(this);
        registerTextButton.setOnClickListener(this);
        UrlBuilder.UrlParams builder = UrlBuilder.UrlParams.createWebp(imageUrl, 0, 0, false);
        // The image URL is passed through ImageUrlProcessor before it is loaded.
        String url = ImageUrlProcessor.getInstance().buildUrl(builder);
        ImageLoader.getInstance().loadImage(url, backgroundImage);
        if (autoDismissDelay > 0) {
            // Posted on every attach, so onDetachedFromWindow must remove it to keep a stale
            // callback from firing.
            HandlerFactory.postDelayed(0, dismissRunnable, autoDismissDelay);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HandlerFactory.getHandler(0).removeCallbacks(dismissRunnable);
    }

    /**
     * Reports a disappearance only when the dialog is still showing, so a timer that fires after a
     * manual close does nothing.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                LoginGuideReporter.reportDisappearTimes();
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            LoginGuideReporter.reportSkipClick();
            dismissDialog();
        } else if (id == R.id.login) {
            LoginGuideReporter.reportLoginClick();
            // Starts LoginActivity from the dialog's context before the dialog goes away.
            getContext().startActivity(LoginActivity.createIntent(getContext()));
            dismissDialog();
        } else if (id == R.id.register) {
            LoginGuideReporter.reportRegisterClick();
            RegisterRouter.openRegisterFromActivity(getOwnerActivity());
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Removes the pending auto-dismiss first, so a closed dialog does not report a
        // disappearance later.
        HandlerFactory.removeCallbacks(0, dismissRunnable);
        dismiss();
    }
}
