/*
 * Creates a download progress bar for a ViewBean without reading the bean. It leaves size changes
 * unhandled, so the bar's progress must come from elsewhere.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.ad.adview.widget.AdDownloadProgressBar;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * 创建ProgressBar
 */

public class ProgressBarViewFactory implements ViewCreator {

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        AdDownloadProgressBar progressBar = new AdDownloadProgressBar(context);
        return progressBar;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }



}
