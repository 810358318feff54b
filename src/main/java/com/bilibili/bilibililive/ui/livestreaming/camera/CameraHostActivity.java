package com.bilibili.bilibililive.ui.livestreaming.camera;

import android.support.v7.app.AppCompatActivity;

import android.widget.Toast;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

import app.player.ToastHelper;

/**
 * The camera streaming screen as its presenters see it (they also name it AbsCameraStreamingActivity):
 * the presenters and view models it holds, each under its class, and the screen's answers to the
 * stream's states, the wish bottle, the beauty panel and the dialogs over the preview.
 */
public abstract class CameraHostActivity extends AppCompatActivity {
    private final Map<Class<?>, BaseCameraPresenter> presenters = new LinkedHashMap<>();
    private final Map<Class<?>, LiveStreamingBaseViewModel> viewModels = new LinkedHashMap<>();

    protected <T extends BaseCameraPresenter> T addPresenter(T presenter) {
        presenters.put(presenter.getClass(), presenter);
        return presenter;
    }

    protected <T extends LiveStreamingBaseViewModel> T addViewModel(T viewModel) {
        viewModels.put(viewModel.getClass(), viewModel);
        return viewModel;
    }

    public Map<Class<?>, BaseCameraPresenter> getPresenters() {
        return presenters;
    }

    public Map<Class<?>, LiveStreamingBaseViewModel> getViewModels() {
        return viewModels;
    }

    /** The presenter held under exactly this class, or null. */
    public <T> T getPresenter(Class<T> type) {
        Object presenter = presenters.get(type);
        return type.isInstance(presenter) ? type.cast(presenter) : null;
    }

    /** The view model held under exactly this class, or null. */
    public <T> T getViewModel(Class<T> type) {
        Object viewModel = viewModels.get(type);
        return type.isInstance(viewModel) ? type.cast(viewModel) : null;
    }

    public void showToast(int textRes) {
        ToastHelper.show(this, textRes, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        for (BaseCameraPresenter presenter : presenters.values()) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    /** The stream has started: the start controls give way to the live ones. */
    public abstract void showLiveStarted();

    /** The menu follows whether the stream is live. */
    public abstract void updateLiveMenu();

    /** The room is open and the stream is live. */
    public abstract void showLiveOpened();

    /** Back to the preview, as before the stream started. */
    public abstract void resetLiveUi();

    /** The stream could not start. */
    public abstract void showStreamFailed();

    public abstract void showTip(int textRes);

    /** The start controls show again. */
    public abstract void showLiveControls();

    /** The screen refreshes its controls after this delay. */
    public abstract void scheduleRefresh(long delayMillis);

    public abstract boolean isLiveUiShown();

    public abstract void updateOnlineCount(int count);

    public abstract void onWishBottleCollapse();

    public abstract void setWishBottleCollapsed(boolean collapsed);

    public abstract void onWishBottleReveal();

    public abstract void setWishBottleRevealed(boolean revealed);

    public abstract void onBeautyDismissed();

    public abstract void showWidgets(boolean animate);

    public abstract void hideWidgets(boolean animate);

    public abstract void onPopupShown();

    public abstract void onPopupDismissed();

    public abstract void onMoreDialogDismissed();

    public abstract void onLandscapeDialogShown();
}
