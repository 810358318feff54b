package tv.danmaku.biliplayer.basic.context;

public class AdParams {
}
