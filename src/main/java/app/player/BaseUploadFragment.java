/*
 * Bridges upload events posted on EventBus to abstract hooks that a concrete feed fragment
 * implements. It also turns the retry and give-up actions of UploadActionListener into a resubmit
 * or a confirm-then-cancel dialog. All four handlers run on the main thread, so subclasses may
 * touch views directly. The start and success subscriptions are sticky, so a fragment that
 * registers after those events were posted still receives the latest one. Progress and result
 * events reach the fragment only while it is registered.
 */
package app.player;

import android.support.v7.app.AlertDialog;

import app.player.FollowingRes.StringRes2;

import com.bilibili.bplus.following.publish.event.UploadProgressEvent;
import com.bilibili.bplus.following.publish.event.UploadResultEvent;
import com.bilibili.bplus.following.publish.event.UploadStartEvent;
import com.bilibili.bplus.following.publish.event.UploadSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 投稿处理
 */
public abstract class BaseUploadFragment<T extends FoldedCardAdapter, P extends CardActionNavigator> extends FollowingHomeTabFragment<T, P> implements UploadActionListener {

    /**
     * Priority 1 delivers this ahead of default-priority subscribers of the same event; an event
     * without an uploader is ignored.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void handleUploadingStartEvent(UploadStartEvent event) {
        if (event.getUploader() != null) {
            int type = event.getUploader().getType();
            getTypeLabel(type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadingProgressEvent(UploadProgressEvent event) {
        // Multiplies the reported progress by 100 and truncates toward zero, so 0.456 gives 45.
        int progress = (int) (event.getProgress() * 100);
        onUploadProgress(progress);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleUploadingSuccessEvent(UploadSuccessEvent event) {
        onUploadSuccess(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadingResultEvent(UploadResultEvent event) {
        onUploadResult(event.getUploadResult(), event.getMessage());
    }

    protected abstract void getTypeLabel(int type);

    protected abstract void onUploadResult(UploadResultEvent.UploadResult uploadResult, String message);

    protected abstract void onUploadSuccess(UploadSuccessEvent event);

    protected abstract void onCancelUpload(boolean cancel);

    protected abstract void onUploadProgress(int progress);

    protected abstract void onPrimaryActionConfirmed();

    @Override
    public void onTryAgain() {
        // Retrying reruns the subclass's primary action rather than a separate resend path.
        onPrimaryActionConfirmed();
    }

    @Override
    public void onGiveUp() {
        stopRefresh();
    }

    /**
     * The negative button only closes the dialog; only the positive button calls
     * onCancelUpload(false).
     */
    private void stopRefresh() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(StringRes2.tip_publish_cancel_upload));
        builder.setNegativeButton(getString(StringRes2.cancel), null);
        builder.setPositiveButton(getString(StringRes2.ok), (dialog, which) -> {
            onCancelUpload(false);
        });

        builder.show();
    }

}
