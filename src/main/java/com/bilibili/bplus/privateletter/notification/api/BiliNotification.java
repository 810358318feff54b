/*
 * Data model for one entry of the reply, at, like and system notification lists, filled by
 * fastjson from the keys named in the annotations. The raw title and content may start with markup
 * of the form #{shown text}{"link"}. from strips that markup, keeps the shown text, and reads the
 * link into a uri or into one of the id fields. escapeTitleAndExt and escapeContent each run that
 * parsing once and cache the result, so the id and uri fields are filled only after they have been
 * called. ext_info may also carry replacement title and content links, which getNewTitleUrl and
 * getNewContentUrl read.
 */
package com.bilibili.bplus.privateletter.notification.api;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.privateletter.utils.FilterUtils;
import com.bilibili.lib.account.model.VipExtraUserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class BiliNotification {

    private static final String QUERY_AVID = "aid";
    private static final Pattern HTML_URL_PATTERN = Pattern.compile("#\\{([^\\{\\}]+)\\}\\{\"([^\\{\\}]+)\"\\}");
    /**
     * Link classifiers, tried in the order that from uses; each captured group is a numeric id.
     */
    private static final Pattern AV_PATTERN = Pattern.compile("/av(\\d+)");
    private static final Pattern MOVIE_PATTERN = Pattern.compile("/movie/\\d+");
    private static final Pattern BANGUMI_PATTERN = Pattern.compile("/anime/(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern BANGUMI_EP_FRAGENT_PATTERN = Pattern.compile("#(\\d+)#reply", Pattern.CASE_INSENSITIVE);
    private static final Pattern RP_PATTERN = Pattern.compile("#reply(\\d+)");
    private static final Pattern CLIP_PATTERN = Pattern.compile("/video/(\\d+)");
    private static final Pattern PAINTING_PATTERN = Pattern.compile("/ywh/(\\d+)");
    private static final Pattern PAINTING_PATTERN_V2 = Pattern.compile("/p/(\\d+)");
    private static final Pattern READ_PATTERN = Pattern.compile("/read/cv(\\d+)");

    private static final Pattern FOLLOWING_PATTERN = Pattern.compile("t.bilibili.com/(\\d+)");

    /**
     * Anchors the match at the start of the text and captures the shown text in group 1; the
     * greedy group runs up to the last "}{" that the link part can follow.
     */
    private static String CONTENT_REG = "^#\\{([\\s\\S]*)\\}";
    //避免匹配到中间的 把内部的"}排除
    private static String URL_REG = "\\{\"{1}((?!.*\\{.*).*)\"\\}(?!.*\\}.*)";
    /**
     * In the combined pattern, group 1 is the shown text and group 2 is the link inside {"..."},
     * and the lookaheads require that pair to be the last braces in the string. For example, #{New
     * video}{"/av123"} posted yields group 1 New video and group 2 /av123.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(CONTENT_REG + URL_REG);
    private static final Drawable STUB = new ColorDrawable(Color.TRANSPARENT);
    public static final int TYPE_REPLY_ME = 1;
    public static final int TYPE_AT_ME = 2;

    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "title")
    public String mTitle;
    //Text hyper uri after parsed
    @JSONField(deserialize = false, serialize = false)
    public Uri mTitleUri;
    @JSONField(deserialize = false, serialize = false)
    public CharSequence mEscapedTitle;
    @JSONField(name = "content")
    public String mContent;
    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "time_at")
    public String mTime;
    @JSONField(name = "ext_info")
    public JSONObject mExtInfo;
    @JSONField(name = "cursor")
    public String mCursor;
    @JSONField(deserialize = false, serialize = false)
    public Uri mContentUri;
    @JSONField(deserialize = false, serialize = false)
    public CharSequence mEscapedContent;
    /**
     * An entry without a publisher keeps pointing at the shared Publisher.DEFAULT, so all such
     * entries share one object whose avatar is an empty string.
     */
    @JSONField(name = "publisher")
    public Publisher mPublisher = Publisher.DEFAULT;
    /**
     * From here on the fields are never read from or written to JSON; from sets them, and -1 means
     * the link held no id of that kind.
     */
    @JSONField(deserialize = false, serialize = false)
    public int mAvID = -1;
    /**
     * Set to 1 for a movie link that carries an aid and to 2 for an anime season link; otherwise
     * it stays 0.
     */
    @JSONField(deserialize = false, serialize = false)
    public int videoType;
    @JSONField(deserialize = false, serialize = false)
    public int mClipId = -1;
    @JSONField(deserialize = false, serialize = false)
    public long mPaintingId = -1;
    @JSONField(deserialize = false, serialize = false)
    public int mSeasonId = -1;
    @JSONField(deserialize = false, serialize = false)
    public int mEpisodeId = -1;
    @JSONField(deserialize = false, serialize = false)
    public long mRpId = -1;
    @JSONField(deserialize = false, serialize = false)
    public long mReadId = -1;
    @JSONField(deserialize = false, serialize = false)
    public long mFollowId = -1;

    /**
     * Read lazily from ext_info by parseNewUrl; null means the value has not been read yet or is
     * absent.
     */
    private String newTitleUrl,  newContentUrl;


    public static class Publisher {
        @JSONField(name = "face")
        public String avatar = "";
        @JSONField(name = "mid")
        public long userId;
        @JSONField(name = "name")
        public String userName;
        @JSONField(name = "vip_info")
        public VipExtraUserInfo vipInfo;

        /**
         * Returns false when the payload had no vip_info.
         */
        public boolean isYearVip() {
            return vipInfo != null && vipInfo.isEffectiveYearVip();
        }

        public String getVipLabel() {
            return vipInfo != null ? vipInfo.getLabelPath() : null;
        }

        static Publisher DEFAULT = new Publisher();
    }

    /**
     * The first call parses mTitle through from, which also sets mTitleUri and the id fields, and
     * caches the text; a null title becomes an empty string.
     */
    public CharSequence escapeTitleAndExt() {

        if (mEscapedTitle == null) {
            mEscapedTitle = mTitle == null ? "" : from(mTitle, true);
        }

        return mEscapedTitle;
    }

    /**
     * The first result is cached whatever html is on later calls. With html true the content only
     * gets emoticon spans, so mContentUri and the id fields stay unset; with false it goes through
     * from, like the title.
     */
    public CharSequence escapeContent(boolean html) {
        if (mEscapedContent == null) {
            if (mContent == null) {
                mEscapedContent = "";
            } else {
                mEscapedContent = html ? convertToHtml(mContent) : from(mContent, false);
            }
        }
        return mEscapedContent;
    }

    protected Spanned convertToHtml(@NonNull String text) {
        return FilterUtils.buildEmoticonSpans(text);
    }

    /**
     * Returns uriStr unchanged when it has no markup. Otherwise the link sets the title or content
     * uri and at most one id group, and the text is rebuilt from the prefix, the shown text and
     * whatever follows the markup. When both title and content are parsed, the later call may
     * overwrite id fields.
     */
    protected String from(String uriStr, boolean isTitle) {
        Matcher m = URL_PATTERN.matcher(uriStr);
        if (m.find()) {
            StringBuilder titleBuilder = new StringBuilder();

            String title = m.group(1);
            int startIndex = m.start();
            int lastIndex = m.end();
            if (startIndex > 0) {
                titleBuilder.append(uriStr.substring(0, startIndex));
            }
            titleBuilder.append(title);
            Uri uri = null;
            String url = m.group(2);
            // All matchers are built up front but tried in turn, and the first that finds a match
            // decides the link type, so a link containing /av is treated as a video even if it
            // also contains /anime/.
            Matcher avMatcher = AV_PATTERN.matcher(url);
            Matcher bangumiMatcher = BANGUMI_PATTERN.matcher(url);
            Matcher epMatcher = BANGUMI_EP_FRAGENT_PATTERN.matcher(url);
            Matcher clipMather = CLIP_PATTERN.matcher(url);
            Matcher paintingMatcher = PAINTING_PATTERN.matcher(url);
            Matcher paintingv2Matcher = PAINTING_PATTERN_V2.matcher(url);
            Matcher readMatcher = READ_PATTERN.matcher(url);
            Matcher mFollowMatcher = FOLLOWING_PATTERN.matcher(url);
            if (avMatcher.find()) {
                // Video links are rewritten to the app's own video scheme with the av number.
                uri = Uri.parse("bilibili://video/" + avMatcher.group(1));
                // Integer.valueOf throws NumberFormatException for digits beyond int range. That
                // applies to every Integer.valueOf id here.
                mAvID = Integer.valueOf(avMatcher.group(1));
            } else if (MOVIE_PATTERN.matcher(url).find()) {
                // Movie links keep the original uri; the video id comes from the aid query
                // parameter when one is present.
                uri = Uri.parse(url);
                if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_AVID))) {
                    mAvID = Integer.valueOf(uri.getQueryParameter(QUERY_AVID));
                    videoType = 1;
                }
            } else if (bangumiMatcher.find()) {
                // Anime links give the season id, plus an optional aid and an episode id taken
                // from a #digits#reply fragment; the episode matcher is reset to the same link
                // before it is used.
                String seasonId = bangumiMatcher.group(1);
                if (!TextUtils.isEmpty(seasonId)) {
                    mSeasonId = Integer.valueOf(seasonId);
                    videoType = 2;
                    uri = Uri.parse(url);
                    String av = uri.getQueryParameter(QUERY_AVID);
                    if (!TextUtils.isEmpty(av)) {
                        mAvID = Integer.valueOf(av);
                    }
                    Matcher avEpMatcher = epMatcher.reset(url);
                    if (avEpMatcher.find()) {
                        String avEpId = avEpMatcher.group(1);
                        if (!TextUtils.isEmpty(avEpId)) {
                            mEpisodeId = Integer.valueOf(avEpId);
                        }
                    }
                }
            } else if (clipMather.find()) {
                // Clip, painting and follow links only record their id; uri stays null, so
                // mTitleUri or mContentUri is set to null for them.
                mClipId = Integer.valueOf(clipMather.group(1));
            } else if (paintingMatcher.find()) {
                mPaintingId = Long.valueOf(paintingMatcher.group(1));
            } else if (paintingv2Matcher.find()) {
                mPaintingId = Long.valueOf(paintingv2Matcher.group(1));
            } else if (readMatcher.find()) {
                mReadId = Long.valueOf(readMatcher.group(1));
                uri = Uri.parse(url);
            }else if(mFollowMatcher.find()){
                mFollowId = Long.valueOf(mFollowMatcher.group(1));
            }else {
                // Any other link is kept unchanged as the uri.
                uri = Uri.parse(url);
            }

            // The reply id is searched for in the whole original text, not just in the link, so it
            // is found even when the link matched another type.
            Matcher rpMatcher = RP_PATTERN.matcher(uriStr);
            if (rpMatcher.find()) {
                mRpId = Long.valueOf(rpMatcher.group(1));
            }


            // Appends the text after the markup, which the pattern's lookaheads make the part
            // after the last brace pair.
            titleBuilder.append(uriStr.substring(lastIndex, uriStr.length()));
            uriStr = titleBuilder.toString();
            if (isTitle) {
                this.mTitleUri = uri;
            } else {
                this.mContentUri = uri;
            }
        }

        return uriStr;
    }

    @Override
    public String toString() {
        return "BiliNotification{" +
                mId +
                " - " + mTitle +
                '}';
    }

    public Uri getNewTitleUrl() {
        if (null == newTitleUrl) {
            parseNewUrl();
        }
        // Each call builds a new uri with scene=1 appended; when ext_info holds no link,
        // parseNewUrl runs again on every call.
        return null == newTitleUrl ? null : Uri.parse(newTitleUrl).buildUpon().appendQueryParameter("scene", "1").build();
    }

    public Uri getNewContentUrl() {
        if (null == newContentUrl) {
            parseNewUrl();
        }
        return null == newContentUrl ? null : Uri.parse(newContentUrl).buildUpon().appendQueryParameter("scene", "1").build();
    }

    /**
     * Reads title and content from the cm_new_url object inside ext_info; empty strings are left
     * as null.
     */
    private void parseNewUrl() {
        if (mExtInfo != null) {
            JSONObject obj = mExtInfo.getJSONObject("cm_new_url");
            if (null != obj) {
                if (!TextUtils.isEmpty(obj.getString("title"))) {
                    newTitleUrl = obj.getString("title");
                }
                if (!TextUtils.isEmpty(obj.getString("content"))) {
                    newContentUrl = obj.getString("content");
                }
            }
        }
    }
}
