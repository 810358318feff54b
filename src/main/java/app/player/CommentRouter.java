/*
 * Static entry points that open comment-module screens through the global router, by route string.
 * The Page methods return whatever the route produces, cast to the caller's type. The Intent
 * methods fill in a default title, then trigger the route and return nothing. Builder assembles
 * the argument Bundle those methods expect. jumpWithInterceptor is the single target used by
 * BaseRouteHandler for all URI-based comment navigation.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.app.comm.comment2.comments.view.webview.CommentVoteActivity;
import com.bilibili.lib.router.Router;

public final class CommentRouter {

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment, not here. The same holds for every Page method below.
     */
    public static <T> T openMainPage(Context context, Bundle args) {
        return (T) Router.getGlobal().withContext(context).withExtras(args).open("action://comment2/main");
    }

    public static <T> T openHotPage(Context context, Bundle args) {
        return (T) Router.getGlobal().withContext(context).withExtras(args).open("action://comment2/hot");
    }

    /**
     * args must be non-null. The default title is written into the caller's own Bundle, so the
     * caller sees the added key afterwards.
     */
    public static void openHotIntent(Context context, Bundle args) {
        // An existing title, including one set through Builder.setTitle, always takes priority
        // over the string resource.
        if (!args.containsKey("title")) {
            args.putString("title", context.getString(R.string.comment2_hots_title));
        }
        Router.getGlobal().withContext(context).withExtras(args).getInstance("action://comment2/intent-hot");
    }

    /**
     * Opens the detail screen with the given arguments.
     */
    public static <T> T openDetailPage(Context context, Bundle args) {
        return (T) Router.getGlobal().withContext(context).withExtras(args).open("action://comment2/detail");
    }

    /**
     * Opens the dialogue screen with the given arguments.
     */
    public static <T> T openDialoguePage(Context context, Bundle args) {
        return (T) Router.getGlobal().withContext(context).withExtras(args).open("action://comment2/dialogue");
    }

    /**
     * Works like openHotIntent, but uses the dialogue title resource as the default.
     */
    public static void openDialogueIntent(Context context, Bundle args) {
        if (!args.containsKey("title")) {
            args.putString("title", context.getString(R.string.comment_dialogue_title));
        }
        Router.getGlobal().withContext(context).withExtras(args).getInstance("action://comment2/intent-dialogue");
    }

    /**
     * Folded comments and folded replies use separate routes and separate default titles.
     */
    public static <T> T openFoldedCommentPage(Context context, Bundle args) {
        return (T) Router.getGlobal().withContext(context).withExtras(args).open("action://comment2/folded/comment");
    }

    /**
     * Fills the folded-comment title only when args has no "title" key.
     */
    public static void openFoldedCommentIntent(Context context, Bundle args) {
        if (!args.containsKey("title")) {
            args.putString("title", context.getString(R.string.comment2_folded_comment_title));
        }
        Router.getGlobal().withContext(context).withExtras(args).getInstance("action://comment2/folded/intent-comment");
    }

    public static <T> T openFoldedReplyPage(Context context, Bundle args) {
        return (T) Router.getGlobal().withContext(context).withExtras(args).open("action://comment2/folded/reply");
    }

    /**
     * Fills the folded-reply title only when args has no "title" key.
     */
    public static void openFoldedReplyIntent(Context context, Bundle args) {
        if (!args.containsKey("title")) {
            args.putString("title", context.getString(R.string.comment2_folded_reply_title));
        }
        Router.getGlobal().withContext(context).withExtras(args).getInstance("action://comment2/folded/intent-reply");
    }

    /**
     * Unlike the other methods, this starts CommentVoteActivity directly with an explicit Intent.
     * The vote URI is set as the intent data, and the margin is passed under "top_margin".
     */
    public static void openVoteActivity(Context context, Uri voteUri, int marginTop) {
        // A non-Activity context, such as an application context, makes this a silent no-op.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, CommentVoteActivity.class);
            intent.putExtra("top_margin", marginTop);
            intent.setData(voteUri);
            activity.startActivity(intent);
        }
    }

    /**
     * Takes no arguments; the route receives only the context.
     */
    public static <T> T openHolderPage(Context context) {
        return (T) Router.getGlobal().withContext(context).open("action://comment2/holder-page");
    }

    /**
     * The reported comment is identified by oid, type and rpid. The nickname and content are
     * passed along as extras.
     */
    public static void openReport(Context context,
                                  long oid,
                                  int type,
                                  long rpid,
                                  String nickName,
                                  String content) {
        Router.getGlobal().withContext(context)
                .withExtra("oid", oid)
                .withExtra("type", type)
                .withExtra("rpid", rpid)
                .withExtra("nickName", nickName)
                .withExtra("content", content)
                .getInstance("action://comment2/report");
    }

    /**
     * Passes the upper description and the admin flag to the delete-history route.
     */
    public static void openDeleteHistory(Context context,
                                         long oid,
                                         int type,
                                         String upperDesc,
                                         boolean showAdmin) {
        Router.getGlobal().withContext(context)
                .withExtra("oid", oid)
                .withExtra("type", type)
                .withExtra("upperDesc", upperDesc)
                .withExtra("showAdmin", showAdmin)
                .getInstance("action://comment2/delete-history");
    }

    /**
     * Each URI-based route handler ends up here. The interceptor route receives the full URI
     * together with the raw type and subtype, so it can act on either.
     */
    public static void jumpWithInterceptor(final Context context,
                                           int type,
                                           int subType,
                                           String uri,
                                           String commentScene) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("type", type)
                .withExtra("subType", subType)
                .withExtra("uri", uri)
                .withExtra("commentScene", commentScene)
                .getInstance("action://comment2/intent-interceptor");
    }

    /**
     * A fluent wrapper over a Bundle. Each setter writes one fixed key and returns the same
     * Builder, so calls can be chained.
     */
    public static class Builder {
        private final Bundle args;

        /**
         * Starts with an empty Bundle. Keys that are never set are simply absent, not stored with
         * default values.
         */
        public Builder() {
            args = new Bundle();
        }

        public final Builder setOid(long oid) {
            args.putLong("oid", oid);
            return this;
        }

        public final Builder setType(int type) {
            args.putInt("type", type);
            return this;
        }

        /**
         * Stored under "dynamicType", separate from the "type" key written by setType.
         */
        public final Builder setDynamicType(int type) {
            args.putInt("dynamicType", type);
            return this;
        }

        public final Builder setDialogId(long dialogId) {
            args.putLong("dialogId", dialogId);
            return this;
        }

        public final Builder setSubType(int subType) {
            args.putInt("subType", subType);
            return this;
        }

        public final Builder setFollowingType(int followingType) {
            args.putInt("followingType", followingType);
            return this;
        }

        /**
         * Each setter writes its value under its own Bundle key.
         */
        public final Builder setExtraIntentId(long extraIntentId) {
            args.putLong("extraIntentId", extraIntentId);
            return this;
        }

        public final Builder setEnterUri(String enterUri) {
            args.putString("enterUri", enterUri);
            return this;
        }

        public final Builder setEnterName(String enterName) {
            args.putString("enterName", enterName);
            return this;
        }

        public final Builder setSyncFollowing(boolean syncFollowing) {
            args.putBoolean("syncFollowing", syncFollowing);
            return this;
        }

        public final Builder setUpperId(long upperId) {
            args.putLong("upperId", upperId);
            return this;
        }

        public Builder setUpperDesc(String upperDesc) {
            args.putString("upperDesc", upperDesc);
            return this;
        }

        public Builder setAssistant(boolean assisant) {
            args.putBoolean("isAssistant", assisant);
            return this;
        }

        public Builder setBlocked(boolean blocked) {
            args.putBoolean("isBlocked", blocked);
            return this;
        }

        public Builder setShowFloor(boolean showFloor) {
            args.putBoolean("isShowFloor", showFloor);
            return this;
        }

        public Builder setShowUpFlag(boolean showUpFlag) {
            args.putBoolean("isShowUpFlag", showUpFlag);
            return this;
        }

        public Builder setReadOnly(boolean readOnly) {
            args.putBoolean("isReadOnly", readOnly);
            return this;
        }

        public Builder setWebFullScreen(boolean isFullScreen) {
            args.putBoolean("webIsFullScreen", isFullScreen);
            return this;
        }

        public final Builder setShareGuideEnable(boolean share_guide_enable) {
            args.putBoolean("share_guide_enable", share_guide_enable);
            return this;
        }

        public final Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public final Builder setWithInput(boolean withInput) {
            args.putBoolean("withInput", withInput);
            return this;
        }

        public final Builder setFloatInput(boolean floatInput) {
            args.putBoolean("floatInput", floatInput);
            return this;
        }

        public final Builder setDisableInput(boolean disableInput) {
            args.putBoolean("disableInput", disableInput);
            return this;
        }

        public final Builder setDisableInputDesc(String disableInputDesc) {
            args.putString("disableInputDesc", disableInputDesc);
            return this;
        }

        /**
         * Uses the same "anchor" key that BaseRouteHandler.fillBundle writes.
         */
        public final Builder setAnchor(long anchor) {
            args.putLong("anchor", anchor);
            return this;
        }

        public final Builder setShowEnter(boolean showEnter) {
            args.putBoolean("showEnter", showEnter);
            return this;
        }

        public final Builder setCommentId(long commentId) {
            args.putLong("commentId", commentId);
            return this;
        }

        public final Builder setFrom(String from) {
            args.putString("from", from);
            return this;
        }

        /**
         * The Bundle is nested under "manuscript_info" rather than merged into the top-level
         * arguments.
         */
        public final Builder setManuscriptInfo(Bundle manuscriptInfo) {
            args.putBundle("manuscript_info", manuscriptInfo);
            return this;
        }

        public final Builder setScene(int scene) {
            args.putInt("scene", scene);
            return this;
        }

        /**
         * Returns the internal Bundle itself, so setters called after build still change the
         * returned arguments.
         */
        public final Bundle build() {
            return args;
        }
    }
}
