/*
 * Static helpers for the painting screens: a rapid-click guard that keeps shared static state,
 * screen-rect and path-to-page-type lookups, list conversion for parcelable extras, a like-refresh
 * event posted on the default EventBus, a login gate, and like icon, category label and like count
 * binding. Apart from the click guard, the methods keep no state between calls.
 */
package com.bilibili.bplus.painting.utils;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.NumberFormatter;
import app.player.PaintingRouter;
import app.player.R2;
import app.player.ToastHelper;

import com.bilibili.bplus.painting.api.entity.PaintingConstants;
import com.bilibili.bplus.painting.api.entity.PaintingItem;
import com.bilibili.bplus.painting.home.model.RefreshLikeEvent;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaintingUtils {

    /**
     * Uptime stamps of the two most recent isRapidClick calls, oldest first. Every caller in the
     * process shares them, so clicks on two different views within the window also count as rapid.
     */
    private static long[] clickTimes = new long[2];

    /**
     * Returns true when this call comes less than 500 ms after the previous one; for example,
     * stamps 1000 and 1300 differ by 300 and give true. The first call compares against 0.
     */
    public static boolean isRapidClick(){
        //每次点击时，数组向前移动一位
        System.arraycopy(clickTimes,1,clickTimes,0,clickTimes.length-1);
        //为数组最后一位赋值
        clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();
        if(clickTimes[clickTimes.length-1] -clickTimes[0] < (500)){
            return true;
        }
        return false;
    }

    /**
     * Built from the view's top-left position on screen plus its current size, so a view that has
     * not been laid out yet gives a zero-size rect.
     */
    public static RectF getScreenRect(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Null and unknown paths fall through to 3, which is the same value as "/daily".
     */
    public static int pageTypeFromPath(String path) {
        int result = 3;
        if (path != null) {
            if ("/draw".equals(path)) {
                result = 1;
            } else if ("/cos".equals(path)) {
                result = 2;
            } else if ("/daily".equals(path)) {
                result = 3;
            }
        }
        return result;
    }

    public static ArrayList<? extends Parcelable> toArrayList(List<? extends Parcelable> list) {

        if (list == null) {
            return null;
        } else if (list instanceof ArrayList) {
            return ((ArrayList<? extends Parcelable>) list);
        }

        ArrayList<Parcelable> result = new ArrayList<>(list.size());
        for (Parcelable item : list) {
            result.add(item);
        }
        return result;
    }

    /**
     * Any subscriber on the default EventBus receives the new like status and total for this doc
     * and page type.
     */
    public static void postRefreshLikeEvent(long docId, int like, int likeSumTotal, int pageType) {
        RefreshLikeEvent event = new RefreshLikeEvent();
        event.setDocId(docId);
        event.setLikeStatus(like);
        event.setLikeSumTotal(likeSumTotal);
        event.setPageType(pageType);
        EventBus.getDefault().post(event);
    }


    /**
     * When signed out, it shows a toast and opens login before returning false, so callers only
     * need to stop on false.
     */
    public static boolean checkLoggedIn(Context context) {
        boolean isLoggedIn = BiliAccount.getInstance(context).isLoggedIn();
        if (!isLoggedIn) {
            ToastHelper.showShort(context, R2.StringRes2.painting_login_pls);
            PaintingRouter.openLogin(context, 0);
            return false;
        }
        return true;
    }

    /**
     * Only flagOn picks the liked icon; flagOff and any other value give the unliked one.
     */
    public static int getLikeIconRes(int likeStatus) {
        int likeIcon = R2.DrawableRes2.ic_painting_detail_unlike;
        if (likeStatus == PaintingConstants.flagOn) {
            likeIcon = R2.DrawableRes2.ic_painting_detail_like;
        } else if (likeStatus == PaintingConstants.flagOff) {
            likeIcon = R2.DrawableRes2.ic_painting_detail_unlike;
        }
        return likeIcon;
    }

    /**
     * category must not be null, because a switch on a null String throws NullPointerException.
     * Unknown keys are returned unchanged.
     */
    public static String translateCategory(String category) {
        switch (category){
            case "illustration":
                return "插画";
            case "comic" :
                return "漫画";
            case "sifu" :
                return "私服";
            case "draw" :
                return "其他";
            case "cos" :
                return "Cosplay";
            default:
                return category;
        }
    }

    /**
     * Writes the clamped total back into the item. A total of 0 or less keeps the caller's
     * paintingLike text, 10000 and up goes through NumberFormatter.formatWCount2, and anything in
     * between is plain digits, so 523 gives "523". The icon only changes for flagOn or flagOff,
     * and a null item leaves both views untouched.
     */
    public static void bindLikeView(ImageView likeTv, TextView likeCount, PaintingItem dragonItem, String paintingLike) {
        if(dragonItem!=null){
            if(dragonItem.likeSumTotal<=0){
                dragonItem.likeSumTotal = 0;
            }else if(dragonItem.likeSumTotal>=10000){
                paintingLike = NumberFormatter.formatWCount2(dragonItem.likeSumTotal);
            }else{
                paintingLike = dragonItem.likeSumTotal+"";
            }
            if(dragonItem.like == PaintingConstants.flagOn){
                likeTv.setImageResource(R2.DrawableRes2.ic_painting_detail_like);
            }else if(dragonItem.like == PaintingConstants.flagOff){
                likeTv.setImageResource(R2.DrawableRes2.ic_painting_detail_unlike);
            }
            likeCount.setText(paintingLike);
        }
    }

}
