/*
 * Receives clicks and long clicks on views whose bean has an action, and supplies the
 * auto-download flag used in button binding.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;

import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

public interface ViewEventListener {
    void onClick(@NonNull View v, @NonNull ViewBean viewBean);

    boolean onLongClick(@NonNull View v, @NonNull ViewBean viewBean);

    /**
     * 下载开关控制
     */
    boolean isDownloadAllowed();
}
