/*
 * Static helpers shared by player and season screens: typed view lookup, image loading through the
 * app's ImageLoader or directly through Fresco, account and VIP queries, Chinese episode and
 * update text, number and duration formatting, and small UI utilities. The sized image loaders
 * turn dp sizes into pixels with the screen density, using 2 when no Context is given. They then
 * hand those sizes and the URL to ImageUrlProcessor.buildUrl before loading. The Fresco loaders
 * each build an ImageRequest and install it through setImageRequest. The text helpers rely on
 * isNumeric and isSeriesType to choose between 话 and 集 wording and between numeric and free-text
 * index layouts.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.data.page.review.UserVip;
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.bangumi.ui.detail.review.VipBean;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageOptions;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.xpref.XprefManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class BangumiHelper {

    /**
     * The generic return lets callers assign the result to any View subtype without a cast. A
     * mismatched type fails with ClassCastException at the caller's assignment, not here.
     */
    @CheckResult
    public static <T extends View> T findView(@NonNull View self, @IdRes int id) {
        return self.findViewById(id);
    }

    /**
     * Same unchecked lookup as findView, but searched from the Activity's window.
     */
    @CheckResult
    public static <T extends View> T findActivityView(@NonNull Activity self, @IdRes int id) {
        return self.findViewById(id);
    }

    /**
     * Empty URLs and absolute http or https URLs pass through unchanged. Anything else, such as a
     * scheme-relative URL starting with "//", gets "https:" prefixed so the loader receives a full
     * URL.
     */
    public static void loadImageUrl(String url, ImageView image) {
        if (TextUtils.isEmpty(url) || url.startsWith("https://") || url.startsWith("http://")) {
            ImageLoader.getInstance().loadImageWithListener(url, image, ImageLoadMonitor.INSTANCE);
        } else {
            ImageLoader.getInstance().loadImageWithListener("https:" + url, image, ImageLoadMonitor.INSTANCE);
        }
    }

    /**
     * 根据尺寸加载图片。
     */
    public static void loadPoster(Context context, ImageView imageView, String url) {
        // Without a Context the density is taken as 2, so the poster is requested at 240×320 px.
        // At density 3 it is 360×480 px.
        float density = context == null ? 2 : context.getResources().getDisplayMetrics().density;
        loadResized(imageView, url, dpToPxScaled(120, density), dpToPxScaled(160, density));
    }

    /**
     * 根据尺寸加载图片。
     */
    public static void loadSquareThumb(Context context, ImageView imageView, String url) {
        float density = context == null ? 2 : context.getResources().getDisplayMetrics().density;
        loadResized(imageView, url, dpToPxScaled(60, density), dpToPxScaled(60, density));
    }

    /**
     * 根据尺寸加载图片。
     */
    public static void loadLandscapeCover(Context context, ImageView imageView, String url) {
        float density = context == null ? 2 : context.getResources().getDisplayMetrics().density;
        // Landscape 120×75 dp, for example 240×150 px at density 2.
        loadResized(imageView, url, dpToPxScaled(120, density), dpToPxScaled(75, density));
    }

    public static void loadBanner(Context context, ImageView imageView, String url) {
        float density = context == null ? 2 : context.getResources().getDisplayMetrics().density;
        // Density is capped at 2 for banners, so a density-3 screen still requests 640×200 px
        // rather than 960×300.
        loadResized(imageView, url, dpToPxScaled(320, Math.min(2, density)), dpToPxScaled(100, Math.min(2, density)));
    }

    public static void loadSmallIcon(Context context, ImageView imageView, String url) {
        float density = context == null ? 2 : context.getResources().getDisplayMetrics().density;
        // Square 30 dp icon, 60×60 px at density 2.
        loadResized(imageView, url, dpToPxScaled(30, density), dpToPxScaled(30, density));
    }

    public static void loadMediumIcon(Context context, ImageView imageView, String url) {
        float density = context == null ? 2 : context.getResources().getDisplayMetrics().density;
        // Square 56 dp icon, for example 84×84 px at density 1.5.
        loadResized(imageView, url, dpToPxScaled(56, density), dpToPxScaled(56, density));
    }

    /**
     * Every sized loader ends here. The pixel size is folded into the URL by ImageUrlProcessor,
     * and the load is reported to ImageLoadMonitor like the unsized loadImageUrl path.
     */
    private static void loadResized(ImageView image, String url, int width, int height) {
        String buildUrl = ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWebp(url, width, height, true));
        ImageLoader.getInstance().loadImageWithListener(buildUrl, image, ImageLoadMonitor.INSTANCE);
    }

    public static void loadGif(SimpleDraweeView draweeView,
                               String url,
                               int width,
                               int height,
                               Boolean autoRun) {
        // The URL is built with the ".gif" suffix and a thumbnail quality that StaticImageView
        // resolves from the view's context, so the quality can vary by device.
        String buildUrl = ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWithQuality(
                url, width, height, true, ".gif",
                StaticImageView.resolveThumbQuality(draweeView.getContext())));
        ImageOptions imageOptions = new ImageOptions();
        // Playback starts on display only when autoRun is true.
        imageOptions.setAutoPlay(autoRun);
        ImageLoader.getInstance().loadImageWithOptions(buildUrl, draweeView, imageOptions);
    }

    public static void loadResource(ImageView image, int resId) {
        // Shows a local drawable by setting it as the placeholder, so no URL request is made.
        ImageLoader.getInstance().setPlaceholder(resId, image);
    }

    public static void loadFresco(String imageUrl,
                                  GenericDraweeView draweeView,
                                  int width, int height) {
        // Any exception raised while parsing the URI, building the request or setting the
        // controller is reported to ErrorReporter2 and not rethrown to the caller.
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUrl))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            setImageRequest(draweeView, request);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Shows the image blurred (Fresco's iterative box blur: iterations passes of blurRadius), as a
     * page's background behind its cover.
     */
    public static void displayBackground(String imageUrl, GenericDraweeView draweeView,
                                         int iterations, int blurRadius) {
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUrl))
                    .setPostprocessor(new ImagePostprocessor(iterations, blurRadius))
                    .build();
            setImageRequest(draweeView, request);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /** Shows the request's image in the view, in place of the view's current controller. */
    private static void setImageRequest(GenericDraweeView draweeView, ImageRequest request) {
        // Passing the view's current controller lets Fresco reuse it for the new request instead
        // of allocating a fresh one.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .build();
        draweeView.setController(controller);
    }

    public static void loadWithFallback(String imageUrl,
                                        StaticImageView draweeView,
                                        int width, int height) {
        // Prefers the view's thumbnail URL for this image. When that is null or empty, the
        // original URL is loaded at the same resize bounds.
        String thumbnailUrl = draweeView.getThumbnailUrl(imageUrl);
        if (TextUtils.isEmpty(thumbnailUrl))
            loadFresco(imageUrl, draweeView, width, height);
        else
            loadFresco(thumbnailUrl, draweeView, width, height);
    }

    public static boolean isLoggedIn(Context context) {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    public static String getAccountToken() {
        // A missing access key is turned into "", so callers can append it to requests without a
        // null check.
        String accessKeyString = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        return accessKeyString == null ? "" : accessKeyString;
    }

    public static String getUserIdString(Context context) {
        return String.valueOf(getUserId(context));
    }

    public static long getUserId(Context context) {
        return BiliAccount.getInstance(context).getMid();
    }

    public static String getUserAvatar(Context context) {
        // Returns "" when the account has no cached info, for example when no user is logged in.
        AccountInfo accountInfo2 = BiliAccount.getInstance(context).getAccountInfo2();
        return accountInfo2 == null ? "" : accountInfo2.getAvatar();
    }

    public static String getUserName(Context context) {
        AccountInfo accountInfo2 = BiliAccount.getInstance(context).getAccountInfo2();
        return accountInfo2 == null ? "" : accountInfo2.getUserName();
    }

    public static boolean isSeasonVip(@Nullable BangumiUniformSeason season) {
        // A null season or a season without userStatus counts as non-VIP.
        if (season != null && season.userStatus != null) {
            return season.userStatus.isVip;
        }
        return false;
    }

    public static boolean isCurrentUserVip() {
        AccountInfo accountInfo2 = BiliAccount.getInstance(BiliContext.getApplication()).getAccountInfo2();
        // VIP here means vipType 2 together with vipStatus 1. isVipStatus, isUserVip and
        // isVipBeanActive test the same pair on their own inputs.
        return accountInfo2 != null && accountInfo2.getVipInfo() != null && accountInfo2.getVipInfo().getVipType() == 2 &&  accountInfo2.getVipInfo().getVipStatus() == 1 ;
    }

    public static boolean isVipStatus(int vipType, int vipStatus) {
        return vipType == 2 && vipStatus == 1;
    }

    public static boolean isUserVip(@Nullable UserVip vip) {
        return vip != null && vip.type == 2 && vip.status == 1;
    }

    public static boolean isVipBeanActive(@Nullable VipBean vip) {
        return vip != null && vip.getVipType() == 2 && vip.getVipStatus() == 1;
    }

    public static boolean isFromH5(Uri routeUri) {
        if (routeUri != null) {
            // Only the exact value "1" for url_from_h5 returns true. A null URI, a missing
            // parameter or any other value returns false.
            String isFromH5 = routeUri.getQueryParameter("url_from_h5");
            return !TextUtils.isEmpty(isFromH5) && "1".equals(isFromH5);
        }
        return false;
    }

    public static SpannableString highlightText(Context context, String text) {
        SpannableString ss = new SpannableString(text);
        // Both spans cover the whole text. SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at
        // either edge is not coloured or bolded.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceIds2.ColorIds.theme_color_secondary)), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static boolean isSeriesType(int type) {
        // Types 1 and 4 are counted as series. The episode and progress formatters then say 话 for
        // them and 集 for the rest.
        switch (type) {
            case 1:
            case 4: // 国产
                return true;
            default:
                return false;
        }
    }

    public static String getReviewTypeName(Context context, int type) {
        int strId;
        // Types outside 1 to 5 fall back to the full-network search label.
        switch (type) {
            case 1:
                strId = ResourceIds2.Strings.bangumi_review_type_bangumi;
                break;
            case 2:
                strId = ResourceIds2.Strings.bangumi_review_type_movie;
                break;
            case 3:
                strId = ResourceIds2.Strings.bangumi_review_type_documentary;
                break;
            case 4:
                strId = ResourceIds2.Strings.bangumi_review_type_domestic;
                break;
            case 5:
                strId = ResourceIds2.Strings.bangumi_review_type_tv;
                break;
            default:
                strId = ResourceIds2.Strings.bangumi_search_type_fullnet_tv;
                break;
        }
        return context.getResources().getString(strId);
    }

    public static String formatEpisodeIndex(String title, int pubType, boolean bSuffix) {
        boolean isSereis = false;
        // Only numeric titles are rewritten; others return unchanged. For example "12" with
        // pubType 1 and no suffix gives "第12话", and with pubType 3 and bSuffix it gives "第 12 集".
        // isNumeric also accepts "-3" and "1.5".
        if (isNumeric(title)) {
            if (isSeriesType(pubType)) {
                isSereis = true;
            }
            if (!bSuffix) {
                title = isSereis ? String.format("第%s话", new Object[]{title}) : String.format("第%s集", new Object[]{title});
            } else if (isSereis) {
                title = String.format("第 %s 话", new Object[]{title});
            } else {
                title = String.format("第 %s 集", new Object[]{title});
            }
        }
        return title;
    }

    public static String formatEpisodeIndexDefault(String title, int pubType) {
        return formatEpisodeIndex(title, pubType, false);
    }

    public static String formatUpdateTo(String index, boolean bSuffix) {
        // A numeric index "12" becomes "更新至第12话", or "更新至第 12 话" with bSuffix. A text index "SP"
        // becomes "更新至SP", or "更新至 SP " with a trailing space when bSuffix is set.
        if (isNumeric(index)) {
            return !bSuffix ? String.format("更新至第%s话", new Object[]{index}) : String.format("更新至第 %s 话", new Object[]{index});
        } else {
            return !bSuffix ? String.format("更新至%s", new Object[]{index}) : String.format("更新至 %s ", new Object[]{index});
        }
    }

    public static String formatPublishProgress(Context context, String index, boolean bSuffix, int pubType) {
        // Numeric indexes use the series or the other resource pair, depending on pubType. pubType
        // 2 uses a fixed string that ignores the index. Non-numeric indexes use their own pair,
        // and bSuffix picks the spaced variant.
        if (isNumeric(index)) {
            if (isSeriesType(pubType)) {
                return context.getString(bSuffix ? ResourceIds2.Strings.bangumi_detail_publish_progress_pgc_with_space : ResourceIds2.Strings.bangumi_detail_publish_progress_pgc_without_space, index);
            } else if (pubType == 2) {
                return context.getString(ResourceIds2.Strings.bangumi_detail_publish_all_movie);
            } else {
                return context.getString(bSuffix ? ResourceIds2.Strings.bangumi_detail_publish_progress_ohter_with_space : ResourceIds2.Strings.bangumi_detail_publish_progress_ohter_without_space, index);
            }
        } else {
            return context.getString(bSuffix ? ResourceIds2.Strings.bangumi_detail_publish_progress_index_not_number_with_space : ResourceIds2.Strings.bangumi_detail_publish_progress_index_not_number_without_space, index);
        }
    }

    public static String formatIndexText(String index) {
        return formatUpdateTo(index,false);
    }

    /**
     * 番剧简略信息的剧集更新状态
     */
    public static String formatBriefStatus(BangumiBrief briefInfo) {
        // A null brief gives "", so list bindings can set it directly.
        if(briefInfo == null){
            return "";
        }
        if (briefInfo.isFinish) {
            // Finished shows the total, for example totalCount 24 gives "全24话".
            return "全" + briefInfo.totalCount + "话";
        } else {
            if (briefInfo.isStarted == 1) {
                String index = briefInfo.newestIndex;
                // For a started season, "-1" as the newest index means no numbered episode yet,
                // shown as "连载中". Any other value goes through formatUpdateTo.
                if ("-1".equals(index)) {
                    index = "连载中";
                } else {
                    index = formatUpdateTo(index, false);
                }
                return index;
            } else {
                return "即将开播";
            }
        }
    }
    /**
     * 番剧简略信息的剧集更新状态
     */
    public static String formatBriefPlusStatus(BangumiBriefPlus briefPlus) {
        if (briefPlus == null){
            return "";
        }
        if (briefPlus.isFinish) {
            // Unlike formatBriefStatus, finished reads "已完结，24话全" for totalCount 24, and no
            // isStarted check is made.
            return String.format("已完结，%s话全", briefPlus.totalCount);
        } else {
            String index = briefPlus.newestIndex;
            // Here "-1" means not yet aired, not ongoing as in formatBriefStatus.
            if ("-1".equals(index)) {
                index = "即将开播";
            } else {
                index = formatIndexText(index);
            }
            return index;
        }
    }

    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // The whole string must match: an optional minus sign, digits, and an optional fraction.
        // So "1.", ".5" and "" are not numeric. The pattern is compiled again on every call.
        return Pattern.compile("-?\\d+(\\.\\d+)?").matcher(str).matches();
    }

    public static int parseIntOrDefault(String intStr,int defalut){
        // Null or empty input returns the default without reporting. Malformed or out-of-int-range
        // text, such as "99999999999", is reported and also yields the default.
        if (TextUtils.isEmpty(intStr)){
            return defalut;
        }
        try {
            return Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            ErrorReporter2.report(e);
        }
        return defalut;
    }

    /**
     * 处理网络请求返回的VIP错误信息。
     *
     * @param act context
     * @param error    exception
     * @return true if handled
     */
    public static boolean handleVipError(Context act, @Nullable Throwable error) {
        // Both conditions must hold: an Activity to host the dialog, and a BiliApiException
        // carrying one of the two handled codes. Otherwise false is returned so the caller handles
        // the error itself.
        if (act instanceof Activity && error instanceof BiliApiException) {
            BiliApiException apiException = (BiliApiException) error;
            if (apiException.mCode == 61001 || apiException.mCode == 61002) {
                ErrorCodeHandler.showAuthorityDialog((Activity) act, apiException.mCode, apiException.getMessage());
                return true;
            }
        }
        return false;
    }

    public static VectorDrawableCompat createVectorDrawable(Context context, int resId, int color) {
        // color is passed to ThemeUtils.getColorById as an id and resolved there. The tint then
        // applies to the whole drawable.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), resId, null);
        DrawableCompat.setTint(drawable, ThemeUtils.getColorById(context, color));
        return drawable;
    }

    public static void scrollToPositionSmooth(final RecyclerView listView, int targetIndex) {
        if (listView != null) {
            // A negative target jumps straight to the top with no animation.
            if (targetIndex < 0) {
                listView.scrollToPosition(0);
                return;
            }
            // When the first attached child sits after the target, the list jumps to the target
            // first without animation.
            int firstItem = listView.getChildAdapterPosition(listView.getChildAt(0));
            if (firstItem > targetIndex) {
                listView.scrollToPosition(targetIndex);
            }
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    public static Intent buildViewIntent(Context context, String uri) {
        try {
            // The intent is limited to this app's package. It is returned only when at least one
            // activity in the package resolves it. Otherwise, or when parsing or the query throws,
            // the result is null.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
            if (context.getPackageManager().queryIntentActivities(i, 65536).size() > 0) {
                return i;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return null;
    }

    public static int parseIntSafe(String raw) {
        try {
            // Null or malformed text gives -1, which cannot be told apart from a genuine "-1".
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, for example
        // 10 dp at density 2.75 gives 28.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int dpToPxScaled(int dp, float scale) {
        // Same rounding as dpToPx with an explicit scale, for example 30 dp at 2.625 gives 78.75 +
        // 0.5, truncated to 79.
        return (int) (((float) dp) * scale + 0.5f);
    }

    @Nullable
    public static JSONObject getPgcSentinelConfig() {
        JSONObject config = null;
        // Reads the raw string from remote config. A parse exception is reported and null is
        // returned, so callers must null-check the result.
        String cloudConfig = RemoteConfig.getInstance().getString("pgc_sentinel_config");
        try {
            config = JSONObject.parseObject(cloudConfig);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return config;
    }

    public static boolean isDarkTheme(Context context){
        SharedPreferences prefs = XprefManager.getSharedPreferences(context.getApplicationContext(), "bili_preference");
        // Only a stored value of 1 counts as dark. A missing key reads as 2, so the default is
        // false.
        int day_and_night = prefs.getInt("theme_entries_current_key", 2);
        return day_and_night == 1;
    }

    @Nullable
    public static String getUriQueryParam(Intent intent, String queryKey){
        // Reads the URI stored as the "uri" string extra. Returns null when that extra is absent
        // or empty, or when the URI has no such parameter.
        String parcelables = intent.getStringExtra("uri");
        if(!TextUtils.isEmpty(parcelables)){
            return Uri.parse(parcelables).getQueryParameter(queryKey);
        }
        return null;
    }

    public static SpannableString indentText(String text,int indent) {
        SpannableString ss = new SpannableString(text);
        if (!TextUtils.isEmpty(text)) {
            // Standard(indent, 0) indents the first line by indent pixels and later lines by 0.
            // Empty text gets no span.
            LeadingMarginSpan.Standard standard = new LeadingMarginSpan.Standard(indent, 0);
            ss.setSpan(standard, 0, text.length(), 0);
        }
        return ss;
    }

    /**
     * Measures the view without size constraints.
     *
     * @return width
     */
    public static int measureTextWidth(@NotNull TextView tv) {
        // UNSPECIFIED in both directions gives the width the text wants with no limit. The call
        // overwrites the view's measured size until its next layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(w, h);
        return tv.getMeasuredWidth();
    }

    /**
     * format duration
     * 00:00:00
     *
     * @param duration seconds
     */
    public static String formatDuration(long duration) {
        StringBuilder sb = new StringBuilder();
        // euro holds whole hours, including hours from full days: days×24 plus the leftover hours.
        // week holds minutes and day holds seconds. For example 3725 s gives 1, 2 and 5, and 90000
        // s gives euro = 1 + 1×24 = 25.
        long euro = (duration % (24 * 3600) / 3600) + duration / (24 * 3600) * 24;
        long week = duration % (24 * 3600) % 3600 / 60;
        long day = duration % (24 * 3600) % 3600 % 60;
        String euroStr = padZero(String.valueOf(euro));
        String weekStr = padZero(String.valueOf(week));
        String dayStr = padZero(String.valueOf(day));

        // The hour field appears only when nonzero: 65 s gives "01:05" and 3725 s gives
        // "01:02:05". Hours above 99 print with all their digits.
        if (euro > 0) {
            sb.append(euroStr).append(":");
        }
        sb.append(weekStr).append(":");
        sb.append(dayStr);
        return sb.toString();
    }

    private static String padZero(String str) {
        // Only single-character strings gain a leading zero, so "7" becomes "07" and "123" is
        // unchanged.
        if (1 == str.length()) {
            return "0" + str;
        } else {
            return str;
        }
    }

    public static String getStringById(@StringRes int strId) {
        // Returns "" when the application has not been set on BiliContext yet.
        if (BiliContext.getApplication() != null) {
            return BiliContext.getApplication().getString(strId);
        } else {
            return "";
        }
    }

    /**
     * Matches '#' followed by exactly 6 or 8 hex digits. Both ends are anchored.
     */
    static Pattern HEX_COLOR_PATTERN = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$", Pattern.CASE_INSENSITIVE);

    public static boolean matchesHexColor(String color) {
        Matcher matcher = HEX_COLOR_PATTERN.matcher(color);
        // Because the pattern is anchored at both ends, find() succeeds only when the whole string
        // matches.
        return matcher.find();
    }

    public static int applyAlpha(int baseColor, float alpha) {
        // alpha is scaled to 0–255, truncated, then clamped. For example 0.5 gives 127, and 1.5
        // gives 382, clamped to 255. Any alpha already in baseColor is discarded and replaced.
        int alphaInt = (int) (255 * alpha);
        int alphaMin = Math.max(0, alphaInt);
        alphaInt = Math.min(0xFF, alphaMin);
        return (alphaInt << 24) + (baseColor & 0x00FFFFFF);
    }

    public static int getDownloadStateIcon(VideoDownloadEntry<?> entry) {
        // A null entry or a stopped download gives -1, meaning no icon. The checks run in order:
        // finished, then error, then waiting in the queue. Anything else counts as in progress.
        if (entry == null || entry.isStopped()) {
            return -1;
        }
        if (entry.isFinished()) {
            return ResourceIds2.Drawable2.ic_download_completed;
        } else if (entry.hasError()) {
            return ResourceIds2.Drawable2.ic_download_error;
        } else if (entry.isWaitingToStart()) {  //队列里面空闲等待
            return ResourceIds2.Drawable2.ic_download_stop;
        }
        return ResourceIds2.Drawable2.ic_download_in_progress;
    }

    public static String getNetworkTypeName() {
        // Returns null when automatic media source switching is on. Otherwise it returns the
        // chosen source number as a string.
        if (PlayerSettings.PlaybackSettings.isMediaSourceAutoSwitch(BiliContext.getApplication())) {
            return null;
        }
        int netWorkType = PlayerSettings.PlaybackSettings.getMediaSource(BiliContext.getApplication());
        return String.valueOf(netWorkType);
    }
}
