/*
 * Publish menu item. On selection a logged-out user is sent to login with request code 10, a toast
 * is shown while an upload runs, and otherwise the publish screen opens; the click is reported in
 * every case and always counts as handled.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.bilibili.bplus.following.publish.upload.UploadManager;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.account.BiliAccount;

public class PublishMenuItem extends AbstractMenuProvider {
    public PublishMenuItem(Context context) {
        super(context, R.menu.home_publish_menu, R.id.home_publish);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            // The cast requires the context to be an Activity.
            AccountLoginHelper.startLoginFromActivity((Activity) context, 10);
        } else {
            if (UploadManager.getInstance().isUploading()) {
                ToastUtils.showShort(context, R.string.publish_uploading);
            } else {
                Intent intent = FollowingPublishActivity.createRepostLastEditorIntent(context, false, true);
                context.startActivity(intent);
            }
        }
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_click")
                .build());
        return true;
    }
}
