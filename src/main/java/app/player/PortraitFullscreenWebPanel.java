/*
 * Hosts an ad web page in a full-screen portrait panel that slides up from below. setView finds
 * the web container and toolbar, initViews lets the adapter attach to the container, and show
 * builds a new web layer for the current position and swaps it into the container. Back steps
 * through the page history before hiding the holder; close reports the current URL and finishes.
 */
package app.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.ad.adview.web.layout.BaseWebLayout;
import com.bilibili.ad.adview.widget.PanelToolbar;
import com.bilibili.adcommon.commercial.AdItem;

public class PortraitFullscreenWebPanel<T extends AdItem> extends WebPanel<T>
    implements PanelToolbar.OnBackClickListener, PanelToolbar.OnCloseClickListener {

    private FrameLayout container;
    private BaseWebLayout webLayer;
    private PanelToolbar toolbar;

    public PortraitFullscreenWebPanel(Context context, int width, int height) {
        super(context, 3, width, height);
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflater.inflate(R2.layout.bili_ad_dm_panel_portrait_fullscreen_webview, root, false);
    }

    @Override
    public void setView(@NonNull View view) {
        super.setView(view);
        container = view.findViewById(R2.id.dm_panel_web_container);
        toolbar = view.findViewById(R2.id.toolbar);
        toolbar.setOnCloseClickListener(this);
        toolbar.setOnBackClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // With no view yet, show stops before creating a web layer or starting the animation.
        if (getView() == null) {
            return;
        }
        if (toolbar != null) {
            toolbar.setBackIconVisibility(isVisible() ? View.GONE : View.VISIBLE);
        }

        // Built anew on every show; a null result, when there is no adapter, leaves the container
        // as it was.
        webLayer = createWebLayer(getPosition());
        if (container != null && webLayer != null) {
            webLayer.setCanGoBackListener(new BaseWebLayout.CanGoBackListener() {

                @Override
                public void onBackStateChanged() {
                    // The back icon shows while the page can go back; otherwise it falls back to
                    // the isVisible() rule used in show.
                    if (toolbar != null && webLayer != null && webLayer.canGoBack()) {
                        toolbar.setBackIconVisibility(View.VISIBLE);
                    } else if (toolbar != null) {
                        toolbar.setBackIconVisibility(isVisible() ? View.GONE : View.VISIBLE);
                    }
                }
            });

            // Removing old children first keeps a single web layer in the container across
            // repeated shows.
            container.removeAllViews();
            ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(webLayer, params);
        }

        // translate in
        ObjectAnimator translateAnim =
            ObjectAnimator.ofFloat(getView(), "translationY", DimensionUtils.dpToPx(418), 0);
        translateAnim.setDuration(300);
        translateAnim.start();
    }


    @Override
    public void initViews() {
        // Relies on setView having set container; before that the adapter receives null.
        bindGroup(container);
    }


    @Override
    public void onCloseClick(View v) {
        if (panel != null) {
            if (listener != null) {
                // Close reports the current URL, or an empty string without a web layer, through
                // unbindItem.
                listener.unbindItem(
                    getPosition(), webLayer != null ? webLayer.getCurrentUrl() : "");
            }
            panel.onFinish();
        }
    }

    @Override
    public void onBackClick(View v) {
        if (listener != null) {
            // Back reports through bindItem first, then goes back a page if it can, else calls
            // hideAll.
            listener.bindItem(
                getPosition(), webLayer != null ? webLayer.getCurrentUrl() : "");
        }
        if (webLayer != null && webLayer.canGoBack()) {
            webLayer.goBack();
        } else {
            if (panel != null) {
                panel.hideAll();
            }
        }
    }
}
