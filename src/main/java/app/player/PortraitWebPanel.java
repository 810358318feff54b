/*
 * Hosts an ad web page in a portrait panel whose web content is built on request instead of in
 * show. setView finds the web container and toolbar, initViews lets the adapter attach to the
 * container, and createWebContainer sets the position, builds a web layer for it and returns the
 * filled container. Back walks the page history before closing; close reports the current URL and
 * finishes.
 */
package app.player;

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

public class PortraitWebPanel<T extends AdItem> extends WebPanel<T>
    implements PanelToolbar.OnBackClickListener, PanelToolbar.OnCloseClickListener {

    private FrameLayout container;
    private BaseWebLayout webLayer;
    private PanelToolbar toolbar;

    public PortraitWebPanel(Context context) {
        // Portrait layout type 2, passed with width and height of 0.
        super(context, 2, 0, 0);
    }

    @Override
    public void setView(@NonNull View view) {
        super.setView(view);
        container = view.findViewById(R2.id.dm_panel_web_container);
        toolbar = view.findViewById(R2.id.toolbar);
        toolbar.setOnBackClickListener(this);
        toolbar.setOnCloseClickListener(this);
    }

    @Override
    public void initViews() {
        bindGroup(container);
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        // Unlike the other panels, uses the two-argument inflate, which attaches the layout to a
        // non-null root and returns root rather than the inflated layout.
        return inflater.inflate(R2.layout.bili_ad_dm_panel_portrait_webview, root);
    }

    public View createWebContainer(int position) {
        // The position is stored first so getPosition() below and in the click handlers refer to
        // it.
        setPosition(position);

        webLayer = createWebLayer(getPosition());
        if (container != null && webLayer != null) {
            webLayer.setCanGoBackListener(new BaseWebLayout.CanGoBackListener() {

                @Override
                public void onBackStateChanged() {
                    // Back icon visible while the page can go back, otherwise the isVisible()
                    // rule.
                    if (toolbar != null && webLayer != null && webLayer.canGoBack()) {
                        toolbar.setBackIconVisibility(View.VISIBLE);
                    } else if (toolbar != null) {
                        toolbar.setBackIconVisibility(isVisible() ? View.GONE : View.VISIBLE);
                    }
                }
            });

            // Clearing first keeps one web layer in the container when this is called again.
            container.removeAllViews();
            ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(webLayer, params);
        }
        // Returns the container even when no web layer was added, and null if the layout has no
        // container.
        return container;
    }


    @Override
    public void onBackClick(View v) {
        if (listener != null) {
            // Back reports the current URL, or an empty string, through bindItem before going back
            // or closing.
            listener.bindItem(
                getPosition(), webLayer != null ? webLayer.getCurrentUrl() : "");
        }
        if (webLayer != null && webLayer.canGoBack()) {
            webLayer.goBack();
        } else {
            if (panel != null) {
                // Closes and then hides the panel's holders instead of exiting.
                panel.onFinish();
                panel.setHolderVisible(false);
            }
        }
    }

    @Override
    public void onCloseClick(View v) {
        if (panel != null) {
            if (listener != null) {
                // Close reports through unbindItem and only when panel is non-null.
                listener.unbindItem(
                    getPosition(), webLayer != null ? webLayer.getCurrentUrl() : "");
            }
            panel.onFinish();
        }
    }
}
