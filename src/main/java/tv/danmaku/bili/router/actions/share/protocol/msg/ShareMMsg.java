/*
 * Share message that carries a separate content block for each share target, each parsed by
 * fastjson from its own JSON key. It also holds a copy block, a channel order list and the
 * inherited extra block. The nested beans only hold parsed values, and isValid accepts the message
 * when at least one of eight content blocks is present.
 */
package tv.danmaku.bili.router.actions.share.protocol.msg;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ShareMMsg extends ExtraShareMsg {

    /**
     * Values for the beans' type fields; nothing in this class reads them.
     */
    public static final String SHARE_MPC_TYPE_TEXT = "text";
    public static final String SHARE_MPC_TYPE_IMAGE = "image";
    public static final String SHARE_MPC_TYPE_WEB = "web";
    public static final String SHARE_MPC_TYPE_AUDIO = "audio";
    public static final String SHARE_MPC_TYPE_VIDEO = "video";
    public static final String SHARE_MPC_TYPE_MIN_PROGRAM = "min_program";

    /**
     * Content block under the JSON key default. Its image key is camel-case imageUrl, unlike the
     * image_url key in ShareCMsg and in the parent's save_image.
     */
    @Keep
    public static class DefaultBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "media_src")
        public String media_src;
    }

    /**
     * Same fields as the other target beans, but without media_src.
     */
    @Keep
    public static class QZoneBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;
    }

    @Keep
    public static class SinaBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "media_src")
        public String media_src;
    }

    @Keep
    public static class QqBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "media_src")
        public String media_src;
    }

    @Keep
    public static class WeixinMonmentBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "media_src")
        public String media_src;
    }

    /**
     * Holds DefaultBean's fields plus program_id and program_path.
     */
    @Keep
    public static class WeixinBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "media_src")
        public String media_src;

        @JSONField(name = "program_id")
        public String program_id;

        @JSONField(name = "program_path")
        public String program_path;
    }

    /**
     * Content and author ids are long, while content_type and repost_code are int. images is a
     * JSON array, but images_online is a single string.
     */
    @Keep
    public static class DynamicBean {
        @JSONField(name = "content_id")
        public long content_id;

        @JSONField(name = "content_type")
        public int content_type;

        @JSONField(name = "images")
        public String[] images;

        @JSONField(name = "images_online")
        public String imagesOnline;

        @JSONField(name = "edit_content")
        public String edit_content;

        @JSONField(name = "cover_url")
        public String cover_url;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "description")
        public String description;

        @JSONField(name = "sketch")
        public String sketch;

        /**
         * Stays false when the key is absent.
         */
        @JSONField(name = "publish")
        public boolean publish;

        @JSONField(name = "author_id")
        public long author_id;

        @JSONField(name = "author_name")
        public String author_name;

        @JSONField(name = "repost_code")
        public int repost_code;
    }

    /**
     * Only title, type and url, with no text or image.
     */
    @Keep
    public static class CopyBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "url")
        public String url;
    }

    /**
     * Has no url and no media_src, unlike most target beans.
     */
    @Keep
    public static class GenericBean {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "imageUrl")
        public String imageUrl;

        @JSONField(name = "type")
        public String type;
    }

    @JSONField(name = "generic")
    public GenericBean generic;

    @JSONField(name = "dynamic")
    public DynamicBean dynamic;

    @JSONField(name = "weixin")
    public WeixinBean weixin;

    @JSONField(name = "weixin_monment")
    public WeixinMonmentBean weixin_monment;

    @JSONField(name = "qq")
    public QqBean qq;

    @JSONField(name = "sina")
    public SinaBean sina;

    @JSONField(name = "q_zone")
    public QZoneBean q_zone;

    /**
     * Named defaultX because default is a Java keyword; the JSON key stays default.
     */
    @JSONField(name = "default")
    public DefaultBean defaultX;

    /**
     * copy is not one of the blocks isValid checks, so a message that has only copy is invalid.
     */
    @JSONField(name = "copy")
    public CopyBean copy;

    /**
     * Read from the JSON key shareChannelQueue and left null when the key is missing. isValid
     * ignores it.
     */
    @JSONField(name = "shareChannelQueue")
    public List<String> channelQueue;

    public ShareMMsg() {
    }

    @Override
    public boolean isValid() {
        // Any one non-null block passes. An empty JSON object for a block still counts, since the
        // fields inside it are not checked.
        return (generic != null) ||
                (dynamic != null) ||
                (weixin != null) ||
                (weixin_monment != null) ||
                (qq != null) ||
                (sina != null) ||
                (q_zone != null) ||
                (defaultX != null);
    }
}
