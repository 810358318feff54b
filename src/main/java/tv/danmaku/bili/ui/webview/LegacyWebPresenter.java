/*
 * Connects ShareController's callbacks to an MWebActivity host. Each method first checks that the
 * activity is an MWebActivity and otherwise does nothing. Most UI calls are wrapped in runOnMain,
 * and the posted lambda checks activity for null again because it runs later than the outer check.
 * openUri is forwarded directly on the calling thread. setShareContent posts its menu refresh
 * through a HandlerFactory handler instead.
 */
package tv.danmaku.bili.ui.webview;

import android.net.Uri;

import app.player.HandlerFactory;
import app.player.ShareController;

@Deprecated
public class LegacyWebPresenter extends ShareController {

    public LegacyWebPresenter(android.support.v7.app.AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void release() {
        // Parent teardown runs before the host activity is told the bridge is released.
        super.release();

        if (activity instanceof MWebActivity) {
            ((MWebActivity) activity).onBridgeReleased();
        }
    }

    /**
     * Both values are passed through unchanged to MWebActivity.updateStatus on the main thread.
     */
    public void updateStatus(int status, int value){
        if (activity instanceof MWebActivity) {
            runOnMain(() -> {
                // The lambda may run after the outer check, so activity is read again here and
                // skipped if null.
                if (activity != null) {
                    ((MWebActivity) activity).updateStatus(status, value);
                }
            });
        }
    }

    @Override
    public void onResume(){
        // Only hides the activity's navigation; nothing here calls super.onResume.
        if (activity instanceof MWebActivity) {
            runOnMain(() -> {
                if (activity != null) {
                    ((MWebActivity) activity).hideNavigation();
                }
            });
        }
    }

    public void setToolbarVisible(boolean visible){
        // The flag goes to the activity's status bar, not a toolbar.
        if (activity instanceof MWebActivity) {
            runOnMain(() -> {
                if (activity != null) {
                    ((MWebActivity) activity).setStatusBarVisible(visible);
                }
            });
        }
    }

    public void setTitle(String title){
        if (activity instanceof MWebActivity) {
            runOnMain(() -> {
                if (activity != null) {
                    ((MWebActivity) activity).updateTitle(title);
                }
            });
        }
    }

    public void onShare(){
        if (activity instanceof MWebActivity) {
            runOnMain(() -> {
                if (activity != null) {
                    ((MWebActivity) activity).share();
                }
            });
        }
    }

    @Override
    public void openUri(Uri uri, boolean external){
        // Unlike the other forwards, this is neither posted nor checked again for null, so it runs
        // synchronously on the caller's thread.
        if (activity instanceof MWebActivity) {
            ((MWebActivity) activity).openUri(uri, external);
        }
    }

    @Override
    public void setShareContent(String content) {
        // super.setShareContent runs first, so the menu update is posted only after it returns.
        super.setShareContent(content);
        if (activity instanceof MWebActivity) {
            // The refresh is queued rather than run inline, so the options menu is rebuilt after
            // this method returns.
            HandlerFactory.getHandler(0).post(() -> {
                if (activity != null) {
                    ((MWebActivity) activity).supportInvalidateOptionsMenu();
                }
            });
        }
    }
}
