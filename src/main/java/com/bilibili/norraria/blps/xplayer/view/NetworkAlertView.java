/*
 * Builds an alert overlay inside a container the caller supplies, with a title, a continue button,
 * a unicom button and a back button, and passes their clicks to a NetworkAlertListener. show()
 * must come first: it takes any earlier overlay out of its parent, inflates a new one, hides it
 * and adds it to the root. The setters and showAlert do nothing before that, because each checks
 * its view for null. showAlert and hideAlert switch visibility and tell the VisibilityListener.
 * reportPending lets the show report fire once per dismiss cycle, and only dismiss re-arms it.
 */
package com.bilibili.norraria.blps.xplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.R;

import tv.danmaku.android.log.BLog;

public class NetworkAlertView implements View.OnClickListener, View.OnTouchListener {
    @Nullable
    private ViewGroup alertView;
    @Nullable
    private ImageView backButton;
    @Nullable
    private TextView continueButton;
    @Nullable
    private NetworkAlertListener listener;
    /**
     * Starts true, so the first showAlert reports. showAlert clears it and dismiss sets it again.
     */
    private boolean reportPending = true;
    @Nullable
    private TextView titleView;
    @Nullable
    private TextView unicomButton;
    @Nullable
    private VisibilityListener visibilityListener;

    /**
     * Callbacks for the alert's clickable areas, called from onClick.
     */
    public interface NetworkAlertListener {
        void onContinuePlay();

        void onUnicomClick();

        void onBackClick();

        void onAlertClick();
    }

    /**
     * Gets VISIBLE on every showAlert and GONE on every hide, including the hide that show runs
     * before attaching.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Removing the old overlay from its parent first keeps repeated calls from stacking overlays.
     * The new overlay is inflated against root for layout params, then hidden before it is added,
     * so it starts GONE. The hide passes false, so a report already made stays used until the next
     * dismiss.
     */
    public void show(@NonNull ViewGroup root, @Nullable NetworkAlertListener listener) {
        this.listener = listener;
        if (this.alertView != null) {
            ViewGroup parent = (ViewGroup) this.alertView.getParent();
            if (parent != null) {
                parent.removeView(this.alertView);
            }
            this.alertView = null;
        }
        inflateViews(root.getContext(), root);
        hideAlert(false);
        root.addView(this.alertView);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Removes the overlay only if it is a direct child of root. The field still holds the view,
     * and a later show takes it out of any parent and inflates a new one.
     */
    public void detach(@NonNull ViewGroup root) {
        if (this.alertView != null && root.indexOfChild(this.alertView) >= 0) {
            root.removeView(this.alertView);
        }
    }

    /**
     * Setting text also forces the title visible, undoing an earlier setTitleVisibility(GONE).
     */
    public void setTitle(@StringRes int id) {
        if (this.titleView != null) {
            this.titleView.setText(id);
            this.titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
            this.titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleVisibility(int visibility) {
        if (this.titleView != null) {
            this.titleView.setVisibility(visibility);
        }
    }

    /**
     * Null or empty text is ignored, and the current text and visibility stay as they were.
     */
    public void setContinueText(String title) {
        if (this.continueButton != null && !TextUtils.isEmpty(title)) {
            this.continueButton.setText(title);
            this.continueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the String overload, this does not change visibility. An unknown id is logged instead
     * of thrown.
     */
    public void setContinueText(@StringRes int id) {
        try {
            if (this.continueButton != null) {
                this.continueButton.setText(id);
            }
        } catch (Resources.NotFoundException ex) {
            BLog.e("setPlayBtnText : " + ex.getMessage());
        }
    }

    public void setUnicomText(int id) {
        if (this.unicomButton != null) {
            // An id of 0 hides the button instead of setting text.
            if (id == 0) {
                this.unicomButton.setVisibility(View.GONE);
                return;
            }
            this.unicomButton.setText(id);
            this.unicomButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The report fires only on the first showAlert after inflation or after a dismiss. Repeated
     * calls while visible skip it, but they still notify the visibility listener each time.
     */
    public void showAlert() {
        if (this.alertView != null) {
            this.alertView.setVisibility(View.VISIBLE);
            if (this.reportPending) {
                reportEvent("vplayer_chargewifi_layer_show", new String[0]);
                if (this.unicomButton != null && this.unicomButton.getVisibility() == View.VISIBLE) {
                }
            }
            this.reportPending = false;
            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged(View.VISIBLE);
            }
        }
    }

    /**
     * The public hide path. Unlike the hide inside show, it re-arms the show report.
     */
    public void dismiss() {
        hideAlert(true);
    }

    public boolean isShowing() {
        return this.alertView != null && this.alertView.getVisibility() == View.VISIBLE;
    }

    private void hideAlert(boolean resetReport) {
        if (this.alertView != null) {
            if (resetReport) {
                this.reportPending = true;
            }
            this.alertView.setVisibility(View.GONE);
            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged(View.GONE);
            }
        }
    }

    /**
     * Inflates with attachToRoot false, so show can hide the view before adding it. Any id missing
     * from the layout leaves its field null, which the null checks allow for. This object then
     * becomes the click listener for the root and for each control found.
     */
    private void inflateViews(Context context, @Nullable ViewGroup root) {
        this.alertView = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutId(), root, false);
        this.continueButton = (TextView) this.alertView.findViewById(R.id.tips_continue_play);
        this.titleView = (TextView) this.alertView.findViewById(R.id.alert_tips_title);
        this.unicomButton = (TextView) this.alertView.findViewById(R.id.tips_unicom);
        this.backButton = (ImageView) this.alertView.findViewById(R.id.back);
        if (this.alertView != null) {
            this.alertView.setOnClickListener(this);
        }
        if (this.continueButton != null) {
            this.continueButton.setOnClickListener(this);
        }
        if (this.titleView != null) {
            this.titleView.setOnClickListener(this);
        }
        if (this.unicomButton != null) {
            this.unicomButton.setOnClickListener(this);
        }
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }
    }

    /**
     * Only the continue button dismisses the alert after notifying. Unicom, back and background
     * clicks only notify and leave it visible. The title is registered for clicks but matches no
     * branch, so its clicks do nothing.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.continueButton) {
            if (this.listener != null) {
                this.listener.onContinuePlay();
            }
            dismiss();
        } else if (v == this.unicomButton) {
            if (this.listener != null) {
                this.listener.onUnicomClick();
            }
        } else if (v == this.backButton) {
            if (this.listener != null) {
                this.listener.onBackClick();
            }
        } else if (v == this.alertView) {
            if (this.listener != null) {
                this.listener.onAlertClick();
            }
        }
    }

    /**
     * Consumes every touch event it receives.
     */
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Subclasses may return another layout. It needs the ids looked up in inflateViews, or those
     * controls stay null.
     */
    protected int getLayoutId() {
        return R.layout.xplayer_network_alert;
    }

    private void reportEvent(String event, String... args) {
        if (this.alertView != null) {
            try {
                this.alertView.getContext();
                if (args != null) {
                    int length = args.length;
                }
            } catch (Exception ex) {
                BLog.e("NetworkAlerts", "report exception -> " + ex);
            }
        }
    }

    /**
     * No-op listener, so callers override only the callbacks they need.
     */
    public static class NetworkAlertListenerAdapter implements NetworkAlertListener {
        @Override // com.bilibili.norraria.blps.xplayer.view.NetworkAlertView.NetworkAlertListener
        public void onContinuePlay() {
        }

        @Override // com.bilibili.norraria.blps.xplayer.view.NetworkAlertView.NetworkAlertListener
        public void onUnicomClick() {
        }

        @Override // com.bilibili.norraria.blps.xplayer.view.NetworkAlertView.NetworkAlertListener
        public void onBackClick() {
        }

        @Override // com.bilibili.norraria.blps.xplayer.view.NetworkAlertView.NetworkAlertListener
        public void onAlertClick() {
        }
    }
}
