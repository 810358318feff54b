/*
 * Share-card chat message whose JSON content fastjson parses into ArticleShareContent. Helpers on
 * the content classify the numeric source field, pick a localized label for it and serialize it
 * again for dynamic shares. getSimpleText puts the title after a fixed share tag, or shows the tag
 * alone when the content or title is missing.
 */
package app.player;

import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -6)
public class ArticleShareMessage extends BaseTypedMessage<ArticleShareMessage.ArticleShareContent> {

    public static class ArticleShareContent {

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "headline")
        public String headline;

        @JSONField(name = "thumb")
        public String thumb;

        /** 分享来源类型 */
        @JSONField(name = "source")
        public int source;

        @JSONField(name = "author")
        public String author;

        @JSONField(name = "id")
        public long id;

        @JSONField(name = "url")
        public String url;

        /**
         * Source 11 is the only code counted as dynamic, and toDynamicJson depends on this check.
         */
        public boolean fromDynamic() {
            return source == 11;
        }

        public boolean fromPgc() {
            // Five codes count as PGC: 7, 9, 12, 13 and 14, each of which also has its own label
            // in getSourceLabel.
            return source == 7 || source == 9 || source == 12 ||
                    source == 13 || source == 14;
        }

        public boolean fromImageText() {
            return source == 2;
        }

        public boolean fromVideoClip() {
            return source == 1;
        }

        public boolean fromMusic() {
            return source == 8;
        }

        public ArticleShareContent() {
        }

        public ArticleShareContent(String title, String headline, String thumb, int source, String author, long id, String url) {
            this.title = title;
            this.headline = headline;
            this.thumb = thumb;
            this.author = author;
            this.source = source;
            this.id = id;
            this.url = url;
        }

        /**
         * Returns "" for both a null and an empty title, so callers can concatenate without null
         * checks; the two methods below work the same way.
         */
        public String titleOrEmpty() {
            return TextUtils.isEmpty(title) ? "" : title;
        }

        public String headlineOrEmpty() {
            return TextUtils.isEmpty(headline) ? "" : headline;
        }

        public String authorOrEmpty() {
            return TextUtils.isEmpty(author) ? "" : author;
        }

        public String getSourceLabel(Resources resources) {
            // -1 marks "no label": any source missing from the switch, such as 3 or 10, keeps it
            // and yields an empty string.
            int labelStrId = -1;
            switch (source) {
                case 1:
                    labelStrId = AppResources9.StringRes.im_share_type_video_clip;
                    break;
                case 5:
                    labelStrId = AppResources9.StringRes.im_share_type_video_normal;
                    break;
                case 7:
                    labelStrId = AppResources9.StringRes.im_share_type_bangumi;
                    break;
                case 9:
                    labelStrId = AppResources9.StringRes.im_share_type_domestic;
                    break;
                case 12:
                    labelStrId = AppResources9.StringRes.im_share_type_movie;
                    break;
                case 13:
                    labelStrId = AppResources9.StringRes.im_share_type_drama;
                    break;
                case 14:
                    labelStrId = AppResources9.StringRes.im_share_type_documentary;
                    break;
                case 8:
                    labelStrId = AppResources9.StringRes.im_share_type_music;
                    break;
                case 4:
                    labelStrId = AppResources9.StringRes.im_share_type_live;
                    break;
                case 6:
                    labelStrId = AppResources9.StringRes.im_share_type_article;
                    break;
                case 2:
                    labelStrId = AppResources9.StringRes.im_share_type_image_text;
                    break;
                case 11:
                    labelStrId = AppResources9.StringRes.im_share_type_dynamic;
                    break;
            }
            // getString is called only when a case matched, so unmapped sources never reach a
            // resource lookup.
            return labelStrId != -1 ? resources.getString(labelStrId) : "";
        }

        public String toDynamicJson() {
            // Serializes the whole content under its JSON key names, but only for source 11; every
            // other source gives an empty string.
            return fromDynamic() ? JSON.toJSONString(this) : "";
        }
    }

    public ArticleShareMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public ArticleShareMessage(ChatMessage dbMessage, ArticleShareContent content) {
        super(dbMessage, content);
    }

    @Override
    public String getSimpleText() {
        // Example: title "Foo" gives "[分享]Foo", while a null content or a null or empty title
        // gives the bare tag.
        if (mContent != null && !TextUtils.isEmpty(((ArticleShareContent) mContent).title)) {
            return "[分享]" + ((ArticleShareContent) mContent).title;
        } else {
            return "[分享]";
        }
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected ArticleShareContent parseContent(String jsonContent) {
        // fastjson fills the fields by their @JSONField names, so a key missing from the JSON
        // leaves its field at its default.
        return JSON.parseObject(jsonContent, ArticleShareContent.class);
    }
}
