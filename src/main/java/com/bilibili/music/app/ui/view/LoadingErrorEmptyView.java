/*
 * Shows a full-size placeholder with an image, a message and a button for the loading, error,
 * empty and custom states. Each show method tells the listeners first, then cancels any running
 * fade-out, restores full alpha, makes the view visible and sets up the three children. hide and
 * hideAnimated tell the listeners onHide, then hide the view either at once or after a fade. The
 * children are looked up once at construction, and the listener list lives only until the view is
 * detached.
 */
package com.bilibili.music.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources11;
import app.player.NetworkMonitor;
import com.bilibili.music.app.context.MusicContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一Loading, Error 和 Empty 界面.
 */
public class LoadingErrorEmptyView extends FrameLayout {

    /**
     * Each callback fires at the start of the matching show or hide call, before any view changes.
     * Both hide and hideAnimated report onHide.
     */
    public interface StateListener {

        void onLoading();

        void onError();

        void onEmpty();

        void onHide();

        void onCustom();
    }

    private ImageView imageView;
    private TextView infoText;
    private Button tryAgainButton;

    /**
     * Listeners are kept in the order they were added, with no duplicates (addStateListener
     * checks), and the list is emptied on detach.
     */
    private List<StateListener> stateListeners = new ArrayList<>(1);

    public LoadingErrorEmptyView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LoadingErrorEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from both constructors. The three child fields stay null until the layout is inflated
     * into this view and looked up here.
     */
    private void initView() {
        setTag("LoadingErrorEmptyView");
        //禁止点击穿透
        setClickable(true);
        setBackgroundColor(
                ContextCompat.getColor(getContext(), AppResources11.Color2.daynight_color_background_window));
        LayoutInflater.from(getContext())
            .inflate(AppResources11.LayoutRes2.music_widget_lee, this, true);
        imageView = (ImageView) findViewById(AppResources11.IdRes2.image);
        infoText = (TextView) findViewById(AppResources11.IdRes2.info);
        tryAgainButton = (Button) findViewById(AppResources11.IdRes2.try_again);
    }

    /**
     * The string-resource overloads resolve their text through the application returned by
     * MusicContext.ensureTracker(), not through this view's context, and then call the String
     * versions.
     */
    public void showEmpty(@StringRes int stringResId) {
        showEmpty(MusicContext.ensureTracker().getApplication().getString(stringResId));
    }

    public void showError(@StringRes int stringResId, @Nullable Runnable onTryAgainClicked) {
        showError(MusicContext.ensureTracker().getApplication().getString(stringResId), onTryAgainClicked);
    }

    public void showLoading(@StringRes int stringResId) {
        showLoading(MusicContext.ensureTracker().getApplication().getString(stringResId));
    }

    public void showEmpty(@Nullable String info) {
        for (StateListener stateListener : stateListeners) {
            stateListener.onEmpty();
        }
        // Stops a fade that hideAnimated started. It runs before setVisibility(VISIBLE), so a GONE
        // set by the fade's end callback cannot stick. setAlpha(1f) undoes a fade that stopped
        // partway.
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);

        infoText.setVisibility(VISIBLE);
        // Both null and "" fall back to the default empty message.
        if (TextUtils.isEmpty(info)) {
            infoText.setText(AppResources11.StringRes2.music_lee_empty);
        }
        else {
            infoText.setText(info);
        }

        tryAgainButton.setVisibility(GONE);

        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(AppResources11.DrawableRes2.ic_holder_empty);
    }

    public void showCustom(@DrawableRes int imageResId, @Nullable String info,
            @Nullable String buttonText, @Nullable View.OnClickListener buttonClickListener) {
        for (StateListener stateListener : stateListeners) {
            stateListener.onCustom();
        }
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);

        // A resource id of 0 hides the image; any other id is loaded and shown.
        imageView.setVisibility(imageResId == 0 ? GONE : VISIBLE);
        if (imageResId != 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(imageResId);
        }
        else {
            imageView.setVisibility(GONE);
        }

        // An empty or null message hides the text instead of showing a default.
        if (TextUtils.isEmpty(info)) {
            infoText.setVisibility(GONE);
        }
        else {
            infoText.setVisibility(VISIBLE);
            infoText.setText(info);
        }

        // With no button text the button is hidden, and its earlier click listener is left in
        // place.
        if (TextUtils.isEmpty(buttonText)) {
            tryAgainButton.setVisibility(GONE);
        }
        else {
            tryAgainButton.setVisibility(VISIBLE);
            tryAgainButton.setText(buttonText);
            tryAgainButton.setOnClickListener(buttonClickListener);
        }
    }

    public void showError(@Nullable String info, @Nullable Runnable onTryAgainClicked) {
        for (StateListener stateListener : stateListeners) {
            stateListener.onError();
        }
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);

        infoText.setVisibility(VISIBLE);
        // Only null selects a default, so an empty string is shown as given. The default depends
        // on NetworkMonitor: offline gives the no-network text, and online gives the generic error
        // text.
        if (info == null) {
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                infoText.setText(AppResources11.StringRes2.music_error_no_net);
            }
            else {
                infoText.setText(AppResources11.StringRes2.music_error);
            }
        }
        else {
            infoText.setText(info);
        }

        // The button appears only when a callback is given. Its label is always reset to the
        // try-again string, which replaces any text set by showCustom.
        if (onTryAgainClicked != null) {
            tryAgainButton.setVisibility(VISIBLE);
            tryAgainButton.setText(AppResources11.StringRes2.music_try_again);
            tryAgainButton.setOnClickListener(v -> {
                onTryAgainClicked.run();
            });
        }
        else {
            tryAgainButton.setVisibility(GONE);
        }

        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(AppResources11.DrawableRes2.img_holder_error_style1);
    }

    public void showLoading(@Nullable String loadingInfo) {
        for (StateListener stateListener : stateListeners) {
            stateListener.onLoading();
        }
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);

        // Null gives the default loading text. The button is always hidden while loading.
        if (loadingInfo == null) {
            infoText.setText(AppResources11.StringRes2.music_loading);
            infoText.setVisibility(VISIBLE);
        }
        else {
            infoText.setText(loadingInfo);
            infoText.setVisibility(VISIBLE);
        }
        tryAgainButton.setVisibility(GONE);

        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(AppResources11.DrawableRes2.img_holder_loading_style1);
    }


    /**
     * Does nothing when the view is already GONE, so no fade starts. When animated, alpha goes to
     * 0 over the platform's medium animation time, and the view is set GONE only when the
     * animation ends. Until then it stays visible and keeps taking clicks.
     */
    private void hideView(boolean animate) {
        // 隐藏时, 无需查看stateListeners.
        if (getVisibility() != GONE) {
            if (animate) {
                animate().alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setVisibility(GONE);
                        }
                    })
                    .start();
            }
            else {
                setVisibility(GONE);
            }
        }
    }


    /**
     * Listeners hear onHide even when the view is already GONE.
     */
    public void hideAnimated() {
        for (StateListener stateListener : stateListeners) {
            stateListener.onHide();
        }
        hideView(true);
    }

    public void hide() {
        for (StateListener stateListener : stateListeners) {
            stateListener.onHide();
        }
        hideView(false);
    }


    /**
     * Duplicates are found with contains, so listeners that are equal are added only once.
     */
    public void addStateListener(StateListener stateListener) {
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }
    }


    /**
     * Listeners do not survive detach; a view that is attached again needs them added again.
     */
    @Override
    protected void onDetachedFromWindow() {
        stateListeners.clear();
        super.onDetachedFromWindow();
    }
}
