/*
 * Receives calls from the article page's JavaScript, parses each JSON payload with fastjson, and
 * hands the extracted values to the ColumnDetailPresenter taken from the bridge context's share
 * controller. Methods marked @JavascriptInterface are invoked on the WebView's bridge thread, not
 * the UI thread. Most handlers therefore parse on that thread, then post a Runnable through
 * HandlerFactory; the Runnable checks isDetached again, because the context can disappear between
 * the call and the run. Four handlers act directly on the calling thread instead: getArticleStats,
 * transParamFromH5ToApp, articlePlayerCardOperation and jumpArticleToCategory. Every handler that
 * parses does so inside its own try block, so a bad payload drops only that one call.
 */
package com.bilibili.column.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.ColumnRouter;
import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.JavaScriptBridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.column.base.ColumnMainProcessProvider;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.ui.detail.ColumnDetailPresenter;
import com.bilibili.column.ui.detail.image.ColumnImage;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ColumnJavaScriptInterface extends JavaScriptBridge {

    public static boolean enabled = false;

    /**
     * Passes the raw JSON string to onGetArticleInfo without parsing it. The call runs
     * synchronously on the calling thread with no try block, so any exception from the presenter
     * propagates back to the bridge.
     */
    @JavascriptInterface
    public void getArticleStats(final String mDataJson) {
        if ( isDetached() )
            return;

        ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onGetArticleInfo(mDataJson);

    }


    //JavaScript调用的回调标正在关注
    @JavascriptInterface
    public void attentionArticle(final String mDataJson) {
        try {
            // A missing or malformed payload throws inside the try, so the catch below handles it.
            JSONObject obj = JSONObject.parseObject(mDataJson);
            final String callbackId = obj.getString("callbackId");
            // getBoolean and getLong return boxed values that are unboxed here, so a missing
            // isAttention or mid throws into the catch. A missing fromMain just reads as false
            // through getBooleanValue.
            final boolean isAttention = obj.getBoolean("isAttention");
            final boolean fromMain = obj.getBooleanValue("fromMain");
            final long mid = obj.getLong("mid");
            // Nothing is posted without a callbackId, so a payload that lacks one is silently
            // dropped.
            if (!TextUtils.isEmpty(callbackId)) {
                HandlerFactory.post(0, new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked when the task runs, because the context can be gone by then
                        // even if it existed when JavaScript called in.
                        if ( isDetached() )
                            return;
                        ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onLikeClicked(mid, isAttention, fromMain, callbackId);
                    }
                });
            }
        } catch (Exception e) {
            // Unlike the other handlers, this one hands the exception to ErrorReporter2 rather
            // than logging it with BLog.
            ErrorReporter2.report(e);
        }
    }



    //收藏该文章
    @JavascriptInterface
    public void favoriteArticle(final String mDataJson) {
        try {
            JSONObject obj = JSON.parseObject(mDataJson);
            final String callbackId = obj.getString("callbackId");
            if (!TextUtils.isEmpty(callbackId)) {
                // isFav is read only after the callbackId check, so a payload with neither field
                // is ignored rather than throwing.
                final boolean isFav = obj.getBoolean("isFav");
                HandlerFactory.post(0, new Runnable() {
                    @Override
                    public void run() {
                        if ( isDetached() )
                            return;
                        ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onAttentionClicked(isFav,callbackId);
                    }
                });
            }

        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }


    //文章分享,获取文章Json数据
    @Override
    @JavascriptInterface
    public void showShareWindow(final String articleJson){
        try {
            final JSONObject object = JSON.parseObject(articleJson);
            // Posts only when parsing produced an object, and the parsed JSONObject itself is
            // handed to onRefreshRequested.
            if(object != null){
                HandlerFactory.post(0, new Runnable() {

                    @Override
                    public void run(){
                        if (isDetached() )
                            return;
                        ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onRefreshRequested(object);
                    }
                });
            }
        }catch (Exception e){
            BLog.e("ColumnJavaScriptInterface",e.getMessage());
        }

    }

    //发表回复
    @JavascriptInterface
    public void replyArticle(final String mDataJson) {
        try {
            JSONObject obj = JSON.parseObject(mDataJson);
            final String callbackId = obj.getString("callbackId");
            // replyData is serialized back to a string and parsed again into a BiliComment. If
            // replyData is missing, getJSONObject returns null and the toString call throws into
            // the catch. Unlike attentionArticle, the task is posted even when callbackId is
            // empty.
            final BiliComment comment = JSON.parseObject(obj.getJSONObject("replyData").toString(), BiliComment.class);
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached())
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).replyToComment(comment,callbackId);
                }
            });
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //文章评论页点赞
    @JavascriptInterface
    public void favoriteArticleReply(final String articleJson){
        try {
            JSONObject obj = JSON.parseObject(articleJson);
            final String callbackId = obj.getString("callbackId");
            // Same replyData handling as replyArticle. isFav is unboxed, so it must be present or
            // the whole call is dropped.
            final boolean isFav = obj.getBoolean("isFav");
            final BiliComment comment = JSON.parseObject(obj.getJSONObject("replyData").toString(),BiliComment.class);
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached())
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).likeComment(comment,isFav, callbackId);
                }
            });
        }catch (Exception e){
            BLog.e("ColumnJavaScriptInterface",e.getMessage());
        }
    }

    @JavascriptInterface
    public void stepOnArticleReply(final String articleJson){
        try {
            JSONObject obj = JSON.parseObject(articleJson);
            final String callbackId = obj.getString("callbackId");
            // isStepOn must be present, because unboxing a missing value throws before anything is
            // posted.
            final boolean isStepOn = obj.getBoolean("isStepOn");
            final BiliComment comment = JSON.parseObject(obj.getJSONObject("replyData").toString(), BiliComment.class);
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached())
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).dislikeComment(comment,isStepOn,callbackId);
                }
            });
        }catch (Exception e){
            BLog.e("ColumnJavaScriptInterface",e.getMessage());
        }
    }

    //显示评论表单editcomment
    @JavascriptInterface
    public void showArticleReply(final String articleJson) {
        try {
            JSONObject obj = JSON.parseObject(articleJson);
            // isShow is required, while pos falls back to 0 when absent because getIntValue
            // defaults it.
            final boolean isShow = obj.getBoolean("isShow");
            final int pos = obj.getIntValue("pos");
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).showError(isShow,pos);
                }
            });
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //举报评论，拉黑用户
    @JavascriptInterface
    public void showBlackAndReport(final String articleJson) {
        try {
            JSONObject obj = JSON.parseObject(articleJson);
            final String callbackId = obj.getString("callbackId");
            // A missing replyData throws here as in replyArticle, and the comment and callbackId
            // go to showCommentDetail together.
            final BiliComment comment = JSON.parseObject(obj.getJSONObject("replyData").toString(), BiliComment.class);
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).showCommentDetail(comment, callbackId);
                }
            });
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }



    //文章精彩回复内容
    @JavascriptInterface
    public void showHotReply(final String articleJson) {
        try {
            // A missing aid unboxes a null Long and throws before anything is posted.
            final long aid = JSON.parseObject(articleJson).getLong("aid");
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).openRelatedArticle(aid);
                }
            });

        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //显示大图
    @JavascriptInterface
    public void preViewImages(final String imagesJson) {
        // Checked up front, not only inside the Runnable, because the loop below reads the
        // activity from the context to convert sizes.
        if (isDetached() )
            return;

        try {
            JSONObject obj = JSON.parseObject(imagesJson);
            JSONArray images = obj.getJSONArray("images");
            final List<ColumnImage> columnImageList = new ArrayList<ColumnImage>();

            // currentIndex is unboxed before any image is read, so a payload without it fails as a
            // whole.
            final int currentIndex = obj.getInteger("currentIndex");
            // A missing or empty images array still posts an empty list along with the given
            // index.
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    ColumnImage image = JSON.parseObject(images.getJSONObject(i).toString(), ColumnImage.class);
                    // Each URL goes through toAbsoluteUrl. Only positive sizes are converted from
                    // dp to pixels, so zero or negative values pass through unchanged.
                    image.mUrl = ColumnUtils.toAbsoluteUrl(image.mUrl);
                    if (image.mWidth > 0) {
                        image.mWidth = ColumnUtils.dpToPx(bridge.obtainContext().getActivity(),
                                image.mWidth);
                    }
                    if (image.mHeight > 0) {
                        image.mHeight = ColumnUtils.dpToPx(bridge.obtainContext().getActivity(),
                                image.mHeight);
                    }
                    if (image.mOriginWidth > 0) {
                        image.mOriginWidth = ColumnUtils.dpToPx(bridge.obtainContext().getActivity(), image.mOriginWidth);
                    }
                    if (image.mOriginHeight > 0) {
                        image.mOriginHeight = ColumnUtils.dpToPx(bridge.obtainContext().getActivity(), image.mOriginHeight);
                    }
                    columnImageList.add(image);
                }
            }
            // The list is built fully on the calling thread and handed over once, so the Runnable
            // never touches the JSON.
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).showImages(columnImageList, currentIndex);
                }
            });


        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    @JavascriptInterface
    public void showUpSpace(final String mJson) {
        try {
            JSONObject obj = JSON.parseObject(mJson);
            // Only mid is required; name and tab arrive at onForwardClicked as null if they are
            // absent.
            final long mid = obj.getLong("mid");
            final String name = obj.getString("name");
            final String tab = obj.getString("tab");
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onForwardClicked(mid, name,tab);
                }
            });
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //发送硬币
    @JavascriptInterface
    public void sendArticleCoin(final String articleJson) {
        try {
            JSONObject object = JSON.parseObject(articleJson);
            final String callbackId = object.getString("callbackId");
            final int coinNum = object.getIntValue("coinNum");

            // The tracking event is posted on the calling thread before the coin task, and even if
            // the context later turns out to be detached. coinNum defaults to 0 when missing.
            ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.ARTICLE_COIN));

            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).payCoin(coinNum,callbackId);
                }
            });

        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //点赞回复UP主加关注
    @JavascriptInterface
    public void hotReplyArticleAttention(String mDataJson) {
        try {
            JSONObject obj = JSON.parseObject(mDataJson);
            final String callbackId = obj.getString("callbackId");
            final boolean isAttention = obj.getBoolean("isAttention");
            // Follows the attentionArticle pattern, with isRecommend in place of fromMain and
            // onFavoriteClicked as the target, but logs failures instead of reporting them.
            final boolean isRecommend = obj.getBooleanValue("isRecommend");
            final long mid = obj.getLong("mid");
            if(!TextUtils.isEmpty(callbackId)) {
                HandlerFactory.post(0, new Runnable() {
                    @Override
                    public void run() {
                        if ( isDetached() )
                            return;
                        ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onFavoriteClicked(mid, isAttention, isRecommend, callbackId);
                    }
                });
            }
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }


    //传递滑动数值
    @JavascriptInterface
    public void transParamFromH5ToApp(final String articleJson) {
        try {
            JSONObject object = JSON.parseObject(articleJson);
            // Calls setPageSource directly on the calling thread instead of posting. A missing
            // comment_top_offset becomes 0.
            final int comment_top_offset = object.getIntValue("comment_top_offset");
            if (isDetached() )
                return;
            ( ( ColumnDetailPresenter)bridge.obtainContext().getShareController() ).setPageSource(comment_top_offset);
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //H5调用跳转app搜索
    @JavascriptInterface
    public void searchArticleTag(String articleString) {
        try {
            JSONObject object = JSON.parseObject(articleString);
            String callbackId = object.getString("callbackId");
            // Only tag is forwarded to openUrl, and a missing tag reaches it as null.
            final String tag = object.getString("tag");

            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).openUrl(tag);
                }
            });
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }


    //添加至稍后再看
    @JavascriptInterface
    public void articlePlayerCardOperation(String articleString) {

        // Checked before parsing, because the watch-later branch reads the activity from the
        // context.
        if (isDetached() )
            return;

        try {
            JSONObject object = JSON.parseObject(articleString);
            String avId = object.getString("avId");
            String opt = object.getString("opt");

            // opt 1: add watch later
            if ("1".equals(opt)) {
                Uri moduleUri = ColumnMainProcessProvider.getProviderUri(bridge.obtainContext().getActivity());
                Bundle bundle = new Bundle();
                // avId must parse as an int. A missing or non-numeric value, or one beyond int
                // range such as 3000000000, throws NumberFormatException and skips both the
                // provider call and the tracking event.
                bundle.putInt("avid", Integer.parseInt(avId));
                // A synchronous ContentResolver.call on the provider URI with method
                // method_watch_later, an empty arg string and the avid bundle, made from the
                // calling thread.
                bridge.obtainContext().getActivity().getContentResolver().call(
                        moduleUri, "method_watch_later", "", bundle);

                // Tracked only after the provider call returns without throwing; any opt other
                // than "1" does nothing at all.
                ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.WATCH_LATER));
            }
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //跳转至分区

    @JavascriptInterface

    public void jumpArticleToCategory(String columnCategory) {

        if ( isDetached() )
            return;

        try {
            JSONObject object = JSON.parseObject(columnCategory);
            String categoryId = object.getString("categoryId");
            String tagId = object.getString("tagId");
            // Both ids are parsed as longs. A missing field makes Long.parseLong throw
            // NumberFormatException, so nothing opens. The route is opened directly from the
            // calling thread.
            ColumnRouter.openTag(bridge.obtainContext().getActivity(),
                    Long.parseLong(categoryId), Long.parseLong(tagId));
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }

    //文章详情
    //添加至收藏夹
    @JavascriptInterface
    public void collectionArticle(String articleStr) {
        try {
            JSONObject object = JSON.parseObject(articleStr);
            String callbackId = object.getString("callbackId");
            final boolean isCollection = object.getBoolean("isCollection");
            // The collection tracking event fires only when adding, but the presenter is told in
            // both cases through onLikeResult.
            if (isCollection) {
                ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.ARTICLE_COLLECTION));
            }
            HandlerFactory.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isDetached() )
                        return;
                    ((ColumnDetailPresenter)bridge.obtainContext().getShareController()).onLikeResult(isCollection,callbackId);
                }
            });
        } catch (Exception e) {
            BLog.e("ColumnJavaScriptInterface", e.getMessage());
        }
    }


    //文章取消分享
    @JavascriptInterface
    public void articleShareImageCannel(){
        // Takes no payload. The Runnable casts the host activity to ColumnDetailActivity, so it
        // assumes the bridge is hosted there.
        HandlerFactory.post(0, new Runnable() {
            @Override
            public void run() {
                if ( isDetached() )
                    return;
                ((ColumnDetailActivity)bridge.obtainContext().getActivity()).cancelPictureShare();
            }
        });

    }

    /**
     * True once the bridge's context is gone. Every handler checks this before it touches the
     * presenter or the activity.
     */
    private boolean isDetached(){
        return bridge.obtainContext() == null;
    }

}
