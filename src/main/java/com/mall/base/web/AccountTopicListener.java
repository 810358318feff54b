/*
 * Mirrors account changes into a web cookie, named by dispatchKey, so embedded pages see the
 * current access key. onChange picks one of two cookie helpers based on MallContext's X5 flag. On
 * sign-out, or when there is no snapshot, it writes an empty value; otherwise it writes the
 * snapshot's access key. The account service is looked up once at construction and reused for
 * every topic.
 */
package com.mall.base.web;

import android.content.Context;

import app.player.AccountServiceImpl;

import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.opd.app.bizcommon.context.ServiceManager;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.CookieHelper;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.BhCookieHelper;
import com.mall.base.context.MallContext;

public class AccountTopicListener implements AccountListener {
    private Context           context;
    private ServiceManager      runtimeContext;
    private AccountServiceImpl accountService;
    /**
     * Name of the cookie that gets written.
     */
    private String key                = "";

    public AccountTopicListener(Context context, String dispatchKey) {
        this.context = context;
        key = dispatchKey;
        runtimeContext = MallContext.getInstance().createRouter();
        // Resolved once; every later topic reads a fresh snapshot from this same service.
        accountService = (AccountServiceImpl) runtimeContext.getService("account");
    }

    @Override
    public void onChange(Topic topicId) {
        // A null topic is ignored, and no cookie is written.
        if (topicId != null) {
            // isX5Enabled decides which cookie helper gets written. Only one of them is updated
            // per topic.
            if(MallContext.getInstance().isX5Enabled()){
            	dispatchToWebV2(topicId);
            }else{
                dispatchToWeb(topicId);
            }
        }
    }

    private void dispatchToWeb(Topic topicId) {
        // Any topic other than SIGN_OUT rewrites the cookie from the latest snapshot.
        if (Topic.SIGN_OUT == topicId) {
            CookieHelper.getInstance(context).setCookie(key, "");
        } else {
            if ((accountService.getSnapshot() != null)) {
                CookieHelper.getInstance(context).setCookie(key, accountService.getSnapshot().accessKey);
            } else {
                CookieHelper.getInstance(context).setCookie(key, "");
            }
        }
    }

    /**
     * Same logic as dispatchToWeb but through BhCookieHelper, so a change to one method should be
     * mirrored in the other.
     */
    private void dispatchToWebV2(Topic topicId) {
        if (Topic.SIGN_OUT == topicId) {
            BhCookieHelper.getInstance(context).setCookie(key, "");
        } else {
            if ((accountService.getSnapshot() != null)) {
                BhCookieHelper.getInstance(context).setCookie(key, accountService.getSnapshot().accessKey);
            } else {
                BhCookieHelper.getInstance(context).setCookie(key, "");
            }
        }
    }
}
