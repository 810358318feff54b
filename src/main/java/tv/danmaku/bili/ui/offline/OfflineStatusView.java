/*
 * A centered vertical status panel holding a progress bar, an image and a text that callers switch
 * between. The three views are looked up once in initView, which the constructor runs before any
 * show or hide call can use them.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

import tv.danmaku.bili.AppResources;

class OfflineStatusView extends TintLinearLayout {

    protected ProgressBar progressBar;
    protected ImageView image;
    protected TextView text;

    public OfflineStatusView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates into this view itself, so the layout's children are already attached when
     * findViewById runs.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_view_offline_loading_view, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = (ProgressBar) findViewById(AppResources.AppId.progress_bar);
        image = (ImageView) findViewById(AppResources.AppId.image);
        text = (TextView) findViewById(AppResources.AppId.text);
    }

    public void showLoading() {
        image.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        text.setVisibility(GONE);
    }

    public void hideAll() {
        image.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        text.setVisibility(GONE);
    }

    /**
     * Changes only the image, leaving the progress bar and text as they were; showText then adds a
     * message beside it.
     */
    public void showImage(int resId) {
        image.setImageResource(resId);
        image.setVisibility(VISIBLE);
    }

    public void showText(@StringRes int id) {
        // Also shows the image view, displaying whichever image was last set, and hides the
        // progress bar.
        image.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        text.setText(id);
        text.setVisibility(VISIBLE);
    }
}
