/*
 * Builds the Bundle handed to the share layer for one platform name from a stored share message.
 * createBundle dispatches on message type. A ShareCMsg carries one set of fields that
 * buildCMsgBundle adapts per platform. A ShareMMsg carries an optional sub-message per platform
 * that buildMMsgBundle uses, falling back to its defaultX message when the platform has none. The
 * private helpers map type strings to the share layer's type_ constants and fill in placeholder
 * text from string resources.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import tv.danmaku.bili.R;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareCMsg;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareMMsg;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareMsgValidator;

public class ShareBundleBuilder {

    /**
     * Returns null for a null message or for any type other than ShareCMsg and ShareMMsg.
     */
    @Nullable
    public Bundle createBundle(Context context, String platform, ShareMsgValidator msg) {
        Bundle shareBundle = null;
        if (msg != null) {
            if (msg instanceof ShareCMsg) {
                ShareCMsg cMsg = (ShareCMsg) msg;
                shareBundle = buildCMsgBundle(context, platform, cMsg);
            } else if (msg instanceof ShareMMsg) {
                ShareMMsg mMsg = (ShareMMsg) msg;
                shareBundle = buildMMsgBundle(context, platform, mMsg);
            }
        }
        return shareBundle;
    }

    @Nullable
    private Bundle buildCMsgBundle(Context ctx, String platform, ShareCMsg m) {
        Bundle shareBundle = null;
        if (m != null) {
            // GENERIC sends plain text made of the message text, a space and the url.
            if (TextUtils.equals(platform, "GENERIC")) {
                shareBundle = new ShareContentBuilder()
                        .setTitle(m.title)
                        .setContent(m.text + " " + m.url)
                        .setContentType("type_text")
                        .build();
            } else if (TextUtils.equals(platform, "biliDynamic")) {
                // biliDynamic uses the cover image, a fixed author id of 0, a sketch generated by
                // the message, a fixed content type and H5 as the source.
                shareBundle = new ShareExtraBuilder()
                        .setCoverUrl(m.imageUrl)
                        .setAuthorId(0L)
                        .setTitle(m.title)
                        .sketch(m.generateSketchParam())
                        .setContentUrl(m.url)
                        .setContentType(12)
                        .setFrom("H5")
                        .build();
            } else {
                // Other platforms share title, target url, a media type from getCMsgType and text
                // from getShareText. platform must be non-null here, since switching on a null
                // String throws NullPointerException.
                String channel = platform;
                String mediaType = getCMsgType(m);
                String title = m.title;
                String text = getShareText(ctx, m.text, m.url);
                String url = m.url;
                String cover = null;
                // Every case except SINA and COPY just uses the message image as the cover.
                switch (channel) {
                    case "QZONE":
                        cover = m.imageUrl;
                        break;
                    case "WEIXIN_MONMENT":
                        cover = m.imageUrl;
                        break;
                    case "WEIXIN":
                        cover = m.imageUrl;
                        break;
                    case "QQ":
                        cover = m.imageUrl;
                        break;
                    case "SINA": {
                        // Clearing text that equals the title, ignoring case, keeps the title from
                        // appearing twice once both go into the SINA format string.
                        if (title != null && title.equalsIgnoreCase(text)) {
                            text = "";
                        }
                        text = ctx.getString(R.string.share_content_sina, title, text);
                        // SINA gets a cover only when getCMsgType returns type_image, that is,
                        // when the type is image and an image url exists.
                        if ("type_image".equalsIgnoreCase(mediaType)) {
                            cover = m.imageUrl;
                        }
                        break;
                    }
                    case "COPY":
                        // copy时复制的内容为 url
                        text = url;
                        cover = m.imageUrl;
                        break;
                    default:
                        cover = m.imageUrl;
                        break;
                }
                shareBundle = new ShareContentBuilder()
                        .setTitle(title)
                        .setContent(text)
                        .setTargetUrl(url)
                        .setContentType(mediaType)
                        .setImageUrl(cover)
                        .build();
            }
        }
        return shareBundle;
    }

    /**
     * Uses the platform's own sub-message first; without one, it builds from defaultX or returns
     * null.
     */
    @Nullable
    private Bundle buildMMsgBundle(Context ctx, String channel, ShareMMsg msg){
        Bundle shareBundle = null;
        if (msg != null) {
            boolean active = false;
            // Marks whether the channel has its own content; COPY also counts defaultX, and any
            // unlisted channel stays inactive and falls to the default. channel must be non-null
            // for this switch.
            switch (channel) {
                case "WEIXIN":
                    active = msg.weixin != null;
                    break;
                case "WEIXIN_MONMENT":
                    active = msg.weixin_monment != null;
                    break;
                case "SINA":
                    active = msg.sina != null;
                    break;
                case "QQ":
                    active = msg.qq != null;
                    break;
                case "QZONE":
                    active = msg.q_zone != null;
                    break;
                case "COPY":
                    active = msg.copy != null || msg.defaultX != null;
                    break;
                case "biliDynamic":
                    active = msg.dynamic != null;
                    break;
                case "GENERIC":
                    active = msg.generic != null;
            }

            // 对应渠道没有内容时使用默认内容
            if(!active) {
                // The fallback uses defaultX's fields with text from getShareText; when defaultX
                // is also null, the result stays null.
                if(msg.defaultX != null) {
                    String mediaType = transformSharePlatform2MediaType(msg.defaultX.type);
                    String text = getShareText(ctx, msg.defaultX.text, msg.defaultX.url);
                    shareBundle = new ShareContentBuilder()
                            .setTitle(msg.defaultX.title)
                            .setContent(text)
                            .setTargetUrl(msg.defaultX.url)
                            .setContentType(mediaType)
                            .setImageUrl(msg.defaultX.imageUrl)
                            .mediaSrc(msg.defaultX.media_src)
                            .build();
                }
                // Nulling channel skips the per-platform switch below, so the fallback bundle is
                // not overwritten.
                channel = null;
            }

            if (channel != null) {
                switch (channel) {
                    // COPY puts only the url in the content, with title and type but no target url
                    // or image.
                    case "COPY":
                        if (msg.copy != null) {
                            String mediaType = transformSharePlatform2MediaType(msg.copy.type);
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.copy.title)
                                    .setContentType(mediaType)
                                    .setContent(msg.copy.url)
                                    .build();
                        } else if (msg.defaultX != null) {
                            String mediaType = transformSharePlatform2MediaType(msg.defaultX.type);
                            // Reached when copy is absent but defaultX exists; defaultX's url is
                            // used the same way.
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.defaultX.title)
                                    .setContentType(mediaType)
                                    .setContent(msg.defaultX.url)
                                    .build();
                        }

                        break;
                    case "QQ":
                        // Uses the qq sub-message's own title, url, image and media_src, with text
                        // from getShareText.
                        if (msg.qq != null) {
                            String mediaType = transformSharePlatform2MediaType(msg.qq.type);
                            String text = getShareText(ctx, msg.qq.text, msg.qq.url);
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.qq.title)
                                    .setContent(text)
                                    .setTargetUrl(msg.qq.url)
                                    .setContentType(mediaType)
                                    .setImageUrl(msg.qq.imageUrl)
                                    .mediaSrc(msg.qq.media_src)
                                    .build();
                        }
                        break;
                    // Unlike QQ, QZONE sets no mediaSrc.
                    case "QZONE":
                        if (msg.q_zone != null) {
                            String mediaType = transformSharePlatform2MediaType(msg.q_zone.type);
                            String text = getShareText(ctx, msg.q_zone.text, msg.q_zone.url);
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.q_zone.title)
                                    .setContent(text)
                                    .setTargetUrl(msg.q_zone.url)
                                    .setContentType(mediaType)
                                    .setImageUrl(msg.q_zone.imageUrl)
                                    .build();
                        }
                        break;
                    case "SINA": // 新浪
                        if (msg.sina != null) {
                            String mediaType = transformSharePlatform2MediaType(msg.sina.type);
                            String text = getShareText(ctx, msg.sina.text, msg.sina.url);
                            // SINA wraps the text in the share_content_sina format string together
                            // with the title.
                            text = ctx.getString(R.string.share_content_sina, msg.sina.title, text);
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.sina.title)
                                    .setContent(text)
                                    .setTargetUrl(msg.sina.url)
                                    .setContentType(mediaType)
                                    .setImageUrl(msg.sina.imageUrl)
                                    .mediaSrc(msg.sina.media_src)
                                    .build();
                        }
                        break;
                    case "WEIXIN": // 微信好友
                        if (msg.weixin != null) {
                            String mediaType = transformSharePlatform2MediaType(msg.weixin.type);
                            String text = getShareText(ctx, msg.weixin.text, msg.weixin.url);
                            // WEIXIN also passes the program id and path from the weixin
                            // sub-message.
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.weixin.title)
                                    .setContent(text)
                                    .setTargetUrl(msg.weixin.url)
                                    .setContentType(mediaType)
                                    .setImageUrl(msg.weixin.imageUrl)
                                    .mediaSrc(msg.weixin.media_src)
                                    .setProgramId(msg.weixin.program_id)
                                    .setProgramPath(msg.weixin.program_path)
                                    .build();
                        }
                        break;
                    case "WEIXIN_MONMENT": // 微信朋友圈
                        if (msg.weixin_monment != null) {
                            // Same fields as WEIXIN, minus the program id and path.
                            String mediaType = transformSharePlatform2MediaType(msg.weixin_monment.type);
                            String text = getShareText(ctx, msg.weixin_monment.text, msg.weixin_monment.url);
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.weixin_monment.title)
                                    .setContent(text)
                                    .setTargetUrl(msg.weixin_monment.url)
                                    .setContentType(mediaType)
                                    .setImageUrl(msg.weixin_monment.imageUrl)
                                    .mediaSrc(msg.weixin_monment.media_src)
                                    .build();
                        }
                        break;
                    case "biliDynamic":
                        if (msg.dynamic != null) {
                            // Copies the dynamic sub-message field by field into a
                            // ShareExtraBuilder, with H5 as the source.
                            shareBundle = new ShareExtraBuilder()
                                    .setCoverUrl(msg.dynamic.cover_url)
                                    .setAuthorId(msg.dynamic.author_id)
                                    .setAuthorName(msg.dynamic.author_name)
                                    .setContentId(msg.dynamic.content_id)
                                    .setTitle(msg.dynamic.title)
                                    .setDescription(msg.dynamic.description)
                                    .sketch(msg.dynamic.sketch)
                                    .setContentType(msg.dynamic.content_type)
                                    .images(msg.dynamic.images)
                                    .imagesOnline(msg.dynamic.imagesOnline)
                                    .setEditContent(msg.dynamic.edit_content)
                                    .repostCode(msg.dynamic.repost_code)
                                    .publish(msg.dynamic.publish)
                                    .setFrom("H5")
                                    .build();
                        }
                        break;
                    case "GENERIC": // 通用分享
                        if (msg.generic != null) {
                            // GENERIC uses the raw text without getShareText's placeholder and
                            // sets no target url.
                            shareBundle = new ShareContentBuilder()
                                    .setTitle(msg.generic.title)
                                    .setContent(msg.generic.text)
                                    .setImageUrl(msg.generic.imageUrl)
                                    .setContentType(transformSharePlatform2MediaType(msg.generic.type))
                                    .build();
                        }
                }
            }
        }
        return shareBundle;
    }

    /**
     * image with an empty imageUrl falls back to type_web, e.g. type image and imageUrl "" give
     * type_web. video gives type_video, and anything else, null included, gives type_web.
     */
    private String getCMsgType(ShareCMsg m) {
        if ("image".equalsIgnoreCase(m.type)) {
            return TextUtils.isEmpty(m.imageUrl) ? "type_web" : "type_image";
        } else if ("video".equalsIgnoreCase(m.type)) {
            return "type_video";
        } else {
            return "type_web";
        }
    }

    /**
     * Maps the message's type word to a type_ constant, e.g. min_program to type_min_program,
     * defaulting to type_web for unknown words; a null type throws NullPointerException from the
     * String switch.
     */
    private String transformSharePlatform2MediaType(String mediaType) {
        switch (mediaType) {
            case "text":
                return "type_text";
            case "image":
                return "type_image";
            case "video":
                return "type_video";
            case "audio":
                return "type_audio";
            case "web":
                return "type_web";
            case "min_program":
                return "type_min_program";
            default: {
                return "type_web";
            }
        }
    }

    /**
     * Keeps non-empty text unchanged; empty or null text becomes the share_content_has_url string
     * when a url exists, else share_content_default. The url is never appended here.
     */
    private String getShareText(Context context, String text, String url) {
        boolean b1 = !TextUtils.isEmpty(text);
        boolean b2 = !TextUtils.isEmpty(url);
        if (!b1) {
            if (b2) {
                text = context.getString(R.string.share_content_has_url);
            } else {
                text = context.getString(R.string.share_content_default);
            }
        }
        return text;
    }
}
