/*
 * Static entry points that open screens and call actions for column articles through the global
 * router, mostly by attaching extras and opening a scheme URL. Several methods funnel into the URI
 * resolver action with a bili_only flag of 0 or 1, while resolveIntent returns an Intent instead
 * of opening one. Shared state includes the cached vip-label flag, filled by refreshNewVipLabel
 * and read by isNewVipLabel, and the request code reused for article launches. Links matching the
 * IM URL prefixes are decoded locally from a params query before routing.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.base.ColumnMainProcessProvider;
import com.bilibili.column.base.UrlConstants;
import com.mall.base.context.MallUrlResolver;
import com.bilibili.column.ui.hotspot.ColumnHotspotDetailFragment;
import com.bilibili.column.web.freedata.FreeDataTransModel;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class ColumnRouter {
    /**
     * Stays false until refreshNewVipLabel has run at least once.
     */
    private static boolean newVipLabelEnabled;

    /**
     * Attached to every article launch from openArticleWithSource; it is public and mutable, so a
     * change affects all later launches.
     */
    public static int requestCode = 100;

    public static String articleIdKey = "article_id";

    public static String likeCountKey = "like_count";

    //login
    public static void openLogin(Context context, int code) {
        Router.getGlobal()
                .withContext(context)
                .withRequestCode(code)
                .open("activity://main/login/");
    }


    // AuthorSpace
    public static void openAuthorSpace(Context context, long mid, String name) {
        Router.getGlobal().withContext(context)
                .withExtra("mid", mid)
                .withExtra("name", name)
                .open("activity://main/authorspace");
    }

    public static void openAuthorContribute(Context context, long mid, String name) {
        // Same author-space route as openAuthorSpace, plus anchor_tab set to contribute_article.
        Router.getGlobal().withContext(context)
                .withExtra("mid", mid)
                .withExtra("name", name)
                .withExtra("anchor_tab", "contribute_article")
                .open("activity://main/authorspace");
    }

    // Comments
    public static void openCommentDetail(Context context, int oidType, long oid, long commentId) {
        // The comment builder assembles the extras, which then go to the route as one bundle.
        Bundle bundle = new CommentRouter.Builder()
                .setType(oidType)
                .setOid(oid)
                .setCommentId(commentId)
                .build();
        Router.getGlobal()
                .withContext(context)
                .withExtras(bundle)
                .open("activity://comment2/detail");

    }

    public static boolean isNewVipLabel() {
        return newVipLabelEnabled;
    }


    /**
     * Each call overwrites the cached flag, so isNewVipLabel reflects only the latest refresh.
     */
    public static void refreshNewVipLabel(Context context) {
        // A synchronous get on the action; its result must be a Boolean, since the cast unboxes it
        // before caching.
        Object object = Router.getGlobal()
                .withContext(context)
                .get("action://main/account/is-new-vip-label/");
        newVipLabelEnabled = (boolean) object;
    }

    public static void openHotComments(Context context, int oidType, long oid) {
        CommentRouter.openHotIntent(context,
                new CommentRouter.Builder()
                        .setType(oidType)
                        .setOid(oid)
                        .setTitle(context.getString(ColumnRes.StringRes2.comment2_hots_title))
                        .build()
        );
    }

    /**
     * Wraps the id in an otherwise empty Column; an id of zero or less opens nothing.
     */
    public static void openArticleById(Context context, long id, int subCategory, int replyId, String from) {
        Column column = new Column();
        column.id = id;
        openArticleWithSource(context, null, column, subCategory, replyId, from);
    }

    public static void openColumnArticle(Context context, Column column, int subCategory, int replyId, String from) {
        openArticleWithSource(context, null, column, subCategory, replyId, from);
    }

    /**
     * The int reply ids passed by the two methods above widen to long here.
     */
    public static void openArticleWithSource(Context context, Fragment fragment, Column column, int subCategory, long replyId, String from) {
        // A null column or an id of zero or less returns before any route is built.
        if (column == null || column.id <= 0L) return;

        long id = column.id;
        Router.RouteBuilder routeBuilder = Router
                .getGlobal()
                .withContext(context);
        if (fragment != null) {
            routeBuilder.withFragment(fragment);
        }
        routeBuilder.withExtra("sub_category", subCategory);
        routeBuilder.withExtra("reply_id", replyId);
        routeBuilder.withExtra("from", from);
        routeBuilder.withExtra("read_list_id", column.getListId());
        // click_time is the wall-clock milliseconds at launch, taken just before the route opens.
        routeBuilder.withExtra("click_time", System.currentTimeMillis());
        routeBuilder.withRequestCode(requestCode);
        // For id 42 the opened route ends in article/42.
        routeBuilder.open("bilibili://article/" + id);
    }

    /**
     * The category id is appended directly to the category scheme prefix.
     */
    public static void openCategory(Context context, int id, String from) {
        Router
                .getGlobal()
                .withContext(context)
                .withExtra("from", from)
                .open(UrlConstants.SchemeUrls.articleCategoryScheme + id);
    }

    public static void openRank(Context context, int rankId, String from, int position) {
        Router
                .getGlobal()
                .withContext(context)
                .withExtra("from", from)
                .withExtra("support_located", position)
                .open("bilibili://article/rank/" + rankId);
    }

    /**
     * The tag id is narrowed to int, so values above Integer.MAX_VALUE keep only their low 32
     * bits, for example 4294967297 becomes 1.
     */
    public static void openTag(Context context, long categoryId, long tagId) {
        Router
                .getGlobal()
                .withContext(context)
                .withExtra("tagId", (int) tagId)
                .open(UrlConstants.SchemeUrls.articleCategoryScheme + categoryId);
    }

    public static void openHotspotFragment(@NotNull Context context, int hotspotId, String from) {
        Bundle data = new Bundle();
        data.putInt("args_id", hotspotId);
        data.putString("from", from);

        Intent intent = StubSingleFragmentWithToolbarActivity.createIntent(context, ColumnHotspotDetailFragment.class, data);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBindPhone(Context context) {
        Router.getGlobal()
                .withContext(context)
                .open("action://main/bind-phone");
    }

    public static void openAnswer(Context context, int code) {
        Router.getGlobal()
                .withContext(context)
                .withRequestCode(code)
                .open("activity://main/go-to-answer");
    }

    public static void openSearch(Context context, String searchId) {
        // searchId is concatenated into the query string as given, with from fixed at app_search
        // and locate_to_type fixed at 6.
        String uri = "bilibili://search?keyword=" + searchId + "&from=app_search&locate_to_type=6";
        Router.getGlobal()
                .withContext(context)
                .withExtra("uri", uri)
                .withExtra("bili_only", 0)
                .open("action://main/uri-resolver/");
    }

    /**
     * Same resolver call as openSearch, for any caller-supplied link, with bili_only 0.
     */
    public static void openUri(Context context, String uri) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("uri", uri)
                .withExtra("bili_only", 0)
                .open("action://main/uri-resolver/");
    }

    public static void openReadList(Context context, long id) {
        Router.getGlobal()
                .withContext(context)
                .open("bilibili://article/readlist/" + id);
    }

    /**
     * Unlike the open methods this uses get, so the resolved Intent is returned for the caller to
     * start; bili_only is 1 here.
     */
    public static Intent resolveIntent(Context context, String uri) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        bundle.putInt("bili_only", 1);
        return (Intent) Router.getGlobal()
                .withContext(context)
                .withExtras(bundle)
                .get("action://main/intent-resolver/");
    }

    public static Intent resolveIntentWithFrom(Context context, String uri, String from) {
        // An empty or null uri returns null before any resolution.
        if (TextUtils.isEmpty(uri)) return null;

        if (!TextUtils.isEmpty(from)) {
            Uri uriObj = Uri.parse(uri);
            Uri.Builder builder = uriObj.buildUpon();
            if (TextUtils.isEmpty(uriObj.getQuery())) {
                uri = builder.appendQueryParameter("from", from).build().toString();
            } else {
                uri = MallUrlResolver.replaceQueryParam(uri, "from", from);
            }
        }
        return resolveIntent(context, uri);
    }

    public static void openDynamicDetail(@NonNull Context context, String dynamicId) {
        // A dynamicId that does not parse as a long is reported, and the route still opens, just
        // without the dynamicId extra.
        long id = 0;
        Bundle bundle = new Bundle();
        try {
            id = Long.parseLong(dynamicId);
            bundle.putLong("dynamicId", id);
        } catch (NumberFormatException e) {
            ErrorLogger2.report(e);
        }

        Router.getGlobal()
                .withContext(context)
                .withExtras(bundle)
                .open("activity://following/detail");
    }

    /**
     * Resolves with bili_only set to 1.
     */
    public static void openUriResolver(@NonNull Context context, @NonNull Uri uri) {
        openUriWithMode(context, uri, true);
    }

    public static void openUriWithMode(@NonNull Context context, @NonNull Uri uri, boolean biliOnly) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        bundle.putInt("bili_only", biliOnly ? 1 : 0);
        Router.getGlobal()
                .withContext(context)
                .withExtras(bundle)
                .open("action://main/uri-resolver/");
    }

    /**
     * Routes the video link through the resolver with bili_only 0, carrying jumpFrom as an extra.
     */
    public static void openVideo(Context context, int avid, int jumpFrom) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("uri", "bilibili://video/" + avid)
                .withExtra("bili_only", 0)
                .withExtra("jumpFrom", jumpFrom)
                .open("action://main/uri-resolver/");
    }

    public static void openColumnUri(@NonNull Context context, @NonNull Uri uri) {
        String uriStr = uri.toString();
        // Links starting with either the http or https prefix from the IM URL constants take the
        // params decoding path; all others go to the resolver with bili_only 1.
        if (uriStr.startsWith(UrlConstants.ImUrls.httpUrl) || uriStr.startsWith(UrlConstants.ImUrls.httpsUrl)) {
            openParamsUri(context, uri);
        } else {
            openUriResolver(context, uri);
        }

    }

    private static void openParamsUri(@NonNull Context context, @NonNull Uri uri) {
        String data = uri.getQueryParameter("params");
        JSONObject jo = null;
        // A missing or all-digit params value skips decoding and ends at the toast.
        if (data != null && !TextUtils.isDigitsOnly(data)) {
            try {
                // URL-decode, then Base64 without line wrapping, then JSON; any failure along the
                // chain is logged and leaves jo null.
                String decodeStr = URLDecoder.decode(data, "UTF-8");
                byte[] decodeByte = Base64.decode(decodeStr, Base64.NO_WRAP);
                jo = JSON.parseObject(new String(decodeByte));
            } catch (Exception e) {
                BLog.e("ColumnActionHelper", e.getMessage());
            }
            if (jo != null) {
                int type = jo.getIntValue("type");
                long id = jo.getLongValue("id");
                // Only type 1 with a positive id opens the group detail screen; every other result
                // falls through to the toast.
                if (type == 1 && id > 0) {
                    Router.getGlobal()
                            .withContext(context)
                            .withExtra("groupId", id)
                            .open("activity://im/groupDetail");
                    return;
                }
            }
        }
        ToastUtils.showShort(context, "不支持的二维码");
    }

    public static void openColumnReport(Context context, long cId) {
        Bundle bundle = new Bundle();
        bundle.putLong("column_report_cId", cId);
        // Uses the createRoute and run form rather than open, with the id under column_report_cId.
        Router.getGlobal()
                .createRoute("action://article/report/column-report-fragment/")
                .setContext(context)
                .addExtras(bundle)
                .run();
    }

    public static boolean isFreeDataAvailable(Context context) {
        Boolean result = (Boolean) Router.getGlobal()
                .withContext(context)
                .withExtra("freedata.bundle.key.invoke.target", "web-column")
                .createRoute("action://main/free-data-service/condition/check")
                .execute();
        // A null result from the action counts as not available.
        return result == null ? false : result.booleanValue();
    }

    public static FreeDataTransModel transformMediaUrl(Context context, String url) {
        String result = (String) Router
                .getGlobal()
                .withContext(context)
                .withExtra("freedata.bundle.key.invoke.target", "column")
                .withExtra("origin_url", url)
                .createRoute("action://main/free-data-service/media/url/transform")
                .execute();

        FreeDataTransModel model = null;
        // An empty or null result, or JSON that fails to parse into the model, yields null.
        if (!TextUtils.isEmpty(result)) {
            try {
                model = JSONObject.parseObject(result, FreeDataTransModel.class);
            } catch (Exception e) {
                BLog.dfmt("ColumnActionHelper", e.getMessage());
            }
        }
        return model;
    }

    public static void saveHistory(Context context, long articleId, String forwardCover, ArrayList<String> covers, String name, long mid) {
        if (context == null) {
            return;
        }
        // The forwardCover argument is stored under the title key, and view_at records the
        // wall-clock milliseconds at save time.
        Bundle bundleResult = new Bundle();
        bundleResult.putLong("id", articleId);
        bundleResult.putString("title", forwardCover);
        bundleResult.putStringArrayList("covers", covers);
        bundleResult.putString("name", name);
        bundleResult.putLong("mid", mid);

        bundleResult.putLong("view_at", System.currentTimeMillis());
        try {
            // A null provider URI skips the save, and any exception from the provider call is
            // reported rather than thrown to the caller.
            Uri uri = ColumnMainProcessProvider.getProviderUri(context);
            if (uri != null) {
                context.getContentResolver().call(uri, "method_save_history", "", bundleResult);
            }
        } catch (Exception exp) {
            ErrorLogger2.report(exp);
        }
    }
}
