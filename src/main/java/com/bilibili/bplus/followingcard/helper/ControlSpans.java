/*
 * Turns a text and a list of ControlIndex entries into a SpannableString with clickable or plain
 * text spans and image spans created by reflection. Each builder converts the source once and
 * walks the indices in list order. For every index it calls addControlSpan for text types 1 and
 * 999, then addImageSpan for lottery type 2 and vote type 3, passing the matching config from
 * PublishExtension. Indices that fall outside the text fail the range checks and are skipped
 * rather than throwing. Text spans cover mLocation to mLocation+mLength, while image spans take
 * their length from mData parsed as an integer.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.PublishExtension;
import com.bilibili.bplus.followingcard.widget.span.BaseImageControlSpan;
import com.bilibili.bplus.followingcard.widget.span.ControlTextSpan;
import com.bilibili.bplus.followingcard.widget.span.LotterySpan;
import com.bilibili.bplus.followingcard.widget.span.PlainControlSpan;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;

import java.lang.reflect.Constructor;
import java.util.List;

public class ControlSpans {

    public static SpannableString buildSpans(Context context,
                                             CharSequence source,
                                             List<ControlIndex> indices,
                                             PublishExtension extension, TouchableSpan.SpanClickListener spanClickListener) {
        // Delegates with requestType 0.
        return buildSpans(context,source,indices,extension,spanClickListener,0);
    }

    public static SpannableString buildSpans(Context context,
                                             CharSequence source,
                                             List<ControlIndex> indices,
                                             PublishExtension extension, TouchableSpan.SpanClickListener spanClickListener,int requestType) {
        // Each helper returns the text it was given with at most one new span, and that result is
        // fed into the next step, so spans from all indices pile up on one string.
        SpannableString text = FollowingSpanHelper.toSpannableString(source);
        if (indices == null || indices.isEmpty()) {
            return text;
        }
        for (ControlIndex index : indices) {
            text = addControlSpan(context, text, index, spanClickListener,requestType);
            // A vote index with a voteCfg gets that config, and a lottery index with a non-empty
            // lottCfg gets that string; every other case passes null to updateCfg.
            Object cfg = null;
            if (extension != null
                    && index.mType == 3
                    && extension.voteCfg != null) {
                try {
                    cfg = extension.voteCfg;
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            } else if (extension != null && index.mType == 2
                    && !TextUtils.isEmpty(extension.lottCfg)) {
                try {
                    cfg = extension.lottCfg;
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }

            }
            // No skip types are passed here, so both lottery and vote indices can receive an image
            // span.
            text = addImageSpan(context, text, index, spanClickListener, cfg,requestType);
        }
        return text;
    }

    /**
     * 构建抽奖tab中的span，投票类型不显示span icon。
     */
    public static SpannableString buildLotterySpans(Context context,
                                                    CharSequence source,
                                                    List<ControlIndex> indices,
                                                    PublishExtension extension, TouchableSpan.SpanClickListener spanClickListener,
                                                    int requestType) {
        //building spans considering lottery tab
        SpannableString text = FollowingSpanHelper.toSpannableString(source);
        // A null or empty list returns the converted source with no spans.
        if (indices == null || indices.isEmpty()) {
            return text;
        }
        for (ControlIndex index : indices) {
            text = addControlSpan(context, text, index, spanClickListener,requestType);
            Object cfg = null;
            if (extension != null && index.mType == 2
                    && !TextUtils.isEmpty(extension.lottCfg)) {
                try {
                    cfg = extension.lottCfg;
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
            // Passing 3 as the skip type makes addImageSpan return early for vote indices, so they
            // get no icon in this tab; their text spans, if any, still apply.
            text = addImageSpan(context, text, index, spanClickListener, cfg,
                    requestType, 3);
        }
        return text;
    }

    private static SpannableString addControlSpan(Context context,CharSequence source, ControlIndex index, TouchableSpan.SpanClickListener spanClickListener,int requestType){
        SpannableString text = FollowingSpanHelper.toSpannableString(source);
        // Only types 1 and 999 whose whole range lies inside the text pass; for anything else the
        // converted text comes back unchanged.
        if (index != null && isTextIndex(index, source)) {
            if(index.mType == 1){
                // Type 1 gets a ControlTextSpan that carries the click listener, the covered
                // substring and requestType.
                text.setSpan(new ControlTextSpan(context, index, spanClickListener, source.toString().substring(index.mLocation, index.mLocation + index.mLength),requestType), index.mLocation, index.mLocation + index.mLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if(index.mType == 999) {

                // This rewrites type 999 to 1 on the caller's own ControlIndex before building a
                // PlainControlSpan. A second pass over the same list therefore takes the type-1
                // branch and builds a ControlTextSpan instead.
                index.mType = 1;
                text.setSpan(new PlainControlSpan(context, index, spanClickListener, source.toString().substring(index.mLocation, index.mLocation + index.mLength)),index.mLocation,index.mLocation+index.mLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * 自定义span，没有点击事件
     */
    private static SpannableString addPlainSpan(Context context,CharSequence source, ControlIndex index){
        // Builds a PlainControlSpan with a null listener; isTextIndex still demands type 1 or 999
        // and an in-range span.
        SpannableString text = FollowingSpanHelper.toSpannableString(source);
        if (index != null && isTextIndex(index, source)) {
            text.setSpan(new PlainControlSpan(context, index, null, source.toString().substring(index.mLocation, index.mLocation + index.mLength)),index.mLocation,index.mLocation+index.mLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private static SpannableString addImageSpan(Context context,
                                                CharSequence source,
                                                ControlIndex index,
                                                TouchableSpan.SpanClickListener spanClickListener, Object spanItem,
                                                int requestType, int... type) {
        // The varargs type lists index types that must get no image span.
        SpannableString text = FollowingSpanHelper.toSpannableString(source);
        if (index == null) {
            return text;
        }
        for (int i : type) {
            if (index.mType == i) {
                // A matching type returns the text unchanged.
                return text;
            }
        }
        if (isImageIndex(index, source)) {
            // isImageIndex accepts only types 2 and 3, so getSpanClass returns LotterySpan or
            // VoteSpan here and never null.
            Class<? extends BaseImageControlSpan> clazz = getSpanClass(index.mType);
            try {
                // The span class must have a public constructor with exactly these five parameter
                // types. Otherwise getConstructor throws, the error is reported and the text comes
                // back without this span.
                Constructor<?> cons = clazz.getConstructor(Context.class,
                        ControlIndex.class,
                        TouchableSpan.SpanClickListener.class,
                        CharSequence.class,
                        int.class);
                // mData holds the covered length: location 0 with mData "4" covers characters 0 to
                // 4.
                BaseImageControlSpan baseImageControlSpan = (BaseImageControlSpan) cons.newInstance(context, index, spanClickListener, text.subSequence(index.mLocation, index.mLocation + Integer.parseInt(index.mData)),requestType);
                // The icon is created and the config applied before the span is attached to the
                // text.
                baseImageControlSpan.createPreIcon(text);
                baseImageControlSpan.updateCfg(spanItem);
                text.setSpan(baseImageControlSpan, index.mLocation, index.mLocation + Integer.parseInt(index.mData), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
        return text;

    }

    /**
     * Maps lottery type 2 and vote type 3 to their span classes and returns null for any other
     * type.
     */
    public static Class<? extends BaseImageControlSpan> getSpanClass(int type) {
        Class<? extends BaseImageControlSpan> clazz = null;
        switch (type) {
            case 2:
                clazz = LotterySpan.class;
                break;
            case 3:
                clazz = VoteSpan.class;
                break;
            default:
                break;
        }
        return clazz;
    }

    /**
     * 构建普通id类型的span。
     * <p/>
     * 调用该方法，构建一个绑定有id的Span对象。
     *
     * @param context    context
     * @param idText 原始文本内容
     * @param id         该id绑定的内容id
     * @return 生成Span
     */
    public static SpannableString buildIdSpan(Context context,CharSequence idText, long id) {
        // The index spans the whole text as type 1 and stores the id as its data string. An empty
        // idText gives end 0, which is not greater than start 0, so no span is added.
        int spLength = idText.length();
        ControlIndex idIndex = new ControlIndex();
        idIndex.mLocation = 0;
        idIndex.mLength = spLength;
        idIndex.mType = 1;
        idIndex.mData = String.valueOf(id);

        return addPlainSpan(context,idText, idIndex);
    }

    /**
     * 构建一个抽奖标题前置图标。
     * @param title 原始抽奖说明
     * @param listener 点击事件
     * @param lotId 抽奖id
     */
    public static SpannableString buildLotterySpan(Context context,CharSequence title, TouchableSpan.SpanClickListener listener, String lotId) {
        // Type 2 with the lottery id string as the span's config.
        return buildTypedSpan(context,title, listener, lotId, 2);
    }

    public static SpannableString buildVoteSpan(Context context,CharSequence title, TouchableSpan.SpanClickListener listener, VoteSpan.VoteCfg voteCfg) {
        // Type 3 with the VoteCfg as the span's config.
        return buildTypedSpan(context,title, listener, voteCfg, 3);
    }

    /**
     * @param title        原始文本
     * @param listener span点击事件
     * @param type         类型
     */
    private static SpannableString buildTypedSpan(Context context,CharSequence title, TouchableSpan.SpanClickListener listener, Object obj, int type) {
        // Prefixing a zero-width space means even an empty title has one character and passes
        // isInRange. For example "Win" becomes 4 characters, mData becomes "4" and the image span
        // covers 0 to 4, including the title.
        title = "\u200B" + title;
        ControlIndex indexImg = new ControlIndex();
        indexImg.mLocation = 0;
        // The image path never reads mLength; the covered length travels in mData.
        indexImg.mLength = 0;
        indexImg.mData = String.valueOf(title.length());
        indexImg.mType = type;

        return addImageSpan(context,title, indexImg, listener, obj,0);
    }

    private static boolean isTextIndex(ControlIndex index, CharSequence source) {
        // Accepts both text types; the range runs from mLocation to mLocation+mLength.
        return (index.mType == 1 || index.mType == 999) &&
                ControlSpans.isInRange(source, index.mLocation, index.mLocation + index.mLength);
    }

    private static boolean isImageIndex(ControlIndex index, CharSequence source) {
        int start = index.mLocation;
        if (index.mType == 2 || index.mType == 3) {
            try {
                // A non-numeric mData is caught and treated as out of range, so the index is
                // skipped silently.
                return isInRange(source, start, index.mLocation + Integer.parseInt(index.mData));
            } catch (NumberFormatException e) {

            }
        }
        return false;
    }

    private static boolean isInRange(CharSequence text, int start, int end) {
        // The end must be greater than the start, so zero-length ranges are rejected; with text
        // length 5 and start 2, end 5 passes and end 6 fails.
        return !TextUtils.isEmpty(text) && start >= 0 && end > start && end <= text.length();
    }
}
