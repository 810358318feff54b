/*
 * Router action that starts the publish screen for sharing to the dynamic feed, picking the screen
 * from the request extras and the Android version. A RepostInfo under cardInfo leads to a repost
 * intent. Otherwise the extras bundle is forwarded to a publish screen, a share-transform screen
 * or a draft-restore screen. Each path passes the share_request_code extra to
 * startActivityForResult when the context is an Activity.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.following.publish.view.FollowingShareActivity;
import com.bilibili.bplus.following.publish.view.FollowingShareTransformActivity;
import com.bilibili.bplus.followingcard.api.entity.RepostInfo;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

//享到动态
public class ShareToDynamicAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return handlePublish(request);
    }

    public String handlePublish(RouteRequest2 request) {
        if(request != null &&  request.context != null){
            Context context = request.context;
            Bundle bundle = request.extras;
            if(bundle != null ){
                Intent intent;
                // Only an Activity can get a result back in this branch as well.
                if(bundle.getParcelable("cardInfo") != null){
                    RepostInfo repostInfo = bundle.getParcelable("cardInfo");
                    intent = FollowingPublishActivity.createRepostIntent(context, repostInfo, 4);
                    if(context instanceof Activity){
                        ((Activity) context).startActivityForResult(intent, bundle.getInt("share_request_code"));
                    }else{
                        context.startActivity(intent);
                    }

                }else {
                    boolean isOld = bundle.getBoolean("share_publish", false);
                    // Above KitKat the base publish screen is used whatever share_publish says. On
                    // KitKat and below, share_publish picks the transform screen when true and the
                    // draft-restore screen when false.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                        intent = FollowingPublishActivity.createBaseIntent(context);
                    }else {
                        if(isOld){
                            intent = FollowingShareTransformActivity.createIntent(context);
                        }else{
                            intent = FollowingShareActivity.restoreDraft(context);
                        }
                    }
                    // The from extra is added only on the non-old path, and it is written into the
                    // caller's bundle before that bundle is copied onto the intent.
                    if(!isOld){
                        bundle.putInt("from", 3);
                    }
                    intent.putExtras(bundle);
                    if(context instanceof Activity){
                        int requestCode = bundle.getInt("share_request_code");
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    }else{
                        context.startActivity(intent);
                    }

                }
            }
        }
        return null;
    }


}
