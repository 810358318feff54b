package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.followingcard.api.entity.RepostInfo;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * action://following/repost-publish: reposts a card ("cardInfo") from the publish screen, for a
 * result ("requestCode") when an activity asks.
 */
public class ShareCardAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        Bundle bundle = request.extras;
        Context context = request.context;
        RepostInfo info = bundle == null ? null : (RepostInfo) bundle.getParcelable("cardInfo");
        if (info == null || context == null) {
            return null;
        }
        Intent intent = FollowingPublishActivity.createRepostIntent(context, info, bundle.getInt("from"));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, bundle.getInt("requestCode"));
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }
}
