/*
 * Turns text into a spannable in which web links on the listed domains become a placeholder
 * carrying a link icon and a WebLinkSpan, and av, cv or vc ids become VideoLinkSpans. linkify
 * finds the URLs first, substitutes the placeholder and expands emoji. It then places a span on
 * each placeholder occurrence in turn, and runs the id search over the replaced text. Clicks go to
 * the LinkListener with the original URL or the matched id.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bilibili.bplus.emoji.EmojiManager;
import com.bilibili.bplus.im.communication.widget.VerticalCenterImageSpan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个文字链处理器, 把短视频链接和网页链接变成ClickableSpan
 */
public class TextLinkifier {
    /**
     * A host is either any chain of subdomains ending in one of the first two names, or exactly
     * one of the last two names. The path group may repeat or be absent.
     */
    private static String domainRegex = "(([a-zA-Z0-9]+\\.)*(video\\.example|games\\.example)|anime\\.example|short\\.example)";
    private static String pathRegex = "(/[0-9a-zA-Z!@#$&*=./?~_%\\-]*)";

    private static String urlRegex = "(http|https)://" + domainRegex + pathRegex + "*";

    /**
     * Start is inclusive and end exclusive, as Matcher reports them.
     */
    public static class LinkRange {
        public int start;
        public int end;
    }

    public interface LinkListener {
        void onWebLinkClick(String url);
        void onVideoLinkClick(String avOrCv);
    }

    /**
     * 根据avid或者cvid创建一个ClickableSpan
     */
    public static class VideoLinkSpan extends ClickableSpan {
        private String videoId;
        private LinkListener listener;

        public VideoLinkSpan(String videoId, LinkListener listener) {
            this.videoId = videoId;
            this.listener = listener;
        }

        /**
         * Both span types draw in the same fixed colour with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#5090cc"));
        }

        @Override
        public void onClick(View widget) {
            listener.onVideoLinkClick(videoId);
        }
    }


    /**
     * 根据网页链接 创建一个ClickableSpan
     */
    public static class WebLinkSpan extends ClickableSpan {

        private String url;
        private LinkListener listener;

        public WebLinkSpan(String url, LinkListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#5090cc"));
        }

        @Override
        public void onClick(View widget) {
            listener.onWebLinkClick(url);
        }
    }

    /**
     * A null input gives an empty spannable. Clicking a span calls the listener directly, so the
     * listener must be non-null for clicks to work.
     */
    public static CharSequence linkify(Context context, CharSequence original, View submitter, LinkListener listener) {

        if (original == null) {
            return new SpannableString("");
        }

        // The id pattern accepts 1 to 18 digits after the prefix and ignores case, so "AV123"
        // matches as well as "av123".
        Pattern urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        Pattern avPattern = Pattern.compile("(av|cv|vc)\\d{1,18}", Pattern.CASE_INSENSITIVE);

        SpannableStringBuilder builder;

        Matcher matcher = urlPattern.matcher(original);
        List<LinkRange> avRanges = new ArrayList<>();
        List<String> avIds = new ArrayList<>();
        LinkedList<String> links = new LinkedList<>();
        LinkedList<LinkRange> webLinkRanges =  new LinkedList<>();
        // These ranges are offsets in the original text, which shift once the URLs are replaced.
        // Below, only the count is used, pairing the i-th placeholder with the i-th matched URL.
        while (matcher.find()) {
            LinkRange range = new LinkRange();
            range.start = matcher.start();
            range.end = matcher.end();
            links.add(matcher.group());
            webLinkRanges.add(range);
        }

        String urlString = "★网页链接";

        // replaceAll resets the matcher and substitutes every match, so the placeholder count
        // equals the number of recorded links.
        String urlReplaced = matcher.replaceAll(urlString);
        builder = (SpannableStringBuilder) EmojiManager.getInstance(context).expandEmojiText(urlReplaced , submitter);

        int offset = 0;
        for (int i = 0; i < webLinkRanges.size(); i++) {
            WebLinkSpan linkSpan = new WebLinkSpan(links.get(i), listener);
            // Searching from the end of the previous placeholder attaches each URL's span to the
            // next occurrence in turn. The image span covers only the placeholder's first
            // character and draws the icon in its place.
            int start = urlReplaced.indexOf(urlString, offset);
            int end;
            if (start != -1) {
                end = start + urlString.length();
                VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(context, ImageResources.DrawableProvider.ic_link);
                builder.setSpan(imageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                offset = end;
            }
        }

        // 在替换过网页链接的文本里查找av/cv号
        matcher = avPattern.matcher(builder);

        // The search runs on the replaced text, so digits inside URLs are not taken as ids.
        while (matcher.find()) {
            LinkRange range = new LinkRange();
            range.start = matcher.start();
            range.end = matcher.end();
            avIds.add(matcher.group());
            avRanges.add(range);
        }

        for (int i = 0; i < avIds.size(); i++) {
            VideoLinkSpan videoLinkSpan = new VideoLinkSpan(avIds.get(i), listener);
            builder.setSpan(videoLinkSpan, avRanges.get(i).start, avRanges.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return builder;
    }
}
