/*
 * Image chat message whose JSON content holds the url, dimensions, type and size, parsed by
 * fastjson into ImageContent. getSimpleText uses the stored database message's type: 6 gives the
 * custom-emoji tag, and anything else gives the image tag.
 */
package app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -2)
public class ImageMessage extends BaseTypedMessage<ImageMessage.ImageContent> {

    public static class ImageContent {

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        @JSONField(name = "original")
        public int original;

        @JSONField(name = "imageType")
        public String imageType;

        @JSONField(name = "size")
        public String size;

        public void updateImageType(String imageType) {
            // Case-insensitive: "image/GIF" becomes "gif", while "image/jpeg" or any other type
            // becomes "png".
            if (imageType.toLowerCase().contains("gif")) {
                this.imageType = "gif";
            } else {
                this.imageType = "png";
            }
        }

        public String getImageType() {
            return imageType;
        }

        public void updateSize(long size) {
            // Stores whole kilobytes as a string using integer division: 2047 bytes gives "1", and
            // anything under 1024 gives "0".
            this.size = size / 1024 + "";
        }

        public int sizeInKb() {
            int fileKb = 0;
            if (!TextUtils.isEmpty(size)) {
                try {
                    // Parsed as a double and then truncated, so both "12" and "12.7" give 12;
                    // unparsable text is reported and leaves 0, as does null or empty text.
                    fileKb = (int) Double.parseDouble(size);
                } catch (NumberFormatException e) {
                    ErrorReporter2.report(e);
                }
            }
            return fileKb;
        }

        /**
         * Kept out of serialization, so this derived flag is not written into the JSON content.
         */
        @JSONField(serialize = false)
        public boolean isLocal() {
            return !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://");
        }
    }

    public ImageMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public ImageMessage(ChatMessage dbMessage, ImageContent content) {
        super(dbMessage, content);
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected ImageContent parseContent(String jsonContent) {
        return JSON.parseObject(jsonContent, ImageContent.class);
    }

    public boolean isCustomEmoji() {
        return getDbMessage().getType() == 6;
    }

    @Override
    public String getSimpleText() {
        return isCustomEmoji() ? "[自定义表情]" : "[图片]";
    }
}
