/*
 * Router action that saves an edited draft carried in a route request's extras. It returns the id
 * that DraftStore gives back, or -1 when the request, its context, its extras or the draft id is
 * missing. A stored draft with the given id is updated in place; otherwise a new one is built with
 * that id. Each save stamps the current time and account mid and replaces the video JSON.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.upper.draft.DraftBean;
import com.bilibili.upper.draft.DraftStore;

import java.util.Calendar;

import tv.danmaku.android.log.BLog;

public class DraftEditRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return handleDraftRoute(request);
    }

    public Long handleDraftRoute(RouteRequest2 params) {
        return saveDraftFromRoute(params);
    }


    private long saveDraftFromRoute(RouteRequest2 params) {
        BLog.e("UpperRouterDraftHandler","params: " + params);
        if (params == null) {
            return -1;
        }
        BLog.e("UpperRouterDraftHandler","context is null: " + (params.context == null) + " bundle is null:" + (params.extras == null));
        if (params.extras == null ||params.context == null ){
            return -1;
        }

        Context context = params.context.getApplicationContext();
        Bundle bundle = params.extras;
        // getLong yields 0 when the key is absent, so 0 is read as no draft id.
        long draftId = bundle.getLong("edit_draft_id");
        BLog.e("UpperRouterDraftHandler","draft id: " + draftId);
        if (draftId == 0) {
            return -1;
        } else {
            DraftBean draftBean = DraftStore.getInstance(context).getDraftById(draftId);
            if (draftBean == null) {
                draftBean = new DraftBean();
                draftBean.draftId = draftId;
                // Only a newly built draft gets this current marker; a stored one keeps its own
                // value.
                draftBean.current = "current_edit";
            }
            Calendar currentTime = Calendar.getInstance();
            // This is the current epoch time in milliseconds.
            draftBean.time = currentTime.getTime().getTime();
            draftBean.mid = BiliAccount.getInstance(context).getMid();

            String json = bundle.getString("edit_draft_context");
            // If the extras lack this key, getString returns null and videoJson is overwritten
            // with null.
            draftBean.videoJson = json;

            long draftGenId = DraftStore.getInstance(context).saveDraft(draftBean);
            return draftGenId;

        }
    }


}
