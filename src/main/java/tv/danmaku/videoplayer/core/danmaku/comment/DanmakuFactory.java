/*
 * Maps numeric comment type codes to Danmaku subclasses; createFromString parses a decimal string
 * first and throws NumberFormatException for anything else.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

/**
 * 评论生成工厂，根据类型生成不同种类的评论
 */
public final class DanmakuFactory {

    /**
     * 从类型字符串创建评论
     *
     * @param type 类型
     */
    public static Danmaku createFromString(final String type) throws NumberFormatException {
        return createByType(Integer.parseInt(type));
    }

    public static Danmaku createByType(int type) {
        // 1 is scrolling, 6 reverse, 5 top, 4 bottom and 7 SubtitleComment; 8 and every unknown
        // code become a GenericDanmaku that keeps the code.
        switch (type) {
            case 1:
                return new ScrollDanmaku();
            case 6:
                return new ReverseDanmaku();
            case 5:
                return new TopDanmaku();
            case 4:
                return new BottomDanmaku();
            case 7:
                return new SubtitleComment();
            case 8:
                return new GenericDanmaku(type);

            default:
                return new GenericDanmaku(type);
        }
    }
}
