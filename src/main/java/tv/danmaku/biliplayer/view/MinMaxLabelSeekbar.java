package tv.danmaku.biliplayer.view;

public class MinMaxLabelSeekbar {
}
