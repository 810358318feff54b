/*
 * Manages an overlay inside a player view with a title, a continue action, a free-flow tip and a
 * back button, and forwards taps on them to a NetworkAlertListener. attach inflates a fresh
 * overlay into the given parent, hidden, and replaces any earlier one. show and hide toggle the
 * overlay. firstShow makes show report the free-flow tip impression once per display cycle; hide
 * arms it again and notifies onHidden.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.EventReporter2;
import app.player.EventReporter3;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public class NetworkAlertHelper implements View.OnClickListener, View.OnTouchListener {
    private ViewGroup container;
    private NetworkAlertListener listener;
    private TextView continuePlayView, titleView, unicomTipView;
    private ImageView backView;
    /**
     * True until the first show() after creation or after the last hide(); it gates the impression
     * reports.
     */
    private boolean firstShow = true;

    public void attach(@NonNull ViewGroup parentView, NetworkAlertListener listener) {
        this.listener = listener;

        // An overlay from an earlier attach is removed from its parent before a new one is
        // inflated, so this helper never leaves two overlays attached.
        if (container != null) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeView(container);
            }
            container = null;
        }
        inflateView(parentView.getContext(), parentView);
        // Starts hidden without a callback: onHidden is not fired and firstShow is left as it is.
        dismiss(false);

        parentView.addView(container);
    }

    public void setScreenMode3(PlayerScreenMode screenMode) {
        // Only a ScreenCompatLayout root responds; other roots ignore the mode.
        if (container instanceof ScreenCompatLayout) {
            ((ScreenCompatLayout) container).setScreenMode(screenMode);
        }
    }

    public void showTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    public void setContinueText(String text) {
        // Empty or null text leaves the current label and visibility unchanged.
        if (continuePlayView != null && !TextUtils.isEmpty(text)) {
            continuePlayView.setText(text);
            continuePlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a string resource id. 0 hides the tip with INVISIBLE, which keeps its space in the
     * layout.
     */
    public void setUnicomTip(int text) {
        if (unicomTipView != null) {
            if (text == 0) {
                unicomTipView.setVisibility(View.INVISIBLE);
            } else {
                unicomTipView.setText(text);
                unicomTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            // Reports fire only on the first show of a cycle, and only if the free-flow tip is
            // visible at that moment. firstShow is cleared either way, so if the tip becomes
            // visible on a second show before any hide(), nothing is reported.
            if (firstShow) {
                if (unicomTipView != null && unicomTipView.getVisibility() == View.VISIBLE) {
                    //联通免流的情况下 要上报
                    EventReporter3.create("000126", "2", "", "", "").send();
                    EventReporter2.report(true, "player.player.network-layer-freeflow.0.show");
                }
            }
            firstShow = false;
        }
    }

    public void hide() {
        dismiss(true);
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Continue notifies the listener and then hides, so onContinueClick is followed by
        // onHidden.
        if (v == continuePlayView) {
            if (listener != null) {
                listener.onContinueClick();
            }
            hide();
        } else if (v == unicomTipView) {
            if (listener != null) {
                listener.onFreeflowClick();
            }
            //联通免流的情况下 点击要上报
            EventReporter3.create("000127", "2").send();
            EventReporter2.report(true, "player.player.network-layer-freeflow.0.click");
        } else if (v == backView) {
            if (listener != null) {
                listener.onBackClick();
            }
        } else if (v == container) {
            if (listener != null) {
                listener.onPanelClick();
            }
        }
    }

    /**
     * Consumes every touch event it receives.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Subclasses can override this to inflate a different layout. Its root must be a ViewGroup,
     * and the ids looked up in inflateView are optional.
     */
    protected int getLayoutId() {
        return AppResources14.Layouts.bili_app_player_network_alert;
    }

    /**
     * callback true (from hide) arms firstShow again and fires onHidden; false (from attach) only
     * hides.
     */
    private void dismiss(boolean callback) {
        if (container != null) {
            if (callback) {
                firstShow = true;
                if (listener != null) {
                    listener.onHidden();
                }
            }
            container.setVisibility(View.GONE);
        }
    }

    private void inflateView(Context context, @Nullable ViewGroup parent) {
        // The parent supplies layout params, but attachToRoot is false; attach adds the view
        // itself.
        container = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutId(), parent, false);

        if (container instanceof ScreenCompatLayout) {
            ((ScreenCompatLayout) container).setOnBackClickListener(new ScreenCompatLayout.OnBackClickListener() {
                @Override
                public void onBackClicked() {
                    if (listener != null) {
                        listener.onBackClick();
                    }
                }
            });
        }

        continuePlayView = (TextView) container.findViewById(AppResources14.Ids.tips_continue_play);
        titleView = (TextView) container.findViewById(AppResources14.Ids.tips_title);
        unicomTipView = (TextView) container.findViewById(AppResources14.Ids.tips_unicom);
        backView = (ImageView) container.findViewById(AppResources14.Ids.back);

        // Any of the ids may be missing from the layout, so a listener is set only on views that
        // were found.
        if (container != null) container.setOnClickListener(this);
        if (continuePlayView != null) continuePlayView.setOnClickListener(this);
        if (titleView != null) titleView.setOnClickListener(this);
        if (unicomTipView != null) unicomTipView.setOnClickListener(this);
        if (backView != null) backView.setOnClickListener(this);
    }

    public interface NetworkAlertListener {
        void onContinueClick();

        void onFreeflowClick();

        void onBackClick();

        void onPanelClick();

        void onHidden();
    }

    /**
     * No-op implementation for callers that need only some of the callbacks, or none.
     */
    public static class EmptyNetworkAlertListener implements NetworkAlertListener {

        @Override
        public void onContinueClick() {

        }

        @Override
        public void onFreeflowClick() {

        }

        @Override
        public void onBackClick() {

        }

        @Override
        public void onPanelClick() {

        }

        @Override
        public void onHidden() {

        }
    }
}
