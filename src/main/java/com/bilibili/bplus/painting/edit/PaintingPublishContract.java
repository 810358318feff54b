/*
 * Declares the two sides of publishing. PublishView is the command interface
 * PaintingPublishPresenter implements for settings, the authority check, publishing and topic
 * loading. UploadView is what UploadProgressDialog implements so the presenter can drive progress,
 * failure, completion and result messages.
 */
package com.bilibili.bplus.painting.edit;

import app.player.LifecycleCallback;
import app.player.ResultListener;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.painting.api.entity.PaintingPublish;

import java.util.List;

public class PaintingPublishContract {
    interface PublishView extends LifecycleCallback {
        void setUseNewUploader(boolean useNewUploader);

        void setWatermark(boolean watermark);

        void checkAuthority();

        void startPublish(List<BaseMedia> medias, PaintingPublish publish);

        void loadTopics(int category);

        List<String> getTopics();

    }

    interface UploadView extends ResultListener {
        boolean isCancelled();
        void startNextAnimation();

        void setProgress(float v);

        void showFailure();

        void complete();

        void dismiss();
    }
}
