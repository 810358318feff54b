/*
 * Chooses and configures the pager for an IMax landing page, and starts the request that fetches
 * that page's data. createPager reads the bean's template style, builds the matching pager and
 * hands it the bean, page id and style. For video styles (which isVideoTemplate detects) it also
 * puts the first config's video into the pager's arguments, where BaseVideoIMaxPager reads it
 * back. loadImax builds the request from the account access key and the free-data state, then
 * enqueues it so the caller's callback gets the result.
 */
package com.bilibili.ad.adview.imax;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.ErrorReporter2;

import com.bilibili.ad.adview.imax.impl.imagefull.FullImgTextImax;
import com.bilibili.ad.adview.imax.impl.imagehalf.HalfImgTextImax;
import com.bilibili.ad.adview.imax.impl.videofull.FullVideoImax;
import com.bilibili.ad.adview.imax.impl.videohalf.HalfVideoImax;
import com.bilibili.ad.adview.imax.impl.videohalf.HalfVideoWithWebImax;
import com.bilibili.ad.adview.imax.model.AdIMaxBean;
import com.bilibili.adcommon.basic.model.VideoBean;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;

public class AdIMaxService {

    private static boolean isVideoStyle = false ;

    /**
     * Returns true only for styles 203 and 204; any exception while reading the style, such as a
     * null bean, gives false instead of propagating.
     */
    public static boolean isVideoTemplate(AdIMaxBean adBean) {
        boolean videoTemplate = false;
        try {
            int templateStyle = (int) adBean.templateStyle ;
            if( 203 ==  templateStyle || 204 ==  templateStyle){
                videoTemplate = true;
            }

        } catch (Exception e) {

        }
        return videoTemplate;
    }

    /**
     * Returns null when the style cannot be read or is not one of 201 to 204, so callers must
     * handle a missing pager.
     */
    public static BaseIMaxPager createPager(Activity activity, AdIMaxBean adBean, String pageid, int currentPosition, int feedBizid) {
        // -1 marks "no usable style" and skips the whole setup block below.
        int templateStyle = -1;
        BaseIMaxPager pager = null;
        try {
            templateStyle = (int) adBean.templateStyle;
        } catch (NumberFormatException e) {
            ErrorReporter2.report(e);
        }
        if (templateStyle != -1) {
            switch (templateStyle) {
                case 201:    //全屏图文
                    pager = new FullImgTextImax();
                    break;
                case 202:    //半屏图文
                    pager = new HalfImgTextImax();
                    break;
                case 203:      //全屏视频
                    pager = new FullVideoImax();
                    break;
                case 204:   //半屏视频
                    // Style 204 is split again on whether the first config has a web url.
                    if (adBean.getFirstConfigBean() != null && adBean.getFirstConfigBean().checkWeburl()) {    //带网页的半屏视频
                        pager = new HalfVideoWithWebImax();
                    } else {
                        //不带网页的半屏视频
                        pager = new HalfVideoImax();
                    }
                    break;
            }
            if (pager != null) {
                //传入参数
                pager.setAdBean(adBean);
                pager.setPageId(pageid);
                // The style is passed on as the pager's state, so the pager knows its own
                // template.
                pager.setState(templateStyle);
                if (isVideoTemplate(adBean)) {
                    if (adBean.getFirstConfigBean() != null && adBean.getFirstConfigBean().video != null) {
                        VideoBean videoBean = adBean.getFirstConfigBean().video;
                        // Resume from the feed position only when the ad video is the same video
                        // the feed was playing, matched by bizid.
                        if (videoBean.getBizid() == feedBizid) {
                            // Backs the start point off by 2000 and clamps at zero:
                            // currentPosition 5000 gives 3000, while 1500 gives -500 and becomes
                            // 0.
                            videoBean.position = currentPosition - 2000;
                            if (videoBean.position < 0) videoBean.position = 0;
                        }
                        // These keys must match the ones read in BaseVideoIMaxPager.onViewCreated.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("key_video_params", videoBean);
                        // Both bizids go along so the pager can later decide whether to broadcast
                        // its progress back to the feed.
                        bundle.putInt("key_video_feed_bizid", feedBizid);
                        bundle.putInt("key_video_imax_bizid", videoBean.getBizid());
                        pager.setArguments(bundle);
                    }
                }
            }
        }
        return pager;
    }

    /**
     * 加载 IMax 卡片时
     */
    public static void loadImax(String pageId, ApiCallback<AdIMaxBean> cb) {

        // Set to 1 only when a free-data card is in use on a carrier network.
        int unicomFree = 0 ;
        if (FreeDataPlayerUtils.isFreeDataCard(AppHolder.getApplication()) && FreeDataPlayerUtils.isCarrierNetwork()) {
            unicomFree = 1 ;
        }

        BiliAccount biliAccount = BiliAccount.getInstance(AppHolder.getApplication());
        String token = biliAccount.getAccessKey();
        // A missing or empty access key is sent as an empty string rather than null.
        if( TextUtils.isEmpty(token) ){
            token = "" ;
        }

        ImaxApi apiService = ServiceFactory.createService(ImaxApi.class);


        // Without free data, null is passed for unicom_free; Retrofit leaves a null query value
        // out of the url.
        ApiCall<GeneralResponse<AdIMaxBean>> apiCall = apiService.loadIMax(pageId,
                token, unicomFree == 1 ? "1" : null);

        // The request runs asynchronously, and the result or error reaches cb.
        apiCall.enqueue(cb) ;
    }


    @BaseUrl("https://ad-api.example/")
    public interface ImaxApi {
        /**
         * Fetches one landing page by its id, sending the access key and the optional free-data
         * flag as query parameters.
         */
        @GET("mgk/api/open_api/v1/landing_pages/{page_id}")
        ApiCall<GeneralResponse<AdIMaxBean>> loadIMax(@Path("page_id") String pageId,
                @Query("access_key") String accessKey,
                @Query("unicom_free") String unicom_free);
    }

}
