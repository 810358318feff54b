/*
 * Decides whether a shared article-style message can open its source, then opens it. canJump
 * accepts a fixed set of source codes, and jumpToTarget dispatches each one to a RouteLauncher
 * entry, passing the content id or url. Every source that canJump accepts has a matching case in
 * jumpToTarget. Callers should check canJump first, because jumpToTarget throws for the rest.
 */
package com.bilibili.bplus.im.share;

import android.content.Context;

import app.player.ArticleShareMessage;

import com.bilibili.bplus.im.router.RouteLauncher;

public class ShareChecker {
    private ArticleShareMessage message;

    public ShareChecker(ArticleShareMessage message) {
        this.message = message;
    }

    public void jumpToTarget(Context context){
        if (!canJump()){
            // Thrown as an Error rather than an exception, so a plain catch of Exception will not
            // catch it.
            throw new IllegalAccessError("Cant be  jump.");
        }
        switch (message.getContent().source){
            case 3:
            case 11:
                RouteLauncher.openFollowingDetail(context,getTargetId(),message.getContent());
                break;
            case 5:
                RouteLauncher.openVideo(context,getTargetId(),"60");
                break;
            case 4:
                // The live-room route takes an int, so the long id is truncated to its low 32
                // bits; for example, 4294967297 becomes 1.
                RouteLauncher.openLiveRoom(context,getTargetIdInt());
                break;
            case 6:
                RouteLauncher.openArticle(context,getTargetId(),false);
                break;
            case 1:
                RouteLauncher.openPaintingDetail(context,getTargetId());
                break;
            case 8:
                // Music and the generic resolver cases open by url and ignore the id.
                RouteLauncher.openMusicUri(context,message.getContent().url,false);
                break;
            case 2:
                RouteLauncher.openClipVideo(context,getTargetId());
                break;
            case 7:
            case 9:
            case 12:
            case 13:
            case 14:
                RouteLauncher.openUriResolver(context,message.getContent().url);
                break;
        }
    }

    private int getTargetIdInt(){
        return (int) message.getContent().id;
    }

    private long getTargetId(){
        return message.getContent().id;
    }

    /**
     * Source codes 1–9 and 11–14 return true; any other value, such as 10 or 0, returns false.
     */
    public boolean canJump(){
        switch (message.getContent().source){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            default:

        }
        return false;
    }
}
